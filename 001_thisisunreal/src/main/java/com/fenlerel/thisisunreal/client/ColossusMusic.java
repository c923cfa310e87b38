package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The colossus's theme: one loop per encounter, and a different loop per variant
 * (rupture_theme for the Ruptured, colossus_theme for the Drowned). The loop plays
 * at MASTER and fades out on a variant swap or when no colossus is in hearing range.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class ColossusMusic {
    /** One looping theme: fades in while playing, fades out and stops once told to. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private boolean fading;
        final int kind;

        Loop(int kind) {
            // A kind of 1 picks the rupture theme; any other value picks the colossus theme.
            super(kind == 1 ? ModSounds.RUPTURE_THEME.get() : ModSounds.COLOSSUS_THEME.get(),
                    SoundSource.MASTER, RandomSource.m_216327_());
            this.kind = kind;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            // No attenuation, so the theme is equally loud wherever the player stands.
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // The loop starts at 0.02 and climbs from there, so it fades in from near silence.
            this.f_119573_ = 0.02F;
        }

        void fade() {
            this.fading = true;
        }

        /**
         * Fading takes off 0.02 per call, about 50 calls from 1.0 to zero, where the loop ends
         * itself. Otherwise it adds 0.03 per call, capped at 1.0, about 33 calls from the start.
         */
        @Override
        public void m_7788_() {
            if (fading) {
                this.f_119573_ -= 0.02F;
                if (this.f_119573_ <= 0.0F) {
                    this.m_119609_();
                }
            } else {
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + 0.03F);
            }
        }
    }

    @Nullable
    private static Loop playing;

    private ColossusMusic() {
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        boolean want = false;
        int kind = 0;
        boolean swapped = false;
        for (Entity e : mc.f_91073_.m_104735_()) {
            // The squared distance is compared with 420 × 420, so the range is 420 blocks. The
            // first colossus found in range decides the variant.
            if (e instanceof Colossus c && e.m_20280_(mc.f_91074_) < 420.0 * 420.0) {
                want = true;
                kind = c.variant();
                break;
            }
        }
        // The old loop is left to fade and end on its own, so dropping the reference here loses
        // nothing.
        if (want && playing != null && playing.kind != kind) {
            playing.fade(); // the variant changed: fade the old theme out
            playing = null;
            swapped = true;
        }
        // A loop also starts again when the held one reports m_7801_.
        if (want && (playing == null || playing.m_7801_())) {
            // m_120405_ runs only when the Drowned theme starts with no loop held, which excludes
            // a swap to it. It does not run when a finished loop is replaced.
            if (kind == 0 && playing == null && !swapped) {
                mc.m_91106_().m_120405_();
            }
            playing = new Loop(kind);
            mc.m_91106_().m_120367_(playing);
        } else if (!want && playing != null) {
            playing.fade();
            playing = null;
        }
    }

    /** True while the Drowned's theme is playing. */
    public static boolean drowning() {
        // False as soon as a fade begins, because the reference is dropped at the same moment.
        return playing != null && playing.kind == 0 && !playing.m_7801_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // A new session starts without a theme.
        playing = null;
    }
}
