// Stand-in for the host's PlayerModel.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid with the skin's second layer: sleeves, trousers and jacket. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /** The 64 x 64 skin layout: each part's box and its outer layer grown by a quarter pixel. */
    public static MeshDefinition createMesh(CubeDeformation dilation, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation outer = dilation.extend(0.25f);
        int arm = slim ? 3 : 4;
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).addBox(-4, -8, -4, 8, 8, 8, dilation), PartPose.ZERO);
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).addBox(-4, -8, -4, 8, 8, 8, dilation.extend(0.5f)), PartPose.ZERO);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).addBox(-4, 0, -2, 8, 12, 4, dilation), PartPose.ZERO);
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).addBox(-4, 0, -2, 8, 12, 4, outer), PartPose.ZERO);
        PartPose rightArm = PartPose.m_171423_(-5, 2, 0, 0, 0, 0), leftArm = PartPose.m_171423_(5, 2, 0, 0, 0, 0);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).addBox(1 - arm, -2, -2, arm, 12, 4, dilation), rightArm);
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).addBox(1 - arm, -2, -2, arm, 12, 4, outer), rightArm);
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).addBox(-1, -2, -2, arm, 12, 4, dilation), leftArm);
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).addBox(-1, -2, -2, arm, 12, 4, outer), leftArm);
        PartPose rightLeg = PartPose.m_171423_(-1.9f, 12, 0, 0, 0, 0), leftLeg = PartPose.m_171423_(1.9f, 12, 0, 0, 0, 0);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).addBox(-2, 0, -2, 4, 12, 4, dilation), rightLeg);
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).addBox(-2, 0, -2, 4, 12, 4, outer), rightLeg);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48).addBox(-2, 0, -2, 4, 12, 4, dilation), leftLeg);
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).addBox(-2, 0, -2, 4, 12, 4, outer), leftLeg);
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_));
        return all;
    }
}
