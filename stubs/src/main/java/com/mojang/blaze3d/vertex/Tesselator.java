// Stand-in for the host's Tesselator.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
