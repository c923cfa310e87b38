// Stand-in for the host's MenuScreens.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
