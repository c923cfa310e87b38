// Stand-in for the host's VertexFormatElement.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
}
