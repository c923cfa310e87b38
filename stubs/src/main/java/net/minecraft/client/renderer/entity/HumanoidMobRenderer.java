// Stand-in for the host's HumanoidMobRenderer.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T, M> extends LivingEntityRenderer<T, M> {
}
