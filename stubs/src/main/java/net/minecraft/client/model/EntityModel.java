// Stand-in for the host's EntityModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame and drawn into a vertex consumer. */
public abstract class EntityModel<T extends Entity> {
    public boolean f_102609_;
    public boolean f_102610_;

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                 float netHeadYaw, float headPitch);

    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }

    public abstract void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                                 float r, float g, float b, float a);

    public void m_102624_(EntityModel<T> other) {
        other.f_102609_ = f_102609_;
        other.f_102610_ = f_102610_;
    }
}
