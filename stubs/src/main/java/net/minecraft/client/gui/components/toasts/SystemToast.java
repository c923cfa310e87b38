// Stand-in for the host's SystemToast.
package net.minecraft.client.gui.components.toasts;

import host.Shown;
import net.minecraft.network.chat.Component;

/** A toast with a title and a message; showing one records it. */
public class SystemToast {
    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        Shown.line("toast", title.getString() + " - " + message.getString());
    }

    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }
}
