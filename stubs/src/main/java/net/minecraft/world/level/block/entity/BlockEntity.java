// Stand-in for the host's BlockEntity.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at one block position; the level sets f_58857_ when it places the entity. */
public abstract class BlockEntity {
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private final BlockState placedState;

    /** The type names the kind of entity; the host keeps nothing by it. */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.f_58858_ = pos.m_7949_();
        this.placedState = state;
    }

    public void setLevel(Level level) {
        f_58857_ = level;
    }

    @Nullable
    public Level level() {
        return f_58857_;
    }

    public BlockPos pos() {
        return f_58858_;
    }

    /** The state at the entity's position now, or the one it was made with while it has no level. */
    public BlockState m_58900_() {
        return f_58857_ == null ? placedState : f_58857_.m_8055_(f_58858_);
    }

    /** Marks the data changed; a chunk with a block entity in it is saved whole anyway, so there is nothing to flag. */
    public void m_6596_() {
    }

    /** The entity's own data, as the host's save keeps it. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public void m_142466_(CompoundTag tag) {
    }
}
