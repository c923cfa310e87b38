// Stand-in for the host's ClientboundLevelChunkWithLightPacket.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

// Sends a whole chunk again (the host's client reads the server's blocks, so it only names the chunk).
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet sky, BitSet block) {
        this.chunk = chunk;
    }

    public LevelChunk chunk() {
        return chunk;
    }
}
