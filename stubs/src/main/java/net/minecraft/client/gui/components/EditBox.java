// Stand-in for the host's EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters go in at the cursor, within the length and the filter. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private boolean bordered = true;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
        }
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94202_(int color) {
        textColor = color;
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** Puts text in at the cursor, cut to the room left, if the result passes the filter. */
    public void insertText(String text) {
        // No selection exists in this stub, so text only goes in at the cursor; Minecraft's
        // EditBox replaces the selected range and strips disallowed characters first.
        String room = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        String next = value.substring(0, cursor) + room + value.substring(cursor);
        if (room.isEmpty() || !filter.test(next)) return;
        value = next;
        cursor += room.length();
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
    }

    private boolean takesInput() {
        return f_93624_ && f_93623_ && isActive();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!takesInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!takesInput()) return false;
        // The modifiers are ignored here: Minecraft's EditBox also handles shift selection,
        // control word moves and clipboard keys, none of which act in this stub.
        switch (key) {
            case 259 -> delete(cursor - 1, cursor); // backspace
            case 261 -> delete(cursor, cursor + 1); // delete
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        cursor = Math.min(value.length(), (int) Math.max(0, mouseX - m_252754_() - (bordered ? 4 : 0))
                / Math.max(1, font.m_92895_(" ")));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280056_(font, value, m_252754_() + (bordered ? 4 : 0), m_252907_() + (height - 8) / 2, textColor, true);
    }
}
