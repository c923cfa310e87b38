/*
 * Drives client-side sound and overlay effects while the player is in the Deep dimension. The
 * server starts or stops a countdown through accept, which stores its end time and the time of a
 * red flash in static fields. Each client tick checks where the player stands relative to
 * Deep.ORIGIN, builds up an unease counter in one area that schedules distant noises and a single
 * scream, and plays the countdown tick in another. A GUI overlay draws the fading flash and the
 * countdown, and logging out resets all the shared state.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Below;
import com.fenlerel.thisisunreal.story.Deep;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client effects below the Deep: distant noises and a scream while wandering,
 * and the countdown clock with its ticking and red flash.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class BelowScene {

    /** Ticks of unease before the scream. */
    private static final int SCREAM_AT = 1000;
    /** Ticks of unease between distant noises, plus up to GAP_EXTRA more. */
    private static final int GAP = 360, GAP_EXTRA = 500;

    // 0 starts the clock, 1 stops it, 2 starts it with a red flash.
    public static void accept(StoryPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        switch (packet.a()) {
            // endAt is absolute game time, so a value of 1200 in b gives a one-minute countdown.
            case 0 -> { timing = true; endAt = mc.f_91073_.m_46467_() + packet.b(); }
            case 1 -> timing = false;
            // Setting flashAt to now starts the 30-tick fade drawn by onGui.
            case 2 -> { timing = true; endAt = mc.f_91073_.m_46467_() + packet.b(); flashAt = mc.f_91073_.m_46467_(); }
        }
    }

    /** Game time the clock runs out, while it is running. */
    private static long endAt;
    private static boolean timing;

    /** Game time of the last red flash. */
    private static long flashAt = -1000;

    private BelowScene() {}

    private static boolean deep() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91073_.m_46472_() == Deep.DEEP && mc.f_91074_ != null;
    }

    private static int left() {
        Minecraft mc = Minecraft.m_91087_();
        // Clamped to zero once endAt has passed; it reads the level without checking it, so
        // callers only use it after deep() succeeded.
        return (int) Math.max(0, endAt - mc.f_91073_.m_46467_());
    }

    /** Distant noises, picked at random while uneasy. */
    private static final List<Supplier<SoundEvent>> UNEASE = List.of(
            () -> ModSounds.DEEP_SCREAM.get(),
            () -> ModSounds.HOLLOW_CALL.get(),
            () -> SoundEvents.f_215767_,
            () -> SoundEvents.f_12599_,
            () -> SoundEvents.f_215762_,
            () -> SoundEvents.f_11689_.m_203334_(),
            () -> SoundEvents.f_11851_,
            () -> SoundEvents.f_12227_);
    /**
     * uneasy is -1 until the player first enters the unease area; nextUnease counts down to the
     * next noise.
     */
    private static int nextUnease, uneasy = -1;
    private static boolean screamed;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the Deep stops the clock, so coming back shows no countdown until a new packet
        // arrives.
        if (!deep()) { timing = false; return; }
        if (mc.m_91104_()) return;
        LocalPlayer you = mc.f_91074_;
        RandomSource random = you.m_217043_();

        double x = you.m_20185_() - Deep.ORIGIN.m_123341_();
        double z = you.m_20189_() - Deep.ORIGIN.m_123343_();
        // Only leaving the space below resets unease; walking out of the unease area while still
        // below keeps the count, so the scream comes after 1000 unease ticks in total.
        if (!Below.below(you.m_20182_())) { uneasy = -1; screamed = false; return; }

        // the red zone, and the white area around it where unease builds
        boolean inRed = x > 308 && Math.abs(z) <= 2 || x >= 330;
        boolean white = !inRed && (x >= 301 || Math.abs(z) > 3);

        if (white) {
            // The first noise comes 360 ticks after entering.
            if (uneasy < 0) { uneasy = 0; nextUnease = GAP; }
            uneasy++;
            if (!screamed && uneasy >= SCREAM_AT) {
                // the scream, three blocks behind you
                screamed = true;
                // The look direction is flattened, normalised and scaled to three blocks, then
                // subtracted to put the sound behind the player and 1.2 blocks up.
                Vec3 far = you.m_20182_().m_82546_(you.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(3))
                        .m_82520_(0, 1.2, 0);
                Sounds.keep(far, ModSounds.DEEP_SCREAM.get(), SoundSource.MASTER, 1.6F, 0.75F);
                Sounds.keep(far, ModSounds.GLITCH_SCREAM.get(), SoundSource.MASTER, 0.7F, 0.6F);
            }
            if (--nextUnease <= 0) {
                // Later noises are 360 to 859 ticks apart.
                nextUnease = GAP + random.m_188503_(GAP_EXTRA);
                SoundEvent noise = UNEASE.get(random.m_188503_(UNEASE.size())).get();
                // a noise 8 to 16 blocks off in a random direction
                double at = random.m_188500_() * Math.PI * 2;
                double dist = 8 + random.m_188500_() * 8;
                Vec3 where = you.m_146892_().m_82520_(Math.cos(at) * dist, random.m_188500_() * 2 - 1, Math.sin(at) * dist);
                Sounds.keep(where, noise, SoundSource.AMBIENT, 1.0F, 0.5F + random.m_188501_() * 0.3F);
            }
        }

        // the clock ticks once a second while you stand in the red
        if (timing && inRed && mc.f_91073_.m_46467_() % 20 == endAt % 20) {
            int secs = left() / 20;
            if (secs > 0) {
                // Above ten seconds the tick is quiet and low; in the last ten it is louder and
                // higher, and in the last minute a second sound joins it.
                Sounds.near(SoundEvents.f_12215_.m_203334_(), SoundSource.MASTER,
                        secs <= 10 ? 1.0F : 0.45F, secs <= 10 ? 1.4F : 0.7F);
                if (secs <= 60)
                    Sounds.near(SoundEvents.f_215762_, SoundSource.MASTER, 0.9F, secs <= 10 ? 1.3F : 1.0F);
            }
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!deep() || mc.f_91066_.f_92062_) return;
        GuiGraphics g = event.getGuiGraphics();
        long now = mc.f_91073_.m_46467_();

        // the red flash, fading over 30 ticks
        float flash = 1.0F - (now - flashAt + event.getPartialTick()) / 30.0F;
        // The flash starts at alpha 170; the -1000 default keeps flash below zero, so nothing is
        // drawn until a packet sets it.
        if (flash > 0) g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), ((int) (flash * 170) << 24) | 0xB00000);

        if (!timing) return;

        int ticks = left();
        // Rounds up, so 21 ticks left shows 0:02 and only zero shows 0:00.
        int secs = (ticks + 19) / 20;
        String text = String.format("%d:%02d", secs / 60, secs % 60);

        float t = now + event.getPartialTick();
        boolean late = secs <= 60;
        // In the last minute the scale pulses between 3 and 3.25 with a 20-tick period.
        float scale = 3F + (late ? 0.25F * Math.max(0, Mth.m_14031_(t * (float) Math.PI / 10)) : 0);
        // the last minute shakes, the last ten trembles
        float shake = secs <= 10 ? 1.6F : late ? 0.5F : 0;
        float x = g.m_280182_() / 2F - mc.f_91062_.m_92895_(text) * scale / 2F + Mth.m_14031_(t * 2.3F) * shake;
        float y = 12F + Mth.m_14031_(t * 3.1F) * shake;
        // In the last minute the colour alternates between red and pale pink each second.
        int colour = !late ? 0xE02828 : secs % 2 == 0 ? 0xFF2020 : 0xFFE0E0;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        // A dark red copy one pixel down-right serves as the shadow under the main text.
        g.m_280056_(mc.f_91062_, text, 1, 1, 0xFF200000, false);
        g.m_280056_(mc.f_91062_, text, 0, 0, 0xFF000000 | colour, false);
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        timing = false; uneasy = -1; screamed = false; flashAt = -1000;
    }
}
