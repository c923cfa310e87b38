/*
 * Renders the Vestibule dimension's client-side scene and overrides its fog, driven by story
 * packets. accept updates the shared static state (active flag, origin, reveal time) and builds
 * the island table on first use. Every render and fog handler first checks here(), so nothing
 * changes unless the scene is active and the loaded level is the Vestibule dimension. Before the
 * reveal only the light beam draws and the fog stays close. Once revealAt is set, clear() eases
 * from 0 to 1 over six seconds: the beam fades, the fog pushes out and shifts colour, and the
 * capsule field and islands appear on the solid-block pass.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Vestibule;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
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

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class VestibuleScene {
    private static final ResourceLocation PALE = ThisIsUnreal.id("textures/misc/cable.png");
    /**
     * Class-load time. Every timestamp here (revealAt, island appear times, pulses) is in
     * milliseconds since this moment, as returned by ms().
     */
    private static final long START = System.nanoTime();

    private static final int ISLANDS = 1400;
    private static final float ISLAND_FAR = 520f;
    private static final float LOW = 45f, HIGH = 280f;
    /**
     * Capsule grid: TIERS layers 10 blocks apart, with points every SPACING blocks out to FIELD
     * blocks from the origin column.
     */
    private static final int TIERS = 5, SPACING = 4, FIELD = 150;

    private static boolean active;
    private static Vec3 origin = Vec3.f_82478_;
    /**
     * Negative means not yet revealed; clear() and the solid-block drawing test revealAt against
     * zero.
     */
    private static float revealAt = -1f;
    /**
     * Built on the first packet and never rebuilt. It can only be null before any packet, and
     * drawing it requires a reveal packet, which also builds it.
     */
    private static float[][] islands;

    private VestibuleScene() {
    }

    private static float ms() {
        return (System.nanoTime() - START) / 1_000_000f;
    }

    private static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        // True only between an enter and a leave packet, and only while the loaded level's
        // dimension is Vestibule.VESTIBULE.
        return active && mc.f_91073_ != null && mc.f_91073_.m_46472_() == Vestibule.VESTIBULE;
    }

    public static void accept(StoryPacket packet) {
        switch (packet.a()) {
            // enter
            case 0 -> {
                // Entering clears any earlier reveal, so a second visit starts unrevealed.
                active = true;
                origin = packet.p();
                revealAt = -1f;
            }
            // reveal
            case 1 -> {
                // Not guarded by active: a reveal that arrives before enter is kept and shows once
                // the scene becomes active.
                revealAt = ms();
                Sounds.near(ModSounds.REVEAL.get(), SoundSource.MASTER, 1f, 1f);
            }
            // leave
            case 2 -> active = false;
            default -> {
            }
        }
        // Runs for every packet, unknown values included, so the table exists before a reveal can
        // draw it.
        if (islands == null) islands();
    }

    /** Each island: x, y, z, size, variant, appear time, random seed. */
    private static void islands() {
        // Seed 447 is fixed, so every client gets the same layout. Distance uses the square root
        // of a uniform value, spreading islands evenly by area over the 40 to 520 block ring. The
        // height ceiling grows with distance: at d=40 an island sits 45 plus up to 94 high, at
        // d=520 up to 280.
        islands = new float[ISLANDS][];
        RandomSource r = RandomSource.m_216335_(447L);
        for (int i = 0; i < ISLANDS; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            float d = 40f + (float) Math.sqrt(r.m_188500_()) * (ISLAND_FAR - 40f);
            float h = LOW + r.m_188501_() * (HIGH - LOW)
                    * (0.35f + 0.65f * d / ISLAND_FAR);
            float size = 0.7f + r.m_188501_() * 0.35f;
            // Appear time (ms) grows with distance, from about 1138–2038 at d=40 to 7600–8500 at
            // d=520.
            float appear = 600f + d / ISLAND_FAR * 7000f + r.m_188501_() * 900f;
            // The variant 0 to 3 is stored as a float so each island is one flat seven-element
            // row.
            islands[i] = new float[]{
                    (float) (Math.cos(a) * d),
                    h,
                    (float) (Math.sin(a) * d),
                    size,
                    r.m_188503_(4),
                    appear,
                    r.m_188501_()};
        }
    }

    /**
     * Smoothstep of the clamped input: 0.25 gives 0.156, 0.5 gives 0.5, and the slope is zero at
     * both ends.
     */
    private static float ease(float k) {
        k = Mth.m_14036_(k, 0f, 1f);
        return k * k * (3 - 2 * k);
    }

    private static float clear() {
        // 0 before the reveal, then rises over 6000 ms; 3000 ms after the reveal it returns
        // ease(0.5)=0.5.
        return revealAt < 0 ? 0f : ease((ms() - revealAt) / 6000f);
    }

    /**
     * After solid blocks, once revealed: capsules, then the islands.
     * After translucent blocks: the beam of light.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (!here()) return;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float t = ms();
        // Islands receive both the time since the reveal and the absolute time, plus a view
        // direction built as camera left cross up.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS && revealAt >= 0) {
            capsules(pose, buffers, cam, event.getCamera(), t);
            IslandRenderer.draw(pose, event.getProjectionMatrix(), cam,
                    new Vec3(event.getCamera().m_252775_().cross(event.getCamera().m_253028_(), new Vector3f())),
                    origin, islands, t - revealAt, t);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            // The beam draws on every active frame, before and after the reveal.
            beam(pose, buffers, cam, event.getCamera(), t);
        }
    }

    /**
     * Three nested crossed pillars, 320 blocks tall, stand one block above the origin's centre,
     * plus a ground bloom. From inner to outer, widths are 0.35, 0.8 and 1.25 and alphas 0.55,
     * 0.39 and 0.23, all scaled by pulse and fade.
     */
    private static void beam(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Vec3 cam, Camera camera, float t) {
        VertexConsumer out = buffers.m_6299_(GlowType.GLOW);
        pose.m_85836_();
        // Translating by minus the camera position lets the vertices below use world coordinates.
        // The matching pop happens before the flush.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        Vec3 foot = origin.m_82520_(0.5, 1, 0.5);
        // Pulse swings between 0.5 and 1.0 with a period of about 4.4 seconds (2π times 700 ms).
        float pulse = 0.75f + 0.25f * Mth.m_14031_(t / 700f);
        // Fade drops from 1 to 0.4 as the reveal clears, so the beam dims but stays visible.
        float fade = 1f - 0.6f * clear();
        for (int k = 0; k < 3; k++) {
            float w = 0.35f + k * 0.45f;
            float a = (0.55f - k * 0.16f) * pulse * fade;
            // two perpendicular quads forming a cross seen from above/below
            for (int side = 0; side < 2; side++) {
                float dx = side == 0 ? w : 0, dz = side == 0 ? 0 : w;
                quad(out, m, foot.m_82520_(-dx, 0, -dz), foot.m_82520_(dx, 0, dz),
                        foot.m_82520_(dx, 320, dz), foot.m_82520_(-dx, 320, -dz),
                        0.8f, 0.9f, 1f, a);
            }
        }
        // wide soft ground bloom (billboard, so it stays round)
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();
        glow(out, m, foot.m_82520_(0, 0.4, 0), left, up, 3.5f, 0.35f * pulse * fade, 0.8f, 0.9f, 1f);
        pose.m_85849_();
        // Flushing draws the glow batch immediately, inside this render stage.
        buffers.m_109912_(GlowType.GLOW);
    }

    /**
     * Positions are made camera-relative by subtracting cam by hand; the pose stack is only read
     * for its current matrix.
     */
    private static void capsules(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                 Vec3 cam, Camera camera, float t) {
        float since = t - revealAt;
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();
        Vector3f look = new Vector3f(left).cross(up); // left × up is the view direction
        float ox = (float) (origin.f_82479_ + 0.5 - cam.f_82479_);
        float oz = (float) (origin.f_82481_ + 0.5 - cam.f_82481_);
        // Billboard half-extents are 0.45 along camera left and up, giving a 0.9-block square that
        // faces the viewer.
        float lx = left.x() * 0.45f, ly = left.y() * 0.45f, lz = left.z() * 0.45f;
        float ux = up.x() * 0.45f, uy = up.y() * 0.45f, uz = up.z() * 0.45f;

        // Billboarded capsule glows, spreading outward tier by tier after the reveal
        VertexConsumer out = buffers.m_6299_(GlowType.softType());
        for (int tier = 0; tier < TIERS; tier++) {
            // Tier 0 glows at origin.y - 4.2 and each further tier sits 10 lower. The +1.8 matches
            // the top edge y1 of the outlines below.
            float py = (float) (origin.f_82480_ - 6 - tier * 10 + 1.8 - cam.f_82480_);
            // There are 76 values per axis (-150 to 150, step 4). Since 0 is not on this grid, d <
            // 3 drops only the four points at (±2, ±2).
            for (int x = -FIELD; x <= FIELD; x += SPACING)
                for (int z = -FIELD; z <= FIELD; z += SPACING) {
                    float d = Mth.m_14116_(x * x + z * z);
                    if (d > FIELD || d < 3) continue;
                    // Each capsule fades in over 500 ms after a delay of 1200 ms, plus 900 per
                    // tier, plus 9 ms per block from the centre. For example, tier 0 at d=100
                    // starts at 2100 ms and is full by 2600; the outer ring of tier 4 starts at
                    // 6150.
                    float on = (since - 1200 - tier * 900 - d * 9f) / 500f;
                    if (on <= 0) continue;
                    float px = ox + x, pz = oz + z;
                    // Skips points more than one block behind the camera, measured by the dot
                    // product with the view direction.
                    if (px * look.x() + py * look.y() + pz * look.z() < -1) continue;
                    // Hashing grid cell and tier gives each capsule a fixed colour and a flicker
                    // phase offset of up to 63 radians.
                    long h = (x / SPACING) * 73856093L ^ (z / SPACING) * 19349663L ^ tier * 83492791L;
                    h ^= h >>> 20;
                    float flicker = 0.75f + 0.25f * Mth.m_14031_(t / 300f + (h & 63));
                    // roughly one in eight capsules glows blue instead of red
                    boolean blue = (h & 7) == 0;
                    // Alpha falls 12% per tier, so tier 4 peaks at 0.52 of tier 0.
                    float a = Mth.m_14036_(on, 0f, 1f) * flicker * (1f - tier * 0.12f);
                    float r = blue ? 0.30f : 0.95f, g = blue ? 0.70f : 0.15f, b = blue ? 1f : 0.20f;
                    out.m_252986_(m, px + lx - ux, py + ly - uy, pz + lz - uz)
                            .m_85950_(r, g, b, a).m_7421_(0, 1).m_5752_();
                    out.m_252986_(m, px - lx - ux, py - ly - uy, pz - lz - uz)
                            .m_85950_(r, g, b, a).m_7421_(1, 1).m_5752_();
                    out.m_252986_(m, px - lx + ux, py - ly + uy, pz - lz + uz)
                            .m_85950_(r, g, b, a).m_7421_(1, 0).m_5752_();
                    out.m_252986_(m, px + lx + ux, py + ly + uy, pz + lz + uz)
                            .m_85950_(r, g, b, a).m_7421_(0, 0).m_5752_();
                }
        }
        buffers.m_109912_(GlowType.softType());

        // Faint outlines around the capsules of the two top tiers, closer in
        VertexConsumer line = buffers.m_6299_(GlowType.GLOW);
        // This grid runs from -60 to 60 and does include 0, so d < 3 removes only the centre
        // point, and d >= 60 trims the edge.
        for (int tier = 0; tier < 2; tier++) {
            float y0 = (float) (origin.f_82480_ - 6 - tier * 10 - cam.f_82480_);
            float y1 = y0 + 1.8f;
            for (int x = -60; x <= 60; x += SPACING)
                for (int z = -60; z <= 60; z += SPACING) {
                    float d = Mth.m_14116_(x * x + z * z);
                    if (d >= 60 || d < 3) continue;
                    float on = (since - 1200 - tier * 900 - d * 9f) / 500f;
                    if (on <= 0) continue;
                    float px = ox + x, pz = oz + z;
                    // Uses a looser cull of two blocks behind the camera.
                    if (px * look.x() + y0 * look.y() + pz * look.z() < -2) continue;
                    // Same fade-in schedule as the capsules, capped at 0.16 alpha.
                    float a = Mth.m_14036_(on, 0f, 1f) * (1f - tier * 0.12f) * 0.16f;
                    // Eight vertices per capsule: a 0.7 by 1.8 rectangle in the x-y plane, then
                    // the same corners in reverse order so the face shows from both sides.
                    line.m_252986_(m, px - 0.35f, y0, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px + 0.35f, y0, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px + 0.35f, y1, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px - 0.35f, y1, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px - 0.35f, y1, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px + 0.35f, y1, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px + 0.35f, y0, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                    line.m_252986_(m, px - 0.35f, y0, pz).m_85950_(0.4f, 0.6f, 0.7f, a).m_5752_();
                }
        }
        buffers.m_109912_(GlowType.GLOW);
    }

    /**
     * Emits the four corners in the given order with one colour, so the caller's corner order sets
     * the winding.
     */
    private static void quad(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float alpha) {
        out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        out.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
    }

    private static void glow(VertexConsumer out, Matrix4f m, Vec3 at, Vector3f left, Vector3f up,
                             float size, float alpha, float r, float g, float b) {
        // Near-invisible blooms are skipped entirely.
        if (alpha <= 0.003f) return;
        // Large blooms get 20 segments and small ones 10, keeping the rim round.
        int n = size > 1 ? 20 : 10;
        float x = (float) at.f_82479_, y = (float) at.f_82480_, z = (float) at.f_82481_;
        for (int k = 0; k < n; k++) {
            float a0 = k * 6.2831855f / n, a1 = (k + 1) * 6.2831855f / n;
            float c0 = Mth.m_14089_(a0) * size, s0 = Mth.m_14031_(a0) * size;
            float c1 = Mth.m_14089_(a1) * size, s1 = Mth.m_14031_(a1) * size;
            // Each segment repeats the centre vertex, making a triangle as a quad. The centre
            // carries the alpha and the rim vertices carry 0, so the disc fades to its edge. Built
            // from camera left and up, it always faces the viewer.
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x, y, z).m_85950_(r, g, b, alpha).m_5752_();
            out.m_252986_(m, x + left.x() * c1 + up.x() * s1, y + left.y() * c1 + up.y() * s1,
                    z + left.z() * c1 + up.z() * s1).m_85950_(r, g, b, 0).m_5752_();
            out.m_252986_(m, x + left.x() * c0 + up.x() * s0, y + left.y() * c0 + up.y() * s0,
                    z + left.z() * c0 + up.z() * s0).m_85950_(r, g, b, 0).m_5752_();
        }
    }

    /**
     * Lowest priority runs this after other handlers, so its colour stands. As clear() rises, red
     * and green fall and blue rises slightly; at k=0.5, red is 0.03.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (!here()) return;
        float k = clear();
        event.setRed(Mth.m_14179_(k, 0.045f, 0.015f));
        event.setGreen(Mth.m_14179_(k, 0.050f, 0.025f));
        event.setBlue(Mth.m_14179_(k, 0.065f, 0.070f));
    }

    /**
     * Fog goes from near 6 and far 55 before the reveal to 120 and 950 when fully cleared; at
     * k=0.5, far is 502.5. Forge applies changed fog distances only when the event is cancelled,
     * and receiveCanceled lets this run even if another handler cancelled first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!here()) return;
        float k = clear();
        event.setNearPlaneDistance(Mth.m_14179_(k, 6f, 120f));
        event.setFarPlaneDistance(Mth.m_14179_(k, 55f, 950f));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        active = false;
        revealAt = -1f;
    }
}
