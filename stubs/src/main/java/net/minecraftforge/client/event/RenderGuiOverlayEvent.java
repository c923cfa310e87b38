// Stand-in for the host's RenderGuiOverlayEvent.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
}
