// Stand-in for the host's EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

/** Finds the renderer for each entity, and keeps the camera's orientation for this frame. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private EntityRenderer<? extends AbstractClientPlayer> playerRenderer;
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** Puts in the renderers made at registration. */
    public void setRenderers(Map<EntityType<?>, EntityRenderer<?>> byType,
                             EntityRenderer<? extends AbstractClientPlayer> players) {
        renderers.clear();
        renderers.putAll(byType);
        playerRenderer = players;
    }

    /** The renderer for this entity, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderer;
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    public void setCameraOrientation(Quaternionf orientation) {
        cameraOrientation.set(orientation);
    }
}
