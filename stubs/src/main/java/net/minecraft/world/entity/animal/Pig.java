// Stand-in for the host's Pig.
package net.minecraft.world.entity.animal;

public class Pig extends PathfinderMob {
}
