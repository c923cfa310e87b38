// Stand-in for the host's Frustum.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
