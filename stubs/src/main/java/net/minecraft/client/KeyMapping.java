// Stand-in for the host's KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

/** A named key: presses count up as clicks to consume, and it is down while held. */
public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public int getKey() {
        return key;
    }

    public boolean isKeyboard() {
        return type != InputConstants.Type.MOUSE;
    }

    public Component m_90863_() {
        return Component.m_237115_(InputConstants.keyName(type, key));
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The key goes down (one click) or up. */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }
}
