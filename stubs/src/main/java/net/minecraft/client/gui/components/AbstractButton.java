// Stand-in for the host's AbstractButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Enter, space and keypad enter press a focused, active button.
        if (!f_93623_ || !f_93624_ || !isActive()) return false;
        if (key != 257 && key != 32 && key != 335) return false;
        // No click sound plays here, unlike Minecraft's AbstractButton; the press runs at once.
        onPress();
        return true;
    }
}
