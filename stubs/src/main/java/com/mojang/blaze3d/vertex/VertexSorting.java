// Stand-in for the host's VertexSorting.
package com.mojang.blaze3d.vertex;

public class VertexSorting {
}
