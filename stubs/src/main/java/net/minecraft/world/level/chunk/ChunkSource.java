// Stand-in for the host's ChunkSource.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

// Every chunk of the host's levels is loaded: it is made empty on first touch.
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public LevelChunk m_7131_(int x, int z) {
        return level.m_6325_(x, z);
    }

    public boolean m_5563_(int x, int z) {
        return level.m_7232_(x, z);
    }
}
