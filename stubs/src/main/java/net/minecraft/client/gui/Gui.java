// Stand-in for the host's Gui.
package net.minecraft.client.gui;

import host.Shown;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** The in-game HUD: the chat lines and the action bar message. */
public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent m_93076_() {
        return chat;
    }

    public void m_93063_(Component message, boolean animate) {
        Shown.line("actionbar", message.getString());
    }
}
