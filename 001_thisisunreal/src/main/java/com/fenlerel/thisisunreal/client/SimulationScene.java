package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenlerel.thisisunreal.story.Simulation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side look of the simulation dimension: streams of green {@code 0}/{@code 1} glyphs
 * raining past the edge, tighter fog, and, once the player drops below the floor, a ring of fast
 * glyph-rain and a flickering green wash over the screen.
 *
 * <p>A stream is a {@link Stream}, not a particle: a column of cells falling at its own speed, each
 * cell flickering bits at a few hertz independent of the fall — which is why it reads as {@code
 * 00101} instead of a smear. The head cell is drawn leading (white-green), the tail fading to
 * nothing.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class SimulationScene {

    /** Live rain streams. Client-side only. */
    private static final class Stream {
        /**
         * Y of the leading cell. The other cells stack upward from it, GAP apart, so the tail
         * trails above the falling head.
         */
        double x;
        double z;
        double head;
        float speed;
        int length;
        long seed;
    }

    /**
     * Capped at MOST entries by the top-up loop in onTick.
     */
    private static final List<Stream> STREAMS = new ArrayList<>();
    private static final long START = System.nanoTime();

    private SimulationScene() {
    }

    private static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91073_.m_46472_() == Simulation.SIMULATION;
    }

    /** Below this height the player is in the drop. */
    private static boolean falling(LocalPlayer you) {
        // The 22.0 threshold also sets where the shutter wash starts in onGui, so change both
        // together.
        return you.m_20186_() < 22.0;
    }

    private static float seconds() {
        // Wall-clock seconds, not ticks, so the flicker keeps running while the game is paused.
        return (System.nanoTime() - START) / 1_000_000_000f;
    }

    private static final int MOST = 90;
    /**
     * Spawn radius. Culling allows NEAR + 2, so a stream born at the rim is not dropped as soon as
     * the player moves slightly.
     */
    private static final double NEAR = 21.0;
    // Glyphs in a stream sit half a block apart.
    private static final float GAP = 0.5f;

    // ── the streams ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!here()) {
            // Leaving the dimension empties the list, so coming back starts with fresh rain.
            STREAMS.clear();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) {
            return;
        }
        LocalPlayer you = mc.f_91074_;
        RandomSource random = you.m_217043_();

        // A stream is dropped once its top cell (head + length * GAP) is more than 14 blocks below
        // the player, or once it is more than NEAR + 2 blocks away horizontally.
        STREAMS.removeIf(s -> s.head + s.length * GAP < you.m_20186_() - 14
                || Math.hypot(s.x - you.m_20185_(), s.z - you.m_20189_()) > NEAR + 2);

        // Top up, a few per tick.
        for (int tries = 0; tries < 12 && STREAMS.size() < MOST; tries++) {
            // Candidates are drawn in a square 2 * NEAR wide and kept only inside the circle and
            // past the edge. A rejected candidate still uses up one of the 12 tries, so the ring
            // fills over several ticks.
            double x = you.m_20185_() + (random.m_188500_() * 2 - 1) * NEAR;
            double z = you.m_20189_() + (random.m_188500_() * 2 - 1) * NEAR;
            if (!Simulation.pastTheEdge(x, z) || Math.hypot(x - you.m_20185_(), z - you.m_20189_()) > NEAR) {
                continue;
            }
            Stream s = new Stream();
            // Snapped to the block centre, so streams line up with the block grid.
            s.x = Math.floor(x) + 0.5;
            s.z = Math.floor(z) + 0.5;
            // Drop in above the player so it is not born on camera.
            s.head = you.m_20186_() + 4 + random.m_188500_() * 16;
            s.speed = 3f + random.m_188501_() * 7f;
            s.length = 6 + random.m_188503_(12);
            s.seed = random.m_188505_();
            STREAMS.add(s);
        }
        for (Stream s : STREAMS) {
            // Speed is in blocks per second. It is divided by 20 because this runs once per client
            // tick.
            s.head -= s.speed / 20.0;
        }
    }

    /**
     * The bit for cell {@code k} of a stream — it changes at a few hertz, independent of the fall,
     * which is what turns a column of dots into something that is being <em>computed</em>.
     */
    private static char figure(long seed, int k, float t) {
        // The long cast is applied to the whole bracketed sum, so the term steps about three times
        // a second. (seed & 7) and k * 0.37 shift when each cell steps, so neighbouring cells do
        // not flip together. Example: t = 1.0, seed & 7 = 2, k = 1 gives 5.37, which becomes 5.
        long h = seed * 31 + k * 7919L
                + (long) (t * 3 + (seed & 7) + k * 0.37f) * 104729L;
        // Only bit 0 is read, so higher bits are folded into it before the test.
        h ^= (h >>> 17);
        return (h & 1) == 0 ? '0' : '1';
    }

    // ── drawing ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !here()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font font = mc.f_91062_;
        float t = seconds();
        // Each stream: a column of flickering glyphs, fading upward from the head.
        for (Stream s : STREAMS) {
            for (int k = 0; k < s.length; k++) {
                double y = s.head + k * GAP;
                float fade = 1f - (float) k / s.length;
                int colour;
                if (k == 0) {
                    colour = 0xFFE0FFE8; // the leading glyph, white-hot
                } else {
                    // Alpha goes from about 250 near the head down to just over 20 at the last
                    // cell, and never reaches 0. Example: length 10, k = 5 gives fade 0.5 and
                    // alpha 135.
                    colour = (int) (fade * 230 + 20) << 24 | 0x3CFF6A;
                }
                glyph(pose, buffers, font, cam, new Vec3(s.x, y, s.z),
                        figure(s.seed, k, t), colour, SIZE, mc);
            }
        }

        // While falling: a ring of faster, larger glyph-rain around the player.
        if (falling(you)) {
            Vec3 at = you.m_20318_(event.getPartialTick());
            for (int i = 0; i < FALL_STREAMS; i++) {
                // Reseeded from the index every frame, so each ring stream keeps the same angle,
                // distance, speed and length. Only time moves it, and there is no state to clear.
                RandomSource r = RandomSource.m_216335_(i * 7349L + 11);
                double a = r.m_188500_() * Math.PI * 2;
                double d = 1.6 + r.m_188500_() * 5.5;
                double x = at.f_82479_ + Math.cos(a) * d;
                double z = at.f_82481_ + Math.sin(a) * d;
                float speed = FALL_SPEED * (0.6f + r.m_188501_() * 0.8f);
                // The modulo wraps the head every 40 blocks, from 16 above the player to 24 below.
                // The random phase staggers the wrap points. Example: speed 30, t = 1, phase 10
                // gives 40 % 40 = 0, so the head is at y + 16.
                double head = at.f_82480_ + 16 - ((t * speed + r.m_188501_() * 40) % 40);
                int length = 8 + r.m_188503_(10);
                for (int k = 0; k < length; k++) {
                    float fade = 1f - (float) k / length;
                    int colour = k == 0 ? 0xFFE0FFE8
                            : (int) (fade * 230 + 20) << 24 | 0x3CFF6A;
                    // Cells run downward from the head, 0.7 blocks apart. Passing the index as
                    // seed and t * 3 makes these flicker three times as fast as the world streams.
                    glyph(pose, buffers, font, cam, new Vec3(x, head - k * GAP * 1.4, z),
                            figure(i, k, t * 3), colour, 0.056f, mc);
                }
            }
        }
        // Flushes the batched glyph text so it is drawn in this render stage.
        buffers.m_109911_();
    }

    private static final float SIZE = 0.035f;
    private static final int FALL_STREAMS = 70;
    private static final float FALL_SPEED = 30.0f;

    private static void glyph(PoseStack pose, MultiBufferSource buffers, Font font, Vec3 cam,
                              Vec3 at, char c, int colour, float scale, Minecraft mc) {
        // Squared distance against 28², which avoids a square root. The early return comes before
        // the push, so the push/pop pair stays balanced.
        if (at.m_82557_(cam) > 28 * 28) {
            return;
        }
        String text = String.valueOf(c);
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(mc.m_91290_().m_253208_());
        // Negating x and y turns the font's screen axes (y grows downward) into world space, so
        // the glyph reads upright.
        pose.m_85841_(-scale, -scale, scale);
        // Drawn at full brightness.
        font.m_271703_(text, -font.m_92895_(text) / 2f, -4, colour, false,
                pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
    }

    // ── fog ────────────────────────────────────────────────────────────────

    /** Terrain fog in the simulation: loose normally, tight while falling. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog event) {
        // LOWEST priority with receiveCanceled runs this after other listeners, even ones that
        // cancelled the event. Cancelling is what makes Forge apply the new distances.
        if (!here() || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
            return;
        }
        boolean down = falling(Minecraft.m_91087_().f_91074_);
        event.setNearPlaneDistance(down ? 0.5f : 4f);
        event.setFarPlaneDistance(down ? 16f : 24f);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // Outside the drop the default fog colour is left untouched.
        if (!here() || !falling(Minecraft.m_91087_().f_91074_)) {
            return;
        }
        event.setRed(0f);
        event.setGreen(0.03f);
        event.setBlue(0.01f);
    }

    // ── the shutter ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        if (!here()) {
            return;
        }
        LocalPlayer you = Minecraft.m_91087_().f_91074_;
        if (!falling(you)) {
            return;
        }
        // 0 at y = 22, rising to 1 at y = −18 and below. Example: y = 2 gives 0.5.
        float k = Mth.m_14036_((float) (22.0 - you.m_20186_()) / 40.0f, 0f, 1f);
        // A green wash that thickens the deeper the fall goes, and flickers.
        int alpha = (int) (k * 140 + 20 * Mth.m_14031_(seconds() * 23) * k);
        // The flicker term is scaled by k, so it fades out near the top of the drop. The clamp
        // keeps alpha inside the top byte.
        event.getGuiGraphics().m_280509_(0, 0, event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(), Mth.m_14045_(alpha, 0, 255) << 24 | 0x06C040);
    }
}
