// Stand-in for the host's Window.
package com.mojang.blaze3d.platform;

/** The game window's size: a framebuffer in pixels and a GUI scale. Nothing is shown. */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public int guiScaledWidth() {
        return width / guiScale;
    }

    public int guiScaledHeight() {
        return height / guiScale;
    }
}
