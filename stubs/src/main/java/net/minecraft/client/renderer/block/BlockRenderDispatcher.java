// Stand-in for the host's BlockRenderDispatcher.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws a block on its own as a unit cube from the block atlas. */
public class BlockRenderDispatcher {
    private static final float[][] FACES = {
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, -1, 0},
            {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0},
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, -1},
            {1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1},
            {0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, -1, 0, 0},
            {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0},
    };
    private static final float[][] UV = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};

    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Only MODEL shapes draw, as a unit cube whose UVs span the whole block atlas; Minecraft
        // draws the block's baked model and also renders ENTITYBLOCK_ANIMATED shapes.
        if (state.m_60799_() != RenderShape.MODEL) return;
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (float[] f : FACES) {
            for (int i = 0; i < 4; i++) {
                out.m_252986_(m, f[i * 3], f[i * 3 + 1], f[i * 3 + 2]).m_6122_(255, 255, 255, 255)
                        .m_7421_(UV[i][0], UV[i][1]).m_86008_(overlay).m_85969_(light)
                        .m_252939_(n, f[12], f[13], f[14]).m_5752_();
            }
        }
    }
}
