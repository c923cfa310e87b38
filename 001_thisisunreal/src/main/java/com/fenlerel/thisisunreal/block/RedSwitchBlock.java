/*
 * Declares a plain block with a four-value symbol property and a lit flag, both defaulting to
 * symbol 0 and unlit, with no behaviour of its own beyond registering them.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A red switch showing one of four symbols, with a lit flag. Both are plain
 * blockstate properties.
 */
public class RedSwitchBlock extends Block {
	/**
	 * Ranges from 0 to 3 inclusive, giving four symbols; a value outside that range cannot be set.
	 */
	public static final IntegerProperty SYMBOL = IntegerProperty.m_61631_("symbol", 0, 3);
	public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

	public RedSwitchBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(SYMBOL, 0).m_61124_(LIT, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(SYMBOL, LIT);
	}
}
