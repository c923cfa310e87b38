// Stand-in for the host's VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
}
