// Stand-in for the host's ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

// Tells a client an entity has appeared.
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;

    public ClientboundAddEntityPacket(Entity entity) {
        this.entity = entity;
    }
}
