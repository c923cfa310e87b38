// Stand-in for the host's ProgressScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Shown while a world is being saved or left. */
public class ProgressScreen extends Screen {
    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.m_237119_());
    }
}
