package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Corridors;
import com.fenlerel.thisisunreal.story.Deep;
import com.fenlerel.thisisunreal.story.Mind;
import com.fenlerel.thisisunreal.story.Vestibule;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a looping ambience track in the mod's own worlds, cross-fading when the world changes, and
 * scatters random scare sounds around the player in the Corridors. Everything stops while the Colossus
 * drowning music plays.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class DimensionAmbience {

    private DimensionAmbience() {}

    /** The ambience loop currently playing, and the ticks left until the next corridor scare. */
    private static @Nullable Loop loop;
    private static int nextScare = 300;

    /** A scare sound with the pitch range it is played at. */
    private record Scare(Supplier<SoundEvent> sound, float lowPitch, float highPitch) {}

    /** Sounds the Corridors may play somewhere near the player. */
    private static final List<Scare> SCARES = List.of(
            new Scare(() -> SoundEvents.f_11689_.m_203334_(), 0.5f, 0.9f),
            new Scare(() -> SoundEvents.f_215762_, 0.6f, 0.8f),
            new Scare(() -> SoundEvents.f_215767_, 0.6f, 0.9f),
            new Scare(() -> SoundEvents.f_215750_, 0.45f, 0.6f),
            new Scare(() -> SoundEvents.f_11851_, 0.5f, 0.7f),
            new Scare(() -> SoundEvents.f_12598_, 0.4f, 0.6f),
            new Scare(() -> SoundEvents.f_11919_, 0.4f, 0.55f),
            new Scare(() -> SoundEvents.f_11878_, 0.5f, 0.7f),
            new Scare(() -> SoundEvents.f_12227_, 0.4f, 0.6f),
            new Scare(() -> SoundEvents.f_12549_, 0.45f, 0.6f),
            new Scare(() -> SoundEvents.f_12325_.m_203334_(), 0.6f, 0.8f),
            new Scare(() -> SoundEvents.f_11848_.m_203334_(), 0.6f, 0.8f)
    );

    /** Ticks between corridor scares (base plus random extra), and how near and far from the player they sound. */
    private static final int SCARE_GAP = 300;
    private static final int SCARE_EXTRA = 500;
    private static final double SCARE_NEAR = 5, SCARE_FAR = 13;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the body runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        // Nothing runs without a world and a player, or while m_91104_ is true; the scare
        // countdown and the loop choice simply hold until then.
        if (mc.f_91073_ == null || you == null || mc.m_91104_()) return;

        ResourceKey<Level> here = mc.f_91073_.m_46472_();
        boolean drowned = ColossusMusic.drowning();
        /* the drowning track plays alone, so the regular music is stopped and no ambience is chosen. */
        if (drowned) mc.m_91397_().m_120186_();
        SoundEvent under = drowned ? null : under(here);

        // A loop starts only when this world has a track and there is no loop, the old one has
        // stopped, or it belongs to another world. Two worlds with the same track still get a
        // fresh loop each.
        if (under != null && (loop == null || loop.m_7801_() || loop.world != here)) {
            /* fade out the old loop and start the one for this world. */
            if (loop != null) loop.fade();
            loop = new Loop(under, here, volumeOf(here));
            mc.m_91106_().m_120367_(loop);
        } else if (under == null && loop != null) {
            // Losing the track inside the Deep (going below) stops the loop at once; anywhere
            // else, including while drowning, it fades out.
            if (here == Deep.DEEP) {
                loop.cut();
            } else {
                loop.fade();
            }
            // The field is cleared even when fading, so a fading loop keeps ticking down by itself
            // and is no longer tracked here.
            loop = null;
        }

        // The countdown is only decremented in the Corridors while not drowning; elsewhere it
        // keeps its value until the player returns.
        if (here == Corridors.CORRIDORS && !drowned && --nextScare <= 0) {
            RandomSource random = you.m_217043_();
            // The next gap is SCARE_GAP plus a random extra bounded by SCARE_EXTRA.
            nextScare = SCARE_GAP + random.m_188503_(SCARE_EXTRA);
            Scare scare = SCARES.get(random.m_188503_(SCARES.size()));
            // A random angle and a distance between SCARE_NEAR and SCARE_FAR put the sound on a
            // ring 5 to 13 blocks out horizontally, up to 2 blocks above the player's feet.
            double a = random.m_188500_() * Math.PI * 2;
            double d = SCARE_NEAR + random.m_188500_() * (SCARE_FAR - SCARE_NEAR);
            double x = you.m_20185_() + Math.cos(a) * d;
            double y = you.m_20186_() + random.m_188500_() * 2;
            double z = you.m_20189_() + Math.sin(a) * d;
            float pitch = scare.lowPitch + random.m_188501_() * (scare.highPitch - scare.lowPitch);
            // The same sound is played twice at the same spot and pitch, so the two instances
            // overlap.
            for (int i = 0; i < 2; i++) {
                mc.f_91073_.m_7785_(x, y, z, scare.sound.get(), SoundSource.AMBIENT, 1f, pitch, false);
            }
        }
    }

    /**
     * The ambience loop for a world, or null if it has none.
     * <p>
     * The Deep has none while the player is below, as reported by {@link DeepScene#below()}.
     */
    private static @Nullable SoundEvent under(ResourceKey<Level> world) {
        if (world == Corridors.CORRIDORS) return ModSounds.CORRIDORS_AMBIENT.get();
        // Returning null while below makes onTick cut the Deep loop instead of fading it.
        if (world == Deep.DEEP) return DeepScene.below() ? null : ModSounds.DEEP_AMBIENT.get();
        if (world == Vestibule.VESTIBULE) return ModSounds.VESTIBULE_AMBIENT.get();
        if (world == Mind.MIND) return ModSounds.MIND_THEME.get();
        return null;
    }

    /** Every world's loop plays at the same volume. */
    private static float volumeOf(ResourceKey<Level> world) {
        return 0.75f;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The loop reference is dropped and the countdown reset, so the first scare of the next
        // session comes after SCARE_GAP ticks, matching the initial value.
        loop = null;
        nextScare = SCARE_GAP;
    }

    /** A looping, non-positional sound that fades in to its full volume and fades out when told or when the world changes. */
    private static final class Loop extends AbstractTickableSoundInstance {
        final ResourceKey<Level> world;
        private final float full;
        private boolean fading;

        Loop(SoundEvent sound, ResourceKey<Level> world, float full) {
            super(sound, SoundSource.AMBIENT, RandomSource.m_216327_());
            this.world = world;
            this.full = full;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // The loop starts near silence at 0.01 and is raised each tick in m_7788_.
            this.f_119573_ = 0.01f;
        }

        void fade() { fading = true; }

        /**
         * Stops at once, with no fade.
         */
        void cut() { m_119609_(); }

        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // The loop fades itself once the world is gone or changed, even if onTick never calls
            // fade.
            if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != world) fading = true;
            if (fading) {
                // Fading takes 0.03 per tick: from 0.75 it reaches zero in 25 ticks and then
                // stops.
                f_119573_ -= 0.03f;
                if (f_119573_ <= 0) m_119609_();
            } else {
                // Fading in takes 0.01 per tick, capped at full: from 0.01 to 0.75 takes 74 ticks.
                f_119573_ = Math.min(full, f_119573_ + 0.01f);
            }
        }
    }
}
