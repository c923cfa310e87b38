// Stand-in for the host's PigModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

/** A four-legged body with a head in front. */
public class PigModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart head;
    private final ModelPart body;
    private final List<ModelPart> legs;

    public PigModel(ModelPart root) {
        head = root.m_171324_("head");
        body = root.m_171324_("body");
        legs = List.of(root.m_171324_("right_hind_leg"), root.m_171324_("left_hind_leg"),
                root.m_171324_("right_front_leg"), root.m_171324_("left_front_leg"));
    }

    public static LayerDefinition m_170800_(CubeDeformation dilation) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).addBox(-4, -4, -8, 8, 8, 8, dilation)
                .m_171514_(16, 16).addBox(-2, 0, -9, 4, 3, 1, dilation), PartPose.m_171423_(0, 12, -6, 0, 0, 0));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(28, 8).addBox(-5, -4, -8, 10, 8, 16, dilation),
                PartPose.m_171423_(0, 14, 0, 0, 0, 0));
        String[] names = {"right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg"};
        float[][] at = {{-3, 18, 6}, {3, 18, 6}, {-3, 18, -6}, {3, 18, -6}};
        for (int i = 0; i < 4; i++)
            root.m_171599_(names[i], CubeListBuilder.m_171558_().m_171514_(0, 16).addBox(-2, 0, -2, 4, 6, 4, dilation),
                    PartPose.m_171423_(at[i][0], at[i][1], at[i][2], 0, 0, 0));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.f_104204_ = (float) Math.toRadians(netHeadYaw);
        head.f_104203_ = (float) Math.toRadians(headPitch);
        // diagonal legs move together
        float swing = (float) Math.cos(limbSwing * 0.6) * limbSwingAmount * 1.4f;
        for (int i = 0; i < 4; i++) legs.get(i).f_104203_ = i == 0 || i == 3 ? swing : -swing;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        head.m_104306_(pose, out, light, overlay, r, g, b, a);
        body.m_104306_(pose, out, light, overlay, r, g, b, a);
        for (ModelPart leg : legs) leg.m_104306_(pose, out, light, overlay, r, g, b, a);
    }
}
