// Stand-in for the host's SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

// An entity's synched values by id; ids are numbered per class, after those of its superclasses.
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /**
     * Ids have no cap here, unlike the game, which throws past 254.
     */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner,
                                                                   EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstId);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstId(Class<?> owner) {
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) return n;
        }
        return 0;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id()))
            throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass());
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id()))
            throw new IllegalArgumentException("Unknown data id " + key.id() + " in " + entity.getClass());
        return (T) values.get(key.id());
    }

    /** Takes the values of another entity's data that differ from these (a client's copy following the server's). */
    public void takeChanged(SynchedEntityData from) {
        from.values.forEach((id, value) -> {
            if (!Objects.equals(values.get(id), value)) values.put(id, value);
        });
    }

    /**
     * Unlike the game's, this neither marks the value dirty nor calls the entity's
     * onSyncedDataUpdated.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        values.put(key.id(), value);
    }
}
