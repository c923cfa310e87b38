/*
 * Defines a cable block with one boolean property, LIVE, which is registered in m_7926_ and
 * defaults to true. No code in this class reads or changes it.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Cable block with a live/off state. */
public class MainCableBlock extends Block {

    /** Live by default. */
    public static final BooleanProperty LIVE = BooleanProperty.m_61465_("live");

    public MainCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is live, so a cable counts as live until something sets LIVE to false.
        m_49959_(f_49792_.m_61090_().m_61124_(LIVE, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIVE);
    }
}
