// Stand-in for the host's DoubleHighBlockItem.
package net.minecraft.world.item;

public class DoubleHighBlockItem extends BlockItem {
}
