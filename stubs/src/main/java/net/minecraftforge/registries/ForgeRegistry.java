// Stand-in for the host's ForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** One registry: names to values and back, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    /**
     * Forge's registry also gives each value a numeric id, but this stub keeps only the names.
     */
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    /** Adds a value; a name or a value registered twice is rejected. */
    public synchronized void register(ResourceLocation key, V value) {
        if (value == null) throw new NullPointerException("Null value for " + key + " in registry " + name);
        if (byName.containsKey(key)) throw new IllegalArgumentException("Duplicate name " + key + " in registry " + name);
        if (byValue.containsKey(value)) {
            throw new IllegalArgumentException("Value for " + key + " already registered as " + byValue.get(value));
        }
        byName.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byName.get(key);
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableCollection(byName.values());
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
