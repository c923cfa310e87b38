// Stand-in for the host's GuiEventListener.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse, keys and typed characters. */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7933_(int key, int scan, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default void m_93692_(boolean focused) {
    }

    default boolean isActive() {
        return false;
    }
}
