// Stand-in for the host's Mob.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
