// Stand-in for the host's ClientboundSetTitlesAnimationPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
