// Stand-in for the host's EditBox.
package net.minecraft.client.gui.components;

public class EditBox extends AbstractWidget {
}
