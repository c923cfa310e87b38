// Stand-in for the host's GenericDirtMessageScreen.
package net.minecraft.client.gui.screens;

public class GenericDirtMessageScreen extends Screen {
}
