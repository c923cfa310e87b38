// Stand-in for the host's SystemToast.
package net.minecraft.client.gui.components.toasts;

import host.Shown;
import net.minecraft.network.chat.Component;

/** A toast with a title and a message, shown under an id. */
public class SystemToast implements Toast {
    private final SystemToastIds id;
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        toasts.m_94922_(new SystemToast(id, title, message));
        Shown.line("toast", title.getString() + " - " + message.getString());
    }

    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }
}
