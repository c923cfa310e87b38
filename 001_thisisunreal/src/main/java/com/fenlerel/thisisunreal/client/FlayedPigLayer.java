/*
 * Paints a flayed skin over a pig once HollowPig.flayed, given the number from m_19879_, reports a
 * positive stage. The layer keeps its own slightly inflated pig model. On each draw it passes that
 * model to the parent model, poses it with this frame's limb and head values and draws it with
 * that stage's texture. Stage 0 or below draws nothing.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;

public class FlayedPigLayer extends RenderLayer<Pig, PigModel<Pig>> {

    /** One texture per flaying stage; stages past the last one reuse the last texture. */
    private static final ResourceLocation[] STAGES = {
            ThisIsUnreal.id("textures/entity/flayed_pig_1.png"),
            ThisIsUnreal.id("textures/entity/flayed_pig_2.png"),
            ThisIsUnreal.id("textures/entity/flayed_pig_3.png"),
            ThisIsUnreal.id("textures/entity/flayed_pig_4.png")
    };

    /* A slightly inflated copy of the pig model, drawn over the pig with the flayed texture. */
    private final PigModel<Pig> raw = new PigModel<>(
            PigModel.m_170800_(new CubeDeformation(0.06f)).m_171564_());

    public FlayedPigLayer(RenderLayerParent<Pig, PigModel<Pig>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, Pig pig,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The stage is looked up on every frame rather than stored in the layer.
        int stage = HollowPig.flayed(pig.m_19879_());
        if (stage <= 0) return;

        // raw is handed to the parent model before raw's two setup calls pose it for the frame.
        m_117386_().m_102624_(raw);
        raw.m_6839_(pig, limbSwing, limbSwingAmount, partialTick);
        raw.m_6973_(pig, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Stage 1 picks flayed_pig_1 and stage 6 clamps to the fourth texture; colour and alpha
        // are all passed as 1.
        raw.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(STAGES[Math.min(stage, STAGES.length) - 1])),
                light, LivingEntityRenderer.m_115338_(pig, 0), 1f, 1f, 1f, 1f);
    }
}
