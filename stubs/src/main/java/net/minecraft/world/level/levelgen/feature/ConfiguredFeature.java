// Stand-in for the host's ConfiguredFeature.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

// The host registers no features; a feature would place itself here.
public abstract class ConfiguredFeature<FC, F> {
    public abstract boolean m_224953_(ServerLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos);
}
