// Stand-in for the host's ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_;
    private final ThreadedLevelLightEngine light = new ThreadedLevelLightEngine();

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.f_8325_ = new ChunkMap(level);
    }

    public ThreadedLevelLightEngine m_7827_() {
        return light;
    }

    public ChunkGenerator m_8481_() {
        return ((ServerLevel) level).generator();
    }
}
