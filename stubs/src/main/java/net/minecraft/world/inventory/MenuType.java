// Stand-in for the host's MenuType.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
