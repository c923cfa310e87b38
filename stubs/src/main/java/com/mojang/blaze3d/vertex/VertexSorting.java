// Stand-in for the host's VertexSorting.
package com.mojang.blaze3d.vertex;

/** How translucent quads are ordered; the host keeps which one is set and sorts nothing. */
public class VertexSorting {
    public static final VertexSorting f_276450_ = new VertexSorting("f_276450_");
    /** What the host starts with before anything is set. */
    public static final VertexSorting DEFAULT = new VertexSorting("default");
    private final String name;

    private VertexSorting(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
