// Stand-in for the host's MenuType.
package net.minecraft.world.inventory;

/** A kind of menu; Forge's IForgeMenuType makes the ones the mod registers. */
public class MenuType<T extends AbstractContainerMenu> {
}
