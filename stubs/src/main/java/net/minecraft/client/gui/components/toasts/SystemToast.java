// Stand-in for the host's SystemToast.
package net.minecraft.client.gui.components.toasts;

public class SystemToast {
}
