// Stand-in for the host's ClientboundSetSubtitleTextPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
