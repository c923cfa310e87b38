// Stand-in for the host's OverlayTexture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
