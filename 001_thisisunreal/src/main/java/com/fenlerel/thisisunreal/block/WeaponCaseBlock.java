/*
 * Implements a wall case whose WEAPON property holds which of two guns it contains. Interaction on
 * an empty case passes; on the server, a locked check from Captured can refuse the player,
 * otherwise the matching gun is given and the state reset to empty. Facing picks a thin collision
 * box against one side of the cell.
 */
package com.fenlerel.thisisunreal.block;

import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.story.Captured;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall-mounted weapon case. Right-click takes the gun it holds, unless
 * {@link Captured#weaponsLocked} keeps the case shut for that player.
 */
public class WeaponCaseBlock extends HorizontalDirectionalBlock {
	/** 0 empty, 1 the Pulse Blaster, 2 the Rift Carbine. */
	public static final IntegerProperty WEAPON = IntegerProperty.m_61631_("weapon", 0, 2);

	/**
	 * Each box is five pixels deep against the side opposite the facing: NORTH spans z 11 to 16,
	 * the south edge.
	 */
	private static final Map<Direction, VoxelShape> SHAPES = Map.of(
			Direction.NORTH, m_49796_(0, 2, 11, 16, 14, 16),
			Direction.SOUTH, m_49796_(0, 2, 0, 16, 14, 5),
			Direction.EAST, m_49796_(0, 2, 0, 5, 14, 16),
			Direction.WEST, m_49796_(11, 2, 0, 16, 14, 16));

	public WeaponCaseBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(WEAPON, 0));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54117_, WEAPON);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// WEAPON is not set here, so a placed case keeps the default value 0 and starts empty.
		return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPES.get(state.m_61143_(f_54117_));
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		int weapon = state.m_61143_(WEAPON);
		// Returning PASS for an empty case lets the interaction fall through to other handling.
		if (weapon == 0) return InteractionResult.PASS;
		if (level.f_46443_) return InteractionResult.SUCCESS;

		// The lock is only checked for a ServerPlayer; any other Player skips it and takes the
		// gun.
		if (player instanceof ServerPlayer serverPlayer && Captured.weaponsLocked(serverPlayer, pos)) {
			player.m_5661_(Component.m_237115_("block.thisisunreal.weapon_case.locked"), true);
			level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.6f, 1.6f);
			return InteractionResult.CONSUME;
		}

		// Value 1 gives the Pulse Blaster and any other non-zero value, which the property limits
		// to 2, gives the Rift Carbine.
		ItemStack gun = new ItemStack(weapon == 1 ? ModItems.PULSE_BLASTER.get() : ModItems.RIFT_CARBINE.get());
		// If the inventory call reports false, the stack is passed to m_36176_ instead so the gun
		// is not lost.
		if (!player.m_150109_().m_36054_(gun)) player.m_36176_(gun, false);
		// Resetting WEAPON to 0 makes later interactions pass, so each case hands out its gun
		// once.
		level.m_7731_(pos, state.m_61124_(WEAPON, 0), 3);
		level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.8f, 1.2f);
		level.m_5594_(null, pos, SoundEvents.f_11679_, SoundSource.PLAYERS, 0.8f, 1.0f);
		return InteractionResult.CONSUME;
	}
}
