// Stand-in for the host's TitleScreen.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
