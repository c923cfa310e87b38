// Stand-in for the host's ComputeFovModifierEvent.
package net.minecraftforge.client.event;

public class ComputeFovModifierEvent {
}
