// Stand-in for the host's ChatScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The chat input screen; the host's chat comes in through the launcher, so it takes nothing itself. */
public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }
}
