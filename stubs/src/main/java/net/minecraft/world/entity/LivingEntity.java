// Stand-in for the host's LivingEntity.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
