// Stand-in for the host's EntityRenderersEvent.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus while entity renderers are set up. */
public abstract class EntityRenderersEvent extends Event {

    /** Mods name the renderer provider for each of their entity types. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
            this.providers = providers;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }
    }

    /** The renderers exist: mods may add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers) {
            this.renderers = renderers;
        }

        /** The living renderer for that type, or null when it has none. */
        @SuppressWarnings("unchecked")
        public <T extends LivingEntity, R extends LivingEntityRenderer<T, ? extends EntityModel<T>>> R getRenderer(
                EntityType<? extends T> type) {
            return renderers.get(type) instanceof LivingEntityRenderer<?, ?> living ? (R) living : null;
        }
    }
}
