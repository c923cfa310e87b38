/*
 * Defines a block whose random callback makes two independent rolls. One plays a high-pitched
 * sound at the block centre. The other, if it passes, puts a red dust particle beside each
 * horizontal side whose neighbouring position is air.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Block with an ambient sound and red dust on its sides. */
public class KeyPanelBlock extends Block {

    public KeyPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Plays a sound now and then, and shows red dust beside each horizontal side facing air. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // This roll is separate from the dust roll below, so a failed sound check never stops the
        // particles.
        if (random.m_188503_(3) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_11737_, SoundSource.BLOCKS, 0.7f,
                    1.6f + random.m_188501_() * 0.2f, false);
        }
        // This early return skips only the dust, because the sound has already been handled above.
        if (random.m_188503_(4) != 0) return;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Sides whose neighbour is not air get no particle.
            if (!level.m_8055_(pos.m_121945_(d)).m_60795_()) continue;
            // Example for EAST (x step 1, z step 0): x = 0.5 + 0.52, which is 0.02 past the east
            // face, and z is the centre plus a random offset scaled by 0.9. Only the axis along
            // the face gets this jitter.
            double x = pos.m_123341_() + 0.5 + d.m_122429_() * 0.52
                    + (d.m_122429_() == 0 ? (random.m_188500_() - 0.5) * 0.9 : 0);
            double z = pos.m_123343_() + 0.5 + d.m_122431_() * 0.52
                    + (d.m_122431_() == 0 ? (random.m_188500_() - 0.5) * 0.9 : 0);
            // Colour (1.0, 0.1, 0.1) with size 0.6; the height ranges upward from 0.05 above the
            // block's base by up to 0.9 times a random value.
            level.m_7106_(new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 0.6f),
                    x, pos.m_123342_() + 0.05 + random.m_188500_() * 0.9, z, 0, 0, 0);
        }
    }
}
