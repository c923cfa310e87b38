// Stand-in for the host's LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

public abstract class LivingEntityRenderer<T, M> extends EntityRenderer<T> {
}
