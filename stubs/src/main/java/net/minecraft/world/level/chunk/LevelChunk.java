// Stand-in for the host's LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Whether the chunk differs from what its level generates: changed since made, or read from a save. */
    private boolean unsaved;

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
        // Only the section is written, while Minecraft's chunk also marks itself unsaved, updates
        // heightmaps, runs the blocks' place and remove hooks and returns null when nothing
        // changed.
        return s == null ? state : s.m_62991_(p.m_123341_(), p.m_123342_(), p.m_123343_(), state, false);
    }

    @Override
    public BlockEntity m_7702_(BlockPos p) {
        return blockEntities.get(p);
    }

    public void addBlockEntity(BlockPos p, BlockEntity be) {
        // Any entity is taken at the given position, while Minecraft's chunk keys it by the
        // entity's own position and keeps it only when the block there holds one.
        be.setLevel(level);
        blockEntities.put(p.m_7949_(), be);
    }

    public void m_8114_(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        // Only the level is cleared here, while Minecraft also marks the entity removed and drops
        // its ticker.
        if (be != null) be.setLevel(null);
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean unsaved() {
        return unsaved;
    }

    // ---- the host's save: each section that is not all air as a palette of states and a palette index
    // per block, and each block entity's data at its place

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.f_45578_);
        tag.m_128405_("Z", pos.f_45579_);
        ListTag list = new ListTag();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].m_188008_()) continue;
            Map<BlockState, Integer> indices = new HashMap<>();
            ListTag palette = new ListTag();
            int[] blocks = new int[4096];
            for (int j = 0; j < blocks.length; j++) {
                BlockState state = sections[i].m_62982_(j & 15, j >> 8, j >> 4 & 15);
                blocks[j] = indices.computeIfAbsent(state, s -> {
                    palette.add(saveState(s));
                    return palette.size() - 1;
                });
            }
            CompoundTag section = new CompoundTag();
            section.m_128405_("Y", m_151568_(i));
            section.m_128365_("Palette", palette);
            section.putIntArray("Blocks", blocks);
            list.add(section);
        }
        tag.m_128365_("Sections", list);
        ListTag entities = new ListTag();
        blockEntities.forEach((p, be) -> {
            CompoundTag data = be.saveData();
            data.m_128405_("x", p.m_123341_());
            data.m_128405_("y", p.m_123342_());
            data.m_128405_("z", p.m_123343_());
            entities.add(data);
        });
        tag.m_128365_("BlockEntities", entities);
        return tag;
    }

    /** Fills the chunk, made just now, with what save wrote, in place of generating it. */
    public void load(CompoundTag tag) {
        unsaved = true;
        for (Tag t : tag.m_128437_("Sections", Tag.COMPOUND)) {
            CompoundTag section = (CompoundTag) t;
            int i = level.m_151566_(section.m_128451_("Y"));
            if (i < 0 || i >= sections.length) continue;
            List<BlockState> palette = new ArrayList<>();
            for (Tag p : section.m_128437_("Palette", Tag.COMPOUND)) palette.add(loadState((CompoundTag) p));
            int[] blocks = section.getIntArray("Blocks");
            for (int j = 0; j < blocks.length; j++)
                sections[i].m_62991_(j & 15, j >> 8, j >> 4 & 15, palette.get(blocks[j]), false);
        }
        for (Tag t : tag.m_128437_("BlockEntities", Tag.COMPOUND)) {
            CompoundTag data = (CompoundTag) t;
            BlockPos p = new BlockPos(data.m_128451_("x"), data.m_128451_("y"), data.m_128451_("z"));
            BlockState state = m_8055_(p);
            if (!(state.m_60734_() instanceof BaseEntityBlock block)) continue;
            BlockEntity be = block.m_142194_(p, state);
            if (be == null) continue;
            addBlockEntity(p, be);
            be.m_142466_(data);
        }
    }

    private static CompoundTag saveState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().id().toString());
        CompoundTag values = new CompoundTag();
        for (Property<?> p : state.m_61147_()) values.m_128359_(p.name(), String.valueOf(state.m_61143_(p)));
        tag.m_128365_("Properties", values);
        return tag;
    }

    /** The state save wrote; an unknown block is air, an unknown value keeps the default's. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState loadState(CompoundTag tag) {
        Block block = Block.byId(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag values = tag.m_128469_("Properties");
        for (Property p : state.m_61147_()) {
            for (Object v : p.m_6908_()) {
                if (String.valueOf(v).equals(values.m_128461_(p.name()))) state = state.m_61124_(p, (Comparable) v);
            }
        }
        return state;
    }

    /** Light sources are set up here in the game; the host keeps no light. */
    public void m_284190_() {
    }
}
