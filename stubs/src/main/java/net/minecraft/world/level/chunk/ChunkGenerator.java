// Stand-in for the host's ChunkGenerator.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// The host generates no terrain: a generator only lays flat layers (none for a void level) in each new chunk.
public class ChunkGenerator {
    private final int bottom;
    private final List<BlockState> layers;

    public ChunkGenerator(int bottom, List<BlockState> layers) {
        this.bottom = bottom;
        this.layers = layers;
    }

    public void fill(LevelChunk chunk) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int i = 0; i < layers.size(); i++)
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                chunk.setBlockState(new BlockPos(x0 + x, bottom + i, z0 + z), layers.get(i));
    }
}
