// Stand-in for the host's DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// A level's saved data by name; a name not yet in memory is loaded from the tags read at start, or created.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored;

    public DimensionDataStorage(Map<String, CompoundTag> stored) {
        this.stored = stored;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = stored.get(name);
            data = tag != null ? load.apply(tag) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Each dirty entry's tag by name, marking it clean. */
    public Map<String, CompoundTag> saveDirty() {
        Map<String, CompoundTag> out = new LinkedHashMap<>();
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                out.put(name, data.m_7176_(new CompoundTag()));
                data.setDirty(false);
            }
        });
        return out;
    }
}
