// Stand-in for the host's ToastComponent.
package net.minecraft.client.gui.components.toasts;

/** Where toasts show; the host records each one with host.Shown. */
public class ToastComponent {
}
