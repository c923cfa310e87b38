// Stand-in for the host's TreeFeatures.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ =
            ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", "oak"));
}
