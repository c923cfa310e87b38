// Stand-in for the host's CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

public class CreateWorldScreen extends Screen {
}
