// Stand-in for the host's ClientboundLevelChunkWithLightPacket.
package net.minecraft.network.protocol.game;

public class ClientboundLevelChunkWithLightPacket {
}
