// Stand-in for the host's RenderType.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
}
