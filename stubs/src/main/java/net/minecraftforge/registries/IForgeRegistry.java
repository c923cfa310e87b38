// Stand-in for the host's IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The name of a registered value, or null. */
    ResourceLocation getKey(V value);

    /** The value registered under a name, or null. */
    V getValue(ResourceLocation key);

    Collection<V> getValues();
}
