/*
 * Shows the closing text with two buttons, each sending a fixed mark to the server. m_7856_ places
 * the buttons, whose handlers share choose, which sends a TalkMarkPacket over ArgNetwork.CHANNEL
 * and then calls m_7379_. m_88315_ paints an opaque backdrop, the double-size title and three
 * wrapped paragraphs, then lets the superclass draw the buttons.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TalkMarkPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The ending screen: shows the closing text and two choices, and sends the chosen mark to the server.
 */
public class EndingScreen extends Screen {

    public EndingScreen() {
        super(Component.m_237115_("ending.thisisunreal.title"));
    }

    @Override
    protected void m_7856_() {
        // Buttons are 220 wide and centred, the first 30 below the vertical centre and the second
        // 26 lower, leaving 6 pixels under the 20-high first.
        int w = 220, x = f_96543_ / 2 - w / 2, y = f_96544_ / 2 + 30;

        m_142416_(Button.m_253074_(
                Component.m_237115_("ending.thisisunreal.destructive"),
                b -> choose(901)
        ).m_252987_(x, y, w, 20).m_253136_());

        m_142416_(Button.m_253074_(
                Component.m_237115_("ending.thisisunreal.safe"),
                b -> choose(902)
        ).m_252987_(x, y + 26, w, 20).m_253136_());
    }

    /**
     * The server receives only the number, 901 for the first button and 902 for the second.
     */
    private void choose(int mark) {
        ArgNetwork.CHANNEL.sendToServer(new TalkMarkPacket(mark));
        m_7379_();
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        /* Opaque black backdrop over the world. */
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);

        // Push, move to 90 above centre, and scale by 2, so the title is drawn double size around
        // that point; the pop keeps later text unscaled.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_96543_ / 2f, f_96544_ / 2f - 90, 0);
        g.m_280168_().m_85841_(2f, 2f, 1f);
        g.m_280653_(f_96547_, f_96539_, 0, 0, 0xE02828);
        g.m_280168_().m_85849_();

        // Text starts 62 above centre, with 10 pixels per wrapped line and 4 after each paragraph,
        // so 8 lines plus the gaps reach the buttons at centre + 30.
        int y = f_96544_ / 2 - 62;
        for (String key : new String[]{"ending.thisisunreal.text1",
                "ending.thisisunreal.text2",
                "ending.thisisunreal.text3"}) {
            List<FormattedCharSequence> lines =
                    f_96547_.m_92923_(Component.m_237115_(key), Math.min(380, f_96543_ - 40));
            for (FormattedCharSequence line : lines) {
                g.m_280364_(f_96547_, line, f_96543_ / 2, y,
                        key.endsWith("2") ? 0xFF6060 : 0xD8D8D8);
                y += 10;
            }
            y += 4;
        }

        super.m_88315_(g, mouseX, mouseY, partial);
    }
}
