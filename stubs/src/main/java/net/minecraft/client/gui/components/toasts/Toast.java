// Stand-in for the host's Toast.
package net.minecraft.client.gui.components.toasts;

/** A small notice in the corner of the screen. */
public interface Toast {
}
