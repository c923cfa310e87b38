// Stand-in for the host's AbstractSelectionList.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E> extends AbstractWidget {
    public AbstractSelectionList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.m_237119_());
    }

    /**
     * The flag is ignored here; Minecraft's list stores it.
     */
    public void m_93488_(boolean renderBackground) {
    }

    public void m_93496_(boolean renderTopAndBottom) {
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
