// Stand-in for the host's Slot.
package net.minecraft.world.inventory;

public class Slot {
}
