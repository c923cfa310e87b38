// Stand-in for the host's ClientboundSetTitlesAnimationPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

// Title timing in ticks.
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut)
        implements Packet<ClientGamePacketListener> {
}
