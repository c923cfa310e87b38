// Stand-in for the host's ProgressScreen.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
}
