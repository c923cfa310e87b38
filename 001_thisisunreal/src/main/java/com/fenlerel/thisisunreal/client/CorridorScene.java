/*
 * Draws and voices the client side of the corridor dimension's story. It covers lamp light,
 * ceiling and core cables, the floating core and its meltdown bolts, streaming digits, the booth
 * terminal text, the rift, the fog, a rewritten debug screen and a short arrival overlay. Story
 * packets reach accept, which stores phase timestamps in milliseconds since startNs; -1 means that
 * event has not happened yet. The render, tick, fog and overlay handlers read those static stamps
 * to choose what to draw or play. A scene runs from the start packet until an end packet or logout
 * clears active.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.story.Corridors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side effects for the corridor dimension: lamp light and cables, the core
 * with its digits and meltdown lightning, the terminal screen in the booth, the rift,
 * the fog, and shifted coordinates on the debug screen and in the arrival overlay.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class CorridorScene {

    /**
     * Texture for the solid, translucent and tube geometry. The blob and the rift interior sample
     * it only at its centre, UV 0.5, 0.5.
     */
    private static final ResourceLocation WHITE = ThisIsUnreal.id("textures/misc/cable.png");

    /** How long the coordinate overlay stays on screen after arrival. */
    private static final float NUMBERS_MS = 3200f;

    /**
     * Scale applied to the core's pose in core(), so the blob, cube edges and rings are sized as
     * fractions of it. size() grows it during meltdown.
     */
    private static final float CORE_SIZE = 5.5f;
    /**
     * Distance in blocks from the core's centre that triggers the core's one-time announcement in
     * onTick.
     */
    private static final double SEEN = 17;

    /** Binary digits streaming towards the core (away from it during meltdown). */
    private static final int DIGITS = 150;
    /**
     * Outer distance from the core at which a digit's path begins; with DIGITS_TO this gives a
     * travel span of 28 - 3.2 = 24.8 blocks.
     */
    private static final float DIGITS_FROM = 28f;
    /**
     * Inner distance where digits vanish near the core's surface; during meltdown they start here
     * instead.
     */
    private static final float DIGITS_TO = 3.2f;
    /**
     * Texts a digit may show; each digit picks one entry with its own seeded random, so its text
     * stays the same from frame to frame.
     */
    private static final String[] BITS = {"0", "1", "01", "10", "0101", "1010", "010101", "1", "0", "0110"};

    /** The rift: its height, width and how long it takes to open. */
    private static final float RIFT_HIGH = 2.6f;
    /**
     * Full width of the rift at its widest point, reached only when open is 1.
     */
    private static final float RIFT_WIDE = 1.1f;
    /**
     * Milliseconds for a normal rift to go from closed to fully open, eased by smooth().
     */
    private static final float RIFT_OPENS = 900f;

    /**
     * Set by the start packet and cleared by the end packet or logout. It gates here(), and with
     * it most drawing and the story sounds in onTick.
     */
    private static boolean active;
    /**
     * World position that every local() offset is added to; the whole corridor and hall layout is
     * measured from it.
     */
    private static Vec3 origin = Vec3.f_82478_;
    /**
     * Read only by the arrival overlay, which slides its x and z by 1000 blocks.
     */
    private static Vec3 home = Vec3.f_82478_;
    /**
     * nanoTime stamp that ms() measures from, so all the float stamps below share this clock.
     */
    private static long startNs;
    /** When the core was switched off (-1 while it still runs). */
    private static float offAt = -1;
    /**
     * Time of the button press; colour() and glows() use it for a 400 ms flash.
     */
    private static float buttonAt = -1;
    /** When the rift opened, and where it is standing. */
    private static float riftAt = -1;
    private static Vec3 rift = Vec3.f_82478_;
    /**
     * Whether the core's announcement sounds have played. The core's hum also waits for it.
     */
    private static boolean seen;

    /** When the meltdown began (-1 if it has not). */
    private static float meltAt = -1;
    /** When the rift began to fail and collapse (-1 if it has not). */
    private static float riftFailAt = -1;
    /** The pedestal's position, and whether its light is shown. */
    private static Vec3 pedestal = Vec3.f_82478_;
    /**
     * When true, pedestalLight draws the shaft over pedestal during the additive stage.
     */
    private static boolean pedestalLit;

    /**
     * Never instantiated; every member is static and reached through Forge events or package
     * calls.
     */
    private CorridorScene() {}

    /**
     * Dispatches on the packet's kind; any kind not listed falls to the empty default and is
     * ignored. Phase kinds only stamp the current ms() value, so their timing is always relative
     * to the latest start packet.
     */
    public static void accept(StoryPacket packet) {
        switch (packet.kind()) {
            case 12 -> {
                // A start packet rebuilds the scene from scratch. Every phase stamp is cleared
                // below, so meltdown, rift or switch-off state from an earlier visit is not drawn
                // again.
                active = true;
                startNs = System.nanoTime();
                origin = packet.p();
                home = packet.q();
                // The chained assignment sets all five stamps to -1 in one statement.
                riftAt = buttonAt = offAt = riftFailAt = meltAt = -1;
                pedestalLit = false;
                seen = false;
                // Returning visit: skip the first eight seconds and count the core as seen
                if (packet.b() == 1) {
                    // 8000 ms times 1,000,000 gives nanoseconds, so ms() reads about 8000 at once.
                    // That is already past NUMBERS_MS (3200), so the arrival overlay does not show
                    // on a returning visit.
                    startNs -= 8000L * 1_000_000L;
                    seen = true;
                }
                // Puts the terminal back in phase 0, the insert prompt, with its phase clock at
                // zero.
                terminal = 0; terminalAt = 0;
                ThisIsUnreal.LOGGER.debug("In the white corridors from {}", origin);
            }
            case 13 -> offAt = ms();
            case 14 -> {
                riftAt = ms();
                rift = packet.p();
            }
            case 15 -> buttonAt = ms();
            // Stops the story effects. The fog handlers still apply their general corridor branch
            // while the player stays in the dimension.
            case 16 -> active = false;
            case 26 -> terminal(packet);
            // Opens the terminal screen with the packet's value.
            case 27 -> Minecraft.m_91087_().m_91152_(new TerminalScreen(packet.a()));
            case 29 -> {
                pedestal = packet.p();
                // The light is shown only when the packet's value is 0; any other value hides it.
                pedestalLit = packet.a() == 0;
            }
            default -> {}
        }
    }

    /**
     * Stamps the meltdown start. From then on colour, spin, size, corePoint, glows, digits and
     * lightning switch to their meltdown forms.
     */
    static void meltdown() { meltAt = ms(); }

    /**
     * Sets riftAt and riftFailAt to the same moment. onRender then draws the rift (riftAt >= 0)
     * and rift() takes its failing branch, which clears both stamps after 1850 ms.
     */
    static void riftFail(Vec3 at) {
        riftAt = ms();
        riftFailAt = riftAt;
        rift = at;
    }

    // -------------------------------------------------------------------------
    // Geometry helpers
    // -------------------------------------------------------------------------

    private static Vec3 local(double x, double y, double z) {
        // Turns a layout offset into a world position. For example, local(6.5, 3.98, 0.5) is 6.5
        // blocks along x from origin.
        return origin.m_82520_(x, y, z);
    }

    private static Vec3 core() {
        // Core centre in layout coordinates; the .5 parts put it in the middle of a block.
        // corePoint adds bobbing and shaking to this base.
        return local(163.5, 8.5, 0.5);
    }

    private static float ms() {
        // Milliseconds since the scene started, as a float. For example, 2.5e9 ns gives 2500 ms.
        return (System.nanoTime() - startNs) / 1_000_000f;
    }

    /** True while the scene runs and the player is in the corridor dimension. */
    private static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        // Requires both the active flag and the corridor dimension. If either fails, the story
        // visuals are skipped even when the other holds.
        return active && mc.f_91073_ != null && mc.f_91073_.m_46472_() == Corridors.CORRIDORS;
    }

    private static boolean inHall(Vec3 you) {
        // Only the x distance from origin is tested. Any point more than 130 blocks along x counts
        // as the core hall, whatever its y or z.
        return you.f_82479_ - origin.f_82479_ > 130;
    }

    // -------------------------------------------------------------------------
    // Client tick: dust, hum, the core's sounds, terminal beeps
    // -------------------------------------------------------------------------

    private static long nextHum, nextCoreHum;

    /**
     * Works only in the END phase and only in the corridor dimension. Dust and the ambient hum run
     * even when no scene is active; everything after the active check needs a running scene.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) {
            return;
        }
        LocalPlayer you = mc.f_91074_;
        RandomSource random = you.m_217043_();

        // Dust motes always drift through the air
        for (int i = 0; i < 2; i++) {
            // Two dust particles per tick, spread as a Gaussian of about 4 blocks sideways and
            // uniformly 0 to 3 blocks above the player's feet.
            mc.f_91073_.m_7106_(ParticleTypes.f_123783_,
                    you.m_20185_() + random.m_188583_() * 4,
                    you.m_20186_() + random.m_188500_() * 3,
                    you.m_20189_() + random.m_188583_() * 4,
                    0, 0, 0);
        }

        // A low hum above the player every four seconds
        long now = System.currentTimeMillis();
        // Uses wall-clock milliseconds. nextHum starts at 0, so the first qualifying tick plays at
        // once, and then every 4000 ms.
        if (now >= nextHum) {
            nextHum = now + 4000;
            mc.f_91073_.m_7785_(you.m_20185_(), you.m_20186_() + 3, you.m_20189_(),
                    SoundEvents.f_11737_, SoundSource.AMBIENT, 0.5f, 0.55f, false);
        }

        // Beeps, hints and the core sounds below belong to the story, so they need a running
        // scene.
        if (!active) return;
        beeps(mc);
        hint(mc);

        Vec3 core = core();

        // The first time the player comes near the core, it announces itself
        if (!seen && you.m_20182_().m_82554_(core) < SEEN) {
            seen = true;
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_,
                    SoundEvents.f_11736_, SoundSource.BLOCKS, 3f, 0.5f, false);
            mc.f_91073_.m_7785_(you.m_20185_(), you.m_20186_(), you.m_20189_(),
                    SoundEvents.f_11880_, SoundSource.HOSTILE, 0.5f, 0.55f, false);
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_,
                    SoundEvents.f_215762_, SoundSource.HOSTILE, 3f, 0.6f, false);
        }

        // While the core runs: a slow hum from it
        if (offAt < 0 && seen && now >= nextCoreHum) {
            nextCoreHum = now + 2600;
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_,
                    SoundEvents.f_11737_, SoundSource.BLOCKS, 3f, 0.4f, false);
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_,
                    SoundEvents.f_11768_, SoundSource.BLOCKS, 2f, 0.5f, false);
        }
    }

    // -------------------------------------------------------------------------
    // The space itself
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Both drawing stages share the here() gate, so nothing is drawn outside the dimension or
        // after the scene ends.
        if (!here()) return;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();

        // --- additive light: beams, halos, the pedestal ---------------------------
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            beams(pose, cam);
            glows(pose, cam, event.getCamera());
            if (pedestalLit) pedestalLight(pose, cam);
            return;
        }

        // --- geometry: cables, the core, text, the rift ---------------------------
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || mc.f_91074_ == null) return;
        // Shared buffer source; each helper flushes its own batch before returning, so nothing is
        // left pending across stages.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        cables(pose, buffers, cam);
        float t = ms();
        // Decided by the camera's position, not the player's. The hall's contents appear as soon
        // as the camera passes x + 130.
        if (inHall(cam)) {
            coreCables(pose, buffers, cam, t);
            core(pose, buffers, cam, t);
            if (meltAt >= 0) lightning(pose, buffers, cam, t);
            digits(pose, buffers, cam, t, mc);
            letters(pose, buffers, cam, t, mc);
            screen(pose, buffers, cam, t, mc);
        }
        // The rift is drawn wherever the camera is, as long as a rift stamp is set. Both rift
        // paths go through riftAt.
        if (riftAt >= 0) rift(pose, buffers, cam, event.getCamera(), t);
    }

    /** Cones of light under the corridor lamps, each with a pool of light at its foot. */
    private static void beams(PoseStack pose, Vec3 cam) {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_()); // additive
        pose.m_85836_();
        // Translating by minus the camera lets the vertices below use world coordinates directly.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();

        float t = ms() / 1000f;
        // Lamps stand at x = 6, 16, 26, 36, 46 and 56, six in all, each with its own phase offset
        // from x.
        for (int x = 6; x < 64; x += 10) {
            // slow flicker; some lamps have seen better days
            float flicker = 0.85f + 0.10f * Mth.m_14031_(t * 2.1f + x) + 0.05f * Mth.m_14031_(t * 7.3f + x * 3);
            // sin exceeds 0.97 for about 0.49 rad of each 2π cycle, roughly 8%. With a period of
            // 2π / 0.37 ≈ 17 s, a lamp dims to 35% for about 1.3 s in every 17.
            if (Mth.m_14031_(t * 0.37f + x * 1.7f) > 0.97f) flicker *= 0.35f;
            Vec3 top = local(x + 0.5, 3.98, 0.5);
            // The foot is 0.8 blocks further along x than the lamp, so each cone leans slightly.
            Vec3 bottom = local(x + 1.3, 1.02, 0.5);
            // Two nested shafts and a pool on the floor
            shaft(out, m, top, bottom, 1.3f, 2.3f, 0.10f * flicker, 1.0f, 0.97f, 0.90f);
            shaft(out, m, top, bottom, 0.60f, 1.10f, 0.12f * flicker, 1.0f, 1.0f, 0.95f);
            pool(out, m, local(x + 1.3, 1.02, 0.5), 1.5f, 0.16f * flicker, 1.0f, 0.97f, 0.90f);
        }
        pose.m_85849_();
        // Ends the additive batch now, so its blending is applied before the next stage.
        buffers.m_109912_(RenderType.m_110502_());
    }

    /** A slowly breathing shaft of cold light over the pedestal, drawn within 30 blocks. */
    private static void pedestalLight(PoseStack pose, Vec3 cam) {
        // Squared distance 900 equals 30 squared, which avoids a square root.
        if (cam.m_82557_(pedestal) > 900) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        float t = ms() / 1000f;
        // Breathes between 0.70 and 1.00 with a period of 2π / 2.4 ≈ 2.6 s.
        float beat = 0.85f + 0.15f * Mth.m_14031_(t * 2.4f);
        // A slim shaft of cold light, and a pool on the tile
        Vec3 top = pedestal.m_82520_(0, 3.9, 0), bottom = pedestal.m_82520_(0, 0.95, 0);
        shaft(out, m, top, bottom, 0.5f, 1.4f, 0.16f * beat, 0.75f, 0.9f, 1.0f);
        shaft(out, m, top, bottom, 0.25f, 0.6f, 0.20f * beat, 0.9f, 0.97f, 1.0f);
        pool(out, m, pedestal.m_82520_(0, 0.02, 0), 1.6f, 0.22f * beat, 0.75f, 0.9f, 1.0f);
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * Each sheet is a vertical strip from top to bottom, split across its width into three quads.
     * The top vertices carry alpha scaled by the weights 0, 1, 1, 0 and the bottom vertices carry
     * 0. The light therefore fades towards both edges and downward, and overlapping sheets build
     * up in the additive blend.
     */
    private static void shaft(VertexConsumer out, Matrix4f m, Vec3 top, Vec3 bottom,
                              float topWidth, float bottomWidth, float alpha,
                              float r, float g, float b) {
        for (int sheet = 0; sheet < 6; sheet++) {          // six sheets turned around the axis
            // Steps of π/6 give sheets at 0, 30, ... 150 degrees. A sheet spans both sides of the
            // axis, so 180 would repeat sheet 0.
            float angle = sheet * 3.1415927f / 6;
            float ax = Mth.m_14089_(angle), az = Mth.m_14031_(angle);
            float[] at = {-0.5f, -0.2f, 0.2f, 0.5f};       // soft across the width
            float[] a = {0, 1, 1, 0};
            for (int i = 0; i < 3; i++) {
                float u0 = at[i], u1 = at[i + 1];
                out.m_252986_(m, (float) top.f_82479_ + ax * topWidth * u0, (float) top.f_82480_,
                        (float) top.f_82481_ + az * topWidth * u0).m_85950_(r, g, b, alpha * a[i]).m_5752_();
                out.m_252986_(m, (float) bottom.f_82479_ + ax * bottomWidth * u0, (float) bottom.f_82480_,
                        (float) bottom.f_82481_ + az * bottomWidth * u0).m_85950_(r, g, b, 0).m_5752_();
                out.m_252986_(m, (float) bottom.f_82479_ + ax * bottomWidth * u1, (float) bottom.f_82480_,
                        (float) bottom.f_82481_ + az * bottomWidth * u1).m_85950_(r, g, b, 0).m_5752_();
                out.m_252986_(m, (float) top.f_82479_ + ax * topWidth * u1, (float) top.f_82480_,
                        (float) top.f_82481_ + az * topWidth * u1).m_85950_(r, g, b, alpha * a[i + 1]).m_5752_();
            }
        }
    }

    /**
     * A flat disc in the horizontal plane at at.y, made of 20 wedges. Each wedge sends the centre
     * twice, so its quad collapses into a triangle. The centre has the full alpha and the rim 0,
     * which gives a soft edge.
     */
    private static void pool(VertexConsumer out, Matrix4f m, Vec3 at, float radius, float alpha, float r, float g, float b) {
        int n = 20;
        for (int i = 0; i < n; i++) {
            float a0 = i * 6.2831855f / n;
            float a1 = (i + 1) * 6.2831855f / n;
            float x = (float) at.f_82479_, y = (float) at.f_82480_, z = (float) at.f_82481_;
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + Mth.m_14089_(a1) * radius, y, z + Mth.m_14031_(a1) * radius).m_85950_(r, g, b, 0).m_5752_();
            out.m_252986_(m, x + Mth.m_14089_(a0) * radius, y, z + Mth.m_14031_(a0) * radius).m_85950_(r, g, b, 0).m_5752_();
        }
    }

    /** A soft disc in the plane spanned by left and up, fading towards its rim. */
    private static void halo(VertexConsumer out, Matrix4f m, Vec3 at, Vector3f left, Vector3f up, float radius,
                             float alpha, float r, float g, float b) {
        // Built like pool but spanned by the two given vectors. When glows and rift pass camera
        // vectors, the disc always faces the viewer.
        int n = 18;
        for (int i = 0; i < n; i++) {
            float a0 = i * 6.2831855f / n;
            float a1 = (i + 1) * 6.2831855f / n;
            Vector3f p0 = new Vector3f(left).mul(Mth.m_14089_(a0) * radius)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a0) * radius));
            Vector3f p1 = new Vector3f(left).mul(Mth.m_14089_(a1) * radius)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a1) * radius));
            float x = (float) at.f_82479_, y = (float) at.f_82480_, z = (float) at.f_82481_;
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + p1.x, y + p1.y, z + p1.z).m_85950_(r, g, b, 0).m_5752_();
            out.m_252986_(m, x + p0.x, y + p0.y, z + p0.z).m_85950_(r, g, b, 0).m_5752_();
        }
    }

    // -------------------------------------------------------------------------
    // Meltdown lightning
    // -------------------------------------------------------------------------

    private static long lastStrike = -1;

    /** Red bolts from the core during meltdown, growing in number and reach over fifteen seconds. */
    private static void lightning(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t) {
        // k ramps from 0 to 1 over 15 s, so the bolt count grows from 4 to 14. At 7.5 s k is 0.5
        // and n is 4 + 5 = 9.
        float k = Mth.m_14036_((t - meltAt) / 15_000f, 0, 1);
        int n = 4 + (int) (k * 10);
        // a new set of bolts every 110 ms; sparks only on the first frame of each set
        long frame = (long) (t / 110f);
        boolean fresh = frame != lastStrike;
        lastStrike = frame;
        Vec3 core = corePoint(t);
        float size = size(t);
        Minecraft mc = Minecraft.m_91087_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110446_(WHITE));
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Vector3f eye = cam.m_252839_();
        int light = LightTexture.m_109885_(15, 15);
        for (int i = 0; i < n; i++) {
            // The seed comes only from the window index and the bolt number, so each bolt keeps
            // the same shape on every frame of its window and changes at the next one.
            RandomSource r = RandomSource.m_216335_(frame * 7919L + i * 131L);
            if (r.m_188501_() < 0.35f) continue;           // some bolts skip this frame
            // a is the compass angle. e, the elevation, lies between -0.95 and 0.30 radians, so
            // most bolts point sideways or downward.
            double a = r.m_188500_() * Math.PI * 2, e = -0.95 + r.m_188500_() * 1.25;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(e), Math.sin(e), Math.sin(a) * Math.cos(e));
            // Bolts start at 0.3 of the core's current size from its centre and end 6 to 14 + 16k
            // blocks out.
            Vec3 from = core.m_82549_(dir.m_82490_(size * 0.3));
            Vec3 to = core.m_82549_(dir.m_82490_(6 + r.m_188500_() * (8 + k * 16)));
            // Raises the end to at least one block above origin's height, keeping only its x and
            // z.
            if (to.f_82480_ < origin.f_82480_ + 1) to = new Vec3(to.f_82479_, origin.f_82480_ + 1, to.f_82481_);
            List<Vector3f> line = jagged(from, to, r, 10);
            float[] radius = new float[line.size()];
            Arrays.fill(radius, 0.060f);
            // Every point has radius 0.06 except the last, so the tube narrows to 0.02 at its tip.
            radius[radius.length - 1] = 0.020f;            // fades into the air
            Tubes.draw(pose, out, line, radius, 5, new float[]{1, 0.12f, 0.08f}, light, eye, 1.0f);
            // A thinner branch forking off partway
            Vec3 fork = from.m_165921_(to, 0.45 + r.m_188500_() * 0.2);
            // The fork follows the main direction jittered by a Gaussian of 0.6 per axis,
            // renormalised, and runs 3 to 7 blocks.
            Vec3 forkTo = fork.m_82549_(dir.m_82520_(r.m_188583_() * 0.6, r.m_188583_() * 0.6, r.m_188583_() * 0.6).m_82541_().m_82490_(3 + r.m_188500_() * 4));
            List<Vector3f> branch = jagged(fork, forkTo, r, 5);
            float[] thin = new float[branch.size()];
            Arrays.fill(thin, 0.030f);
            thin[thin.length - 1] = 0.010f;
            Tubes.draw(pose, out, branch, thin, 4, new float[]{1, 0.25f, 0.2f}, light, eye, 1.0f);
            // Six sparks at each bolt's end, only on a fresh frame, so sparks appear once per
            // window rather than once per rendered frame.
            if (fresh && mc.f_91073_ != null)
                for (int sp = 0; sp < 6; sp++)
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_,
                            to.f_82479_, to.f_82480_, to.f_82481_, r.m_188583_() * 0.3, r.m_188500_() * 0.3, r.m_188583_() * 0.3);
        }
        pose.m_85849_();
        buffers.m_109911_();
    }

    /**
     * Returns steps + 1 points from a to b. The two ends stay exact and the inner points get
     * Gaussian jitter with a spread of 8% of the length; a 10-block bolt moves its inner points by
     * about 0.8 blocks. The random stream continues in the caller's seeded source.
     */
    private static List<Vector3f> jagged(Vec3 a, Vec3 b, RandomSource r, int steps) {
        List<Vector3f> line = new ArrayList<>();
        double jag = a.m_82554_(b) * 0.08;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = a.m_165921_(b, (double) i / steps);
            if (i > 0 && i < steps) p = p.m_82520_(r.m_188583_() * jag, r.m_188583_() * jag, r.m_188583_() * jag);
            line.add(p.m_252839_());
        }
        return line;
    }

    /** A zig-zag ribbon bolt made of two crossed strips. */
    private static void bolt(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vector3f left, Vector3f up,
                             RandomSource r, float alpha, float cr, float cg, float cb) {
        int steps = 6;
        Vec3 last = a;
        float w = 0.025f;
        for (int i = 1; i <= steps; i++) {
            Vec3 next = a.m_165921_(b, (double) i / steps);
            if (i < steps)
                next = next.m_82520_((r.m_188501_() - 0.5) * 0.12, (r.m_188501_() - 0.5) * 0.12, (r.m_188501_() - 0.5) * 0.12);
            for (Vector3f across : new Vector3f[]{left, up}) {
                out.m_252986_(m, (float) last.f_82479_ - across.x * w, (float) last.f_82480_ - across.y * w, (float) last.f_82481_ - across.z * w).m_85950_(cr, cg, cb, alpha).m_5752_();
                out.m_252986_(m, (float) next.f_82479_ - across.x * w, (float) next.f_82480_ - across.y * w, (float) next.f_82481_ - across.z * w).m_85950_(cr, cg, cb, alpha).m_5752_();
                out.m_252986_(m, (float) next.f_82479_ + across.x * w, (float) next.f_82480_ + across.y * w, (float) next.f_82481_ + across.z * w).m_85950_(cr, cg, cb, alpha).m_5752_();
                out.m_252986_(m, (float) last.f_82479_ + across.x * w, (float) last.f_82480_ + across.y * w, (float) last.f_82481_ + across.z * w).m_85950_(cr, cg, cb, alpha).m_5752_();
            }
            last = next;
        }
    }

    // -------------------------------------------------------------------------
    // The core's colour, spin, size and position
    // -------------------------------------------------------------------------

    /** The core's colour for this moment of the story. */
    private static float[] colour(float t) {
        // During meltdown, red stays at 1. Green loses its pulse as k reaches 1 over 20 s. The
        // divisor inside the sine shrinks from 180 to 70, so the pulse quickens.
        if (meltAt >= 0) {
            float k = Mth.m_14036_((t - meltAt) / 20_000f, 0, 1);
            float beat = 0.5f + 0.5f * Mth.m_14031_((t - meltAt) / (180 - 110 * k));
            return new float[]{1, 0.05f + 0.35f * beat * (1 - k), 0.03f + 0.10f * beat};
        }
        if (offAt >= 0) {
            // Blinks red once switched off
            boolean on = ((t - offAt) / 450f) % 2 < 1;
            return on ? new float[]{1, 0.10f, 0.08f} : new float[]{0.30f, 0.02f, 0.02f};
        }
        // The flash falls linearly from 1 to 0 over 400 ms and blends the resting pale blue (0.70,
        // 0.95, 1) towards white. At 100 ms after the press, flash is 0.75 and red is 0.925.
        float flash = buttonAt >= 0 && t - buttonAt < 400 ? 1 - (t - buttonAt) / 400 : 0f;
        return new float[]{Mth.m_14179_(flash, 0.70f, 1f), Mth.m_14179_(flash, 0.95f, 1f), 1f};
    }

    /**
     * The angle is in degrees, at 35 per second. After switch-off the angle stays at its value at
     * offAt. During meltdown it adds 40k + 9k² from that base, with k in seconds: 10 s in adds 400
     * + 900 = 1300 degrees.
     */
    private static float spin(float t) {
        if (meltAt >= 0) {
            // spins faster and faster
            float k = (t - meltAt) / 1000f;
            return offAt / 1000f * 35f + k * 40f + k * k * 9f;
        }
        return (offAt >= 0 ? offAt : t) / 1000f * 35f;
    }

    /**
     * k(2 - k) rises quickly and then levels off. At k = 0.5 the factor is 1 + 1.3 × 0.75 = 1.975,
     * and at k = 1 it is 2.3. The wobble is ±4% with a period of about 565 ms.
     */
    private static float size(float t) {
        if (meltAt < 0) return CORE_SIZE;
        float k = Mth.m_14036_((t - meltAt) / 25_000f, 0, 1);
        // swells to 2.3 times its size over 25 seconds, with a slight wobble
        return CORE_SIZE * (1 + 1.3f * k * (2 - k)) * (1 + 0.04f * Mth.m_14031_((t - meltAt) / 90f));
    }

    /** Where the core floats now: bobbing gently, and shaking during meltdown. */
    private static Vec3 corePoint(float t) {
        // The bob is ±0.25 blocks with a period of 2π × 700 ≈ 4.4 s. It stops at its offAt value
        // once the core is switched off.
        float at = offAt >= 0 ? offAt : t;
        Vec3 p = core().m_82520_(0, Mth.m_14031_(at / 700f) * 0.25, 0);
        if (meltAt >= 0) {
            // The shake grows to at most 0.25 blocks per axis over 20 s, using three unrelated
            // sine periods.
            float k = Mth.m_14036_((t - meltAt) / 20_000f, 0, 1) * 0.25f;
            p = p.m_82520_(Mth.m_14031_(t / 37f) * k, Mth.m_14031_(t / 29f) * k, Mth.m_14031_(t / 41f) * k);
        }
        return p;
    }

    /** Two halos around the core, facing the camera, pulsing with it. */
    private static void glows(PoseStack pose, Vec3 cam, Camera camera) {
        // Like the core's geometry, the halos appear only when the camera is in the hall.
        if (!inHall(cam)) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        float t = ms();
        float[] c = colour(t);
        // While the core runs, beat cycles 0 to 1 with a period of about 2 s. Once the core is off
        // it stays at 1.
        float beat = offAt >= 0 ? 1 : 0.5f + 0.5f * Mth.m_14031_(t / 320f);
        float flare = buttonAt >= 0 && t - buttonAt < 400 ? 1 - (t - buttonAt) / 400 : 0f;
        // During meltdown this oscillation replaces the button flash and keeps flare between 0 and
        // 0.6.
        if (meltAt >= 0) flare = 0.3f + 0.3f * Mth.m_14031_((t - meltAt) / 150f);
        Vec3 core = corePoint(t);
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        float size = size(t);
        // Bloom: a halo that faces the player, so it never goes edge-on and vanishes
        halo(out, m, core, left, up, size * (1.6f + 0.2f * beat) + 4f * flare,
                0.30f + 0.12f * beat + 0.4f * flare, c[0], c[1], c[2]);
        // The inner halo is white while the core runs. Once the core is off, the lerps give green
        // 0.5 and blue 0.4, a warm orange.
        halo(out, m, core, left, up, size * 0.60f, 0.55f,
                1f, Mth.m_14179_(offAt >= 0 ? 1f : 0f, 1f, 0.5f), Mth.m_14179_(offAt >= 0 ? 1f : 0f, 1f, 0.4f));
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110502_());
    }

    /** Sagging cables along both sides of the corridor ceiling. */
    private static void cables(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110446_(WHITE));
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Vector3f eye = cam.m_252839_();
        int light = LightTexture.m_109885_(15, 15);
        // Two rows of cables, at z = -0.82 and 1.82 from origin.
        for (float side : new float[]{-0.82f, 1.82f}) {
            // Fifteen 4-block spans cover x = 0 to 60, each with 9 points.
            for (int from = 0; from < 60; from += 4) {
                List<Vector3f> line = new ArrayList<>();
                float[] radius = new float[9];
                for (int k = 0; k <= 8; k++) {
                    float u = k / 8f;
                    // The sag peaks at 0.28 blocks mid-span; the row on the negative side hangs
                    // 0.05 blocks lower so the two rows are not mirror images.
                    float sag = 0.28f * Mth.m_14031_(u * 3.1415927f) + (side < 0 ? 0.05f : 0f);
                    line.add(local(from + 4f * u, 3.88 - sag, side).m_252839_());
                    radius[k] = 0.035f;                    // thin: cables, not pipes
                }
                Tubes.draw(pose, out, line, radius, 5, new float[]{0.04f, 0.04f, 0.05f}, light, eye, 2f);
            }
        }
        pose.m_85849_();
        buffers.m_109911_();
    }

    /** Thick dark cables hanging from both ends of every rack row to the core. */
    private static void coreCables(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110446_(WHITE));
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Vector3f eye = cam.m_252839_();
        int light = LightTexture.m_109885_(15, 15);
        Vec3 core = corePoint(t);
        float size = size(t);
        // A row whose second and third values match is treated as lying along x, with ends at +0.5
        // and +2.5. Otherwise the row runs along z, with ends at row[1] and row[2].
        for (int[] row : Corridors.RACKS) {
            for (int end = 0; end < 2; end++) {
                boolean across = row[1] == row[2];
                double x = 163 + row[0] + (across ? (end == 0 ? 0.5 : 2.5) : 0.5);
                double z = across ? row[1] + 0.5 : (end == 0 ? row[1] + 0.5 : row[2] + 0.5);
                // Start above the end of the rack row
                Vec3 from = local(x, 6.0, z);
                // End on the core's side that faces the rack, a little below its middle
                Vec3 to = core.m_82549_(from.m_82546_(core).m_82542_(1, 0, 1).m_82541_().m_82490_(size * 0.18))
                        .m_82520_(0, -size * 0.12, 0);
                List<Vector3f> line = new ArrayList<>();
                int n = 14;
                float[] radius = new float[n + 1];
                for (int k = 0; k <= n; k++) {
                    float u = (float) k / n;
                    // Sags up to 1.6 blocks mid-span.
                    float sag = 1.6f * Mth.m_14031_(u * 3.1415927f);
                    line.add(from.m_165921_(to, u).m_82520_(0, -sag, 0).m_252839_());
                    // Radius falls from 0.09 at the rack to 0.06 at the core.
                    radius[k] = 0.090f - 0.030f * u;      // thinner towards the core
                }
                Tubes.draw(pose, out, line, radius, 6, new float[]{0.05f, 0.05f, 0.06f}, light, eye, 2f);
            }
        }
        pose.m_85849_();
        buffers.m_109911_();
    }

    // -------------------------------------------------------------------------
    // The CORE
    // -------------------------------------------------------------------------

    /** The core: a glowing ball inside a translucent spinning cube, with three rings turning around it. */
    private static void core(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t) {
        Vec3 core = corePoint(t);
        float[] c = colour(t);
        // The rings' clock runs at triple speed during meltdown and stops at offAt once the core
        // is switched off.
        float clock = meltAt >= 0 ? t * 3 : (offAt >= 0 ? offAt : t);
        float beat = meltAt >= 0 ? 0.5f + 0.5f * Mth.m_14031_((t - meltAt) / 120f)
                : offAt >= 0 ? 1f : 0.5f + 0.5f * Mth.m_14031_(t / 320f);
        int light = LightTexture.m_109885_(15, 15);
        float size = size(t);
        pose.m_85836_();
        pose.m_85837_(core.f_82479_ - cam.f_82479_, core.f_82480_ - cam.f_82480_, core.f_82481_ - cam.f_82481_);
        // Scaling by size lets the blob, cube and ring measurements below be fractions of the
        // core's size: the ball's half-size is 0.13 to 0.16, the cube's is 0.30.
        pose.m_85841_(size, size, size);
        // The glowing ball at the heart
        blob(pose, buffers.m_6299_(RenderType.m_110446_(WHITE)),
                0.13f + 0.03f * beat, 1f, c[0], Mth.m_14179_(0.4f, c[1], 1f), Mth.m_14179_(0.4f, c[2], 1f), 1f);
        // The cube, stood on a corner and spinning
        pose.m_85836_();
        // The spin about the vertical axis comes first. Then the 35.26 degree and 45 degree tilts
        // stand the cube on a corner, so it spins about a vertical body diagonal.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin(t)));
        pose.m_252781_(Axis.f_252529_.m_252977_(35.26f));
        pose.m_252781_(Axis.f_252403_.m_252977_(45f));
        // translucent faces, solid edges
        blob(pose, buffers.m_6299_(RenderType.m_234338_(WHITE)),
                0.30f, 0f, c[0], c[1], c[2], 0.28f + 0.08f * beat);
        edges(pose, buffers.m_6299_(RenderType.m_234338_(WHITE)),
                0.30f, c[0], c[1], c[2], 1f, light);
        pose.m_85849_();
        // Three rings turning around it
        VertexConsumer ring = buffers.m_6299_(RenderType.m_234338_(WHITE));
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // Ring i turns at 60, 85 or 110 degrees per second, in alternating directions.
            pose.m_252781_(Axis.f_252436_.m_252977_(clock / 1000f * (60 + 25 * i) * (i % 2 == 0 ? 1 : -1)));
            // The tilts of 25, 80 and 135 degrees keep the three rings in different planes.
            pose.m_252781_(Axis.f_252529_.m_252977_(25 + 55 * i));
            // Radii 0.55, 0.67 and 0.79 in core-scaled units, all outside the cube's corners.
            ring(pose, ring, 0.55f + 0.12f * i, 0.012f, c[0], c[1], c[2], 0.80f, light);
            pose.m_85849_();
        }
        pose.m_85849_();
        // Motes drifting off the core while it runs
        Minecraft mc = Minecraft.m_91087_();
        // One chance in three per rendered frame, so the number of motes follows the frame rate.
        // None appear once the core is switched off.
        if (offAt < 0 && mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91074_.m_217043_().m_188503_(3) == 0) {
            RandomSource r = mc.f_91074_.m_217043_();
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_, core.f_82479_ + r.m_188583_() * 2,
                    core.f_82480_ + r.m_188583_() * 2, core.f_82481_ + r.m_188583_() * 2, 0, 0.01, 0);
        }
        buffers.m_109911_();
    }

    /**
     * Binary digits streaming in towards the core from up to 28 blocks out; during
     * meltdown they stream outwards in red and white instead. They fade out when
     * the core is switched off.
     */
    private static void digits(PoseStack pose, MultiBufferSource.BufferSource buffers,
                               Vec3 cam, float t, Minecraft mc) {
        boolean melt = meltAt >= 0;
        // When meltdown starts, digits fade in over 1.5 s. Once the core is switched off, they
        // fade out over 1.5 s. Meltdown takes precedence when both stamps are set.
        float fade = melt ? Mth.m_14036_((t - meltAt) / 1_500f, 0, 1)
                : (offAt < 0 ? 1 : 1 - Mth.m_14036_((t - offAt) / 1_500f, 0, 1));
        if (fade <= 0) return;
        // The clock is in seconds: frozen at switch-off, 1.6 times faster during meltdown.
        float clock = (melt ? t * 1.6f : (offAt >= 0 ? offAt : t)) / 1000f;
        Vec3 core = corePoint(t);
        Font font = mc.f_91062_;
        float span = DIGITS_FROM - DIGITS_TO;

        for (int i = 0; i < DIGITS; i++) {
            // The seed depends only on i, so each digit keeps its direction, speed, starting
            // phase, text and colour on every frame.
            RandomSource r = RandomSource.m_216335_(i * 7919L + 17);
            // The elevation lies between -0.55 and 0.85 radians, biased slightly upward.
            double a = r.m_188500_() * Math.PI * 2, e = -0.55 + r.m_188500_() * 1.4;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(e), Math.sin(e), Math.sin(a) * Math.cos(e));
            float speed = 2.5f + r.m_188501_() * 4.5f;
            // Position along the span, wrapping back to 0. With speed 4, a phase of 10 and clock 5
            // s, it is (20 + 10) % 24.8 = 5.2, so an inward digit sits at 28 - 5.2 = 22.8 blocks.
            float along = ((clock * speed + r.m_188501_() * span) % span);
            // outward from the core during meltdown, inward otherwise
            float r2 = melt ? DIGITS_TO + along : DIGITS_FROM - along;
            Vec3 home = core.m_82549_(dir.m_82490_(r2));
            // Compares squared distances: 26 × 26 = 676.
            if (home.m_82557_(cam) > 26 * 26) continue;   // only within 26 blocks
            if (inBooth(home)) continue;         // keep the booth clear
            // Fades in over the first 3 blocks of travel and out over the last 2.5 blocks before
            // DIGITS_TO.
            float alpha = fade * Mth.m_14036_(along / 3f, 0, 1)
                    * Mth.m_14036_((r2 - DIGITS_TO) / 2.5f, 0, 1);
            if (alpha < 0.05f) continue;
            String text = BITS[r.m_188503_(BITS.length)];
            // Green, white or red; red and white during meltdown
            int colour = (int) (alpha * 255) << 24 | (melt
                    ? (r.m_188503_(4) == 0 ? 0xF0F0F0 : 0xFF2A2A)
                    : new int[]{0x44FF77, 0xF0F0F0, 0xFF3A3A}[r.m_188503_(3)]);
            pose.m_85836_();
            pose.m_85837_(home.f_82479_ - cam.f_82479_, home.f_82480_ - cam.f_82480_, home.f_82481_ - cam.f_82481_);
            // Turns the text to face the camera. The negative x and y scale then flips the glyphs
            // so they read the right way up.
            pose.m_252781_(mc.m_91290_().m_253208_());
            float size = 0.035f + 0.02f * r.m_188501_();
            pose.m_85841_(-size, -size, size);
            font.m_271703_(text, -font.m_92895_(text) / 2f, 0, colour, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }

    /** Is this point inside the terminal booth? */
    private static boolean inBooth(Vec3 at) {
        // The booth is the box 4 to 12 blocks past x + 163, within 6.5 blocks of origin on z, at
        // any height.
        double x = at.f_82479_ - origin.f_82479_ - 163, z = at.f_82481_ - origin.f_82481_;
        return x > 4 && x < 12 && Math.abs(z) < 6.5;
    }

    // -------------------------------------------------------------------------
    // The terminal in the booth
    // -------------------------------------------------------------------------
    //
    // Phases, pushed by the server:
    //   0  waiting for the stick: "insert"
    //   1  access denied, with a countdown
    //   2  the same, after a wrong password
    //   3  password accepted: "confirm"
    //   4  the boot log scrolls by
    //   5  flashing: progress bar and hex dump, letters fly from the racks to the core
    //   6  done, shown large
    //   7  seized
    //   8  detonation countdown

    private static int terminal = 0;
    /**
     * Time the current terminal phase began, in ms(); screenLines and letters measure their
     * progress from it.
     */
    private static float terminalAt;
    /**
     * Seconds on the countdown when the phase was pushed, taken from the packet.
     */
    private static int clockAt;
    /**
     * Wall-clock time before which beeps stays silent.
     */
    private static long nextBeep;

    private static final String[] BOOT = {

        "ROOT ACTIVATE",
        "[    0.000000] Linux version 6.6.6-core (root@rift) (gcc 13.2.1) #1 SMP PREEMPT_DYNAMIC",
                "[    0.000000] Command line: BOOT_IMAGE=/vmlinuz-core root=/dev/core0 rw init=/sbin/flash",
                "[    0.004112] BIOS-provided physical RAM map:",
                "[    0.004113] BIOS-e820: [mem 0x0000000000000000-0x000000000009fbff] usable",
                "[    0.012441] x86/fpu: Supporting XSAVE feature 0x001: 'x87 floating point registers'",
                "[    0.103318] ACPI: CORE table found at 0x00000000DEAD0000",
                "[    0.214577] PCI: Using configuration type 1 for base access",
                "[    0.331420] nvidia: loading out-of-tree module taints kernel.",
                "[    0.402117] NVRM: GPU 0000:01:00.0: RmInitAdapter succeeded",
                "[    0.402118] NVRM: GPU 0000:02:00.0: RmInitAdapter succeeded",
                "[    0.402119] NVRM: GPU 0000:03:00.0: RmInitAdapter succeeded",
                "[    0.516003] usb 1-1: new high-speed USB device number 2 using xhci_hcd",
                "[    0.623390] usb-storage 1-1:1.0: USB Mass Storage device detected",
                "[    0.701774] sd 0:0:0:0: [sdb] 123207680 512-byte logical blocks: (63.0 GB)",
                "[    0.702002]  sdb: sdb1",
                "[  OK  ] Started Journal Service.",
                "[  OK  ] Mounted /dev/core0 on /core.",
                "[  OK  ] Mounted /dev/sdb1 on /media/usb0.",
                "[  OK  ] Reached target Local File Systems.",
                "[  OK  ] Started Rift Containment Daemon.",
                "[FAILED] Failed to start Barrier Integrity Check.",
                "See 'systemctl status barrier.service' for details.",
                "[  OK  ] Started Network Time Synchronization.",
                "[  OK  ] Reached target System Initialization.",
                "         Starting Flash Firmware Loader...",
                "[  OK  ] Started Flash Firmware Loader.",
                "root@core:~# mount | grep usb0",
                "/dev/sdb1 on /media/usb0 type vfat (rw,relatime)",
                "root@core:~# ls -la /media/usb0",
                "-rwxr-xr-x 1 root root 347436851 patch.bin",
                "root@core:~# ./flash --target /dev/core0 /media/usb0/patch.bin",
                "Loading payload: /media/usb0/patch.bin (331.34 MB)",
                "Verifying checksum............................... OK",
                "Unlocking write protection....................... OK",
                "Halting propagation threads (0/4096)",
                "Halting propagation threads (4096/4096).......... OK",
                "Erasing sector 0x0000 ... 0x0FFF",
                "Erasing sector 0x1000 ... 0x1FFF",
                "Erasing sector 0x2000 ... 0x2FFF",
                "Writing sector 0x0000 ... 0x0FFF",
                "Writing sector 0x1000 ... 0x1FFF",
                "Writing sector 0x2000 ... 0x2FFF",
                "WARNING: unknown entity attached to /dev/core0",
                "WARNING: write rejected at 0x2A40, retrying",
                "Writing sector 0x2A40 ... OK",
                "Syncing GPU cluster 0..2 ......................... OK",
                "Pushing firmware to data centre nodes (12)",
                "Handing control to firmware...",
            };
    /** How long the whole boot log takes to scroll through. */
    private static final float BOOT_MS = 20_000;
    /** Letters flying from the racks to the core while flashing. */
    private static final int LETTERS = 160;
    /**
     * Characters the flying letters pick from; each letter reseeds its pick every 120 ms.
     */
    private static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#$%&@*<>/\\";

    /**
     * Takes the phase, its start time and the countdown from the packet. The stamp is taken before
     * the world check, so screen timing is kept even when no sound can play.
     */
    private static void terminal(StoryPacket packet) {
        terminal = packet.a();
        terminalAt = ms();
        clockAt = packet.b();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The computer in the booth
        Vec3 computer = local(163 + 10.5, 2.5, -2.5);
        if (terminal == 4) {
            // boot starts: a high chime
            mc.f_91073_.m_7785_(computer.f_82479_, computer.f_82480_, computer.f_82481_,
                    SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 1, 2f, false);
        } else if (terminal == 1 || terminal == 2) {
            // denied: a low chime
            mc.f_91073_.m_7785_(computer.f_82479_, computer.f_82480_, computer.f_82481_,
                    SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.8f, 0.6f, false);
        }
    }

    /** Chimes from the computer at irregular intervals while it boots or flashes;
     *  while flashing, a random rack sometimes hums as well. */
    private static void beeps(Minecraft mc) {
        // Sounds only while booting (4) or flashing (5).
        if (terminal != 4 && terminal != 5) return;
        long now = System.currentTimeMillis();
        if (now < nextBeep || mc.f_91073_ == null || mc.f_91074_ == null) return;
        RandomSource random = mc.f_91074_.m_217043_();
        boolean flash = terminal == 5;
        // The gap is 80 to 199 ms while flashing and 150 to 649 ms while booting.
        nextBeep = now + (flash ? 80 + random.m_188503_(120) : 150 + random.m_188503_(500));
        Vec3 computer = local(163 + 10.5, 2.5, -2.5);
        // Flashing pitches are 1.6 to 2.0, boot pitches 1.2 to 2.0.
        float pitch = flash ? 1.6f + random.m_188501_() * 0.4f : 1.2f + random.m_188501_() * 0.8f;
        mc.f_91073_.m_7785_(computer.f_82479_, computer.f_82480_, computer.f_82481_,
                SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.45f, pitch, false);
        // On about one beep in four while flashing, a random rack hums, placed at the start of its
        // row.
        if (flash && random.m_188503_(4) == 0) {
            int[] row = Corridors.RACKS[random.m_188503_(Corridors.RACKS.length)];
            Vec3 rack = local(163 + row[0] + 0.5, 1.5, row[1] + 0.5);
            mc.f_91073_.m_7785_(rack.f_82479_, rack.f_82480_, rack.f_82481_,
                    SoundEvents.f_11737_, SoundSource.BLOCKS, 0.8f, 1.8f, false);
        }
    }

    /** One quiet line on the action bar when you aim at a console in the booth. */
    private static void hint(Minecraft mc) {
        // Checks on every fifth tick of the player's tick count, not every tick.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91074_.f_19797_ % 5 != 0) return;
        if (!(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.m_82425_();
        BlockState state = mc.f_91073_.m_8055_(pos);
        boolean console = state.m_60713_(ModBlocks.SCREEN.get()) || state.m_60713_(ModBlocks.COMPUTER.get())
                || state.m_60713_(ModBlocks.USB_PORT.get()) || state.m_60713_(ModBlocks.TERMINAL.get());
        // only the consoles inside the booth
        double dx = pos.m_123341_() - origin.f_82479_ - 163, dz = pos.m_123343_() - origin.f_82481_;
        // Only consoles 5 to 11 blocks past x + 163 and within 5 blocks on z qualify.
        if (!console || dx < 5 || dx > 11 || Math.abs(dz) > 5) return;
        String key = switch (terminal) {
            case 0 -> "terminal.thisisunreal.hint_insert";
            case 1, 2 -> "terminal.thisisunreal.hint_password";
            case 3 -> "terminal.thisisunreal.hint_confirm";
            default -> null; // no hint in the other phases
        };
        if (key != null) {
            // Passing false makes it a plain action-bar message.
            mc.f_91065_.m_93063_(Component.m_237115_(key), false);
        }
    }

    private static final int T_GREEN = 0x44FF77;
    private static final int T_DIM = 0x2A9A4A;
    private static final int T_RED = 0xFF3A3A;
    private static final int T_WHITE = 0xF0F0F0;
    /**
     * One rendered screen row: translated text and an RGB colour without alpha.
     */
    private record Line(String text, int colour) {}

    private static List<Line> screenLines(float t) {
        List<Line> lines = new ArrayList<>();
        // k is milliseconds since the phase started. blink switches every 500 ms of scene time.
        float k = t - terminalAt;
        boolean blink = (int) (t / 500) % 2 == 0;
        switch (terminal) {
            case 0 -> {
                lines.add(new Line(tr("terminal.thisisunreal.title"), T_WHITE));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(tr("terminal.thisisunreal.insert")
                        + (blink ? "_" : ""), T_GREEN));
            }
            case 1, 2 -> {
                // The countdown never goes below zero. With clockAt 90 and k = 12,500, left is 90
                // - 12 = 78, shown as 01:18. In the last 30 seconds it blinks white.
                int left = Math.max(0, clockAt - (int) (k / 1000));
                lines.add(new Line(tr("terminal.thisisunreal.denied1"), T_RED));
                lines.add(new Line(tr("terminal.thisisunreal.denied2"), T_WHITE));
                lines.add(new Line(tr("terminal.thisisunreal.denied3"), T_RED));
                lines.add(new Line(tr("terminal.thisisunreal.denied4"), T_RED));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(Component.m_237110_("terminal.thisisunreal.left",
                                String.format("%02d:%02d", left / 60, left % 60)).getString(),
                        left <= 30 && blink ? T_WHITE : T_RED));
                lines.add(new Line("", T_GREEN));
                if (terminal == 2 && k < 4000) // wrong password: shown for four seconds
                    lines.add(new Line(tr("terminal.thisisunreal.wrong"),
                            blink ? T_RED : T_WHITE));
                lines.add(new Line(tr("terminal.thisisunreal.prompt")
                        + (blink ? "_" : ""), T_GREEN));
            }
            case 3 -> {
                lines.add(new Line(tr("terminal.thisisunreal.accepted"), T_GREEN));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(tr("terminal.thisisunreal.confirm")
                        + (blink ? "_" : ""), T_WHITE));
            }
            case 4 -> {
                // The boot, line by line; only the last eleven lines stay on screen
                int shown = Math.min(BOOT.length, 1 + (int) (k / BOOT_MS * BOOT.length));
                for (int i = Math.max(0, shown - 11); i < shown; i++) {
                    String line = BOOT[i];
                    // The first line and root@ lines are white, OK lines green, FAILED and WARNING
                    // lines red, and the rest dim green.
                    int colour = line.startsWith("[FAILED]") || line.startsWith("WARNING") ? T_RED
                            : line.startsWith("[  OK") ? T_GREEN
                            : line.startsWith("root@") || i == 0 ? T_WHITE : T_DIM;
                    lines.add(new Line(line, colour));
                }
            }
            case 5 -> {
                // Progress fills over 6 s across 40 characters. At k = 3000 it shows 20 '#' marks
                // and 50%.
                float part = Mth.m_14036_(k / 6_000f, 0, 1);
                int bars = (int) (part * 40);
                lines.add(new Line(tr("terminal.thisisunreal.flashing"), T_WHITE));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line("[" + "#".repeat(bars) + ".".repeat(40 - bars)
                        + "] " + (int) (part * 100) + "%", T_GREEN));
                lines.add(new Line("", T_GREEN));
                // Seeded from t / 90, so the dump bytes change every 90 ms. The addresses climb
                // with progress, 16 apart per row.
                RandomSource r = RandomSource.m_216335_((long) (t / 90));
                for (int i = 0; i < 7; i++) {
                    StringBuilder hex = new StringBuilder(String.format("0x%04X  ",
                            (int) (part * 0xFFFF) + i * 16));
                    for (int b = 0; b < 16; b++) hex.append(String.format("%02X ", r.m_188503_(256)));
                    lines.add(new Line(hex.toString(), T_DIM));
                }
            }
            case 7 -> {
                lines.add(new Line(tr("terminal.thisisunreal.seized1"), T_RED));
                lines.add(new Line(tr("terminal.thisisunreal.seized2"), T_RED));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(tr("terminal.thisisunreal.seized3"), T_WHITE));
                lines.add(new Line(tr("terminal.thisisunreal.seized4")
                        + (blink ? "_" : ""), T_RED));
            }
            case 8 -> {
                int left = Math.max(0, clockAt - (int) (k / 1000));
                lines.add(new Line(tr("terminal.thisisunreal.detonate1"),
                        blink ? T_RED : T_WHITE));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(Component.m_237110_("terminal.thisisunreal.detonate2",
                        String.format("%02d:%02d", left / 60, left % 60)).getString(), T_RED));
                lines.add(new Line("", T_GREEN));
                lines.add(new Line(tr("terminal.thisisunreal.detonate3"), T_WHITE));
            }
            default -> {
                // 6 is drawn by screen() itself, large
            }
        }
        return lines;
    }

    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    /** The terminal's text, drawn just in front of the booth's screen wall, within 40 blocks. */
    private static void screen(PoseStack pose, MultiBufferSource.BufferSource buffers,
                               Vec3 cam, float t, Minecraft mc) {
        // The text plane sits 0.012 blocks in front of the wall at x + 174, so it does not flicker
        // against the wall's face.
        double x = origin.f_82479_ + 163 + 11.0 - 0.012;
        double top = origin.f_82480_ + 4 + 1.0 - 0.12;
        double left = origin.f_82481_ - 4 + 0.15;
        // The 40 block check is measured to the wall's centre line on z, not to the text's corner.
        if (cam.m_82531_(x, top, origin.f_82481_) > 40*40) return;
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(x - cam.f_82479_, top - cam.f_82480_, left - cam.f_82481_);
        // Turn to lie along the wall
        pose.m_252781_(Axis.f_252436_.m_252977_(-90));
        if (terminal == 6) {
            // One large blinking word, centred
            float s = 0.060f;
            // Moves to the screen's middle in block units before scaling, so the word is centred
            // on the wall.
            pose.m_85837_(4.35, -1.2, 0);
            pose.m_85841_(s, -s, s);
            String text = tr("terminal.thisisunreal.done");
            int colour = (int)(t / 400) % 2 == 0 ? T_GREEN : T_WHITE;
            font.m_271703_(text, -font.m_92895_(text) / 2f, 0, colour, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
        } else {
            float s = 0.0165f;
            // Rows are 10 font units apart, so 0.165 blocks at this scale.
            pose.m_85841_(s, -s, s); // flip y so the lines run downward
            List<Line> lines = screenLines(t);
            for (int i = 0; i < lines.size(); i++) {
                font.m_271703_(lines.get(i).text(), 0, i * 10, lines.get(i).colour(), false,
                        pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            }
        }
        pose.m_85849_();
        buffers.m_109911_();
    }

    /** While flashing: letters arc from the racks up into the core. */
    private static void letters(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                Vec3 cam, float t, Minecraft mc) {
        if (terminal != 5) return;
        // k is seconds since flashing began.
        float k = (t - terminalAt) / 1000f;
        Vec3 core = corePoint(t);
        Font font = mc.f_91062_;
        for (int i = 0; i < LETTERS; i++) {
            RandomSource r = RandomSource.m_216335_(i * 6151L + 3L);
            int[] row = Corridors.RACKS[r.m_188503_(Corridors.RACKS.length)];
            // For a row along z, z is spread over its full length. For a row along x, dx is spread
            // across 3 blocks.
            double z = row[1] + r.m_188500_() * (row[2] - row[1] + 1);
            double dx = row[1] == row[2] ? r.m_188500_() * 3 : 0.5;
            Vec3 from = local(163 + row[0] + dx, 1 + r.m_188500_() * 2, z);
            float speed = 0.45f + r.m_188501_() * 0.5f;
            // along is a letter's fraction of its trip, 0 to 1, wrapping back to the rack.
            float along = (k * speed + r.m_188501_()) % 1f;
            // some letters are held back during their first trip
            if (k * speed + r.m_188501_() < 1f && along > k * speed) continue;
            // Rises up to 1.5 blocks at mid-trip.
            Vec3 at = from.m_165921_(core, along).m_82520_(0, Math.sin(along * Math.PI) * 1.5, 0);
            // Fades in over the first sixth of the trip and out over the last quarter.
            float alpha = Mth.m_14036_(along * 6f, 0, 1) * Mth.m_14036_((1 - along) * 4f, 0, 1);
            if (alpha < 0.05f) continue;
            // The glyph is reseeded every 120 ms while the colour stays fixed, so letters flicker
            // through characters.
            char c = GLYPHS.charAt(RandomSource.m_216335_(i * 31L + (long) (t / 120f)).m_188503_(GLYPHS.length()));
            int colour = (int) (alpha * 255) << 24 | new int[]{T_GREEN, T_WHITE, T_RED}[r.m_188503_(3)];
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            pose.m_252781_(mc.m_91290_().m_253208_());
            pose.m_85841_(-0.05f, -0.05f, 0.05f);
            String text = String.valueOf(c);
            font.m_271703_(text, -font.m_92895_(text) / 2f, 0, colour, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }

    // -------------------------------------------------------------------------
    // Fog
    // -------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // Lowest priority runs this after other listeners, so its colour is the one that stays.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) return;
        if (HqScene.inside(event.getCamera().m_90583_())) {
            float[] c = HqScene.fogColour();
            event.setRed(c[0]); event.setGreen(c[1]); event.setBlue(c[2]);
        } else {
            // pale grey everywhere else
            event.setRed(0.93f); event.setGreen(0.93f); event.setBlue(0.95f);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) return;
        // Cancelling a Forge fog event is what makes the new near and far distances apply. Each
        // branch here therefore sets both distances and cancels.
        if (HqScene.giantOut()) {
            event.setNearPlaneDistance(160);
            event.setFarPlaneDistance(420);
            event.setCanceled(true);
        } else if (HqScene.inside(event.getCamera().m_90583_())) {
            boolean out = HqScene.giantOut();
            event.setNearPlaneDistance(out ? 160 : 8);
            event.setFarPlaneDistance(out ? 420 : 110);
            event.setCanceled(true);
        } else if (here() && inHall(event.getCamera().m_90583_())) {
            // Thick fog in the core hall
            event.setNearPlaneDistance(1.5f);
            event.setFarPlaneDistance(19f);
            event.setCanceled(true);
        } else {
            event.setNearPlaneDistance(4f);
            event.setFarPlaneDistance(56f);
            event.setCanceled(true);
        }
    }

    // -------------------------------------------------------------------------
    // Debug screen
    // -------------------------------------------------------------------------

    /**
     * Disguises the F3 screen in the corridor dimension: it claims to be the
     * overworld, and the coordinates are shifted by 1000 on x and z.
     */
    @SubscribeEvent
    public static void onDebugText(CustomizeGuiOverlayEvent.DebugText event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null
                || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) return;
        // Shifts x and z by 1000 and keeps y.
        double x = mc.f_91074_.m_20185_() + 1000, y = mc.f_91074_.m_20186_(), z = mc.f_91074_.m_20189_() + 1000;
        // Rewrite the lines in place, keeping their order
        List<String> left = event.getLeft();
        for (int i = 0; i < left.size(); i++) {
            String line = left.get(i);
            // Null lines are left as they are.
            if (line == null) continue;
            // Replaces the dimension's id wherever it appears on a line.
            line = line.replace(Corridors.CORRIDORS.m_135782_().toString(), "minecraft:overworld");
            if (line.startsWith("XYZ:"))
                line = String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", x, y, z);
            else if (line.startsWith("Block:"))
                line = String.format(Locale.ROOT, "Block: %d %d %d",
                        Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
            else if (line.startsWith("Chunk:"))
                line = String.format(Locale.ROOT, "Chunk: %d %d %d",
                        Mth.m_14107_(x) & 15, Mth.m_14107_(y) & 15, Mth.m_14107_(z) & 15);
            left.set(i, line);
        }
    }

    // -------------------------------------------------------------------------
    // Arrival overlay: the home coordinates sliding 1000 blocks away
    // -------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGui(RenderGuiEvent.Post event) {
        if (!here()) return;
        float t = ms();
        // The overlay lasts only the first 3200 ms of a scene.
        if (t > NUMBERS_MS) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();

        // The slide runs between 900 and 2400 ms. At 1650 ms, k is 0.5 and x shows home x minus
        // 500.
        float k = Mth.m_14036_((t - 900) / 1500f, 0, 1);
        int x = (int) Mth.m_14179_(k, (float) home.f_82479_, (float) (home.f_82479_ - 1000));
        int z = (int) Mth.m_14179_(k, (float) home.f_82481_, (float) (home.f_82481_ - 1000));
        String text = "X: " + scramble(x, k, t) + "   Y: " + (int) origin.f_82480_
                + "   Z: " + scramble(z, k, t);

        // Fades in over 300 ms and out over the last 500, from 2700 to 3200. At 150 ms alpha is
        // 0.5, so a is 127.
        float alpha = t < 300 ? t / 300f : t > NUMBERS_MS - 500 ? (NUMBERS_MS - t) / 500f : 1f;
        int a = (int) (Mth.m_14036_(alpha, 0, 1) * 255);
        // Skips frames where the text would be all but invisible.
        if (a < 5) return;

        g.m_280168_().m_85836_();
        // Centred across the screen, 30% down, on a high z so it sits above other GUI. The text is
        // then drawn at double size.
        g.m_280168_().m_252880_(g.m_280182_() / 2f, g.m_280206_() * 0.30f, 500);
        g.m_280168_().m_85841_(2f, 2f, 1f);
        int w = mc.f_91062_.m_92895_(text);
        // Centred, shaking slightly while the numbers change
        g.m_280056_(mc.f_91062_, text, -w / 2 + (int) ((Math.random() - 0.5) * 2 * k), 0,
                (a << 24) | 0x202020, false);
        g.m_280168_().m_85849_();
    }

    private static String scramble(int n, float k, float t) {
        String s = Integer.toString(n);
        // Outside the slide the number is shown unchanged.
        if (k <= 0 || k >= 1) return s;
        StringBuilder b = new StringBuilder();
        // Reseeded every 60 ms. Each digit has an even chance of being swapped for a random one; a
        // minus sign is kept.
        RandomSource r = RandomSource.m_216335_((long) (t / 60));
        for (char c : s.toCharArray()) {
            b.append(Character.isDigit(c) && r.m_188501_() < 0.5f ? (char) ('0' + r.m_188503_(10)) : c);
        }
        return b.toString();
    }

    // -------------------------------------------------------------------------
    // The rift
    // -------------------------------------------------------------------------

    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        // Smoothstep: 0.5 gives 0.5 and 0.25 gives 0.15625. It eases in and out and is clamped to
        // 0 to 1.
        return x * x * (3f - 2f * x);
    }

    /**
     * A tear in the air: dark inside, with a glow behind it, a faint swirl in front
     * and bright ragged edges. It opens over RIFT_OPENS ms; a failing rift opens
     * only partway, flickers and closes again.
     */
    private static void rift(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Vec3 cam, Camera camera, float t) {
        float open = smooth(Mth.m_14036_((t - riftAt) / RIFT_OPENS, 0, 1));
        if (riftFailAt >= 0) {
            float k = t - riftFailAt;
            // Half opens, flickers, and is gone after 1.85 seconds
            open = 0.45f * smooth(Mth.m_14036_(k / 700f, 0, 1))
                    * (0.75f + 0.35f * Mth.m_14031_(t / 23f));
            // From 1500 ms it shrinks to nothing over 350 ms.
            if (k > 1500f) open *= 1 - smooth(Mth.m_14036_((k - 1500f) / 350f, 0, 1));
            // At 1850 ms both stamps are cleared. onRender then stops calling rift until a new
            // stamp arrives.
            if (k > 1850f) { riftAt = -1; riftFailAt = -1; return; }
        }
        if (open <= 0) return;
        // Horizontal direction from the rift to the camera. When the camera is almost straight
        // above the rift, the fixed x direction avoids normalising a near-zero vector.
        Vec3 to = cam.m_82546_(rift).m_82542_(1, 0, 1);
        to = to.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : to.m_82541_();
        // Sideways across the rift, as seen from the camera
        Vec3 across = new Vec3(-to.f_82481_, 0, to.f_82479_);
        Vec3 middle = rift.m_82520_(0, RIFT_HIGH * 0.5f, 0);

        int n = 32;
        Vec3[] leftEdge = new Vec3[n + 1], rightEdge = new Vec3[n + 1];
        for (int k = 0; k <= n; k++) {
            float u = (float) k / n;
            float rag = 0.12f * Mth.m_14031_(u * 23f + t / 700f) + 0.08f * Mth.m_14031_(u * 41f - t / 430f);
            // sin^0.8 pinches the width to zero at the top and bottom. rag varies it between about
            // 0.65 and 1.05, so the widest half-width is about 0.58 × open.
            float half = RIFT_WIDE * 0.5f * open * (float) Math.pow(Mth.m_14031_(3.1415927f * u), 0.8) * (0.85f + rag);
            Vec3 mid = rift.m_82520_(0, u * RIFT_HIGH, 0);
            leftEdge[k] = mid.m_82549_(across.m_82490_(-half));
            rightEdge[k] = mid.m_82549_(across.m_82490_(half));
        }

        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nm = pose.m_85850_().m_252943_();

        // Bloom behind the hole, so its edges read as a cut through light
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // The glow sits 0.05 blocks behind the middle, away from the camera, so the dark fill
        // covers its centre.
        halo(glow, m, middle.m_82546_(to.m_82490_(0.05)), camera.m_252775_(),
                camera.m_253028_(), RIFT_WIDE * 2f * open, 0.22f, 0.55f, 0.15f, 1f);
        buffers.m_109912_(RenderType.m_110502_());
        // The dark inside, drawn from both sides, with its normal facing the camera
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110446_(WHITE));
        int light = LightTexture.m_109885_(15, 15);
        // Each strip is sent twice with reversed winding, so the fill shows from both sides. The
        // normal points towards the camera.
        for (int k = 0; k < n; k++) {
            for (Vec3[] q : new Vec3[][]{{leftEdge[k], rightEdge[k], rightEdge[k + 1], leftEdge[k + 1]},
                    {leftEdge[k + 1], rightEdge[k + 1], rightEdge[k], leftEdge[k]}}) {
                for (Vec3 v : q) {
                    dark.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                            .m_85950_(0.010f, 0f, 0.020f, 1f).m_7421_(0.5f, 0.5f)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                            .m_252939_(nm, (float) to.f_82479_, 0, (float) to.f_82481_).m_5752_();
                }
            }
        }
        buffers.m_109911_();

        glow = buffers.m_6299_(RenderType.m_110502_());
        // Faint spiral arms turning just in front of the opening
        Vec3 front = to.m_82490_(0.02);
        for (int i = 0; i < 6; i++) {
            // Six arms 1.047 rad (60 degrees) apart, turning once every 2π × 2.2 ≈ 13.8 s.
            float spin = t / 2200f + i * 1.047f;
            int segs = 10;
            for (int k = 0; k < segs; k++) {
                float a0 = spin + k * 0.22f, a1 = spin + (k + 1) * 0.22f;
                // The radius grows from 0.15 to 0.75 over ten segments. The width is squeezed to
                // 0.35 × open and the height stretched by 1.10.
                float r0 = 0.15f + 0.06f * k, r1 = 0.15f + 0.06f * (k + 1);
                Vec3 rim0 = middle.m_82549_(front).m_82549_(across.m_82490_(Mth.m_14089_(a0) * r0 * 0.35f * open))
                        .m_82520_(0, Mth.m_14031_(a0) * r0 * 1.10f, 0);
                Vec3 rim1 = middle.m_82549_(front).m_82549_(across.m_82490_(Mth.m_14089_(a1) * r1 * 0.35f * open))
                        .m_82520_(0, Mth.m_14031_(a1) * r1 * 1.10f, 0);
                // The arm fades from 0.18 × open at its centre end to nearly zero at its tip.
                float alpha = 0.18f * open * (1 - (float) k / segs);
                Vec3 up = new Vec3(0, 0.020, 0);
                quad(glow, m, rim0.m_82546_(up), rim1.m_82546_(up), rim1.m_82549_(up), rim0.m_82549_(up),
                        0.6f, 0.2f, 1f, alpha, alpha);
            }
        }
        // The edges: a white-hot inner rim and a violet glow fading outward
        float burn = 0.85f + 0.15f * Mth.m_14031_(t / 250f);
        for (int side = -1; side <= 1; side += 2) {
            Vec3[] edge = side < 0 ? leftEdge : rightEdge;
            for (int k = 0; k < n; k++) {
                Vec3 a = edge[k].m_82549_(front), b = edge[k + 1].m_82549_(front);
                // The outer glow is 0.03 blocks wide at the ends and 0.15 at mid-height. The white
                // rim reaches 0.025 blocks inward.
                Vec3 outA = across.m_82490_(side * (0.03 + 0.12 * Mth.m_14031_(3.1415927f * k / n)));
                Vec3 outB = across.m_82490_(side * (0.03 + 0.12 * Mth.m_14031_(3.1415927f * (k + 1) / n)));
                Vec3 in = across.m_82490_(-side * 0.025);
                quad(glow, m, a.m_82549_(in), b.m_82549_(in), b, a,
                        1, 0.95f, 1, 0.95f * burn * open, 0.95f * burn * open);
                quad(glow, m, a, b, b.m_82549_(outB), a.m_82549_(outA),
                        0.75f, 0.3f, 1, 0.7f * burn * open, 0f);
            }
        }
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * The first two vertices carry alphaIn and the last two alphaOut, which gives a gradient
     * across the quad.
     */
    private static void quad(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float alphaIn, float alphaOut) {
        out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, alphaIn).m_5752_();
        out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(r, g, bl, alphaIn).m_5752_();
        out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, alphaOut).m_5752_();
        out.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, alphaOut).m_5752_();
    }

    /** Twelve thin tubes along the edges of an axis-aligned cube. */
    private static void edges(PoseStack pose, VertexConsumer out, float half, float r, float g, float b, float a, int light) {
        // Inverting the current pose matrix and transforming the zero vector gives the camera's
        // position in the cube's rotated, scaled space. The tubes are built in that space.
        Vector3f eye = new Matrix4f(pose.m_85850_().m_252922_()).invert().transformPosition(new Vector3f());
        float[][] corners = new float[8][];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z, so the eight corners cover
            // every sign combination.
            corners[i] = new float[]{(i & 1) == 0 ? -half : half, (i & 2) == 0 ? -half : half, (i & 4) == 0 ? -half : half};
        }
        for (int i = 0; i < 8; i++) {
            for (int bit : new int[]{1, 2, 4}) {
                // An edge runs only from a corner where the bit is clear to the corner where it is
                // set. Each of the 12 edges is drawn once.
                int j = i | bit;
                if (j == i) continue;
                List<Vector3f> line = List.of(
                        new Vector3f(corners[i][0], corners[i][1], corners[i][2]),
                        new Vector3f(corners[j][0], corners[j][1], corners[j][2]));
                Tubes.draw(pose, out, line, new float[]{0.012f, 0.012f}, 4, new float[]{r, g, b}, light, eye, 1f);
            }
        }
    }

    private static void ring(PoseStack pose, VertexConsumer out, float radius, float thick,
                             float r, float g, float b, float a, int light) {
        Vector3f eye = new Matrix4f(pose.m_85850_().m_252922_()).invert().transformPosition(new Vector3f());
        List<Vector3f> line = new ArrayList<>();
        // 41 points; the last repeats the first angle at 2π so the tube closes.
        int n = 40;
        float[] radii = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            float angle = i * 6.2831855f / n;
            line.add(new Vector3f(Mth.m_14089_(angle) * radius, 0, Mth.m_14031_(angle) * radius));
            radii[i] = thick;
        }
        Tubes.draw(pose, out, line, radii, 4, new float[]{r, g, b}, light, eye, 1f);
    }

    /**
     * A cube of six gridded faces whose vertices and normals are blended towards a
     * sphere by {@code round}: 0 gives the cube, 1 the ball.
     */
    private static void blob(PoseStack pose, VertexConsumer out, float half, float round,
                             float r, float g, float b, float a) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        int steps = 6;
        int light = LightTexture.m_109885_(15, 15);
        // The sphere's radius is 1.25 times the half-size.
        float ball = half * 1.25f;
        Vector3f[] axes = {new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, -1, 0), new Vector3f(0, 0, 1), new Vector3f(0, 0, -1)};
        for (Vector3f face : axes) {
            // u is chosen so it is never parallel to the face's axis, and the cross product then
            // gives the second in-plane direction.
            Vector3f u = Math.abs(face.y) > 0.5f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
            Vector3f v = new Vector3f(face).cross(u);
            // Each face is a 6 × 6 grid of quads, and every corner is blended between cube and
            // sphere on its own.
            for (int i = 0; i < steps; i++) {
                for (int j = 0; j < steps; j++) {
                    Vector3f[] corners = {
                            point(face, u, v, i, j, steps), point(face, u, v, i + 1, j, steps),
                            point(face, u, v, i + 1, j + 1, steps), point(face, u, v, i, j + 1, steps)};
                    for (Vector3f c : corners) {
                        Vector3f cube = new Vector3f(c).mul(half);
                        Vector3f sphere = new Vector3f(c).normalize().mul(ball);
                        Vector3f p = cube.lerp(sphere, round);
                        Vector3f normal = new Vector3f(face).lerp(new Vector3f(c).normalize(), round).normalize();
                        // Upward-facing normals are shaded up to full brightness, and others down
                        // to 0.75.
                        float shade = 0.75f + 0.25f * Math.max(0f, normal.y);
                        out.m_252986_(m, p.x, p.y, p.z).m_85950_(r * shade, g * shade, b * shade, a)
                                .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                                .m_85969_(light).m_252939_(n, normal.x, normal.y, normal.z).m_5752_();
                    }
                }
            }
        }
    }

    private static Vector3f point(Vector3f face, Vector3f u, Vector3f v, int i, int j, int steps) {
        // Maps grid indices 0 to steps onto -1 to 1 across the face.
        float a = (float) i / steps * 2 - 1, b = (float) j / steps * 2 - 1;
        return new Vector3f(face).add(new Vector3f(u).mul(a)).add(new Vector3f(v).mul(b));
    }

    /** Logging out ends the scene. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only active is cleared; the other static state remains until the next start packet
        // resets it.
        active = false;
    }

}
