// Stand-in for the host's Packet.
package net.minecraft.network.protocol;

// A message to the side whose listener is T; the host hands packets over as objects, unencoded.
public interface Packet<T> {
}
