// Stand-in for the host's ReceivingLevelScreen.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
