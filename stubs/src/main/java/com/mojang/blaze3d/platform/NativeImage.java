// Stand-in for the host's NativeImage.
package com.mojang.blaze3d.platform;

/** An image in memory: one int per pixel. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return y * width + x;
    }

    public void m_84988_(int x, int y, int value) {
        pixels[index(x, y)] = value;
    }

    /**
     * Frees nothing here; the host's image releases its native pixel memory.
     */
    @Override
    public void close() {
    }
}
