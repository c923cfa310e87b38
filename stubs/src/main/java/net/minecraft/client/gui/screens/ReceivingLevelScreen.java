// Stand-in for the host's ReceivingLevelScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Shown while the client waits for a level to arrive. */
public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.m_237115_("connect.joining"));
    }
}
