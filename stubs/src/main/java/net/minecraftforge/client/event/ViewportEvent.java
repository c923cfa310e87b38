// Stand-in for the host's ViewportEvent.
package net.minecraftforge.client.event;

public class ViewportEvent {
}
