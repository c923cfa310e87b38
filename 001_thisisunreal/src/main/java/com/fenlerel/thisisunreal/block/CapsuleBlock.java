/*
 * Defines a two-block-tall capsule whose outline depends on its facing, its HALF and whether it is
 * OPEN. The static block builds four shapes for each horizontal facing once, at class load, by
 * rotating north-oriented boxes through turn. m_5940_ then turns HALF and OPEN into an index into
 * that facing's array. The constructor's default state and m_7926_ must cover the same three
 * properties, because the shape lookup reads all of them.
 */
package com.fenlerel.thisisunreal.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Two-block-tall capsule: walls on three sides, a floor below the lower half and a roof
 * above the upper half; the front panel is only present while the capsule is closed.
 */
public class CapsuleBlock extends HorizontalDirectionalBlock {

    /**
     * Together with OPEN this picks the shape index, and the lower and upper pieces differ only in
     * having a floor or a roof.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    /** Open = front panel removed. */
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;

    /** HALF-major, OPEN-minor: 0 lower-closed, 1 lower-open, 2 upper-closed, 3 upper-open. */
    private static final Map<Direction, VoxelShape[]> SHAPES = new EnumMap<>(Direction.class);

    static {
        // SHAPES gets keys only for these four directions, so any facing read in m_5940_ must be
        // horizontal.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            VoxelShape back = turn(d, 0, 0, 15, 16, 16, 16); // back wall
            VoxelShape side = turn(d, 15, 0, 0, 16, 16, 16); // right wall
            VoxelShape nub = turn(d, 0, 0, 0, 1, 16, 16); // left wall
            // For NORTH the panel lies along z 0 to 1, between the side walls at x 1 to 15, so it
            // fills the front without overlapping either wall.
            VoxelShape grave = turn(d, 1, 0, 0, 15, 16, 1); // front panel, closed state only
            VoxelShape foot = Block.m_49796_(0, 0, 0, 16, 1, 16);
            VoxelShape cap = Block.m_49796_(0, 15, 0, 16, 16, 16);
            // Both halves share the same three walls; the union adds the floor to the lower half
            // and the roof to the upper half.
            VoxelShape lower = Shapes.m_83124_(foot, back, nub, side);
            VoxelShape upper = Shapes.m_83124_(cap, back, nub, side);
            // The array order must match the formula in m_5940_: within each half, the closed
            // shape (walls plus front panel) comes before the open one.
            SHAPES.put(d, new VoxelShape[] {
                    Shapes.m_83110_(lower, grave), lower,
                    Shapes.m_83110_(upper, grave), upper });
        }
    }

    /** Rotates a box given for NORTH so that it matches facing d. */
    private static VoxelShape turn(Direction d, double x0, double y0, double z0, double x1, double y1, double z1) {
        // Coordinates run from 0 to 16, and each case swaps or mirrors the corners so that the
        // minimum stays below the maximum. For example, the NORTH back wall (0,0,15)-(16,16,16)
        // becomes (0,0,0)-(16,16,1) for SOUTH and (15,0,0)-(16,16,16) for WEST.
        return switch (d) {
            case SOUTH -> Block.m_49796_(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> Block.m_49796_(z0, y0, 16 - x1, z1, y1, 16 - x0);
            case EAST -> Block.m_49796_(16 - z1, y0, x0, 16 - z0, y1, x1);
            // NORTH, and any non-horizontal direction, keeps the box unchanged.
            default -> Block.m_49796_(x0, y0, z0, x1, y1, z1);
        };
    }

    public CapsuleBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283818_)
                // Unbreakable
                .m_60913_(-1f, 3_600_000f)
                .m_222994_()
                .m_60918_(SoundType.f_56743_)
                .m_60955_()
                .m_60953_(state -> 5)
                // No mob spawns
                .m_60922_((s, l, p, t) -> false));
        // The default is NORTH, LOWER and closed, which selects index 0, the closed lower shape.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the default state in the constructor
        // and the reads in m_5940_ would refer to unknown properties.
        builder.m_61104_(f_54117_, HALF, OPEN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Example: an open upper half gives 2 + 1 = 3, the upper shape with no front panel.
        int i = (state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? 0 : 2)
                + (state.m_61143_(OPEN) ? 1 : 0);
        return SHAPES.get(state.m_61143_(f_54117_))[i];
    }

    /** Lets skylight pass down through the capsule. */
    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }
}
