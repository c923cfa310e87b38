package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Deep;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The client's part of the zero story. Everything here is a reaction
 * to the server ({@link StoryPacket}), scheduled in game ticks: the hum
 * from the heart, a line in the player's own chat dressed as a player,
 * the lights in the world, the fake death screen and the void.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class ZeroScene {

    private ZeroScene() {}

    /** The heart's position in world coordinates. */
    private static Vec3 heart() {
        return Vec3.m_82528_(Deep.ORIGIN).m_82520_(425.0, 0.0, 0.0);
    }

    /** Whether the player is in the heart's area of the deep. */
    static boolean zone() {
        Minecraft mc = Minecraft.m_91087_();
        if (!inDeep()) return false;
        double dx = mc.f_91074_.m_20185_() - Deep.ORIGIN.m_123341_();
        double dy = mc.f_91074_.m_20186_() - Deep.ORIGIN.m_123342_();
        // The zone starts 89 blocks short of the heart (336 against 425) and spans 54 blocks in
        // height. It has no limit on z and no upper limit on x.
        return dx >= 336 && dy < 10 && dy > -44;
    }

    static float fogFar() { return dark ? 4 : 190; }

    static float fogNear() { return dark ? 0 : 30; }

    private static boolean inDeep() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91073_.m_46472_() == Deep.DEEP;
    }

    /* --- The story's clock: ticks, not frames --- */

    private static long darkAt = -1;
    private static long voiceAt = -1;
    private static long dieAt = -1;
    private static long cutAt = -1;
    private static long voidAt = -1;
    private static boolean dark;

    private static long now() {
        // This dereferences the level without a check. Every caller must first make sure the level
        // exists, as accept, inDeep and zone do.
        return Minecraft.m_91087_().f_91073_.m_46467_();
    }

    /** Starts the scene's timers as the server's story packets arrive. */
    public static void accept(StoryPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        switch (p.a()) {
            // start of the scene
            case 0 -> {
                here = true;
                dark = false;
                // Only these timers are cleared at the start of the scene. cutAt and voidAt keep
                // their values until reset().
                darkAt = voiceAt = dieAt = -1;
                voiceSaid = false;
            }
            // the cut
            case 1 -> cutAt = now();
            // the lights go out
            case 2 -> {
                dark = true;
                darkAt = now();
                // onTick does not restart the hum while dark is set.
                if (hum != null) hum.cut();
                hum = null;
                Sounds.near(ModSounds.POWER_DOWN.get(),
                        SoundSource.MASTER, 1, 1);
            }
            // the voice
            case 3 -> voiceAt = now();
            // the fake death
            case 4 -> dieAt = now();
            // the void
            case 5 -> {
                voidAt = now();
                Sounds.near(ModSounds.MEMORY.get(), SoundSource.MASTER,
                        0.6f, 0.5f);
            }
            default -> {
            }
        }
    }

    private static boolean here;

    /* --- The hum, played client-side from the heart. --- */

    private static final class Hum extends AbstractTickableSoundInstance {
        Hum() {
            super(ModSounds.ZERO_HUM.get(), SoundSource.AMBIENT,
                    RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // This volume only remains if place() finds no player.
            this.f_119573_ = 0.01f;
            place();
        }
        private void place() {
            Vec3 h = heart();
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // Without attenuation the position is what makes the sound
            // spatial: it sits at most 12 blocks away, toward the heart,
            // and gets quieter with distance.
            Vec3 ear = mc.f_91074_.m_146892_();
            Vec3 to = h.m_82546_(ear);
            double dist = to.m_82553_();
            // Example: at 100 blocks from the heart, the sound sits 12 blocks from the ear toward
            // it, with volume 1.5 − 100/75 ≈ 0.17. From about 101 blocks on, the volume stays at
            // 0.15.
            Vec3 at = dist > 12 ? ear.m_82549_(to.m_82490_(12 / dist)) : h;
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
            this.f_119573_ = (float) Mth.m_14008_(1.5 - dist / 75.0, 0.15, 1.5);
            this.f_119574_ = 1.0f;
        }
        @Override
        public void m_7788_() {
            // Stopping here is enough. onTick starts a new hum once the player is back in the
            // zone.
            if (!zone()) {
                m_119609_();
                return;
            }
            place();
        }

        void cut() { m_119609_(); }
    }

    @Nullable
    private static Hum hum;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (!inDeep()) {
            if (here) reset();
            return;
        }
        if (zone() && !dark) {
            // The hum tracks itself in its tick; here we only make sure
            // one is playing.
            if (hum == null || hum.m_7801_()) {
                hum = new Hum();
                mc.m_91106_().m_120367_(hum);
            }
            // The chat line comes 120 ticks after the voice packet, and only while in the zone and
            // not dark. Until then onGui shows the noisy version.
            if (voiceAt >= 0 && !voiceSaid && now() - voiceAt > 120) {
                voiceSaid = true;
                // The line lands in the player's chat, client-side.
                mc.f_91065_.m_93076_().m_93785_(voiceLine());
            }
            return;
        }
        if (hum != null) hum.cut();
        hum = null;
    }

    private static boolean voiceSaid;

    private static void reset() {
        dark = false;
        darkAt = voiceAt = dieAt = cutAt = voidAt = -1;
        voiceSaid = false;
        if (hum != null) hum.cut();
        hum = null;
        here = false;
    }

    /* --- The lights in the world, only inside the zone. --- */

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!zone()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = e.getCamera();
        Vec3 c = cam.m_90583_();
        PoseStack poses = e.getPoseStack();
        MultiBufferSource.BufferSource buf =
                mc.m_91269_().m_110104_();
        float now = now() + e.getPartialTick();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        // Every return path must pop this pose and end the batch, as the dark branch does.
        poses.m_85836_();
        // Shifting by the camera position lets all geometry be given in world coordinates.
        poses.m_85837_(-c.f_82479_, -c.f_82480_, -c.f_82481_);
        Matrix4f pose = poses.m_85850_().m_252922_();
        var left = cam.m_252775_();
        var up = cam.m_253028_();

        Vec3 g = Vec3.m_82528_(Deep.ORIGIN);
        Vec3 tree = heart();

        if (dark) {
            // In the dark only a faint red glow is left at the heart.
            float ink = 0.25f + 0.2f * Mth.m_14031_(now / 18);
            glow(vc, pose, tree, left, up, 5, ink * 0.5f, 0.8f, 0.05f,
                    0.05f);
            poses.m_85849_();
            buf.m_109912_(RenderType.m_110502_());
            return;
        }

        // 1. Six shrinking, rising rings around the heart, each with six
        //    lights running along it, faster the higher the ring.
        for (int k = 0; k < 6; k++) {
            // Ring k is inset by 5k on each side, so the outline is 4·(64 − 10k) long: 256 for k =
            // 0, 56 for k = 5. Heights run from 32.97 to 2.97 below the origin.
            double x0 = 393 + k * 5d, x1 = 457 - k * 5d;
            double z0 = -32 + k * 5d, z1 = 32 - k * 5d;
            double py = -39 + k * 6 + (6 + 0) + 0.03;
            double len = 2 * ((x1 - x0) + (z1 - z0));
            for (int seg = 0; seg < 6; seg++) {
                // The light moves 0.9 + 0.15k blocks per tick. The six lights are spaced len/6
                // apart.
                double d = (now * (0.9 + k * 0.15) + seg * len / 6) % len;
                Vec3 a = along(x0, z0, x1, z1, d).m_82520_(g.f_82479_, g.f_82480_ + py, g.f_82481_);
                // The tail end is 6 blocks behind and clamped at 0, so near the start corner the
                // strip shortens rather than wrapping. Around a corner the strip cuts straight
                // across.
                Vec3 b = along(x0, z0, x1, z1, Math.max(0, d - 6))
                        .m_82520_(g.f_82479_, g.f_82480_ + py, g.f_82481_);
                float r = k % 2 == 0 ? 0.3f : 1f, gg = k % 2 == 0 ? 0.9f : 0.6f, bl = 1f;
                float a0 = 0.8f;
                quad(vc, pose, b.m_82520_(0, -0.1, 0), a.m_82520_(0, -0.1, 0), a.m_82520_(0, 0.25, 0),
                        b.m_82520_(0, 0.25, 0), r, gg, bl, a0);
                glow(vc, pose, a, left, up, 0.9f, 0.6f, r, gg, bl);
            }
        }

        // 2. The heart: a breathing glow and a column of light up to the roof.
        float breath = 0.8f + 0.2f * Mth.m_14031_(now / 6);
        glow(vc, pose, tree, left, up, 7 * breath, 0.55f, 1f, 0.85f, 0.7f);
        glow(vc, pose, tree, left, up, 16 * breath, 0.18f, 1f, 0.4f, 0.3f);
        // The column reaches 9 above the origin, measured from the heart's height.
        double top = g.f_82480_ + 8 + 1 - tree.f_82480_;
        for (int i = 0; i < 2; i++) {
            double dx = i == 0 ? 1.8 : 0, dz = i == 0 ? 0 : 1.8;
            quad(vc, pose,
                    tree.m_82520_(-dx, 0, -dz), tree.m_82520_(dx, 0, dz),
                    tree.m_82520_(dx, top, dz), tree.m_82520_(-dx, top, -dz),
                    1f, 0.8f, 0.6f, 0.25f * breath);
            // This repeats the plane with reversed winding, so it is drawn whichever side faces
            // the camera.
            quad(vc, pose,
                    tree.m_82520_(dx, 0, dz), tree.m_82520_(-dx, 0, -dz),
                    tree.m_82520_(-dx, top, -dz), tree.m_82520_(dx, top, dz),
                    1f, 0.8f, 0.6f, 0.25f * breath);
        }
        // 3. Rising motes over the whole area; the fixed seed keeps them
        //    in the same places every frame.
        RandomSource rr = RandomSource.m_216335_(77);
        for (int i = 0; i < 160; i++) {
            double rx = 393 + rr.m_188500_() * 63;
            double rz = -32 + rr.m_188500_() * 63;
            // Each mote rises from 38 below to 6 above the origin once every 90 ticks. Its alpha
            // follows sin(h·π), which is zero at both ends, so the jump back to the bottom is not
            // visible.
            float h = (now / 90 + rr.m_188501_()) % 1;
            Vec3 a = g.m_82520_(rx, -38 + h * 44, rz);
            glow(vc, pose, a, left, up, 0.18f, 0.8f * Mth.m_14031_(h * 3.1415927f), 0.4f, 1f, 0.7f);
        }

        // Both now and cutAt count ticks, so the flash fades over exactly 8 ticks. It shows only
        // when not dark.
        if (cutAt >= 0 && now - cutAt < 8) {
            // A flash in front of the player, fading over 8 ticks.
            Vec3 eye = mc.f_91074_.m_146892_();
            Vec3 hand = eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(1.5));
            float t2 = (now - cutAt) / 8f;
            glow(vc, pose, hand, left, up, 2.5f, (1 - t2) * 0.8f, 1f, 0.8f, 0.3f);
        }

        poses.m_85849_();
        buf.m_109912_(RenderType.m_110502_());
    }

    /** The point at distance d along the rectangle's outline, starting
     *  at (x0, z0) and going along x first. */
    private static Vec3 along(double x0, double z0, double x1, double z1, double d) {
        double len1 = x1 - x0, len2 = z1 - z0;
        // d is expected in [0, 2·(len1 + len2)). Anything past the end stops at the start corner.
        if (d < len1) return new Vec3(x0 + d, 0, z0);
        d -= len1;
        if (d < len2) return new Vec3(x1, 0, z0 + d);
        d -= len2;
        if (d < len1) return new Vec3(x1 - d, 0, z1);
        d -= len1;
        return new Vec3(x0, 0, z1 - Math.min(d, len2));
    }

    /* --- The HUD, drawn by hand. --- */

    private static final String GARBAGE = "^%$()#:39ejw820?!@&*<>{}[]~|\\/;0123456789abcdefxyzQWRTZ";

    private static Component voiceLine() {
        return Component.m_237113_("<")
                .m_7220_(Component.m_237115_("zero.thisisunreal.name"))
                .m_130946_("> ")
                .m_7220_(Component.m_237115_("zero.thisisunreal.voice"))
                .m_130940_(ChatFormatting.RED);
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (!inDeep()) return;
        // With this option flag set, the HUD effects are skipped, except once the fake death has
        // begun.
        if (mc.f_91066_.f_92062_ && dieAt < 0) return;
        GuiGraphics g = e.getGuiGraphics();
        float now = now() + e.getPartialTick();
        int w = g.m_280182_(), h = g.m_280206_();

        if (dark) {
            // The screen fades toward black.
            float b = Mth.m_14036_((now - darkAt) / 3f, 0, 1);
            // The black reaches its full alpha of 150 three ticks after the lights go out.
            g.m_280509_(0, 0, w, h, (int) (b * 150) << 24);
        }

        // The voice, resolving out of noise until it is said in chat.
        if (voiceAt >= 0 && !voiceSaid) {
            voice(g, mc, (now - voiceAt));
        }

        // The fake death screen.
        if (dieAt >= 0) die(g, mc, (now - dieAt), w, h);

        // The void: black, five lines of text one after another, then a
        // growing circle of white.
        if (voidAt >= 0) void_(g, mc, (now - voidAt), w, h);
    }

    // Void timings, in ticks.
    private static final int VOID_FIRST = 30, VOID_EACH = 58, VOID_LINES = 5, VOID_LIGHT = 300;

    private static void void_(GuiGraphics g, Minecraft mc, float since, int w, int h) {
        // Drawn in front of everything else on the HUD.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 1100);
        g.m_280509_(0, 0, w, h, 0xff000000);
        for (int i = 0; i < VOID_LINES; i++) {
            float start = VOID_FIRST + i * VOID_EACH;
            float a = (since - start);
            if (a < 0 || a > VOID_EACH) continue;
            // Each line fades in and out over 12 ticks. Example: 6 ticks in, k = 0.5. It is fully
            // shown from 12 to 46.
            float k = Math.min(1f, Math.min(a / 12f, (VOID_EACH - a) / 12f));
            // Below 0.03 the name's alpha would be under 4, which the font renderer draws opaque.
            if (k <= 0.03f) continue;
            Component al = Component.m_237115_("zero.thisisunreal.void" + (i + 1));
            List<FormattedCharSequence> lines = mc.f_91062_.m_92923_(al, Math.min(w - 40, 300));
            // Lines are 12 px apart, so subtracting size·6 centres the block vertically.
            int y = h / 2 - lines.size() * 6;
            for (FormattedCharSequence L : lines) {
                g.m_280649_(mc.f_91062_, L, w / 2 - mc.f_91062_.m_92724_(L) / 2, y,
                        ((int) (k * 230) << 24) | 0xd8d8e8, false);
                y += 12;
            }
            String name = Component.m_237115_("bridge.thisisunreal.name").getString();
            g.m_280056_(mc.f_91062_, name, w / 2 - mc.f_91062_.m_92895_(name) / 2,
                    h / 2 - lines.size() * 6 - 16, ((int) (k * 150) << 24) | 0x8080a0, false);
        }
        // After VOID_LIGHT ticks a white circle grows from the centre.
        float light = (since - VOID_LIGHT) / 40f;
        if (light > 0) {
            // The radius grows quadratically. At 40 ticks past VOID_LIGHT it exceeds max(w, h) and
            // covers the screen. Alpha is already full after 20 ticks.
            int rad = (int) (2 + light * light * Math.max(w, h));
            int c = (int) (Mth.m_14036_(light * 2, 0, 1) * 255);
            for (int yy = Math.max(0, h / 2 - rad); yy < Math.min(h, h / 2 + rad); yy++) {
                int dy = yy - h / 2;
                // rad keeps growing as long as the void lasts, so the products are taken in
                // double; as ints, rad * rad would overflow once rad passed 46340.
                int v = (int) Math.sqrt((double) rad * rad - (double) dy * dy);
                // Each row is one span, half-width v. Example: rad 100, dy 60 gives v = 80.
                g.m_280509_(w / 2 - v, yy, w / 2 + v, yy + 1, (c << 24) | 0xffffff);
            }
        }
        g.m_280168_().m_85849_();
    }

    private static void voice(GuiGraphics g, Minecraft mc, float since) {
        String real = voiceLine().getString();
        // First the line is typed in as noise, then it resolves into the
        // real text from left to right.
        RandomSource r = RandomSource.m_216335_((long) (since / 2));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < real.length(); i++) {
            float settle = (since - 30) / 80f;
            // Character i shows once settle·len exceeds i plus a random 0–5. Before 30 ticks
            // settle is negative, so nothing is revealed.
            boolean revealed = settle * real.length() > i + r.m_188503_(6);
            char c = real.charAt(i);
            // During the first 30 ticks only a growing part of the line shows.
            if (since < 30 && i > (since / 30) * real.length() * 0.4f + 16) { break; }
            sb.append((revealed || c == ' ')
                    ? c
                    : GARBAGE.charAt(r.m_188503_(GARBAGE.length())));
        }
        String line = sb.toString();
        List<FormattedCharSequence> lines = mc.f_91062_.m_92923_(Component.m_237113_(line), 320);
        int bottom = g.m_280206_() - 48;
        for (int i = 0; i < lines.size(); i++) {
            int y = bottom - (lines.size() - i) * 9;
            g.m_280509_(2, y - 1, 2 + 324, y + 8, 0x80000000);
            // Before 110 ticks, about one line in five flickers magenta.
            int col = since < 110 && r.m_188503_(5) == 0 ? 0xFF55FF : 0xFF5555;
            g.m_280649_(mc.f_91062_, lines.get(i), 4, y, 0xff000000 | col, false);
        }
    }

    private static void die(GuiGraphics g, Minecraft mc, float s, int w, int h) {
        // A red tint first.
        float k = Mth.m_14036_(s / 14f, 0, 1);
        g.m_280509_(0, 0, w, h, (int) (k * 90) << 24 | 0x600000);
        if (s < 16) return;
        // Then an imitation of the vanilla death screen.
        g.m_280024_(0, 0, w, h, 0x60500000, 0xa0803030);
        var title = Component.m_237115_("deathScreen.title");
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(2, 2, 2);
        // The pose is scaled by 2, so x = w/4 lands at the screen centre and y = 30 lands at 60.
        g.m_280653_(mc.f_91062_, title, w / 2 / 2, 30, 0xffffff);
        g.m_280168_().m_85849_();
        g.m_280653_(mc.f_91062_, Component.m_237115_("deathScreen.score")
                        .m_130946_(": ").m_7220_(Component.m_237113_("0").m_130940_(ChatFormatting.YELLOW)),
                w / 2, 100, 0xffffff);
        // Two buttons that are only drawn, not clickable.
        for (int i = 0; i < 2; i++) {
            int bx = w / 2 - 100, by = h / 4 + 72 + i * 24;
            g.m_280509_(bx, by, bx + 200, by + 20, 0xff2b2b2b);
            g.m_280637_(bx, by, 200, 20, 0xff000000);
            g.m_280653_(mc.f_91062_,
                    Component.m_237115_(i == 0 ? "deathScreen.respawn" : "deathScreen.titleScreen"),
                    w / 2, by + 6, 0xffa0a0a0);
        }
        // Then it all goes black.
        float b = Mth.m_14036_((s - 70) / 20f, 0, 1);
        // The screen goes fully black between 70 and 90 ticks.
        if (b > 0) g.m_280509_(0, 0, w, h, (int) (b * 255) << 24);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // This clears the timers so that none carry into the next world.
        reset();
    }

    /* --- Drawing helpers. --- */

    private static void quad(VertexConsumer vc, Matrix4f p,
            Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            float r, float g, float bl, float al) {
        vc.m_252986_(p, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, al).m_5752_();
        vc.m_252986_(p, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(r, g, bl, al).m_5752_();
        vc.m_252986_(p, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, al).m_5752_();
        vc.m_252986_(p, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, al).m_5752_();
    }

    /** A camera-facing disc of light, bright in the middle and fading to the edge. */
    private static void glow(VertexConsumer vc, Matrix4f p, Vec3 pt,
            Vector3f left, Vector3f up, float size, float alpha,
            float r, float g, float b) {
        if (alpha <= 0.003f) return;
        // Small glows get 10 slices, larger ones 20.
        int n = size > 1 ? 20 : 10;
        float ax = (float) pt.f_82479_, ay = (float) pt.f_82480_, az = (float) pt.f_82481_;
        for (int k = 0; k < n; k++) {
            float a1 = k * 6.2831855f / n, a2 = (k + 1) * 6.2831855f / n;
            float c1 = Mth.m_14089_(a1) * size, s1 = Mth.m_14031_(a1) * size;
            float c2 = Mth.m_14089_(a2) * size, s2 = Mth.m_14031_(a2) * size;
            // Each slice is a quad whose centre vertex is repeated, so it draws as a triangle. The
            // centre carries the alpha and the rim is fully transparent.
            vc.m_252986_(p, ax, ay, az).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(p, ax, ay, az).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(p, ax + left.x * c2 + up.x * s2,
                    ay + left.y * c2 + up.y * s2, az + left.z * c2 + up.z * s2)
                    .m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(p, ax + left.x * c1 + up.x * s1,
                    ay + left.y * c1 + up.y * s1, az + left.z * c1 + up.z * s1)
                    .m_85950_(r, g, b, 0).m_5752_();
        }
    }
}
