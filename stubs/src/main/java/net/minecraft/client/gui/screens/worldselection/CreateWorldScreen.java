// Stand-in for the host's CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void renderDirtBackground(GuiGraphics g) {
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
