package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.GenericDirtMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

/**
 * The end: the title and the credit lines fade in, one after another, on black while
 * mind_theme plays. Esc only works once every line is in, and the screen closes on
 * its own after a while.
 *
 * The destructive ending: with deletes set, closing the screen leaves the
 * single-player world, deletes its save and returns to the title screen.
 */
public class CreditsScreen extends Screen {
    /**
     * An empty entry is an 8 px gap. It still takes its 45-tick slot in the timing.
     */
    private static final String[] LINES = {
            "credits.thisisunreal.beta",
            "credits.thisisunreal.soon",
            "",
            "credits.thisisunreal.dev",
            "",
            "credits.thisisunreal.thanks",
            "credits.thisisunreal.world",
    };

    /** ticks each line waits after the previous one */
    private static final int LINE_EVERY = 45;
    /** auto-close long after the last line, so the ending cannot trap the player */
    private static final int CLOSE_AFTER = 800;

    private int ticks;
    private final boolean deletes;
    /**
     * Guards the deletion so it runs at most once, since the auto-close calls m_7379_ every tick
     * past 800 and Esc can call it too.
     */
    private boolean gone;

    public CreditsScreen(boolean deletes) {
        super(Component.m_237115_("credits.thisisunreal.end"));
        this.deletes = deletes;
    }

    @Override
    public void m_7379_() {
        if (deletes && !gone) {
            gone = true;
            // Leave the world, delete its save and go back to the title screen.
            Minecraft mc = Minecraft.m_91087_();
            IntegratedServer server = mc.m_91092_();
            if (server != null && mc.f_91073_ != null) {
                // The save's folder name is read from the server's root path before m_7462_ runs,
                // while the server is still at hand.
                String id = server.m_129843_(LevelResource.f_78182_).normalize().getFileName().toString();
                mc.f_91073_.m_7462_();
                mc.m_91320_(new GenericDirtMessageScreen(Component.m_237115_("credits.thisisunreal.deleting")));
                // The access is closed by try-with-resources. A failed delete is only logged, and
                // the title screen follows either way.
                try (LevelStorageSource.LevelStorageAccess access = mc.m_91392_().m_78260_(id)) {
                    access.m_78311_();
                    ThisIsUnreal.LOGGER.info("The destructive ending: world {} deleted", id);
                } catch (Exception e) {
                    ThisIsUnreal.LOGGER.warn("The destructive ending could not delete world {}: {}", id, e.toString());
                }
                mc.m_91152_(new TitleScreen());
                return;
            }
        }
        super.m_7379_();
    }

    @Override
    protected void m_7856_() {
        // The theme plays only before the first tick. Later runs of this method, with ticks above
        // zero, do not start it again.
        if (ticks == 0) {
            Sounds.near(ModSounds.MIND_THEME.get(), SoundSource.MUSIC, 0.8F, 1.0F);
        }
    }

    @Override
    public void m_86600_() {
        ticks++;
        // After 800 ticks, 40 seconds at 20 ticks per second, the screen closes itself, including
        // the deletion when deletes is set.
        if (ticks > CLOSE_AFTER) {
            m_7379_();
        }
    }

    /**
     * 45 × (7 + 1) = 360. The last line starts fading in at tick 310 and is full by 335, so Esc
     * works from tick 361.
     */
    @Override
    public boolean m_6913_() {
        // Esc closes the screen only once the last credit line has had time to land
        return ticks > LINE_EVERY * (LINES.length + 1);
    }

    @Override
    public boolean m_7043_() {
        return false; // the game is not paused under the credits
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int w = this.f_96543_;
        int h = this.f_96544_;
        g.m_280509_(0, 0, w, h, 0xFF000000);
        float t = ticks + partial;
        // The title fades in over its first 30 ticks.
        float alpha = Mth.m_14036_(t / 30.0F, 0.0F, 1.0F);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(w / 2.0F, h * 0.22F, 0.0F);
        g.m_280168_().m_85841_(3.0F, 3.0F, 1.0F);
        if (alpha > 0.02F) {
            g.m_280653_(this.f_96547_, Component.m_237115_("credits.thisisunreal.end"),
                    0, 0, (int) (alpha * 255.0F) << 24 | 0xE02828);
        }
        g.m_280168_().m_85849_();
        int y = (int) (h * 0.22F) + 46; // below the scaled title; cursor in unscaled px
        for (int i = 0; i < LINES.length; i++) {
            // Line i fades in over 25 ticks, starting at 40 + 45·i ticks; line 0 starts at 40 and
            // line 6 at 310.
            float k = Mth.m_14036_((t - 40.0F - i * LINE_EVERY) / 25.0F, 0.0F, 1.0F);
            if (LINES[i].isEmpty()) {
                y += 8;
                continue;
            }
            // the last line tells whether the world was kept or deleted
            String key = LINES[i].equals("credits.thisisunreal.world")
                    ? (deletes ? "credits.thisisunreal.world_gone" : "credits.thisisunreal.world_kept")
                    : LINES[i];
            List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(
                    Component.m_237115_(key), Math.min(360, w - 40));
            for (FormattedCharSequence line : wrapped) {
                // Near-transparent text is skipped, but y still advances so the later lines keep
                // their places.
                if (k > 0.02F) {
                    g.m_280364_(this.f_96547_, line, w / 2, y, (int) (k * 255.0F) << 24 | 0xE8E8E8);
                }
                y += 11;
            }
            y += 4;
        }
        if (m_6913_()) { // the exit hint only once Esc works
            // The hint's alpha swings between 40 and 200.
            float blink = 0.5F + 0.5F * Mth.m_14031_(t * 0.15F);
            g.m_280653_(this.f_96547_, Component.m_237115_("credits.thisisunreal.esc"),
                    w / 2, h - 20, (int) (blink * 160.0F + 40.0F) << 24 | 0x909090);
        }
    }
}
