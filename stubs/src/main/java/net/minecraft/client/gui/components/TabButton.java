// Stand-in for the host's TabButton.
package net.minecraft.client.gui.components;

public class TabButton extends AbstractWidget {
}
