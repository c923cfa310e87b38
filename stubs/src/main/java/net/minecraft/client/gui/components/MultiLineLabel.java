// Stand-in for the host's MultiLineLabel.
package net.minecraft.client.gui.components;

public class MultiLineLabel {
}
