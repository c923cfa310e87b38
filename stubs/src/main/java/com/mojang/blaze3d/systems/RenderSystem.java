// Stand-in for the host's RenderSystem.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Keeps the render state the mod reads back; GL switches do nothing. */
public class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DEFAULT;
    private static final float[] FOG_COLOR = {0, 0, 0, 0};
    private static float fogStart;
    private static float fogEnd = 1;

    /**
     * Does nothing here; the host copies the model-view stack's top pose into the matrix that
     * shaders use.
     */
    public static void applyModelViewMatrix() {
    }

    public static void defaultBlendFunc() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sort) {
        projection = new Matrix4f(matrix);
        sorting = sort;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static float[] getShaderFogColor() {
        return FOG_COLOR;
    }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        FOG_COLOR[0] = r;
        FOG_COLOR[1] = g;
        FOG_COLOR[2] = b;
        FOG_COLOR[3] = a;
    }

    public static void setShaderFogColor(float r, float g, float b) {
        setShaderFogColor(r, g, b, 1);
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    /**
     * The supplier is ignored here; the host stores the shader it supplies.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }
}
