// Stand-in for the host's ScreenEvent.
package net.minecraftforge.client.event;

public class ScreenEvent {
}
