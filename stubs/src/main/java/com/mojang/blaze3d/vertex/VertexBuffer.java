// Stand-in for the host's VertexBuffer.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
}
