// Stand-in for the host's EntityRenderer.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T> {
}
