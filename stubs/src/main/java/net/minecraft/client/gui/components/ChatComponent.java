// Stand-in for the host's ChatComponent.
package net.minecraft.client.gui.components;

import host.Shown;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The chat lines shown on the HUD, newest last. */
public class ChatComponent {
    private final List<Component> lines = new ArrayList<>();

    public void m_93785_(Component message) {
        lines.add(message);
        Shown.line("chat", message.getString());
    }

    public List<Component> lines() {
        return lines;
    }
}
