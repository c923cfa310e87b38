// Stand-in for the host's Inventory.
package net.minecraft.world.entity.player;

public class Inventory {
}
