// Stand-in for the host's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

// The player's connection. There is no wire: titles sent through it are shown, the rest the client reads
// from the server directly.
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) host.Shown.line("title", p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) host.Shown.line("subtitle", p.text().getString());
        else if (packet instanceof ClientboundLevelChunkWithLightPacket p) {
            // The client shows the chunk as the server has it again.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc != null && mc.f_91073_ != null) mc.f_91073_.chunkSent(p.chunk().m_7697_());
        }
    }

    /** Puts the player at the spot; the rotations named relative are added to the current ones. */
    public void m_9780_(double x, double y, double z, float yaw, float pitch, Set<RelativeMovement> relative) {
        float yRot = relative.contains(RelativeMovement.Y_ROT) ? player.m_146908_() + yaw : yaw;
        float xRot = relative.contains(RelativeMovement.X_ROT) ? player.m_146909_() + pitch : pitch;
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
