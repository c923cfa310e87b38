package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TerminalPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The terminal's single field: the password (mode 0) or the confirmation. Enter sends the trimmed
 * text to the server unless it is empty, and closes the screen; what happens next is the server's
 * business.
 */
public final class TerminalScreen extends Screen {

    private final int mode;
    private EditBox box;

    public TerminalScreen(int mode) {
        super(Component.m_237115_(mode == 0
                ? "terminal.thisisunreal.input_password" : "terminal.thisisunreal.input_confirm"));
        this.mode = mode;
    }

    @Override
    protected void m_7856_() {
        // Five characters in either mode; the password takes digits only.
        int length = 5;
        // Centred field, 140 wide by 20 high.
        box = new EditBox(f_96547_, f_96543_ / 2 - 70, f_96544_ / 2 - 10, 140, 20, m_96636_());
        // Caps input at five characters.
        box.m_94199_(length);
        if (mode == 0) {
            // An empty string passes allMatch, so the field can always be cleared.
            box.m_94153_(text -> text.chars().allMatch(Character::isDigit));
        }
        box.m_94202_(0x55FF77);
        m_142416_(box);
        m_264313_(box);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Empty or all-space input sends nothing, but the screen still closes.
        if (key == 257 || key == 335) { // enter
            String text = box.m_94155_().trim();
            if (!text.isEmpty()) {
                ArgNetwork.CHANNEL.sendToServer(new TerminalPacket(mode, text));
            }
            // Closes whether or not anything was sent.
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int x = f_96543_ / 2 - 90, y = f_96544_ / 2 - 40;
        // A 2-pixel border drawn first, then the panel inside it.
        g.m_280509_(x - 2, y - 2, x + 182, y + 78, 0xFF1F1F1F);
        g.m_280509_(x, y, x + 180, y + 76, 0xF0050806);
        g.m_280653_(f_96547_, m_96636_(), f_96543_ / 2, y + 8, 0x55FF77);
        g.m_280653_(f_96547_, Component.m_237115_("terminal.thisisunreal.enter"),
                f_96543_ / 2, y + 60, 0x2F8F45);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
