/*
 * Groups two block types with custom outlines: a chair whose shape is built once per horizontal
 * direction when the class loads and then looked up by facing, and a low block with one fixed box.
 * The holder class itself cannot be instantiated.
 */
package com.fenlerel.thisisunreal.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Small blocks with footprints smaller than a full cube.
 */
public final class ShapedBlock {
	private ShapedBlock() {}

	/** A chair: a seat on a centre post, with a back on the side opposite
	 * its facing. */
	public static class Chair extends DataBlock {
		private static final Map<Direction, VoxelShape> SHAPES =
				new EnumMap<>(Direction.class);

		static {
			// Seat and post are the same for every direction; only the back box moves.
			for (var f : Direction.Plane.HORIZONTAL) {
				VoxelShape seat = m_49796_(3, 6, 3, 13, 9, 13);
				VoxelShape post = m_49796_(7, 0, 7, 9, 6, 9);
				// The back sits opposite the facing: NORTH puts it at z 12 to 14, the south edge.
				// Its top at 19 reaches three pixels above the block's cell.
				VoxelShape back = switch (f) {
					case NORTH -> m_49796_(3, 9, 12, 13, 19, 14);
					case SOUTH -> m_49796_(3, 9, 2, 13, 19, 4);
					case EAST -> m_49796_(2, 9, 3, 4, 19, 13);
					default -> m_49796_(12, 9, 3, 14, 19, 13);
				};
				SHAPES.put(f, Shapes.m_83124_(seat, post, back));
			}
		}

		public Chair(BlockBehaviour.Properties properties) {
			super(properties, null, 1.0f);
		}

		@Override
		public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			// SHAPES has an entry for each of the four horizontal directions, each a union of
			// seat, post and back.
			return SHAPES.get(state.m_61143_(f_54117_));
		}
	}

	/** A low block, five pixels tall. */
	public static class Low extends Block {
		private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 5, 16);

		public Low(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return SHAPE;
		}
	}
}
