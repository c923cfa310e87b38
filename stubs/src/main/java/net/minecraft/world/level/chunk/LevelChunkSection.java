// Stand-in for the host's LevelChunkSection.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// 16x16x16 states, kept null (all air) until something is written.
public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states == null ? null : states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** Writes the state and gives back the one it replaced. */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean locked) {
        BlockState old = m_62982_(x, y, z);
        if (states == null) {
            if (state.m_60795_()) return old;
            states = new BlockState[4096];
        }
        states[index(x, y, z)] = state;
        nonAir += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
