// Stand-in for the host's ItemRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws an item as one flat square card, one unit wide, centred on the origin. */
public class ItemRenderer {
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        // Draws a flat card spanning the whole block atlas, ignoring context, level and seed;
        // Minecraft renders the item's baked model.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float[][] corners = {{-0.5f, -0.5f, 0, 1}, {0.5f, -0.5f, 1, 1}, {0.5f, 0.5f, 1, 0}, {-0.5f, 0.5f, 0, 0}};
        for (float[] c : corners)
            out.m_252986_(m, c[0], c[1], 0).m_6122_(255, 255, 255, 255).m_7421_(c[2], c[3]).m_86008_(overlay)
                    .m_85969_(light).m_252939_(n, 0, 0, 1).m_5752_();
    }
}
