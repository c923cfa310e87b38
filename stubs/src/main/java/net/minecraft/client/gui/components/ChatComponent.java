// Stand-in for the host's ChatComponent.
package net.minecraft.client.gui.components;

import host.Shown;
import net.minecraft.network.chat.Component;

/** The chat on the HUD; each line added is recorded with host.Shown. */
public class ChatComponent {
    public void m_93785_(Component message) {
        Shown.line("chat", message.getString());
    }
}
