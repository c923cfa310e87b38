package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.registry.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.sounds.Music;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The title screen with the title screen's own buttons over a backdrop of
 * falling code, and the mod's ambient as the menu music.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public class UnrealTitleScreen extends TitleScreen {

    /** The music out of a world; it replaces whatever is playing. */
    public static Music music() {
        return new Music(ModSounds.MENU_AMBIENT.getHolder().orElseThrow(), 20, 600, true);
    }

    /**
     * Takes the place of every title screen being opened. LOW runs after HorrorWarning, so the
     * warning still takes the first one of a run and this one follows when it is accepted.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onOpen(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof TitleScreen && !(event.getNewScreen() instanceof UnrealTitleScreen)) {
            event.setNewScreen(new UnrealTitleScreen());
        }
    }

    /** The falling code in place of the panorama, then the widgets over it. */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF040506);
        int cycle = UnrealStyle.cycle();
        g.m_286007_(() -> UnrealStyle.rain(g, f_96547_, f_96543_, f_96544_, cycle, 0.6f));
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractWidget w) w.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }
}
