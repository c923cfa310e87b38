// Stand-in for the host's LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.m_151559_()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level level() {
        return level;
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    /** Section y of the section at this index. */
    public int m_151568_(int index) {
        return (level.m_141937_() >> 4) + index;
    }

    private LevelChunkSection sectionAt(int y) {
        int i = level.m_151566_(y >> 4);
        return i < 0 || i >= sections.length ? null : sections[i];
    }

    @Override
    public BlockState m_8055_(BlockPos p) {
        LevelChunkSection s = sectionAt(p.m_123342_());
        return s == null ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()
                : s.m_62982_(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    /** Writes the state into its section and gives back the old one (block entities are the level's job). */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        LevelChunkSection s = sectionAt(p.m_123342_());
        return s == null ? state : s.m_62991_(p.m_123341_(), p.m_123342_(), p.m_123343_(), state, false);
    }

    @Override
    public BlockEntity m_7702_(BlockPos p) {
        return blockEntities.get(p);
    }

    public void addBlockEntity(BlockPos p, BlockEntity be) {
        be.setLevel(level);
        blockEntities.put(p.m_7949_(), be);
    }

    public void m_8114_(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        if (be != null) be.setLevel(null);
    }

    public void m_8092_(boolean unsaved) {
    }

    /** Light sources are set up here in the game; the host keeps no light. */
    public void m_284190_() {
    }
}
