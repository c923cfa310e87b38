/*
 * Defines a facing block that may hum at random. Placement turns it opposite the player's
 * direction, and the random callback plays the supplied sound at the block centre with a jittered
 * pitch. A null supplier makes it silent.
 */
package com.fenlerel.thisisunreal.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Horizontally facing block that can play an optional ambient hum. */
public class DataBlock extends HorizontalDirectionalBlock {

    /**
     * Resolved through get() only when a sound is actually played, never in the constructor.
     */
    @Nullable
    private final Supplier<SoundEvent> hum;

    /**
     * Base pitch; each playback adds a random float scaled by 0.1.
     */
    private final float pitch;

    public DataBlock(BlockBehaviour.Properties properties, @Nullable Supplier<SoundEvent> hum, float pitch) {
        super(properties);
        this.hum = hum;
        this.pitch = pitch;
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    /** Faces the placing player. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    /** Occasionally plays the hum, if one is set. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The null check comes first, so hum.get() is never reached without a supplier.
        if (hum != null && random.m_188503_(90) == 0) {
            // The +0.5 on each axis centres the sound in the block, and the volume is fixed at
            // 0.12.
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, hum.get(),
                    SoundSource.BLOCKS, 0.12f, pitch + random.m_188501_() * 0.1f, false);
        }
    }
}
