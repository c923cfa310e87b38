// Stand-in for the host's Heightmap.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

// Heights are read from the blocks on demand, so they are always current.
public class Heightmap {
    /** The first y above the highest block of the column that the type counts (the bottom if none). */
    public static int height(Level level, Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
            if (type.counts.test(level.m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        }
        return level.m_141937_();
    }

    /** Heights are never stored, so there is nothing to bring up to date. */
    public static void m_64256_(LevelChunk chunk, Set<Types> types) {
    }

    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR(s -> !s.m_60795_() && s.m_280555_()),
        MOTION_BLOCKING(s -> !s.m_60795_() && s.m_280555_()),
        MOTION_BLOCKING_NO_LEAVES(s -> !s.m_60795_() && s.m_280555_() && !(s.m_60734_() instanceof LeavesBlock));

        final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }
    }
}
