// Stand-in for the host's TickEvent.
package net.minecraftforge.event;

public class TickEvent {
}
