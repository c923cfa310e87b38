/*
 * Defines a horizontally facing USB port block with a second property, INSERTED, that records
 * whether the flash drive is in. It starts out not inserted, and placement turns its front toward
 * the player who placed it, as the remote terminal does.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Horizontally facing USB port; INSERTED once the flash drive is in. */
public class UsbPortBlock extends HorizontalDirectionalBlock {

    public static final BooleanProperty INSERTED = BooleanProperty.m_61465_("inserted");

    public UsbPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new port faces north with nothing inserted, until placement or other code changes its
        // state.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(INSERTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or neither could be set on any state of this
        // block.
        builder.m_61104_(f_54117_, INSERTED);
    }

    /** Faces the placing player. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The front is the placer's horizontal direction turned round, so it faces back at them.
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }
}
