// Stand-in for the host's AbstractSelectionList.
package net.minecraft.client.gui.components;

public abstract class AbstractSelectionList<E> extends AbstractWidget {
}
