/*
 * Client-side drawing of the Mind scene, driven by story packets and redrawn every frame from
 * elapsed time alone. accept() records what the server has announced: entry with an origin, which
 * memories have been taken and when, when the way out opened, and exit. onRender() reads that
 * shared static state after translucent blocks are drawn and emits flat-coloured geometry in a
 * fixed order of batches: solid orbs and their shells and halos, the glow layer, floor marks, the
 * stacked deep planes, then the heart and its threads. Every animation is a function of ms() and
 * the recorded timestamps, so no per-frame state is kept between frames. The fog handlers and the
 * logout handler use the same here() test so the whole scene switches off together.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.story.Mind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side staging of the Mind: a tiered deep, a dome of stars, aurora
 * curtains, great rings and wire cubes overhead, memory orbs with marks on
 * the floor beneath them, and a heart at the centre joined to every memory
 * by a thread. Plain geometry, fixed order.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class MindScene {

    private MindScene() {}

    /**
     * Fixed when the class initialises; every timestamp in this class is measured against it.
     */
    private static final long START = System.nanoTime();
    /**
     * Milliseconds since START as a float, so fractions of a millisecond are kept; TAKEN_AT and
     * wayAt store values from this same clock, so the differences taken in onRender, marks, heart
     * and orbs are ages in milliseconds.
     */
    private static float ms() {
        return (System.nanoTime() - START) / 1_000_000f;
    }

    /**
     * Set by a type 0 packet and cleared by type 3 or by logging out; together with the dimension
     * check in here() it gates all drawing and fog changes.
     */
    private static boolean active;
    /**
     * Block corner the scene is built around; most positions add 0.5 to x and z to reach the
     * centre of that block.
     */
    private static Vec3 origin = Vec3.f_82478_;
    /**
     * One slot per memory: -1 while the memory is untaken, otherwise the ms() time it was taken.
     * Memory i of Mind.MEMORIES reads slot i.
     */
    private static final float[] TAKEN_AT = {-1, -1, -1, -1, -1};
    /**
     * ms() time the way out was shown, or -1 while it is not shown; heart, orbs and marks all ramp
     * from this value.
     */
    private static float wayAt = -1;
    private static float[][] stars;   // unit-sphere direction, size, twinkle phase

    /**
     * Drawing and fog changes need all three conditions: a type 0 packet seen, a loaded client
     * world, and that world being the Mind dimension.
     */
    private static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        return active && mc.f_91073_ != null && mc.f_91073_.m_46472_() == Mind.MIND;
    }

    /**
     * Packet a() selects the action: 0 enters and resets, 1 marks memory b() as taken now, 2 opens
     * the way out now, 3 leaves; any other value changes nothing but still reaches the star setup
     * below.
     */
    public static void accept(StoryPacket packet) {
        switch (packet.a()) {
            // Entering resets every timestamp, so a second visit starts with all memories untaken
            // and the way closed, centred on the new origin from p().
            case 0 -> {
                active = true;
                origin = packet.p();
                Arrays.fill(TAKEN_AT, -1);
                wayAt = -1;
            }
            case 1 -> {
                // An index outside the five slots is ignored rather than stored.
                if (packet.b() >= 0 && packet.b() < TAKEN_AT.length)
                    TAKEN_AT[packet.b()] = ms();
            }
            case 2 -> wayAt = ms();
            case 3 -> active = false;
            default -> {
            }
        }
        // Stars are built once, on the first packet of any type; because drawing needs active,
        // which only a type 0 packet sets, the array always exists by the time onRender reaches
        // the star loop.
        if (stars == null) {
            stars = new float[900][];
            // Fixed seed, so the sky is the same every time it is built.
            RandomSource r = RandomSource.m_216335_(50L);
            for (int i = 0; i < stars.length; i++) {
                // A uniform height y in [-1, 1] and a uniform angle, with horizontal radius sqrt(1
                // - y*y), spread points evenly over the unit sphere instead of bunching them at
                // the poles; for example y = 0.6 gives a radius of 0.8.
                double y = r.m_188500_() * 2 - 1, a = r.m_188500_() * Math.PI * 2;
                double h = Math.sqrt(1 - y * y);
                // Each star holds x, y, z on the unit sphere, a size from 0.4 to 1.8, and a
                // twinkle phase from 0 to about 2 pi.
                stars[i] = new float[]{(float) (Math.cos(a) * h), (float) y,
                        (float) (Math.sin(a) * h), 0.4f + r.m_188501_() * 1.4f,
                        r.m_188501_() * 6.28f};
            }
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Runs once per frame at one stage only, after translucent blocks, and not at all outside
        // the Mind.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !here()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float t = ms();

        // Pushed here and popped at the end of onRender; translating by minus the camera position
        // lets every helper below pass plain world coordinates into the matrix.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // Taken after the translation, so every vertex written with m is placed relative to the
        // camera.
        Matrix4f m = pose.m_85850_().m_252922_();

        // Sphere geometry goes first and flushes its own three batches before the shared glow
        // batch below is opened.
        orbs(pose, buffers, camera, t);

        VertexConsumer out = buffers.m_6299_(GlowType.GLOW);
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();
        // Centre of the origin block at floor level; aurora, rings, cubes and the way out are
        // placed relative to it.
        Vec3 middle = origin.m_82520_(0.5, 0, 0.5);

        // Stars: a dome centred on the camera, twinkling.
        for (float[] s : stars) {
            // Stars are offset from the camera rather than from the world, so the dome of radius
            // 380 moves with the viewer and can never be reached; the 20-block drop tilts the
            // dome's centre slightly below eye level.
            Vec3 at = cam.m_82520_(s[0] * 380, s[1] * 380 - 20, s[2] * 380);
            // Brightness swings between 0.1 and 1.0, and the phase times 7 keeps neighbouring
            // stars out of step.
            float tw = 0.55f + 0.45f * Mth.m_14031_(t / 700f + s[4] * 7f);
            glow(out, m, at, left, up, s[3], tw * 0.85f, 0.85f, 0.9f, 1f);
        }

        // Aurora curtains: faint luminous sheets high over the mind, rippling.
        for (int band = 0; band < 3; band++) {
            // Three colour sets, one per band: green, blue and violet.
            float[] c = band == 0 ? new float[]{0.2f, 1f, 0.6f}
                    : band == 1 ? new float[]{0.3f, 0.7f, 1f}
                    : new float[]{0.7f, 0.35f, 1f};
            // Bands sit 150, 175 and 200 blocks up, each 45 blocks tall, and are pushed 90 blocks
            // apart along z.
            double h = 150 + band * 25;
            // Eighty strips of 9 blocks each cover x from -360 to +360 around the centre; each
            // strip's z edge ripples by up to 30 blocks as time passes.
            for (int k = -40; k < 40; k++) {
                double a0 = k * 9, a1 = (k + 1) * 9;
                double z0 = -120 + band * 90 + Mth.m_14031_((float) (a0 / 60 + t / 4000 + band)) * 30;
                double z1 = -120 + band * 90 + Mth.m_14031_((float) (a1 / 60 + t / 4000 + band)) * 30;
                // Alpha fades linearly toward the ends of the curtain, from 0.10 at k = 0 to
                // 0.0025 at k = 39, then pulses between 60% and 100% of that.
                float alpha = 0.10f * (1 - Math.abs(k) / 40f)
                        * (0.6f + 0.4f * Mth.m_14031_(t / 1500f + k * 0.3f));
                Vec3 p0 = middle.m_82520_(a0, h, z0), p1 = middle.m_82520_(a1, h, z1);
                quad(out, m, p0, p1, p1.m_82520_(0, 45, 0), p0.m_82520_(0, 45, 0),
                        c[0], c[1], c[2], alpha);
            }
        }

        // World rings: great hollow loops hanging high over the mind, turning
        // slowly at different rates.
        for (int i = 0; i < 3; i++) {
            // Radii are 140, 185 and 230 blocks and tilts are 0.35, 0.63 and 0.91 radians.
            float r = 140 + i * 45, tilt = 0.35f + i * 0.28f;
            // One full turn takes 90, 130 or 170 seconds; the middle ring turns the other way
            // because i = 1 is odd.
            float spin = t / (90000f + i * 40000) * (i % 2 == 0 ? 1 : -1)
                    * 6.2831855F;
            // Spin about the vertical axis is applied after the fixed tilt, so each tilted loop
            // sweeps around the centre.
            Quaternionf q = new Quaternionf().rotationY(spin).rotateX(tilt);
            Vec3 c = middle.m_82520_(0, 70 + i * 15, 0);
            int n = 96;
            for (int k = 0; k < n; k++) {
                float a0 = k * 6.2831855F / n, a1 = (k + 1) * 6.2831855F / n;
                Vector3f o0 = q.transform(new Vector3f(Mth.m_14089_(a0) * r, 0, Mth.m_14031_(a0) * r));
                Vector3f o1 = q.transform(new Vector3f(Mth.m_14089_(a1) * r, 0, Mth.m_14031_(a1) * r));
                // The outer edge is 2.5 blocks beyond r, giving each of the 96 segments a flat
                // band of that width.
                Vector3f w0 = q.transform(new Vector3f(Mth.m_14089_(a0) * (r + 2.5f), 0, Mth.m_14031_(a0) * (r + 2.5f)));
                Vector3f w1 = q.transform(new Vector3f(Mth.m_14089_(a1) * (r + 2.5f), 0, Mth.m_14031_(a1) * (r + 2.5f)));
                quad(out, m, c.m_82520_(o0.x, o0.y, o0.z), c.m_82520_(o1.x, o1.y, o1.z),
                        c.m_82520_(w1.x, w1.y, w1.z), c.m_82520_(w0.x, w0.y, w0.z), 0.9f, 0.85f, 0.7f, 0.32f);
            }
        }

        // Wire cubes turning slowly in a wide circle around the mind.
        RandomSource rr = RandomSource.m_216335_(9L);
        for (int i = 0; i < 7; i++) {
            // Seven cubes evenly spaced around a circle, rotated by 0.4 radians, at distances of
            // 170 to 259 blocks, heights of 30 to 99, and edge lengths of 10 to 21.
            double a = i * 6.2831855F / 7 + 0.4;
            double d = 170 + rr.m_188503_(90);
            Vec3 c = middle.m_82520_(Math.cos(a) * d, 30 + rr.m_188503_(70), Math.sin(a) * d);
            float size = 10 + rr.m_188503_(12);
            // The angles grow with t and are not wrapped; i adds a per-cube offset so the cubes do
            // not tumble in step.
            Quaternionf q = new Quaternionf()
                    .rotationY(t / (30000f + i * 5000))
                    .rotateX(t / (45000f + i * 7000) + i);
            cube(out, m, c, size, q, 0.6f, 0.75f, 1f, 0.45f);
        }

        // Memory orbs: untaken ones float as bright cores with six orbiting
        // motes; taken ones leave only a fading sparkle and a dimmed pedestal.
        for (int i = 0; i < Mind.MEMORIES.length; i++) {
            int[] mem = Mind.MEMORIES[i];
            // mem[0] and mem[1] offset x and z and mem[2] offsets height, so the orb floats 1.6
            // blocks above its own floor level.
            Vec3 at = origin.m_82520_(mem[0] + 0.5, mem[2] + 1.6, mem[1] + 0.5);
            if (TAKEN_AT[i] >= 0) {
                // k is the age of the take in units of 700 ms; as it goes from 0 to 1 the sparkle
                // grows from size 1 to 7 and fades out. At 350 ms, k = 0.5 gives size 4 and alpha
                // 0.45.
                float k = (t - TAKEN_AT[i]) / 700f;
                if (k < 1) glow(out, m, at, left, up, 1 + k * 6, (1 - k) * 0.9f,
                        1f, 0.95f, 0.8f);
                // A taken memory's pedestal dims with the sparkle but never below 18% brightness.
                pedestal(out, m, at, origin.f_82480_ + mem[2] + 1.03, t, i,
                        Math.max(0.18f, 1 - k), left, up);
                continue;
            }
            // Ranges from 0.6 to 1.0; adding i offsets each orb's pulse.
            float breath = 0.8f + 0.2f * Mth.m_14031_(t / 400f + i);
            float[] c = ORB[i % ORB.length];
            glow(out, m, at, left, up, 2.2f * breath, 0.16f, c[0], c[1], c[2]);
            for (int k = 0; k < 6; k++) {
                // Six motes evenly spaced around the orb at radius 1.3; the 1.7 factor on the
                // vertical sine makes them bob out of step with their orbit.
                float a = t / 900f + k * 6.2831855F / 6;
                Vec3 p = at.m_82520_(Mth.m_14089_(a) * 1.3, Mth.m_14031_(a * 1.7f) * 0.4, Mth.m_14031_(a) * 1.3);
                glow(out, m, p, left, up, 0.16f, 0.9f, c[0], c[1], c[2]);
            }
            pedestal(out, m, at, origin.f_82480_ + mem[2] + 1.03, t, i, 1f, left, up);
            // a thin beam of light rising high above the orb
            Vec3 foot = at.m_82520_(0, 0.5, 0);
            quad(out, m, foot.m_82520_(-0.12, 0, 0), foot.m_82520_(0.12, 0, 0),
                    foot.m_82520_(0.12, 90, 0), foot.m_82520_(-0.12, 90, 0),
                    1f, 0.9f, 0.6f, 0.12f * breath);
        }

        // The way out: a standing ring of light at the centre that opens up.
        if (wayAt >= 0) {
            // Opens over two seconds: k is clamped to 0..1, so the ring reaches its full radius of
            // 1.6 at 2000 ms and is 0.8 at 1000 ms.
            float k = Mth.m_14036_((t - wayAt) / 2000f, 0, 1);
            Vec3 c = middle.m_82520_(0, 2.2, 0);
            float r = 1.6f * k;
            int n = 48;
            // The ring stands in the x-y plane and turns slowly over time. Each segment draws a
            // thin quad across z (±0.08) and a flat face band 0.15 wide, so the ring has some
            // depth seen edge-on and also reads face-on.
            for (int j = 0; j < n; j++) {
                float a0 = j * 6.2831855F / n + t / 1200f;
                float a1 = (j + 1) * 6.2831855F / n + t / 1200f;
                Vec3 p0 = c.m_82520_(Mth.m_14089_(a0) * r, Mth.m_14031_(a0) * r, 0);
                Vec3 p1 = c.m_82520_(Mth.m_14089_(a1) * r, Mth.m_14031_(a1) * r, 0);
                quad(out, m, p0.m_82520_(0, 0, -0.08), p1.m_82520_(0, 0, -0.08),
                        p1.m_82520_(0, 0, 0.08), p0.m_82520_(0, 0, 0.08),
                        0.8f, 0.95f, 1f, 0.9f);
                Vec3 q0 = c.m_82520_(Mth.m_14089_(a0) * (r + 0.15), Mth.m_14031_(a0) * (r + 0.15), 0);
                Vec3 q1 = c.m_82520_(Mth.m_14089_(a1) * (r + 0.15), Mth.m_14031_(a1) * (r + 0.15), 0);
                quad(out, m, p0, p1, q1, q0, 0.8f, 0.95f, 1f, 0.8f);
            }
            glow(out, m, c, left, up, r * 1.2f, 0.35f * k, 0.75f, 0.9f, 1f);
        }
        // Flushes the glow batch before marks opens a different buffer; heart opens a new glow
        // batch later.
        buffers.m_109912_(GlowType.GLOW);

        marks(m, buffers, t);
        deep(m, buffers, cam);
        heart(m, buffers, camera, t);
        pose.m_85849_();
    }
    /** Floor rings and glyphs under every memory, plus a larger pair of rings
     *  at the centre that turn faster once the way out is shown. */
    private static void marks(Matrix4f m, MultiBufferSource.BufferSource buffers, float t) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
        for (int i = 0; i < Mind.MEMORIES.length; i++) {
            int[] mem = Mind.MEMORIES[i];
            // Untaken memories draw at full strength. Taken ones fade linearly and settle at 0.3
            // once 490 ms have passed (1 - 490/700 = 0.3).
            float k = TAKEN_AT[i] < 0 ? 1 : Math.max(0.3f, 1 - (t - TAKEN_AT[i]) / 700f);
            float[] col = ORB[i % ORB.length];
            float r = col[0] * 0.8f, g = col[1] * 0.8f, b = col[2] * 0.8f;
            // Marks lie 1.02 above the memory's level, just above the floor surface; the inner
            // ring and the glyphs are lifted a few thousandths more so overlapping flat pieces are
            // not drawn at exactly the same height.
            Vec3 c = origin.m_82520_(mem[0] + 0.5, mem[2] + 1.02, mem[1] + 0.5);
            // The outer ring has 24 dashes, each covering 65% of a 15-degree slot, turning one
            // way; the inner ring has 12 dashes turning the other way, faster and dimmer.
            ring(out, m, c, 2.2f, 0.09f, 24, 0.65f, t / 3000f + i, r, g, b, 0.85f * k);
            ring(out, m, c.m_82520_(0, 0.004, 0), 1.45f, 0.06f, 12, 0.5f, -t / 2000f + i,
                    r * 0.7f, g * 0.7f, b * 0.7f, 0.8f * k);
            for (int s = 0; s < 8; s++) {
                float a = s * 6.2831855F / 8 + t / 3000f + i;
                // Each glyph's brightness never drops below 0.35; the -s * 0.8 term shifts the
                // peak from glyph to glyph, so a pulse runs around the circle.
                float lit = 0.35f + 0.65f * Math.max(0, Mth.m_14031_(t / 500f - s * 0.8f));
                Vec3 p = c.m_82520_(Mth.m_14089_(a) * 1.82, 0.006, Mth.m_14031_(a) * 1.82);
                // along is tangent to the circle and out2 points away from the centre, so the
                // first quad is a 0.24 by 0.08 bar lying along the ring.
                Vec3 along = new Vec3(-Mth.m_14031_(a), 0, Mth.m_14089_(a)).m_82490_(0.12);
                Vec3 out2 = new Vec3(Mth.m_14089_(a), 0, Mth.m_14031_(a)).m_82490_(0.04);
                quad(out, m, p.m_82546_(along).m_82546_(out2),
                        p.m_82549_(along).m_82546_(out2), p.m_82549_(along).m_82549_(out2),
                        p.m_82546_(along).m_82549_(out2), r, g, b, lit * k);
                // a little radial tick across the glyph
                Vec3 o3 = new Vec3(Mth.m_14089_(a), 0, Mth.m_14031_(a)).m_82490_(0.16);
                // The tick swaps the axes: 0.32 long across the ring and 0.072 wide along it.
                Vec3 w = along.m_82490_(0.3);
                quad(out, m, p.m_82546_(o3).m_82546_(w), p.m_82546_(o3).m_82549_(w),
                        p.m_82549_(o3).m_82549_(w), p.m_82549_(o3).m_82546_(w), r, g, b, lit * k);
            }
        }
        Vec3 c = origin.m_82520_(0.5, 1.02, 0.5);
        // Once the way is open the centre rings turn three times as fast. Adding 2 * (t - wayAt)
        // starts from zero at wayAt, so the angle does not jump: for example, 1000 ms after
        // opening, spun is t + 2000.
        float spun = wayAt >= 0 ? t + 2f * (t - wayAt) : t;
        ring(out, m, c, 4.6f, 0.12f, 40, 0.7f, spun / 9000f, 0.45f, 0.35f, 0.75f, 0.8f);
        ring(out, m, c.m_82520_(0, 0.004, 0), 3.6f, 0.06f, 6, 0.85f, -spun / 6000f,
                0.3f, 0.55f, 0.8f, 0.7f);
        buffers.m_109912_(RenderType.m_269166_());
    }

    /** Dark translucent planes stacked in tiers below the origin, following
     *  the camera sideways. */
    private static void deep(Matrix4f m, MultiBufferSource.BufferSource buffers, Vec3 cam) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
        double size = 420;
        // Tiers are drawn deepest first, so nearer translucent planes are blended over farther
        // ones when looking down.
        for (int k = 11; k >= 0; k--) {
            // Twelve tiers, the first 16 blocks below the origin and then every 3.6 blocks, so the
            // lowest lies 55.6 blocks below it.
            double y = origin.f_82480_ - 16 - k * 3.6;
            if (y > cam.f_82480_ - 0.5) continue;   // only tiers below the camera
            // Each plane is 840 blocks square and centred on the camera's x and z, so the player
            // never reaches its edge.
            Vec3 a = new Vec3(cam.f_82479_ - size, y, cam.f_82481_ - size);
            Vec3 b = new Vec3(cam.f_82479_ + size, y, cam.f_82481_ - size);
            Vec3 c = new Vec3(cam.f_82479_ + size, y, cam.f_82481_ + size);
            Vec3 d = new Vec3(cam.f_82479_ - size, y, cam.f_82481_ + size);
            // This colour matches the fog colour set in onFogColour, so the distant planes blend
            // into the fog.
            quad(out, m, a, b, c, d, 0.02f, 0.03f, 0.09f, 0.23f);
        }
        buffers.m_109912_(RenderType.m_269166_());
    }

    /** Centre of the heart, bobbing gently above the origin. */
    private static Vec3 heartAt(float t) {
        // Sits 8.5 blocks above the origin block's centre and rises and falls by 0.35. orbs and
        // heart both call this with the same t, so the heart sphere and its rings stay centred
        // together.
        return origin.m_82520_(0.5, 8.5 + Mth.m_14031_(t / 1800f) * 0.35, 0.5);
    }

    /** The heart: a glow ringed by three dashed spinning rings that brighten
     *  and speed up as memories are taken and the way opens, with a thread
     *  running from it to every memory. */
    private static void heart(Matrix4f m, MultiBufferSource.BufferSource buffers,
                              Camera camera, float t) {
        // open is the same two-second ramp used by the way-out ring.
        float open = wayAt < 0 ? 0 : Mth.m_14036_((t - wayAt) / 2000f, 0, 1);
        int taken = 0;
        for (float f : TAKEN_AT) if (f >= 0) taken++;
        Vec3 c = heartAt(t);
        Vec3 cam = camera.m_90583_();
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();
        VertexConsumer out = buffers.m_6299_(GlowType.GLOW);
        // The glow brightens with each take and with the opening; with five memories taken and the
        // way fully open, alpha is 0.12 + 0.15 + 0.15 = 0.42.
        glow(out, m, c, left, up, 7, 0.12f + 0.03f * taken + 0.15f * open,
                0.6f, 0.5f, 1f);
        float e = wayAt < 0 ? 0 : t - wayAt;
        // Before the way opens e is 0 and spun equals t. Over the first 2000 ms the extra term
        // grows as e*e/4000, so the added speed rises smoothly from 0 to 2; after that it
        // continues as e - 1000. Both forms give 1000 at e = 2000, so neither the angle nor its
        // rate jumps, and the rings end up turning at three times their normal speed.
        float spun = t + 2f * (e < 2000 ? e * e / 4000f : e - 1000f);
        // three thin rings, each turning on its own axes
        for (int i = 0; i < 3; i++) {
            // Each ring gets a different turning rate on two axes plus fixed offsets, so no two
            // rings stay aligned.
            Quaternionf q = new Quaternionf()
                    .rotationY(spun / (5200f - i * 900) + i * 2.1f)
                    .rotateX(spun / (7300f + i * 1300) + i * 1.2f)
                    .rotateZ(i * 0.9f);
            // Radii 2.6, 3.15 and 3.7, each band 0.09 wide.
            float r = 2.6f + i * 0.55f;
            int n = 64;
            for (int k = 0; k < n; k++) {
                float a0 = k * 6.2831855F / n, a1 = (k + 1) * 6.2831855F / n;
                // Segments with k % 16 equal to 14 or 15 are skipped, so 56 of the 64 segments are
                // drawn as four dashes.
                if (k % 16 > 13) continue;   // dashed: skip two of every sixteen segments
                Vector3f o0 = q.transform(new Vector3f(Mth.m_14089_(a0) * r, 0, Mth.m_14031_(a0) * r));
                Vector3f o1 = q.transform(new Vector3f(Mth.m_14089_(a1) * r, 0, Mth.m_14031_(a1) * r));
                Vector3f w0 = q.transform(new Vector3f(Mth.m_14089_(a0) * (r + 0.09f), 0, Mth.m_14031_(a0) * (r + 0.09f)));
                Vector3f w1 = q.transform(new Vector3f(Mth.m_14089_(a1) * (r + 0.09f), 0, Mth.m_14031_(a1) * (r + 0.09f)));
                both(out, m, c.m_82520_(o0.x, o0.y, o0.z), c.m_82520_(o1.x, o1.y, o1.z),
                        c.m_82520_(w1.x, w1.y, w1.z), c.m_82520_(w0.x, w0.y, w0.z), 0.8f, 0.75f, 1f, 0.7f);
            }
            // a star riding the ring
            float a = spun / (900f + i * 250);
            Vector3f b = q.transform(new Vector3f(Mth.m_14089_(a) * (r + 0.045f), 0, Mth.m_14031_(a) * (r + 0.045f)));
            glow(out, m, c.m_82520_(b.x, b.y, b.z), left, up, 0.25f, 0.9f, 1f, 1f, 1f);
        }
        // threads from the heart to every memory; taken ones are brighter and carry motes
        for (int i = 0; i < Mind.MEMORIES.length; i++) {
            int[] mem = Mind.MEMORIES[i];
            Vec3 to = origin.m_82520_(mem[0] + 0.5, mem[2] + 1.6, mem[1] + 0.5);
            float[] col = ORB[i % ORB.length];
            boolean got = TAKEN_AT[i] >= 0;
            // Taken memories get a thread more than twice as wide and over four times as bright.
            thread(out, m, cam, c, to, got ? 0.06f : 0.025f, col, got ? 0.55f : 0.12f);
            if (got) for (int p = 0; p < 3; p++) {
                // Three motes per thread spaced a third of a cycle apart, each cycle lasting 1.6
                // seconds; i * 0.21 keeps the threads out of step with each other.
                float f = (t / 1600f + p / 3f + i * 0.21f) % 1f;
                // Interpolates from the memory toward the heart as f grows, so the motes travel
                // inward; the sine fade is zero at both ends, so each mote appears and vanishes
                // without a jump.
                Vec3 at = to.m_165921_(c, f);
                glow(out, m, at, left, up, 0.35f, 0.85f * Mth.m_14031_(f * 3.1415927F), col[0], col[1], col[2]);
            }
        }
        buffers.m_109912_(GlowType.GLOW);
    }

    /** A thread between two points: a camera-facing strip with two flanks
     *  fading out to nothing. */
    private static void thread(VertexConsumer out, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b,
                               float w, float[] col, float alpha) {
        // mid is the thread's midpoint; the view direction is measured from there.
        Vec3 d = b.m_82546_(a), mid = a.m_82549_(d.m_82490_(0.5));
        // The cross product of the thread direction and the direction to the camera is
        // perpendicular to both, so a strip spread along it faces the viewer from any angle.
        Vec3 side = d.m_82537_(cam.m_82546_(mid)).m_82541_().m_82490_(w);
        // Each flank reaches out to four times the strip's half-width.
        Vec3 wide = side.m_82490_(4);
        quad(out, m, a.m_82546_(side), b.m_82546_(side), b.m_82549_(side), a.m_82549_(side),
                col[0], col[1], col[2], alpha);
        // faint flanks that fade out to either side
        out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(col[0], col[1], col[2], alpha * 0.4f).m_5752_();
        out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(col[0], col[1], col[2], alpha * 0.4f).m_5752_();
        out.m_252986_(m, (float) (b.f_82479_ + wide.f_82479_), (float) (b.f_82480_ + wide.f_82480_), (float) (b.f_82481_ + wide.f_82481_)).m_85950_(col[0], col[1], col[2], 0f).m_5752_();
        out.m_252986_(m, (float) (a.f_82479_ + wide.f_82479_), (float) (a.f_82480_ + wide.f_82480_), (float) (a.f_82481_ + wide.f_82481_)).m_85950_(col[0], col[1], col[2], 0f).m_5752_();
        out.m_252986_(m, (float) (a.f_82479_ - wide.f_82479_), (float) (a.f_82480_ - wide.f_82480_), (float) (a.f_82481_ - wide.f_82481_)).m_85950_(col[0], col[1], col[2], 0f).m_5752_();
        out.m_252986_(m, (float) (b.f_82479_ - wide.f_82479_), (float) (b.f_82480_ - wide.f_82480_), (float) (b.f_82481_ - wide.f_82481_)).m_85950_(col[0], col[1], col[2], 0f).m_5752_();
        out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(col[0], col[1], col[2], alpha * 0.4f).m_5752_();
        out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(col[0], col[1], col[2], alpha * 0.4f).m_5752_();
    }

    /**
     * Five memory colours; memories use them in turn through i % ORB.length, and the marks and
     * threads reuse the same colour for the same memory.
     */
    private static final float[][] ORB = {{1f, 0.82f, 0.45f}, {0.4f, 0.95f, 1f},
            {0.78f, 0.5f, 1f}, {1f, 0.5f, 0.72f}, {0.5f, 1f, 0.7f}};

    /**
     * Solid spheres for every untaken memory and for the heart at the centre,
     * each wrapped in two banded shells and a soft halo.
     */
    private static void orbs(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Camera camera, float t) {
        // Read from the pose after onRender's camera translation, matching the matrix used
        // everywhere else.
        Matrix4f m = pose.m_85850_().m_252922_();
        Vec3 cam = camera.m_90583_();
        // {centre, radius, colour, segments around, segments down}
        List<Object[]> all = new ArrayList<>();
        for (int i = 0; i < Mind.MEMORIES.length; i++) {
            // Taken memories get no solid sphere, only the sparkle and marks drawn elsewhere.
            if (TAKEN_AT[i] >= 0) continue;
            int[] mem = Mind.MEMORIES[i];
            // Bobs 0.08 blocks above and below the same point used for the glow in onRender.
            Vec3 at = origin.m_82520_(mem[0] + 0.5, mem[2] + 1.6 + Mth.m_14031_(t / 700f + i) * 0.08,
                    mem[1] + 0.5);
            float breath = 0.9f + 0.1f * Mth.m_14031_(t / 400f + i);
            // Radius varies from 0.495 to 0.605; memory spheres use 32 by 18 segments.
            all.add(new Object[]{at, 0.55f * breath, ORB[i % ORB.length], 32, 18});
        }
        float open = wayAt < 0 ? 0 : Mth.m_14036_((t - wayAt) / 2000f, 0, 1);
        int taken = 0;
        for (float f : TAKEN_AT) if (f >= 0) taken++;
        float breath = 1f + 0.05f * Mth.m_14031_(t / 650f);
        // The heart grows by 0.1 in radius per memory taken; with three taken it is 2.0 times
        // breath. Its colour moves from lilac toward a paler blue-white as the way opens.
        all.add(new Object[]{heartAt(t), (1.7f + 0.1f * taken) * breath,
                new float[]{0.72f + 0.2f * open, 0.6f + 0.3f * open, 1f}, 48, 26});

        VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
        // The solid pass is flushed before the shells are written, so the shells are drawn over
        // finished spheres.
        for (Object[] o : all)
            sphere(out, m, (Vec3) o[0], (float) o[1], (float[]) o[2], cam, t / 1000f,
                    (Integer) o[3], (Integer) o[4]);
        buffers.m_109912_(RenderType.m_269166_());

        // banded shells scrolling in opposite directions
        RenderType bands = GlowType.bandsType();
        VertexConsumer shell = buffers.m_6299_(bands);
        float clock = t / 1000f;
        for (Object[] o : all) {
            float[] c = (float[]) o[2];
            float r = (float) o[1];
            // The shells sit 0.4% and 0.8% outside the sphere, so they are not drawn at the same
            // depth as its surface. They scroll in opposite directions, and the second is mirrored
            // and dimmer. Dividing by 2 pi turns a rate in radians into texture widths: 0.6 / 2 pi
            // is about 0.095 per second, so the first shell completes a full scroll about every
            // 10.5 seconds.
            shell(shell, pose, (Vec3) o[0], r * 1.004f, (Integer) o[3], (Integer) o[4],
                    clock * 0.6f / 6.2831855F, false, c[0] * 0.8f, c[1] * 0.8f, c[2] * 0.8f);
            shell(shell, pose, (Vec3) o[0], r * 1.008f, (Integer) o[3], (Integer) o[4],
                    -clock * 0.35f / 6.2831855F, true, c[0] * 0.35f, c[1] * 0.35f, c[2] * 0.35f);
        }
        buffers.m_109912_(bands);

        VertexConsumer glow = buffers.m_6299_(GlowType.GLOW);
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();
        for (Object[] o : all) {
            float r = (float) o[1];
            float[] c = (float[]) o[2];
            // The halo starts just inside the sphere's edge, at 0.97 times the radius, so no gap
            // shows, and fades out at 2.4 times the radius.
            halo(glow, m, (Vec3) o[0], left, up, r * 0.97f, r * 2.4f, 0.55f,
                    c[0], c[1], c[2]);
        }
        buffers.m_109912_(GlowType.GLOW);
    }

    /** A tessellated sphere with its colour shaded per vertex. */
    private static void sphere(VertexConsumer out, Matrix4f m, Vec3 c, float radius,
                               float[] base, Vec3 cam, float clock, int around, int down) {
        // Vertices are computed once per grid point and shared by the four quads that touch it.
        // The extra column at j = around repeats the positions of j = 0 to close the seam.
        float[][][] lit = new float[down + 1][around + 1][];
        Vec3[][] at = new Vec3[down + 1][around + 1];
        for (int i = 0; i <= down; i++) {
            // th runs from 0 at the top pole (y = +1) to pi at the bottom.
            float th = 3.1415927F * i / down;
            for (int j = 0; j <= around; j++) {
                float ph = 6.2831855F * j / around;
                Vec3 n = new Vec3(Mth.m_14031_(th) * Mth.m_14089_(ph), Mth.m_14089_(th),
                        Mth.m_14031_(th) * Mth.m_14031_(ph));
                Vec3 p = c.m_82549_(n.m_82490_(radius));
                at[i][j] = p;
                // The view vector points from this vertex toward the camera, so highlights and rim
                // light follow the viewer.
                lit[i][j] = shade(n, cam.m_82546_(p).m_82541_(), base, clock);
            }
        }
        for (int i = 0; i < down; i++) for (int j = 0; j < around; j++) {
            // Corners go down one row, then across one column, then back up; shell() visits the
            // same corners in the opposite order.
            int[][] q = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
            for (int[] k : q) {
                Vec3 p = at[k[0]][k[1]];
                float[] col = lit[k[0]][k[1]];
                out.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                        .m_85950_(col[0], col[1], col[2], 1f).m_5752_();
            }
        }
    }

    /**
     * One textured latitude-longitude shell, full-bright, with its texture
     * scrolled sideways by spin and optionally mirrored top to bottom.
     */
    private static void shell(VertexConsumer out, PoseStack pose, Vec3 c, float radius,
                              int around, int down, float spin, boolean flip,
                              float r, float g, float b) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nm = pose.m_85850_().m_252943_();
        for (int i = 0; i < down; i++) for (int j = 0; j < around; j++) {
            // Corner order here is the reverse of sphere(), so the shell faces have the opposite
            // winding to the solid sphere's faces.
            int[][] q = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
            for (int[] k : q) {
                float th = 3.1415927F * k[0] / down;
                float ph = 6.2831855F * k[1] / around;
                float nx = Mth.m_14031_(th) * Mth.m_14089_(ph), ny = Mth.m_14089_(th),
                        nz = Mth.m_14031_(th) * Mth.m_14031_(ph);
                // u scrolls with spin; flip mirrors v
                float u = (float) k[1] / around + spin;
                float v = (float) k[0] / down; if (flip) v = 1f - v;
                out.m_252986_(m, (float) (c.f_82479_ + nx * radius), (float) (c.f_82480_ + ny * radius),
                                (float) (c.f_82481_ + nz * radius))
                        .m_85950_(r, g, b, 1f)
                        .m_7421_(u, v)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(15728880)
                        .m_252939_(nm, nx, ny, nz)
                        .m_5752_();
            }
        }
    }

    /** Vertex colour: diffuse, a slow rolling wave, core glow, fresnel rim
     *  and a specular highlight. */
    private static float[] shade(Vec3 n, Vec3 v, float[] base, float clock) {
        // nv is 1 where the surface faces the camera and 0 at the silhouette; fres and core are
        // built from it in opposite directions.
        float nv = (float) Math.max(0, n.m_82526_(v));
        Vec3 light = new Vec3(-0.45, 0.6, 0.66).m_82541_();   // fixed light direction
        float diffuse = (float) Math.max(0, n.m_82526_(light));
        // a slow rolling heightfield turning around the vertical axis
        float cs = Mth.m_14089_(clock * 0.5f), sn = Mth.m_14031_(clock * 0.5f);
        // The normal is turned around the vertical axis by half the clock before the wave is
        // sampled, so the bands sweep around the sphere.
        double qx = cs * n.f_82479_ + sn * n.f_82481_, qy = n.f_82480_;
        float wave = 0.5f + 0.5f * Mth.m_14031_((float) (qy * 2.2 + qx * 1.4 + clock * 0.9f));
        float fres = (float) Math.pow(1 - nv, 2.4);
        float core = (float) Math.pow(nv, 3.0);
        Vec3 half = light.m_82549_(v).m_82541_();
        // A Blinn-style highlight from the half vector between light and view; the exponent 36
        // keeps the spot small.
        float spec = (float) Math.pow(Math.max(0, n.m_82526_(half)), 36) * 0.9f;
        float[] out = new float[3];
        for (int k = 0; k < 3; k++) {
            float b = base[k];
            // Each channel is clamped to 0..1. For example, with a channel of 0.45 facing the
            // camera directly (nv = 1, so fres = 0 and core = 1) and diffuse, wave and spec all 0,
            // the result is 0.1125 + 0.435 = 0.5475.
            out[k] = Mth.m_14036_(b * (0.25f + 0.25f * diffuse)
                    + b * wave * 0.12f
                    + core * 0.6f * (0.5f + 0.5f * b)
                    + (b + (1 - b) * 0.45f) * fres * 1.4f
                    + spec, 0, 1);
        }
        return out;
    }

    /** A camera-facing annulus: opaque at the inner edge, fading to the outer. */
    private static void halo(VertexConsumer out, Matrix4f m, Vec3 c, Vector3f left, Vector3f up,
                             float inner, float outer, float alpha, float r, float g, float b) {
        int n = 32;
        for (int k = 0; k < n; k++) {
            float a0 = k * 6.2831855F / n, a1 = (k + 1) * 6.2831855F / n;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // Circle points are built from the camera's left and up vectors, so the ring always
            // faces the viewer.
            Vector3f i0 = new Vector3f(left).mul(c0 * inner).add(new Vector3f(up).mul(s0 * inner));
            Vector3f i1 = new Vector3f(left).mul(c1 * inner).add(new Vector3f(up).mul(s1 * inner));
            Vector3f o0 = new Vector3f(left).mul(c0 * outer).add(new Vector3f(up).mul(s0 * outer));
            Vector3f o1 = new Vector3f(left).mul(c1 * outer).add(new Vector3f(up).mul(s1 * outer));
            float x = (float) c.f_82479_, y = (float) c.f_82480_, z = (float) c.f_82481_;
            // Inner corners carry the full alpha and outer corners zero, so each of the 32
            // segments fades radially.
            out.m_252986_(m, x + i0.x, y + i0.y, z + i0.z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + i1.x, y + i1.y, z + i1.z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + o1.x, y + o1.y, z + o1.z).m_85950_(r, g, b, 0f).m_5752_();
            out.m_252986_(m, x + o0.x, y + o0.y, z + o0.z).m_85950_(r, g, b, 0f).m_5752_();
        }
    }

    /** A dashed flat ring on the floor, drawn from both sides. */
    private static void ring(VertexConsumer out, Matrix4f m, Vec3 c, float r, float w,
                             int dashes, float fill, float spin,
                             float cr, float cg, float cb, float a) {
        // Each dash is split into three sub-quads so its edges follow the curve.
        int per = 3;
        for (int d = 0; d < dashes; d++) {
            // fill is the share of each slot that is lit; with 24 dashes and a fill of 0.65, each
            // 15-degree slot shows 9.75 degrees of dash.
            float from = d * 6.2831855F / dashes + spin, span = 6.2831855F / dashes * fill;
            for (int s = 0; s < per; s++) {
                float a0 = from + span * s / per, a1 = from + span * (s + 1) / per;
                Vec3 i0 = c.m_82520_(Mth.m_14089_(a0) * (r - w), 0, Mth.m_14031_(a0) * (r - w));
                Vec3 i1 = c.m_82520_(Mth.m_14089_(a1) * (r - w), 0, Mth.m_14031_(a1) * (r - w));
                Vec3 o0 = c.m_82520_(Mth.m_14089_(a0) * (r + w), 0, Mth.m_14031_(a0) * (r + w));
                Vec3 o1 = c.m_82520_(Mth.m_14089_(a1) * (r + w), 0, Mth.m_14031_(a1) * (r + w));
                // The ring spans r - w to r + w, so w is half its width.
                both(out, m, i0, i1, o1, o0, cr, cg, cb, a);
            }
        }
    }

    /** A flat double-sided fan of light, fading from the centre to the rim. */
    private static void disc(VertexConsumer out, Matrix4f m, Vec3 c, float r, float a,
                             float cr, float cg, float cb) {
        // Draws nothing at all below this faintness.
        if (a <= 0.005f) return;
        int n = 28;
        for (int s = 0; s < n; s++) {
            float a0 = s * 6.2831855F / n, a1 = (s + 1) * 6.2831855F / n;
            float x0 = Mth.m_14089_(a0) * r, z0 = Mth.m_14031_(a0) * r;
            float x1 = Mth.m_14089_(a1) * r, z1 = Mth.m_14031_(a1) * r;
            for (int side = 0; side < 2; side++) {
                // The centre vertex is written twice, so each quad collapses to a triangle from
                // the centre to the rim; the second side writes the rim pair in reverse order,
                // giving the opposite winding.
                out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(cr, cg, cb, a).m_5752_();
                out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(cr, cg, cb, a).m_5752_();
                if (side == 0) {
                    out.m_252986_(m, (float) c.f_82479_ + x1, (float) c.f_82480_, (float) c.f_82481_ + z1).m_85950_(cr, cg, cb, 0f).m_5752_();
                    out.m_252986_(m, (float) c.f_82479_ + x0, (float) c.f_82480_, (float) c.f_82481_ + z0).m_85950_(cr, cg, cb, 0f).m_5752_();
                } else {
                    out.m_252986_(m, (float) c.f_82479_ + x0, (float) c.f_82480_, (float) c.f_82481_ + z0).m_85950_(cr, cg, cb, 0f).m_5752_();
                    out.m_252986_(m, (float) c.f_82479_ + x1, (float) c.f_82480_, (float) c.f_82481_ + z1).m_85950_(cr, cg, cb, 0f).m_5752_();
                }
            }
        }
    }

    /** Two crossed columns of light under an orb, with motes spiralling up
     *  around it; k scales the brightness. */
    private static void pedestal(VertexConsumer out, Matrix4f m, Vec3 orb, double ground,
                                 float t, int seed, float k, Vector3f left, Vector3f up) {
        // Uses the orb's x and z with the ground height that the caller passes in.
        Vec3 c = new Vec3(orb.f_82479_, ground, orb.f_82481_);
        // The columns reach from the ground to 1.2 blocks above the orb's centre.
        double h = orb.f_82480_ - ground + 1.2;
        float pulse = 0.75f + 0.25f * Mth.m_14031_(t / 600f + seed);
        // two crossed columns of light
        for (int s = 0; s < 2; s++) {
            // One column spreads along x and the other along z, 0.35 to each side, forming a cross
            // seen from above.
            double dx = s == 0 ? 0.35 : 0, dz = s == 0 ? 0 : 0.35;
            column(out, m, c, dx, dz, h, 1f, 0.9f, 0.65f, 0.1f * pulse * k);
        }
        // motes spiralling up and inward, fading in and out
        for (int p = 0; p < 14; p++) {
            // Each mote repeats every 2.6 seconds; p / 14 spreads the fourteen motes over that
            // cycle, and seed * 0.37 shifts each memory's pedestal.
            float life = (t / 2600f + p / 14f + seed * 0.37f) % 1f;
            float a = p * 2.4f + life * 3 + seed;
            // The radius shrinks from 1.9 to 0.475 while the height rises from the ground to 0.4
            // above the column top, so the motes spiral inward as they climb.
            float r = 1.9f * (1 - life * 0.75f);
            Vec3 at = c.m_82520_(Mth.m_14089_(a) * r, life * (h + 0.4), Mth.m_14031_(a) * r);
            float fade = Mth.m_14031_(life * 3.1415927F);
            // Each mote is a small bright core drawn over a larger faint glow.
            glow(out, m, at, left, up, 0.07f, 0.9f * fade * k, 1f, 0.92f, 0.7f);
            glow(out, m, at, left, up, 0.22f, 0.18f * fade * k, 1f, 0.85f, 0.6f);
        }
    }


    /** A vertical slab reaching out to either side of the axis, opaque at the
     *  bottom of the axis and fading outward, drawn from both sides. */
    private static void column(VertexConsumer out, Matrix4f m, Vec3 c,
                               double dx, double dz, double h,
                               float cr, float cg, float cb, float a) {
        float x = (float) c.f_82479_, y = (float) c.f_82480_, z = (float) c.f_82481_;
        float top = (float) (c.f_82480_ + h);
        // half = -1 and +1 draw the two wings on opposite sides of the axis.
        for (int half = -1; half <= 1; half += 2) {
            float ex = (float) (dx * half), ez = (float) (dz * half);
            // one quad per winding so both faces show
            for (int face = 0; face < 2; face++) {
                // flip picks reversed vertex order for exactly one of the two faces in each wing,
                // so each wing is written once in each winding.
                boolean flip = (face == 0) == (half > 0);
                // Only the axis vertex at the bottom has alpha a; the other three have zero, so
                // the light fades both upward and outward from that corner.
                float[][] v = {{x, y, z, a}, {x + ex, y, z + ez, 0},
                        {x + ex, top, z + ez, 0}, {x, top, z, 0}};
                for (int i = 0; i < 4; i++) {
                    float[] p = v[flip ? 3 - i : i];
                    out.m_252986_(m, p[0], p[1], p[2]).m_85950_(cr, cg, cb, p[3]).m_5752_();
                }
            }
        }
    }

    /**
     * The second call writes the same four corners in reverse, so the face shows from either side.
     */
    private static void both(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 c,
                             Vec3 d, float r, float g, float bl, float alpha) {
        quad(out, m, a, b, c, d, r, g, bl, alpha);
        quad(out, m, d, c, b, a, r, g, bl, alpha);
    }

    /** A tumbling wire cube: twelve glowing edges, no fill. */
    private static void cube(VertexConsumer out, Matrix4f m, Vec3 c, float s,
                             Quaternionf q, float r, float g, float b, float a) {
        float h = s / 2;
        Vector3f[] v = new Vector3f[8];
        // The three low bits of i choose the sign on x, y and z, so indices 0 to 7 are the eight
        // corners.
        for (int i = 0; i < 8; i++) {
            v[i] = q.transform(new Vector3f((i & 1) == 0 ? -h : h,
                    (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h));
        }
        // Each pair differs in exactly one bit, so the twelve pairs are the cube's edges.
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3},
                {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] e : edges) {
            Vec3 p0 = c.m_82520_(v[e[0]].x, v[e[0]].y, v[e[0]].z);
            Vec3 p1 = c.m_82520_(v[e[1]].x, v[e[1]].y, v[e[1]].z);
            // Each edge is drawn as two strips 1.2 wide, one spread vertically and one spread
            // diagonally in x and z. These offsets are fixed in world space and do not turn with
            // the cube, so an edge that runs along one spread direction gives a strip of no width,
            // while the other strip still shows.
            Vec3 w = new Vec3(0, 0.6, 0);
            quad(out, m, p0.m_82546_(w), p1.m_82546_(w), p1.m_82549_(w), p0.m_82549_(w), r, g, b, a);
            Vec3 w2 = new Vec3(0.6, 0, 0.6);
            quad(out, m, p0.m_82546_(w2), p1.m_82546_(w2), p1.m_82549_(w2), p0.m_82549_(w2), r, g, b, a);
        }
    }

    /**
     * Writes four position-and-colour vertices in the order given; callers choose that order to
     * set the winding.
     */
    private static void quad(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 c,
                             Vec3 d, float r, float g, float bl, float alpha) {
        out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
    }

    /** A fanned billboard disc that fades to nothing at the rim. */
    private static void glow(VertexConsumer out, Matrix4f m, Vec3 at, Vector3f left, Vector3f up,
                             float size, float alpha, float r, float g, float b) {
        // Fully transparent glows, such as a finished sparkle or a mote at the end of its fade,
        // are skipped before any vertices are written.
        if (alpha <= 0.003f) return;   // too faint to see
        // larger glows get more segments so the rim stays round
        int n = size > 1f ? 20 : 10;
        float x = (float) at.f_82479_, y = (float) at.f_82480_, z = (float) at.f_82481_;
        for (int i = 0; i < n; i++) {
            float a0 = i * 6.2831855F / n, a1 = (i + 1) * 6.2831855F / n;
            float c0 = Mth.m_14089_(a0) * size, s0 = Mth.m_14031_(a0) * size;
            float c1 = Mth.m_14089_(a1) * size, s1 = Mth.m_14031_(a1) * size;
            // The centre is written twice, so each segment is a triangle from the centre, at full
            // alpha, to two rim points at zero alpha.
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + left.x() * c1 + up.x() * s1,
                    y + left.y() * c1 + up.y() * s1,
                    z + left.z() * c1 + up.z() * s1).m_85950_(r, g, b, 0f).m_5752_();
            out.m_252986_(m, x + left.x() * c0 + up.x() * s0,
                    y + left.y() * c0 + up.y() * s0,
                    z + left.z() * c0 + up.z() * s0).m_85950_(r, g, b, 0f).m_5752_();
        }
    }

    /** Deep blue-violet fog colour inside the Mind. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // Lowest priority lets this run after other handlers, so this colour is the one that
        // stays.
        if (!here()) return;
        event.setRed(0.02f);
        event.setGreen(0.03f);
        event.setBlue(0.09f);
    }

    /** Pushes the fog far out inside the Mind; runs last, also on cancelled
     *  events, and cancels so its distances are applied. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!here()) return;
        // Fog starts 60 blocks out and is complete at 900, beyond the star dome at radius 380 and
        // the 420-block half-width of the deep planes.
        event.setNearPlaneDistance(60);
        event.setFarPlaneDistance(900);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only the flag is cleared; origin, the timestamps and the stars stay as they are until
        // the next type 0 packet resets them.
        active = false;
    }
}
