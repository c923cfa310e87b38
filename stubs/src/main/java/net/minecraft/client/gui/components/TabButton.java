// Stand-in for the host's TabButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TabButton extends AbstractWidget {
    private boolean selected;

    public TabButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public boolean m_274319_() {
        return selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Never cleared here; Minecraft's TabButton asks its tab manager instead.
        selected = true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
