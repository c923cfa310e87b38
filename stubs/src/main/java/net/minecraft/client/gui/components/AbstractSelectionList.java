// Stand-in for the host's AbstractSelectionList.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E> extends AbstractWidget {
    protected boolean renderBackground = true;
    protected boolean renderTopAndBottom = true;

    public AbstractSelectionList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.m_237119_());
    }

    public void m_93488_(boolean renderBackground) {
        this.renderBackground = renderBackground;
    }

    public void m_93496_(boolean renderTopAndBottom) {
        this.renderTopAndBottom = renderTopAndBottom;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
