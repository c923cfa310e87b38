// Stand-in for the host's BaseEntityBlock.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps a block entity; the level makes it with m_142194_ when the block is set. */
public abstract class BaseEntityBlock extends Block {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    public abstract BlockEntity m_142194_(BlockPos pos, BlockState state);
}
