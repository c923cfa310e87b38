// Stand-in for the host's Uniform.
package com.mojang.blaze3d.shaders;

/** A shader uniform: keeps the values set on it. */
public class Uniform {
    private final float[] values;

    public Uniform(float[] initial) {
        this.values = initial.clone();
    }

    /** The values last set (a copy). */
    public float[] values() {
        return values.clone();
    }

    private void put(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    public void m_5985_(float x) {
        put(x);
    }

    public void m_7971_(float x, float y) {
        put(x, y);
    }

    public void m_5889_(float x, float y, float z) {
        put(x, y, z);
    }

    public void m_5805_(float x, float y, float z, float w) {
        put(x, y, z, w);
    }
}
