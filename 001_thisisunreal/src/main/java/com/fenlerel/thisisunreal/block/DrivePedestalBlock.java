/*
 * Defines a pedestal with a single OPEN flag, false by default. Its outline is the same stack of
 * four boxes in both states. OPEN matters only in the random callback, which gives off particles
 * from the top while the pedestal is closed.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Pedestal block with an open/closed state. */
public class DrivePedestalBlock extends Block {

    /**
     * Only the particle callback reads this flag; it does not change the shape.
     */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /** Base plate, column, ledge and top piece. */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(2, 0, 2, 14, 2, 14),
            Block.m_49796_(4, 2, 4, 12, 9, 12),
            Block.m_49796_(3, 9, 3, 13, 10, 13),
            Block.m_49796_(3, 10, 4, 13, 16, 12));

    public DrivePedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The pedestal starts closed, so it gives off particles until OPEN is set.
        m_49959_(f_49792_.m_61090_().m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN);
    }

    /** Occasional particles rising from the top while closed. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Returns early when the pedestal is open or the random check fails, so particles appear
        // only on closed pedestals, and then only some of the time.
        if (state.m_61143_(OPEN) || random.m_188503_(4) != 0) return;
        // The particle starts on the top face (y + 1). Its x and z are offset 0.25 plus half a
        // random value, and of the last three arguments only the y one is nonzero, at 0.02.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.25 + random.m_188500_() * 0.5, pos.m_123342_() + 1.0,
                pos.m_123343_() + 0.25 + random.m_188500_() * 0.5, 0, 0.02, 0);
    }

    /**
     * The same shape is returned for both OPEN values. The pieces stack over y 0-2, 2-9, 9-10 and
     * 10-16 to fill the full height, and the top piece is narrower in z (4 to 12) than in x (3 to
     * 13).
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }
}
