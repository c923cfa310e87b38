// Stand-in for the host's BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written between begin and end. */
public class BufferBuilder implements VertexConsumer {
    private List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private double x, y, z;
    private int color = -1, overlay, light;
    private float u, v, nx, ny, nz;

    /**
     * The capacity is ignored: vertices go into a list here, not into a native byte buffer as in
     * the host.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    public boolean building() {
        return building;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, List.copyOf(vertices));
    }

    private void check() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        check();
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        check();
        // Elements never set get defaults here; the host throws when a vertex leaves elements of
        // its format unfilled.
        vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
        color = -1;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
    }

    /** One finished vertex; colour is ARGB, overlay and light are packed (u | v << 16). */
    public record Vertex(double x, double y, double z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
    }

    /** The vertices of one finished batch. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
    }
}
