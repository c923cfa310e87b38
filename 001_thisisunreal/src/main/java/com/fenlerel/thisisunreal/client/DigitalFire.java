/*
 * Animates green binary-digit projectiles in world space on the client, timed by wall-clock
 * milliseconds rather than game ticks. fire queues a shot and plays its launch sound; tick must
 * run regularly to turn arrived shots into falling digits, play the impact sound and expire old
 * digits; draw renders both lists each frame from the same timestamps. SHOTS and BITS are shared
 * static state that clear empties.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Binary shots: a string of random 0s and 1s flies from one point to another in
 * green, trailing a faint streak, and on arrival bursts into single digits that
 * scatter and fall.
 */
final class DigitalFire {
    /**
     * A shot leaves from at time at (ms) and arrives flight ms later; draw interpolates its
     * position, tick detects arrival.
     */
    private record Shot(Vec3 from, Vec3 to, long at, long flight, String digits) { }

    /**
     * A scattered digit launched from from at time at with velocity v in blocks per second.
     */
    private record Bit(Vec3 from, Vec3 v, long at, char c) { }

    private static final double SPEED = 42.0;       // blocks/second
    private static final double GRAVITY = 14.0;
    private static final long BIT_LIFE = 1100L;
    private static final int GREEN = 0x3CFF6A;
    private static final int MOST = 160;

    private static final List<Shot> SHOTS = new ArrayList<>();
    private static final List<Bit> BITS = new ArrayList<>();

    private DigitalFire() {
    }

    /**
     * Refused once 160 shots are in the air, so a burst of calls cannot grow the list without
     * bound.
     */
    static void fire(Vec3 from, Vec3 to, RandomSource random) {
        Minecraft mc = Minecraft.m_91087_();
        if (SHOTS.size() >= MOST || mc.f_91073_ == null) {
            return;
        }
        StringBuilder digits = new StringBuilder();
        // Starts at 8 plus 0 to 6, so each shot carries 8 to 14 digits.
        for (int i = 8 + random.m_188503_(7); i > 0; i--) {
            digits.append(random.m_188499_() ? '1' : '0');
        }
        // Flight time is distance over 42 blocks per second, e.g. 21 blocks gives 500 ms; the
        // floor of 1 keeps draw from dividing by zero when from equals to.
        long flight = (long) (from.m_82554_(to) / SPEED * 1000.0);
        SHOTS.add(new Shot(from, to, System.currentTimeMillis(), Math.max(1L, flight), digits.toString()));
        mc.f_91073_.m_7785_(from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.DIGITAL_SHOT.get(),
                SoundSource.HOSTILE, 0.35F, 0.9F + random.m_188501_() * 0.35F, false);
    }

    static void tick(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        long now = System.currentTimeMillis();
        RandomSource random = mc.f_91074_.m_217043_();
        Vec3 you = mc.f_91074_.m_146892_();
        // Walks backwards so remove(i) does not shift the shots still to be visited.
        for (int i = SHOTS.size() - 1; i >= 0; i--) {
            Shot shot = SHOTS.get(i);
            if (now - shot.at < shot.flight) {
                continue;
            }
            SHOTS.remove(i);
            Vec3 dir = shot.to.m_82546_(shot.from).m_82541_();
            // Total digits are capped at 600; a shot arriving at the cap loses the rest of its
            // digits.
            for (int k = 0; k < shot.digits.length() && BITS.size() < 600; k++) {
                // A random direction biased upward, scaled to 3 to 10 blocks per second, then
                // pushed back along the shot's path by 2 to 5, so digits spray back toward the
                // shooter.
                Vec3 v = new Vec3(random.m_188583_(), random.m_188583_() * 0.6 + 0.5, random.m_188583_())
                        .m_82541_().m_82490_(3.0 + random.m_188500_() * 7.0)
                        .m_82546_(dir.m_82490_(2.0 + random.m_188500_() * 3.0));
                BITS.add(new Bit(shot.to, v, now, shot.digits.charAt(k)));
            }
            double far = shot.to.m_82554_(you);
            // Like the colossus steps, the shatter is restaged at most 10 blocks from the eye
            // toward the impact; volume falls with true distance, e.g. 40 blocks gives 0.6 - 0.25
            // = 0.35, clamped to 0.2 to 0.5.
            Vec3 at = far < 1.0 ? shot.to : you.m_82549_(shot.to.m_82546_(you).m_82490_(Math.min(far, 10.0) / far));
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.DIGIT_SHATTER.get(), SoundSource.HOSTILE,
                    (float) Mth.m_14008_(0.6 - far / 160.0, 0.2, 0.5), 0.85F + random.m_188501_() * 0.4F, false);
        }
        BITS.removeIf(b -> now - b.at > BIT_LIFE);
    }

    static void clear() {
        SHOTS.clear();
        BITS.clear();
    }

    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, Minecraft mc) {
        if (SHOTS.isEmpty() && BITS.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Font font = mc.f_91062_;
        for (Shot shot : SHOTS) {
            float k = Mth.m_14036_((float) (now - shot.at) / shot.flight, 0.0F, 1.0F);
            Vec3 p = shot.from.m_165921_(shot.to, k);
            // The faint streak is drawn 1.6 blocks behind the head along the flight line.
            Vec3 back = shot.to.m_82546_(shot.from).m_82541_().m_82490_(-1.6);
            text(pose, buffers, font, cam, p.m_82549_(back), shot.digits, 0x553CFF6A, 0.05F, mc); // streak
            text(pose, buffers, font, cam, p, shot.digits, 0xFF3CFF6A, 0.06F, mc);
        }
        for (Bit bit : BITS) {
            float s = (now - bit.at) / 1000.0F;
            float alpha = 1.0F - (now - bit.at) / (float) BIT_LIFE;
            if (alpha < 0.05F) {
                continue;
            }
            // Ballistic path: position plus v times s, dropped by half of 14 times s squared, so
            // after 1 s a digit has fallen 7 blocks below its straight line.
            Vec3 p = bit.from.m_82549_(bit.v.m_82490_(s)).m_82520_(0.0, -GRAVITY * 0.5 * s * s, 0.0);
            text(pose, buffers, font, cam, p, String.valueOf(bit.c), ((int) (alpha * 255.0F) << 24) | GREEN,
                    0.12F, mc);
        }
        buffers.m_109911_();
    }

    private static void text(PoseStack pose, MultiBufferSource buffers, Font font, Vec3 cam, Vec3 at,
            String text, int colour, float scale, Minecraft mc) {
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(mc.m_91290_().m_253208_()); // face the camera
        // Negative x and y flip the font's y-down glyph space upright in the world; the -4 offset
        // centres the text vertically.
        pose.m_85841_(-scale, -scale, scale);
        font.m_271703_(text, -font.m_92895_(text) / 2.0F, -4.0F, colour, false,
                pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
    }
}
