// Stand-in for the host's Entity.
package net.minecraft.world.entity;

public abstract class Entity {
}
