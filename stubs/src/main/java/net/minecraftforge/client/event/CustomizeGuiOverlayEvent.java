// Stand-in for the host's CustomizeGuiOverlayEvent.
package net.minecraftforge.client.event;

public class CustomizeGuiOverlayEvent {
}
