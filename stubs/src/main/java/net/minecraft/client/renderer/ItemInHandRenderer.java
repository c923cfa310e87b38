// Stand-in for the host's ItemInHandRenderer.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
