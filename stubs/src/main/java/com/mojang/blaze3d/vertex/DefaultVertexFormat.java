// Stand-in for the host's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

public class DefaultVertexFormat {
    /**
     * Elements here keep only a name and a count; the host's also hold an index and a data type.
     */
    public static final VertexFormatElement f_85804_ = new VertexFormatElement("position", 3);
    public static final VertexFormatElement f_85805_ = new VertexFormatElement("color", 4);
    public static final VertexFormatElement f_85806_ = new VertexFormatElement("uv0", 2);
    public static final VertexFormatElement f_85807_ = new VertexFormatElement("uv1", 2);
    public static final VertexFormatElement f_85808_ = new VertexFormatElement("uv2", 2);
    private static final VertexFormatElement NORMAL = new VertexFormatElement("normal", 3);

    /** Position, colour, texture, overlay, light, normal: the entity format. */
    public static final VertexFormat f_85812_ = of("Position", f_85804_, "Color", f_85805_, "UV0", f_85806_,
            "UV1", f_85807_, "UV2", f_85808_, "Normal", NORMAL);
    public static final VertexFormat f_85815_ = of("Position", f_85804_, "Color", f_85805_);
    public static final VertexFormat f_85817_ = of("Position", f_85804_, "UV0", f_85806_);
    public static final VertexFormat f_85818_ = of("Position", f_85804_, "Color", f_85805_, "UV0", f_85806_);
    public static final VertexFormat f_85819_ = of("Position", f_85804_, "UV0", f_85806_, "Color", f_85805_);
    public static final VertexFormat f_85822_ = of("Position", f_85804_, "UV0", f_85806_, "Color", f_85805_,
            "Normal", NORMAL);

    private static VertexFormat of(Object... namesAndElements) {
        ImmutableMap.Builder<String, VertexFormatElement> b = ImmutableMap.builder();
        for (int i = 0; i < namesAndElements.length; i += 2)
            b.put((String) namesAndElements[i], (VertexFormatElement) namesAndElements[i + 1]);
        return new VertexFormat(b.build());
    }
}
