package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Noise and plain coloured shapes shared by the rifts and their monsters. */
public final class RiftMath {
    private RiftMath() {}

    /**
     * Stable noise for a (seed, slot, key) triple, 0..1 inclusive, mixed as UnrealStyle.hash
     * mixes its pair.
     */
    public static float hash(int seed, int slot, int key) {
        int h = seed * 374761393 + slot * 668265263 + key * 0x27D4EB2D;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        return (h & 0xFFFF) / 65535f;
    }

    /** A square rod of the given width from one point to another, capped at both ends. */
    public static void beam(VertexConsumer out, Matrix4f m, Vec3 from, Vec3 to, float width, float[] rgba) {
        Vec3 dir = to.m_82546_(from).m_82541_();
        // Any axis not along the beam gives the two sides; a vertical beam takes x instead of y.
        Vec3 side = dir.m_82537_(Math.abs(dir.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0))
                .m_82541_().m_82490_(width / 2);
        Vec3 up = side.m_82537_(dir).m_82541_().m_82490_(width / 2);
        // Corners 0..3 go round the start, 4..7 the same way round the end.
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            Vec3 at = i < 4 ? from : to;
            int k = i % 4;
            c[i] = at.m_82549_(side.m_82490_(k == 0 || k == 3 ? -1 : 1)).m_82549_(up.m_82490_(k < 2 ? -1 : 1));
        }
        quads(out, m, c, rgba);
    }

    /** An axis-aligned box between two corners. */
    public static void box(VertexConsumer out, Matrix4f m, float x0, float y0, float z0,
                           float x1, float y1, float z1, float[] rgba) {
        Vec3[] c = {
                new Vec3(x0, y0, z0), new Vec3(x1, y0, z0), new Vec3(x1, y1, z0), new Vec3(x0, y1, z0),
                new Vec3(x0, y0, z1), new Vec3(x1, y0, z1), new Vec3(x1, y1, z1), new Vec3(x0, y1, z1)};
        quads(out, m, c, rgba);
    }

    /** The six faces of eight corners: 0..3 round one end, 4..7 round the other in the same turn. */
    private static void quads(VertexConsumer out, Matrix4f m, Vec3[] c, float[] rgba) {
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};
        for (int[] f : faces) {
            for (int i : f) {
                out.m_252986_(m, (float) c[i].f_82479_, (float) c[i].f_82480_, (float) c[i].f_82481_)
                        .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
            }
        }
    }
}
