// Stand-in for the host's RenderLivingEvent.
package net.minecraftforge.client.event;

public class RenderLivingEvent {
}
