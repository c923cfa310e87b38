// Stand-in for the host's DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

// The damage type tags the mod names, each at minecraft:<field name>.
public final class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type"));

    public static final TagKey<DamageType> f_268738_ = new TagKey<>(DAMAGE_TYPE, new ResourceLocation("minecraft", "f_268738_"));
}
