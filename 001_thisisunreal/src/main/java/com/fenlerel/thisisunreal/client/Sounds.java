package com.fenlerel.thisisunreal.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side sound helpers: a sound heard without attenuation, and one that keeps a fixed offset
 * from the player while it plays.
 */
public final class Sounds {

    private Sounds() {
    }

    /** Plays a sound relative to the listener, with no attenuation. */
    public static void near(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A relative sound at 0, 0, 0 with no attenuation sits on the listener at full volume,
        // wherever the player is.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(),
                source, volume, pitch, RandomSource.m_216327_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }

    /**
     * A sound that keeps its offset from the player's eyes for as long as it plays, so it follows
     * the player around.
     */
    public static void keep(Vec3 at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // The offset is taken once, from the eye position at call time. Later, each tick moves the
        // sound by the same offset from the current eyes.
        mc.m_91106_().m_120367_(new Kept(sound, source, volume, pitch,
                at.m_82546_(mc.f_91074_.m_146892_())));
    }

    /** Follows the player each tick; stops once there is no player. */
    private static final class Kept extends AbstractTickableSoundInstance {

        private final Vec3 offset;

        Kept(SoundEvent sound, SoundSource source, float volume, float pitch, Vec3 offset) {
            super(sound, source, RandomSource.m_216327_());
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            this.offset = offset;
            this.f_119578_ = false;
            // Placed once here, so the position is right before the first tick runs.
            place();
        }

        private void place() {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) {
                // With no player, the last position is kept.
                return;
            }
            Vec3 at = mc.f_91074_.m_146892_().m_82549_(offset);
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
        }

        @Override
        public void m_7788_() {
            if (Minecraft.m_91087_().f_91074_ == null) {
                // With no player the sound is ended instead of moved.
                m_119609_();
                return;
            }
            place();
        }
    }
}
