// Stand-in for the host's AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T> extends Screen {
}
