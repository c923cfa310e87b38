// Stand-in for the host's TitleScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The main menu: Singleplayer opens the world (the run folder's save, or a new one), Quit Game stops the game. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 4 + 48;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"), b -> host.Host.openWorld())
                .m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.quit"), b -> f_96541_.m_91395_())
                .m_252987_(f_96543_ / 2 - 100, y + 24, 200, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
