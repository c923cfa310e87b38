// Stand-in for the host's ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;

public class ClientboundAddEntityPacket {
}
