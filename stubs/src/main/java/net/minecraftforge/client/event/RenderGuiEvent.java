// Stand-in for the host's RenderGuiEvent.
package net.minecraftforge.client.event;

public class RenderGuiEvent {
}
