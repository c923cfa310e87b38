// Stand-in for the host's DynamicTexture.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
