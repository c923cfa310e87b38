// Stand-in for the host's EntityType.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    public static final EntityType<Pig> f_20510_ =
            Builder.<Pig>m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20712_("minecraft:pig");
    /** The player's type: players are made by the server, not by a factory. */
    public static final EntityType<Player> PLAYER =
            Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");
    public static final EntityType<ItemEntity> ITEM =
            Builder.<ItemEntity>m_20704_((t, l) -> new ItemEntity(t, l), MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String id;
    private final boolean save;

    private EntityType(EntityFactory<T> factory, float width, float height, String id, boolean save) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
        this.save = save;
        BY_ID.put(id, this);
    }

    /** The type built under this id, or null. */
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id);
    }

    /** Whether entities of this type are written to the save. */
    public boolean canSave() {
        return save;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return id;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean save = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** How far clients track it, in chunks; the host has no tracking range. */
        public Builder<T> m_20702_(int chunks) {
            return this;
        }

        /** Ticks between position updates to clients; the host has no such updates. */
        public Builder<T> m_20717_(int ticks) {
            return this;
        }

        /** Fire does not hurt it; the host has no fire. */
        public Builder<T> m_20719_() {
            return this;
        }

        /** Not written to the save. */
        public Builder<T> m_20698_() {
            save = false;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height, id, save);
        }
    }
}
