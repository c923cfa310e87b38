// Stand-in for the host's CreativeModeTabs.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the creative tabs the mod names, each named minecraft:<field>. */
public class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "creative_mode_tab"));

    public static final ResourceKey<CreativeModeTab> f_256788_ = tab("f_256788_");

    /** Every tab, in the order the host builds their contents. */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(f_256788_);

    private static ResourceKey<CreativeModeTab> tab(String field) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", field));
    }
}
