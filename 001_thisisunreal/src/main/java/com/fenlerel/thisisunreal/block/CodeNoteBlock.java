/*
 * Defines a thin wall plaque with a horizontal facing and a VARIANT from 0 to 3. Placement sets
 * only the facing, so the variant stays at the value of the state it starts from. The outline
 * comes from a per-facing table of 1-thick plates, while collision is always empty.
 */
package com.fenlerel.thisisunreal.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Wall-mounted code note: faces outward off its backing face. */
public class CodeNoteBlock extends HorizontalDirectionalBlock {

    /** Variant index, 0 to 3. */
    public static final IntegerProperty VARIANT = IntegerProperty.m_61631_("variant", 0, 3);

    /**
     * Each plate is 14 by 14, inset by 1 on each edge, and sits flush against the side opposite
     * its facing. A NORTH-facing note, for example, occupies z 15 to 16.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        SHAPES.put(Direction.NORTH, m_49796_(1, 1, 15, 15, 15, 16));
        SHAPES.put(Direction.SOUTH, m_49796_(1, 1, 0, 15, 15, 1));
        SHAPES.put(Direction.EAST, m_49796_(0, 1, 1, 1, 15, 15));
        SHAPES.put(Direction.WEST, m_49796_(15, 1, 1, 16, 15, 15));
    }

    public CodeNoteBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(VARIANT, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, VARIANT);
    }

    /** Faces away from a clicked wall; on floors and ceilings it faces the player. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Example: clicking the north side of a wall gives facing NORTH, so the plate sits at z 15
        // to 16, against that wall. A clicked top or bottom face is not horizontal, so the second
        // branch is used instead.
        Direction face = ctx.m_43719_().m_122434_().m_122479_() ? ctx.m_43719_() : ctx.m_8125_().m_122424_();
        return m_49966_().m_61124_(f_54117_, face);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The table has entries for all four horizontal facings, which is the only kind of facing
        // this block's property holds.
        return SHAPES.get(state.m_61143_(f_54117_));
    }

    /** No collision: entities pass straight through the note. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline from SHAPES still exists, so the note can be targeted even though nothing
        // collides with it.
        return Shapes.m_83040_();
    }
}
