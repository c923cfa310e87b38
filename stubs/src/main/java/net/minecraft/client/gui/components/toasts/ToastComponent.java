// Stand-in for the host's ToastComponent.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** The toasts shown, oldest first. */
public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    public void m_94922_(Toast toast) {
        toasts.add(toast);
    }
}
