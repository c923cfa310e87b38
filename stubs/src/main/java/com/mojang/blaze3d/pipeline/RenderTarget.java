// Stand-in for the host's RenderTarget.
package com.mojang.blaze3d.pipeline;

/** A frame buffer: keeps its size and a texture id; binding and drawing do nothing. */
public abstract class RenderTarget {
    private static int nextTextureId = 1;
    public int f_83915_;
    public int f_83916_;
    private int colorTextureId = -1;

    /** Sets the size and gives the target a new texture. */
    public void resize(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = nextTextureId++;
    }

    public void m_83947_(boolean setViewport) {
    }

    public void m_83957_(int width, int height, boolean disableBlend) {
    }

    public void m_83931_(float r, float g, float b, float a) {
    }

    public void m_83954_(boolean clearError) {
    }

    public int m_83975_() {
        return colorTextureId;
    }

    public void m_83930_() {
        colorTextureId = -1;
    }
}
