/*
 * Renders a FloatingBlock as its block state's model, skipping any state whose render shape is not
 * MODEL. Each entity tumbles about two axes at speeds and directions taken from its id, so blocks
 * with different ids turn differently. The pose is pushed, centred, rotated, shifted back and
 * popped around the block draw, and the superclass draw follows.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.entity.FloatingBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the floating block with vanilla's block renderer, slowly tumbling at a speed and direction derived from its entity id. */
public class FloatingBlockRenderer extends EntityRenderer<FloatingBlock> {

    public FloatingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    /** The block model is drawn from the block atlas. */
    @Override
    public ResourceLocation m_5478_(FloatingBlock block) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(FloatingBlock block, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockState state = block.state();
        if (state.m_60799_() != RenderShape.MODEL) return;

        // Ticks plus the partial tick, so the rotation advances smoothly between ticks.
        float t = block.f_19797_ + partialTick;
        int id = block.m_19879_();
        pose.m_85836_();
        // Lifting by half here and shifting back by half on all axes below makes both rotations
        // pivot about the block's centre.
        pose.m_85837_(0, 0.5, 0);
        // Speed is 0.6 plus 0.15 per step of id mod 7, with id times 37 added to the angle; id 10
        // gives 1.05 per tick, offset by 370.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * (0.6f + (id % 7) * 0.15f) + id * 37));
        // Speed is 0.3 plus 0.12 per step of id mod 5, negated for odd ids; id 10 turns at 0.3,
        // and id 11 at 0.42 the other way.
        pose.m_252781_(Axis.f_252529_.m_252977_(t * (0.3f + (id % 5) * 0.12f) * (((id & 1) == 0) ? 1 : -1)));
        pose.m_85837_(-0.5, -0.5, -0.5);
        Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
        super.m_7392_(block, yaw, partialTick, pose, buffers, light);
    }
}
