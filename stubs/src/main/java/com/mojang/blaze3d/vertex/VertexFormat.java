// Stand-in for the host's VertexFormat.
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

public class VertexFormat {
    private final ImmutableMap<String, VertexFormatElement> elements;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        return "format" + elements.keySet();
    }

    public enum Mode {
        /**
         * The host also has line and triangle modes.
         */
        QUADS
    }
}
