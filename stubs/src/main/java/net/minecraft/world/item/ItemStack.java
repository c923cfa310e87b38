// Stand-in for the host's ItemStack.
package net.minecraft.world.item;

public class ItemStack {
}
