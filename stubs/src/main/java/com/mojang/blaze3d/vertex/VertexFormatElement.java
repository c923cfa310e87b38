// Stand-in for the host's VertexFormatElement.
package com.mojang.blaze3d.vertex;

/** One attribute of a vertex: what it carries and how many components. */
public class VertexFormatElement {
    private final String usage;
    private final int count;

    public VertexFormatElement(String usage, int count) {
        this.usage = usage;
        this.count = count;
    }

    @Override
    public String toString() {
        return usage + "x" + count;
    }
}
