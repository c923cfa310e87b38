/*
 * Client-side scripted scene for the headquarters area of the Corridors dimension, driven by story
 * packets passed to accept. Those packets set timestamps on a private millisecond clock (deserter,
 * rumble, march, raid, fall). Most positions are then worked out from those timestamps each time
 * they are needed, so few per-frame positions are stored. onTick moves the dropping crawlers and
 * plays dust, sirens and gunfire; onRender draws patrols, soldiers, labels and glowing light
 * shapes at two render stages; onGui tints the screen red during the alarm. All coordinates are
 * offsets from the anchor `white` that packet 18 delivers.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Captured;
import com.fenlerel.thisisunreal.story.Corridors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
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

@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HqScene {
    /**
     * Textures passed to Watcher.draw: WARDEN for the patrols and the two guards, SOLDIER for the
     * hangar columns and the squad.
     */
    private static final ResourceLocation WARDEN =
            ThisIsUnreal.id("textures/entity/warden.png");
    private static final ResourceLocation SOLDIER =
            ThisIsUnreal.id("textures/entity/warden_soldier.png");

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private HqScene() {
    }

    /**
     * Distance per second along a squad path. trooperAlong divides elapsed ms by 1000 and
     * multiplies by this, so 2000 ms of marching covers 11 units.
     */
    private static final float MARCH_SPEED = 5.5F;

    /**
     * Number of rift columns. It sizes DOWN, and RIFT_COLOURS needs at least this many rows.
     * DRILL_INTERVAL_MS separates soldiers of one column stepping into their rift. RIFT_GRAB_MS is
     * how long one walk from the ranks (z -43.5) to the pit (z -47.5) lasts.
     */
    private static final int RIFT_DRILLS = 5;
    private static final float DRILL_INTERVAL_MS = 3200.0F;
    private static final float RIFT_GRAB_MS = 1500.0F;

    /**
     * One RGB triple per rift column, looked up by column index in lights. Each channel is in
     * 0..1.
     */
    private static final float[][] RIFT_COLOURS = {
            {0.30F, 0.90F, 1.0F}, {0.40F, 1.0F, 0.50F}, {1.0F, 0.60F, 0.20F},
            {0.80F, 0.35F, 1.0F}, {1.0F, 0.25F, 0.25F},
    };
    /**
     * Set only by packet 18. Cleared by packets 11 and 13 and on logout. Ticking, the scene part
     * of rendering, the GUI tint and inside() all check it.
     */
    private static boolean active;
    /**
     * World-space origin of the scene, which local() adds to. squadWay and walk compare it by
     * reference, so assigning a new Vec3 rebuilds their cached paths.
     */
    private static Vec3 white = Vec3.f_82478_;
    /**
     * Отсчёт для {@link #ms()}.
     */
    private static final long START = System.nanoTime();

    /**
     * Milliseconds since class load, as a float. Float steps stay at or below 1 ms only up to 2^24
     * ms, about 4.7 hours.
     */
    private static float ms() {
        return (System.nanoTime() - START) / 1_000_000.0F;
    }

    /**
     * Story timestamps in ms() units, where -1 means not yet. deserterAt starts soldiers walking
     * into rifts. rumbleAt starts the collapse and freezes gone(). marchAt starts the squad.
     * raidAt and fallAt are set by packets 23 and 25.
     */
    private static float deserterAt = -1.0F;
    private static float rumbleAt = -1.0F;
    private static float marchAt = -1.0F;
    private static float raidAt = -1.0F;
    private static float fallAt = -1.0F;

    /**
     * DOWN is indexed col * 8 + row. DRILL_STRIDE_MS delays each column's departures by 600 ms per
     * column index and also spaces the crawler drops.
     */
    private static final int TROOPERS_PER_COLUMN = 8;
    private static final float DRILL_STRIDE_MS = 600.0F;

    /**
     * Squad trooper i starts moving i * 350 ms after marchAt, so the eighth (i = 7) starts 2450 ms
     * late.
     */
    private static final int SQUAD = 8;
    private static final float SQUAD_INTERVAL_MS = 350.0F;

    /**
     * Per-trooper paths, cached for the anchor held in squadFor.
     */
    private static final Lead[] SQUAD_WAYS = new Lead[SQUAD];
    private static Vec3 squadFor = null;

    /**
     * SQUAD_NEXT is the earliest ms() time each squad trooper may fire again. SQUAD_DOWN is the
     * ms() time each trooper was felled, or -1 while standing.
     */
    private static final float[] SQUAD_NEXT = new float[SQUAD];
    private static final float[] SQUAD_DOWN = new float[SQUAD];

    static {
        // Arrays start at 0, which every check here would read as already felled, so the squad
        // starts at -1.
        Arrays.fill(SQUAD_DOWN, -1.0F);
    }

    /**
     * Horizontal radius around a struck point; swatted fells standing troopers and soldiers up to
     * this distance from it.
     */
    private static final double SWAT_R = 14.0;

    /**
     * Unlike ms(), these deadlines are in System.currentTimeMillis time. They start at 0, so the
     * first comparison passes at once.
     */
    private static long nextSiren;
    private static long nextShot;
    /**
     * Felling time per hangar soldier, indexed col * 8 + row, where -1 means standing. Packet 18
     * fills it with -1.
     */
    private static final float[] DOWN = new float[RIFT_DRILLS * TROOPERS_PER_COLUMN];

    /**
     * Ceiling-dropped beast that hunts hangar soldiers. at and yaw are updated each tick, and was
     * and yawWas keep the previous tick so rendering can blend by partial tick. stride adds up the
     * distance walked for the gait. target is a DOWN index, or -1 when it has none.
     */
    private static final class Crawler {
        Vec3 at;
        Vec3 was;
        float yaw;
        float yawWas;
        float stride;
        boolean walking;
        boolean landed;
        int target = -1;
        final float dropAt;

        /**
         * was starts equal to at so the first blended frame does not streak from elsewhere.
         */
        Crawler(Vec3 at, float dropAt) {
            this.was = at;
            this.at = at;
            this.dropAt = dropAt;
        }
    }

    /**
     * Filled by packet 23. Cleared by packet 18, packet 23 and logout.
     */
    private static final List<Crawler> CRAWLERS = new ArrayList<>();

    /**
     * Read by onRender before the active check, so a non-null showcaseAt is drawn anywhere.
     * showcaseWhich 0 draws a crawler plus a flyer offset by (1, 1, -7.5), 2 draws only a flyer,
     * and any other value draws only a crawler.
     */
    static Vec3 showcaseAt;
    static float showcaseYaw = -90.0F;
    static int showcaseWhich;

    /**
     * True from the raid until the fall. After the fall it stays true for 40 s only if the raid
     * lasted under 59 s. Example: raid at 10000 and fall at 50000 give a 40000 gap, so music runs
     * until t = 90000. Packet 25 with b == 1 makes the gap exactly 60000, so it stops at once.
     */
    static boolean music() {
        if (!active || raidAt < 0.0F) return false;
        if (fallAt < 0.0F) return true;
        float t = ms();
        return t - fallAt < 40_000.0F && fallAt - raidAt < 59_000.0F;
    }

    /**
     * Rescanned from the client level every tick, and null when no Colossus is loaded.
     */
    @Nullable
    private static Colossus walker;

    /**
     * Phases 5 and 6 make onRender skip the whole scene, and onTick stops gunfire.
     */
    static boolean demolished() {
        return walker != null && (walker.phase() == 5 || walker.phase() == 6);
    }

    static boolean giantOut() {
        return active && walker != null;
    }

    /**
     * Patrol routes as lists of {x, y, z} points. walk() shifts x by 163 and adds the anchor, and
     * the walker reverses at each end.
     */
    private static final double[][][] WALKS = {
            {{0, 7, -7.5}, {30, 7, -7.5}},
            {{2, 7, 23.5}, {28, 7, 23.5}},
            {{8, 1, 3.5}, {14, 1, 3.5}, {21, 1, 1.5}, {21, 1, 15.5}, {14, 1, 13.5}},
            {{6.5, 1, 21.5}, {6.5, 1, 27.5}, {9.5, 1, 31.5}},
            {{24.5, 1, 21.5}, {24.5, 1, 29.5}, {25.5, 1, 33.5}},
            {{4, 1, -6.5}, {30, 1, -6.5}},
    };
    /**
     * Built paths for WALKS, valid for the anchor held in walkFor.
     */
    private static final Lead[] WALK_PATHS = new Lead[WALKS.length];
    private static Vec3 walkFor = null;

    /**
     * Fells every standing squad trooper and hangar soldier within SWAT_R horizontally of `on`,
     * stamping the current time. Each body then gets a burst of red dust. Only bodies with k < 4
     * play the bone crack and hurt sounds, so a sweep that fells ten plays eight sounds.
     */
    private static void swatted(Vec3 on) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        float t = ms();
        RandomSource r = mc.f_91074_.m_217043_();
        List<Vec3> bodies = new ArrayList<>();
        for (int i = 0; i < SQUAD; i++) {
            Vec3 p = trooperAt(i, t);
            // Skips troopers who have not started marching (null), those already felled, and those
            // outside the radius.
            if (p == null || SQUAD_DOWN[i] >= 0.0F || flat(p, on) > SWAT_R) continue;
            SQUAD_DOWN[i] = t;
            bodies.add(p);
        }
        for (int col = 0; col < RIFT_DRILLS; col++) {
            for (int j = 0; j < TROOPERS_PER_COLUMN; j++) {
                Vec3 p = soldierAt(col, j, t);
                if (p == null || DOWN[col * TROOPERS_PER_COLUMN + j] >= 0.0F
                        || flat(p, on) > SWAT_R) continue;
                DOWN[col * TROOPERS_PER_COLUMN + j] = t;
                bodies.add(p);
            }
        }
        for (int k = 0; k < bodies.size(); k++) {
            Vec3 p = bodies.get(k);
            // Eighteen red dust particles per body. Horizontal speed is Gaussian with scale 0.3,
            // and upward speed is 0.15 to 0.45.
            for (int i = 0; i < 18; i++) {
                mc.f_91073_.m_7106_(new DustParticleOptions(
                                new Vector3f(0.5F, 0.02F, 0.05F), 1.6F),
                        p.f_82479_, p.f_82480_ + 0.6, p.f_82481_,
                        r.m_188583_() * 0.3, 0.15 + r.m_188500_() * 0.3, r.m_188583_() * 0.3);
            }
            if (k < 4) {
                mc.f_91073_.m_7785_(p.f_82479_, p.f_82480_ + 1, p.f_82481_,
                        ModSounds.BONE_CRACK.get(),
                        SoundSource.HOSTILE,
                        1.5F, 0.8F + r.m_188501_() * 0.3F, false);
                mc.f_91073_.m_7785_(p.f_82479_, p.f_82480_ + 1, p.f_82481_, SoundEvents.f_12323_,
                        SoundSource.HOSTILE,
                        1.5F, 0.6F, false);
            }
        }
    }

    /**
     * Distance in the XZ plane only, so height differences are ignored. Example: (0, 0, 0) to (3,
     * 9, 4) gives 5.
     */
    private static double flat(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_, dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * True once the Colossus stands more than 20 blocks above the anchor height. Gunfire and the
     * squad's upward aim depend on it.
     */
    private static boolean up() {
        return walker != null && walker.m_20186_() > white.f_82480_ + 20;
    }

    /**
     * Random aim point on the Colossus. One roll in three first shifts it by (-15, 50, 0).
     * Gaussian scatter then adds sd 3.5 sideways and sd 6 vertically around +2. It needs walker to
     * be non-null, and callers reach it only when up() holds.
     */
    private static Vec3 onIt(RandomSource r) {
        Vec3 c = walker.m_20182_();
        if (r.m_188503_(3) == 0) c = c.m_82520_(-15, 50, 0);
        return c.m_82520_(r.m_188583_() * 3.5, r.m_188583_() * 6 + 2, r.m_188583_() * 3.5);
    }

    /**
     * The muzzle is 1.45 above the feet, pushed 0.7 horizontally toward the target. When the
     * target is almost straight above (squared horizontal length under 1e-4), no push is added, so
     * a zero vector is never normalised.
     */
    private static void fireFrom(Vec3 p, RandomSource r) {
        Vec3 to = onIt(r);
        Vec3 flat = to.m_82546_(p).m_82542_(1, 0, 1);
        Vec3 from = p.m_82520_(0, 1.45, 0)
                .m_82549_(flat.m_82556_() < 1e-4 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(0.7));
        DigitalFire.fire(from, to, r);
    }

    /**
     * Debris shaken from the ceiling 20 blocks above the anchor. Attempts ramp from 3 to 17 over
     * 7.5 s after rumbleAt: at 3750 ms the amount is 0.5, giving 3 + 7 = 10. Points are clamped to
     * relative x 153..191 and z -49..-11. Air blocks are skipped. One in seven also gets a
     * particle with downward speed 0.4.
     */
    private static void dust(Minecraft mc, LocalPlayer me, float t) {
        RandomSource r = me.m_217043_();
        float amount = Mth.m_14036_((t - rumbleAt) / 7500.0F, 0.0F, 1.0F);
        int tries = 3 + (int) (14.0F * amount);
        for (int i = 0; i < tries; i++) {
            double x = Mth.m_14008_(me.m_20185_() + r.m_188583_() * 14.0,
                    white.f_82479_ + 152 + 1, white.f_82479_ + 192 - 1);
            double z = Mth.m_14008_(me.m_20189_() + r.m_188583_() * 14.0,
                    white.f_82481_ - 50 + 1, white.f_82481_ - 10 - 1);
            double y = white.f_82480_ + 20.0;
            BlockState block = mc.f_91073_.m_8055_(BlockPos.m_274561_(x, y, z));
            if (block.m_60795_()) continue;
            mc.f_91073_.m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123814_, block),
                    x, y - 0.05, z, 0, 0, 0);
            if (r.m_188503_(7) == 0)
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, block),
                        x, y - 0.3, z, 0, -0.4, 0);
        }
    }

    private static Vec3 local(double x, double y, double z) {
        return white.m_82520_(x, y, z);
    }

    /**
     * On the first call per anchor, builds all eight paths around centre x 172.5. Each starts
     * spread at z 0 (k = 0 sits at -4.2), narrows to alternating lanes ±0.6 at z -7.5 and meets at
     * z -11.5. It ends at gate x 157.5 + 4.3k, at z -18.5 for even k and z -21 for odd k.
     */
    private static Lead squadWay(int i) {
        if (squadFor != white) {
            squadFor = white;
            double cx = 157 + 8 + (172 - 157) / 2.0;
            double cz = -9.0;
            for (int k = 0; k < SQUAD; k++) {
                double spread = (k - (SQUAD - 1) / 2.0) * 1.2;
                double lane = (k % 2 == 0) ? -0.6 : 0.6;
                Vec3 gate = local(157.5 + k * 4.3, 1, -18.5 - (k % 2) * 2.5);
                SQUAD_WAYS[k] = new Lead(List.of(
                        local(cx + spread, 1, cz + 9),
                        local(cx + lane, 1, cz + 1.5),
                        local(cx, 1, cz - 2.5),
                        gate));
            }
        }
        return SQUAD_WAYS[i];
    }

    /**
     * Returns -1 before the march or before this trooper's staggered start. Otherwise it gives
     * distance covered, capped at the path length. Example: trooper 2, 1700 ms after marchAt, has
     * 1000 ms of marching, so 5.5 units.
     */
    private static float trooperAlong(int i, float t) {
        if (marchAt < 0 || t < marchAt + i * SQUAD_INTERVAL_MS) return -1;
        return Math.min(squadWay(i).length(), (t - marchAt - i * SQUAD_INTERVAL_MS) / 1000 * MARCH_SPEED);
    }

    /**
     * Null until the trooper has started. After that it is the point on their path.
     */
    @Nullable
    private static Vec3 trooperAt(int i, float t) {
        float along = trooperAlong(i, t);
        return along < 0 ? null : squadWay(i).point(along);
    }

    /**
     * True once the trooper is within 0.01 of the path's end. The tolerance absorbs float rounding
     * in the capped distance.
     */
    private static boolean inPlace(int i, float t) {
        return trooperAlong(i, t) >= squadWay(i).length() - 0.01F;
    }

    /**
     * Сколько солдат колонки уже ушли в рифт; после начала обвала ({@link #rumbleAt}) счёт замирает.
     */
    private static int gone(int col, float t) {
        if (deserterAt < 0) return 0;
        float go = rumbleAt >= 0 ? Math.min(t, rumbleAt) : t;
        // Example: column 1, 7000 ms after deserterAt: (7000 - 600) / 3200 truncates to 2 gone.
        // The result is clamped to 0..8, so columns that have not started give 0.
        return Mth.m_14045_((int) ((go - deserterAt - col * DRILL_STRIDE_MS) / DRILL_INTERVAL_MS),
                0, TROOPERS_PER_COLUMN);
    }

    /**
     * Soldiers already gone are null. The first remaining soldier slides linearly from the ranks
     * to the pit for 1500 ms after his turn, but only before the rumble. The rest stand 3 blocks
     * apart behind the front, moving forward as the column empties.
     */
    @Nullable
    private static Vec3 soldierAt(int col, int row, float t) {
        int turned = gone(col, t);
        double cx = Captured.RIFT_XS[col] + 0.5;
        double ranks = -43.5;
        double pit = -47.5;
        if (row < turned) return null;
        if (row == turned && deserterAt >= 0 && (rumbleAt < 0 || t < rumbleAt)) {
            // Time since this soldier's own turn, which is the column's offset plus one interval
            // per earlier departure.
            float walking = t - deserterAt - col * DRILL_STRIDE_MS - turned * DRILL_INTERVAL_MS;
            if (walking >= 0 && walking < RIFT_GRAB_MS) {
                double k = walking / RIFT_GRAB_MS;
                return local(cx, 1, ranks - (ranks - pit) * k);
            }
        }
        // Rank slot after removing those who left. Example: row 3 with two gone stands in slot 1,
        // at z -40.5.
        int t_idx = row - turned;
        return local(cx, 1, ranks + t_idx * 3.0);
    }

    @SubscribeEvent

    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();

        if (event.phase != TickEvent.Phase.END || !active
                || mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) return;
        LocalPlayer me = mc.f_91074_;
        float t = ms();
        long time = System.currentTimeMillis();
        // Cleared first so a Colossus that has left the level is not kept. With several loaded,
        // the last one iterated is used.
        walker = null;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof Colossus w) walker = w;
        }

        if (rumbleAt < 0) return;

        DigitalFire.tick(mc);

        // Dust falls from the rumble until 1.5 s after the raid.
        if (raidAt < 0 || t - raidAt < 1500) dust(mc, me, t);

        // The siren repeats every 3.15 s until 20 s after the fall. It plays at 0.40 volume before
        // the fall and 0.18 after.
        if (time >= nextSiren && (fallAt < 0 || t - fallAt < 20_000)) {
            nextSiren = time + 3150L;
            float volume = fallAt < 0 ? 0.40F : 0.18F;
            Sounds.near(ModSounds.CORE_SIREN.get(), SoundSource.BLOCKS, volume, 0.92F);
        }

        // Previous position and yaw are saved before any early continue, so blending stays correct
        // for idle or not-yet-dropped crawlers.
        for (Crawler c : CRAWLERS) {
            c.was = c.at;
            c.yawWas = c.yaw;
            if (t < c.dropAt) continue;
            // Falls 0.9 per tick until it reaches anchor height + 1. From the spawn height of 20
            // that takes 22 ticks. It then snaps to the floor and shrieks once.
            if (!c.landed) {
                c.at = c.at.m_82520_(0, -0.9, 0);
                if (c.at.f_82480_ <= white.f_82480_ + 1) {
                    c.at = new Vec3(c.at.f_82479_, white.f_82480_ + 1, c.at.f_82481_);
                    c.landed = true;
                    mc.f_91073_.m_7785_(c.at.f_82479_, c.at.f_82480_, c.at.f_82481_,
                            ModSounds.BEAST_SHRIEK.get(),
                            SoundSource.HOSTILE, 2.5F,
                            0.9F + me.m_217043_().m_188501_() * 0.3F, false);
                }
                continue;
            }

            // When it has no target or its target was felled, it picks the nearest standing,
            // still-present soldier by squared distance.
            if (c.target < 0 || DOWN[c.target] >= 0) {
                double best = Double.MAX_VALUE;
                c.target = -1;
                for (int col = 0; col < RIFT_DRILLS; col++)
                    for (int row = 0; row < TROOPERS_PER_COLUMN; row++) {
                        int i = col * TROOPERS_PER_COLUMN + row;
                        Vec3 p = soldierAt(col, row, t);
                        if (p == null || DOWN[i] >= 0) continue;
                        double d = p.m_82557_(c.at);
                        if (d < best) {
                            best = d;
                            c.target = i;
                        }
                    }
            }
            // With no soldiers left, the crawler idles in place.
            if (c.target < 0) {
                c.walking = false;
                continue;
            }
            // Decodes the DOWN index back into column and row. Null means that soldier has since
            // entered a rift, so the target is dropped.
            Vec3 goal = soldierAt(c.target / TROOPERS_PER_COLUMN, c.target % TROOPERS_PER_COLUMN, t);
            if (goal == null) {
                c.target = -1;
                continue;
            }
            Vec3 towards = goal.m_82546_(c.at).m_82542_(1, 0, 1);
            double d = towards.m_82553_();
            // Within 1.4 blocks horizontally, the soldier is felled with sounds and 12 red
            // particles. A new target is chosen next tick.
            if (d < 1.4) {
                DOWN[c.target] = t;
                mc.f_91073_.m_7785_(goal.f_82479_, goal.f_82480_ + 1, goal.f_82481_, SoundEvents.f_12323_,
                        SoundSource.HOSTILE, 1.5F, 0.6F, false);
                mc.f_91073_.m_7785_(goal.f_82479_, goal.f_82480_ + 1, goal.f_82481_, ModSounds.BONE_CRACK.get(),
                        SoundSource.HOSTILE, 1.2F, 1.0F, false);
                for (int i = 0; i < 12; i++)
                    mc.f_91073_.m_7106_(new DustParticleOptions(
                                    new Vector3f(0.5F, 0.02F, 0.05F), 1.4F),
                            goal.f_82479_, goal.f_82480_ + 1, goal.f_82481_,
                            me.m_217043_().m_188583_() * 0.2, 0.2, me.m_217043_().m_188583_() * 0.2);
                c.target = -1;
                continue;
            }

            // Moves at most 0.22 per tick along the horizontal direction. Yaw is atan2(z, x)
            // converted to degrees, minus 90.
            Vec3 step = towards.m_82490_(Math.min(d, 0.22) / d);
            c.at = c.at.m_82549_(step);
            c.yaw = (float) (Mth.m_14136_(step.f_82481_, step.f_82479_) * 57.2957763671875) - 90F;
            c.stride += (float) step.m_82553_();
            c.walking = true;
        }

        // Gunfire runs only while the Colossus is up, before the fall, and while it is not
        // demolished.
        if (up() && fallAt < 0 && !demolished()) {
            RandomSource r = me.m_217043_();
            if (time >= nextShot) {
                // A random hangar soldier tries to fire every 160..479 ms. It fires only if
                // present, standing and not inside the torn band. Squad troopers fire only when in
                // place, each every 450..1149 ms.
                nextShot = time + 160 + r.m_188503_(320);
                int col = r.m_188503_(RIFT_DRILLS);
                int row = r.m_188503_(TROOPERS_PER_COLUMN);
                Vec3 p = soldierAt(col, row, t);
                if (p != null && DOWN[col * TROOPERS_PER_COLUMN + row] < 0
                        && !torn(p)) fireFrom(p, r);
            }
            for (int i = 0; i < SQUAD; i++) {
                Vec3 p = trooperAt(i, t);
                if (p == null || !inPlace(i, t) || t < SQUAD_NEXT[i] || SQUAD_DOWN[i] >= 0) continue;
                SQUAD_NEXT[i] = t + 450 + r.m_188503_(700);
                fireFrom(p, r);
            }
        }
    }

    /**
     * From phase 2 on, soldiers whose z lies within 0.6 of the band between the Colossus's north
     * and south edges are hidden and never fire.
     */
    private static boolean torn(Vec3 p) {
        if (walker == null || walker.phase() < 2) return false;
        float pulled = walker.pulled(0);
        int seam = walker.seam().m_123343_();
        return p.f_82481_ > Colossus.northEdge(seam, pulled) - 0.6
                && p.f_82481_ < Colossus.southEdge(seam, pulled) + 0.6;
    }

    /**
     * Three hover points (i = 0..2) spaced 2.5 apart in x around the Colossus, or around the hole
     * when none is loaded. They bob by ±1.5 on sine and cosine. Hangar soldiers aim at point (col
     * + row) % 3 after the raid.
     */
    private static Vec3 flyerAt(int i, float t) {
        Vec3 hole = local(172.5, 24.0, -29.5);
        Vec3 eye = walker != null ? walker.m_20182_() : hole;
        return eye.m_82520_((i - 1) * 2.5, -2 + Mth.m_14031_(t / 300.0F + i) * 1.5,
                Mth.m_14089_(t / 400.0F + i * 2) * 1.5);
    }

    /**
     * Orbit around the hole whose radius wobbles between 7 and 13. Each index starts 0.6 s later.
     * k * k * (3 - 2k) eases the move from hole to orbit over 1.6 s; k = 0.25 gives 0.15625.
     */
    private static Vec3 oldFlyerAt(int i, float t) {
        float s = (t - raidAt) / 1000 - i * 0.6F;
        Vec3 hole = local(172.5, 26.0, -29.5);
        float along = s * (0.7F + i * 0.15F) + i * 2.1F;
        float arc = 10.0F + 3.0F * Mth.m_14031_(s * 0.6F + i);
        Vec3 round = hole.m_82520_(
                Mth.m_14089_(along) * arc,
                -12.0F + 3.0F * Mth.m_14031_(s * 1.3F + i * 2),
                Mth.m_14031_(along) * arc);
        float k = Mth.m_14036_(s / 1.6F, 0, 1);
        float ease = k * k * (3 - 2 * k);
        return hole.m_165921_(round, ease);
    }

    @SubscribeEvent

    public static void onRender(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (showcaseAt != null
                && event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES
                && mc.f_91074_ != null) {
            Vec3 cam = event.getCamera().m_90583_();
            float t = ms();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            if (showcaseWhich != 2)
                RiftBeasts.drawCrawler(event.getPoseStack(), buffers, cam, showcaseAt,
                        showcaseYaw, t / 300.0F, true, t, 1.4F);
            if (showcaseWhich == 2) {
                RiftBeasts.drawFlyer(event.getPoseStack(), buffers, cam,
                        showcaseAt.m_82520_(0, 0.6, 0), showcaseYaw, 0, t, 1.6F);
            }
            if (showcaseWhich == 0)
                RiftBeasts.drawFlyer(event.getPoseStack(), buffers, cam,
                        showcaseAt.m_82520_(1, 1, -7.5), -90, 0, t, 1.6F);
        }
        if (!active || mc.f_91073_ == null || mc.f_91074_ == null
                || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) return;
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack pose = event.getPoseStack();
        float t = ms();
        float partial = event.getPartialTick();

        if (demolished()) return;

        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            lights(pose, buffers, cam, event.getCamera(), t);
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        // laps grows 1.3 units per second, offset 7 per walker so they do not move in step.
        // pingPong turns it into back-and-forth travel. Heading comes from a point 0.3 further in
        // the current direction.
        for (int i = 0; i < WALKS.length; i++) {
            Lead way = walk(i);
            float laps = t / 1000 * 1.3F + i * 7;
            float along = pingPong(laps, way.length());
            Vec3 p = way.point(along);
            Vec3 ahead = way.point(
                    along + (direction(laps, way.length()) ? 0.3F : -0.3F));
            Vec3 d = ahead.m_82546_(p);
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90F;
            Watcher.draw(pose, buffers, cam, p, yaw, Mth.m_14031_(t / 1000 * 1.3F * 2.6F + i) * 0.6F, false, 0, null, WARDEN);
        }
        // Small crawlers floating in the lab tanks at height 2 ±0.08, slowly spinning. They are
        // skipped beyond 48 blocks, using a squared-distance check.
        for (int i = 0; i < Captured.LAB_TANKS_X.length; i++) {
            Vec3 p = local(Captured.LAB_TANKS_X[i] + 0.5, 2 + 0.08 * Mth.m_14031_(t / 900.0F + i), 34.5);
            if (p.m_82557_(cam) > 48 * 48) continue;
            RiftBeasts.drawCrawler(pose, buffers, cam, p, t / 60.0F + i * 120, 0, false, t + i * 400, 0.28F);
        }
        // Two guards standing fixed, facing yaw -90.
        for (int i = 0; i < 2; i++) {
            Vec3 p = local(155 + 9.5, 1, 29.5 + i * 5);
            Watcher.draw(pose, buffers, cam, p, -90, 0, false, 0, null, WARDEN);
        }

        drawHangar(pose, buffers, cam, t, partial, mc);
        banner(pose, buffers, cam, t, mc);
    }

    /**
     * Rebuilds every patrol path when the anchor object changes, shifting each point's x by 163.
     */
    private static Lead walk(int i) {
        if (walkFor != white) {
            walkFor = white;
            for (int k = 0; k < WALKS.length; k++) {
                List<Vec3> pts = new ArrayList<>();
                for (double[] p : WALKS[k])
                    pts.add(local(155 + 8 + p[0], p[1], p[2]));
                WALK_PATHS[k] = new Lead(pts);
            }
        }
        return WALK_PATHS[i];
    }

    /**
     * Folds distance into a back-and-forth position. Example with length 10: lap 23 leaves 3,
     * giving 3 outward; lap 14 leaves 14, giving 6 on the way back.
     */
    private static float pingPong(float lap, float length) {
        float m = lap % (length * 2);
        return m < length ? m : length * 2 - m;
    }

    /**
     * True on the outward half of each cycle, which decides whether the heading point is ahead or
     * behind.
     */
    private static boolean direction(float lap, float length) {
        return lap % (length * 2) < length;
    }

    /**
     * Skipped when the camera is more than 70 blocks from the hangar centre (squared check).
     */
    private static void drawHangar(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t,
                                   float partial, Minecraft mc) {
        Vec3 middle = local(172.0, 1, -30.0);
        if (middle.m_82557_(cam) > 70 * 70) return;
        mc.f_91074_.m_20318_(partial);
        for (int col = 0; col < RIFT_DRILLS; col++) {
            for (int row = 0; row < TROOPERS_PER_COLUMN; row++) {
                Vec3 p = soldierAt(col, row, t);
                if (p == null || torn(p)) continue;
                int i = col * TROOPERS_PER_COLUMN + row;
                // Felled soldiers tip 90 degrees over 300 ms about the X axis at their feet. The
                // pose is moved to the feet, rotated, then moved back, so the model draws at its
                // usual position.
                if (DOWN[i] >= 0) {
                    // Павший валится навзничь вокруг своих ног.
                    float k = Mth.m_14036_((t - DOWN[i]) / 300.0F, 0, 1);
                    pose.m_85836_();
                    pose.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_,
                            p.f_82481_ - cam.f_82481_);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F * k));
                    pose.m_85837_(-(p.f_82479_ - cam.f_82479_), -(p.f_82480_ - cam.f_82480_),
                            -(p.f_82481_ - cam.f_82481_));
                    Watcher.draw(pose, buffers, cam, p, 180.0F, 0, false, 0, null, SOLDIER);
                    pose.m_85849_();
                    continue;
                }
                // Only the soldier currently heading into the rift, before the rumble, gets a
                // stepping swing.
                boolean walking = deserterAt >= 0 && row == gone(col, t) && (rumbleAt < 0 || t < rumbleAt);
                float yaw = 180.0F;
                Vec3 aim = null;
                // After the rumble and while the Colossus is not up, soldiers look 20 up and 4
                // toward -z. Otherwise, after the raid, they turn toward a flyer point.
                if (rumbleAt >= 0 && !up()) {
                    aim = p.m_82520_(0, 20, -4);
                } else if (raidAt >= 0) {
                    Vec3 target = flyerAt((col + row) % 3, t);
                    Vec3 d = target.m_82546_(p);
                    yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90F;
                    aim = target;
                }
                Watcher.draw(pose, buffers, cam, p, yaw, walking ? Mth.m_14031_(t / 160.0F) * 0.6F : 0,
                        false, 0, aim, SOLDIER);
            }
        }
        // Each column shows a four-digit number: col * 1777 % 9000 + 1000. Column 2 gives 4554 and
        // column 4 gives 8108.
        for (int col = 0; col < RIFT_DRILLS; col++) {
            Vec3 label = local(Captured.RIFT_XS[col] + 0.5, 4.6, -47.4);
            String name = Component.m_237110_("captured.thisisunreal.wall.world",
                    String.format("%04d", 1000 + col * 1777 % 9000)).getString();
            text(pose, buffers, cam, label, name, 0xFFFFFF, mc);
        }
        // Felled troopers tip over in 200 ms. Marching troopers face 0.3 ahead and swing by
        // distance walked. Troopers in place aim at the Colossus offset (-6, 20, 0) when it is up,
        // otherwise straight up toward -z.
        for (int i = 0; i < SQUAD; i++) {
            float along = trooperAlong(i, t);
            if (along < 0) continue;
            Lead way = squadWay(i);
            Vec3 p = way.point(along);
            if (SQUAD_DOWN[i] >= 0) {
                float k = Mth.m_14036_((t - SQUAD_DOWN[i]) / 200.0F, 0, 1);
                pose.m_85836_();
                pose.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F * k));
                pose.m_85837_(-(p.f_82479_ - cam.f_82479_), -(p.f_82480_ - cam.f_82480_),
                        -(p.f_82481_ - cam.f_82481_));
                Watcher.draw(pose, buffers, cam, p, 180.0F, 0, false, 0, null, SOLDIER);
                pose.m_85849_();
            } else if (!inPlace(i, t)) {
                Vec3 d = way.point(along + 0.3F).m_82546_(p);
                float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90F;
                Watcher.draw(pose, buffers, cam, p, yaw, Mth.m_14031_(along * 2.2F) * 0.85F, false, 0, null,
                        SOLDIER);
            } else {
                Vec3 aim = up() ? walker.m_20182_().m_82520_(-6, 20, 0) : p.m_82520_(0, 20, -4);
                Vec3 d = aim.m_82546_(p);
                float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90F;
                Watcher.draw(pose, buffers, cam, p, yaw, 0, false, 0, aim, SOLDIER);
            }
        }
        // Crawlers appear only after the raid. They are blended between their last two tick states
        // by the partial tick.
        DigitalFire.draw(pose, buffers, cam, mc);
        if (raidAt < 0) return;
        for (Crawler c : CRAWLERS) {
            if (t < c.dropAt) continue;
            Vec3 p = c.was.m_165921_(c.at, partial);
            RiftBeasts.drawCrawler(pose, buffers, cam, p, Mth.m_14189_(partial, c.yawWas, c.yaw), c.stride,
                    c.walking, t, 1.4F);
        }
    }

    /**
     * Text at a world point, turned to face the camera. The -0.03 scale on x and y flips glyphs
     * upright at block size. It is centred by half the string width and drawn with a translucent
     * dark background. The buffer is flushed straight away.
     */
    private static void text(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, Vec3 at,
                             String text, int colour, Minecraft mc) {
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(mc.m_91290_().m_253208_());
        pose.m_85841_(-0.03F, -0.03F, 0.03F);
        font.m_271703_(text, -font.m_92895_(text) / 2.0F, 0, colour, false, pose.m_85850_().m_252922_(),
                buffers, Font.DisplayMode.NORMAL, 0x60000000, 15728880);
        pose.m_85849_();
        buffers.m_109911_();
    }

    private static void banner(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t,
                               Minecraft mc) {
        double wallX = white.f_82479_ + 195 - 0.015;
        if (Math.abs(cam.f_82479_ - wallX) > 60) return;
        int closed = 12;
        for (int col = 0; col < RIFT_DRILLS; col++) closed += gone(col, t) * 7 / 8;
        String line1 = Component.m_237115_("captured.thisisunreal.wall.operation").getString();
        String line2 = Component.m_237110_("captured.thisisunreal.wall.closed", Math.min(40, closed))
                .getString();
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(wallX - cam.f_82479_, white.f_82480_ + 11.8 - cam.f_82480_,
                white.f_82481_ + 8 - 10 - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        float s = 0.07F;
        pose.m_85841_(s, -s, s);
        boolean alarm = raidAt >= 0 && (int) (t / 400.0F) % 2 == 0;
        font.m_271703_(line1, 0, 0, alarm ? 0xFF3A3A : 0xE8E8E8, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 15728880);
        font.m_271703_(raidAt >= 0 ? Component.m_237115_("captured.thisisunreal.wall.breach").getString() : line2,
                0, 11, raidAt >= 0 ? 0xFF3A3A : 0x44FF77, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 15728880);
        pose.m_85849_();
        buffers.m_109911_();
    }

    private static void lights(PoseStack pose,
                               MultiBufferSource.BufferSource buffers,
                               Vec3 cam,
                               Camera camera, float t) {
        // All light shapes share one buffer in world coordinates, offset by the camera. The buffer
        // is flushed once at the end.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector3f le = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        // A globe of six tilted rings with 40 surface points and a soft halo, drawn only within 60
        // blocks.
        Vec3 g = local(155 + 24.5, 4.4, 8.5);
        if (g.m_82557_(cam) < 60 * 60) {
            float turning = t / 4000.0F;
            for (int i = 0; i < 6; i++) {
                float tilt = i * (float) Math.PI / 6;
                ring(out, m, g, 1.6F, turning + tilt, tilt, 0.25F, 0.85F, 1, 0.35F);
            }

            for (int i = 0; i < 40; i++) {
                // Seeding by index keeps each point in the same place every frame. Taking asin of
                // a uniform value spreads the points evenly over the sphere, and the whole set
                // turns with `turning`.
                RandomSource r = RandomSource.m_216335_(i * 131L + 7);
                double az = r.m_188500_() * Math.PI * 2 + turning;
                double el = Math.asin(r.m_188500_() * 2 - 1);
                Vec3 p = g.m_82520_(
                        Math.cos(az) * Math.cos(el) * 1.6,
                        Math.sin(el) * 1.6,
                        Math.sin(az) * Math.cos(el) * 1.6);
                // Points where i % 7 == 0 (0, 7, ..., 35) blink red and larger. Among the rest, i
                // % 5 == 0 gives a warmer colour. Index 0 matches both and is drawn as lost.
                boolean lost = i % 7 == 0;
                boolean trying = i % 5 == 0;
                float blink = 0.6F + 0.4F * Mth.m_14031_(t / 250.0F + i);
                if (lost) {
                    halo(out, m, p, le, up, 0.16F, 0.9F * blink, 1, 0.15F, 0.10F);
                } else {
                    halo(out, m, p, le, up, 0.10F, 0.7F,
                            trying ? 1 : 0.4F, trying ? 0.7F : 1, trying ? 0.2F : 0.6F);
                }
            }
            halo(out, m, g, le, up, 2.4F, 0.15F, 0.3F, 0.8F, 1);
        }

        // The heart has four rings of radius 3.0 to 6.3 that alternate spin direction, a pulsing
        // halo, and a beam up from 5 blocks below. It is drawn only within 60 blocks.
        Vec3 heart = local(155 + 31.5, 7, 34.5);
        if (heart.m_82557_(cam) < 60 * 60) {
            for (int i = 0; i < 4; i++) {
                ring(out, m, heart, 3.0F + i * 1.1F, t / (900.0F + i * 400) * (i % 2 == 0 ? 1 : -1),
                        0.4F + i * 0.5F, 0.6F, 0.95F, 1, 0.6F);
            }
            halo(out, m, heart, le, up, 2.2F + 0.2F * Mth.m_14031_(t / 200.0F),
                    0.6F, 0.6F, 0.95F, 1);
            beam(out, m, local(155 + 31.5, 2, 34.5), heart, le, 0.12F, 0.5F, 0.6F, 0.95F, 1);
        }

        // One rift per column within 80 blocks, each phase-shifted by 777 ms so the ripples
        // differ.
        for (int col = 0; col < RIFT_DRILLS; col++) {
            Vec3 pit = local(Captured.RIFT_XS[col] + 0.5, 1, -47.5);
            if (pit.m_82557_(cam) > 80 * 80) continue;
            rift(out, m, pit, t + col * 777, RIFT_COLOURS[col]);
        }

        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * A circle split into 48 segments, each drawn as a band 0.06 tall. Points are turned by tilt,
     * then yaw, around the centre c.
     */
    private static void ring(VertexConsumer out, Matrix4f m,
                             Vec3 c, float r, float yaw, float tilt,
                             float red, float green, float blue, float a) {
        int seg = 48;
        float w = 0.03F;
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (Math.PI * 2) * i / seg;
            float a1 = (float) (Math.PI * 2) * (i + 1) / seg;
            Vec3 p0 = turn(
                    new Vec3(Mth.m_14089_(a0) * r, 0, Mth.m_14031_(a0) * r), yaw, tilt).m_82549_(c);
            Vec3 p1 = turn(
                    new Vec3(Mth.m_14089_(a1) * r, 0, Mth.m_14031_(a1) * r), yaw, tilt).m_82549_(c);
            quad(out, m, p0.m_82520_(0, -w, 0), p1.m_82520_(0, -w, 0), p1.m_82520_(0, w, 0),
                    p0.m_82520_(0, w, 0), red, green, blue, a);
        }
    }

    /**
     * Rotates first about the X axis by tilt, then within the XZ plane by yaw.
     */
    private static Vec3 turn(Vec3 v, float yaw, float tilt) {
        v = new Vec3(v.f_82479_, v.f_82480_ * Mth.m_14089_(tilt) - v.f_82481_ * Mth.m_14031_(tilt),
                v.f_82480_ * Mth.m_14031_(tilt) + v.f_82481_ * Mth.m_14089_(tilt));
        return new Vec3(v.f_82479_ * Mth.m_14089_(yaw) - v.f_82481_ * Mth.m_14031_(yaw), v.f_82480_,
                v.f_82479_ * Mth.m_14031_(yaw) + v.f_82481_ * Mth.m_14089_(yaw));
    }

    /**
     * Two crossed quads of half-width w: one widened along the camera's left vector, one
     * vertically. This keeps the beam visible from most angles.
     */
    private static void beam(VertexConsumer out, Matrix4f m,
                             Vec3 a, Vec3 b,
                             Vector3f le, float w, float o, float red, float green, float blue) {
        Vec3 s = new Vec3(le.x(), le.y(), le.z()).m_82490_(w);
        quad(out, m, a.m_82546_(s), b.m_82546_(s), b.m_82549_(s), a.m_82549_(s), red, green, blue, o);
        Vec3 u = new Vec3(0, w, 0);
        quad(out, m, a.m_82546_(u), b.m_82546_(u), b.m_82549_(u), a.m_82549_(u), red, green, blue, o);
    }

    /**
     * Vertical slit 3.2 tall whose width follows sin(πf)^0.7 up to 1.4 and ripples by ±15%.
     * Halfway up, the half-width is 0.7 times the ripple. It has a dim fill, bright 0.12 rims on
     * both edges, and a faint 4×4 glow square. Small z offsets of 0.02 and 0.03 layer them.
     */
    private static void rift(VertexConsumer out, Matrix4f m,
                             Vec3 pit, float t, float[] rgb) {
        int segs = 24;
        float height = 3.2F;
        float spread = 1.4F;
        Vec3 gape = pit.m_82520_(0, height / 2, 0);
        for (int i = 0; i < segs; i++) {
            float f0 = i / (float) segs;
            float f1 = (i + 1) / (float) segs;
            float ripple0 = 0.85F + 0.15F * Mth.m_14031_(
                    f0 * 19 + t / 400.0F);
            float ripple1 = 0.85F + 0.15F * Mth.m_14031_(
                    f1 * 19 + t / 400.0F);
            float g0 = spread / 2 * (float) Math.pow(Mth.m_14031_((float) Math.PI * f0), 0.7) * ripple0;
            float g1 = spread / 2 * (float) Math.pow(Mth.m_14031_((float) Math.PI * f1), 0.7) * ripple1;
            Vec3 lo0 = pit.m_82520_(-g0, f0 * height, 0.02);
            Vec3 lo1 = pit.m_82520_(-g1, f1 * height, 0.02);
            Vec3 hi0 = pit.m_82520_(g0, f0 * height, 0.02);
            Vec3 hi1 = pit.m_82520_(g1, f1 * height, 0.02);
            quad(out, m, lo0, hi0, hi1, lo1,
                    rgb[0] * 0.4F, rgb[1] * 0.4F, rgb[2] * 0.4F, 0.35F);
            float rim = 0.12F;
            quad(out, m, lo0, lo1, lo1.m_82520_(-rim, 0, 0), lo0.m_82520_(-rim, 0, 0),
                    rgb[0], rgb[1], rgb[2], 0.9F);
            quad(out, m, hi0, hi1, hi1.m_82520_(rim, 0, 0), hi0.m_82520_(rim, 0, 0),
                    rgb[0], rgb[1], rgb[2], 0.9F);
        }
        float reach = 2.0F;
        quad(out, m, gape.m_82520_(-reach, -reach, 0.03), gape.m_82520_(reach, -reach, 0.03),
                gape.m_82520_(reach, reach, 0.03), gape.m_82520_(-reach, reach, 0.03),
                rgb[0] * 0.25F, rgb[1] * 0.25F, rgb[2] * 0.25F, 0.12F);
    }

    /**
     * Emits four vertices with position and colour only. Vertex order sets the winding.
     */
    private static void quad(VertexConsumer out, Matrix4f m,
                             Vec3 p0, Vec3 p1,
                             Vec3 p2, Vec3 p3,
                             float red, float green, float blue, float a) {
        out.m_252986_(m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_85950_(red, green, blue, a).m_5752_();
        out.m_252986_(m, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(red, green, blue, a).m_5752_();
        out.m_252986_(m, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_85950_(red, green, blue, a).m_5752_();
        out.m_252986_(m, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_85950_(red, green, blue, a).m_5752_();
    }

    /**
     * Fan of 14 segments in the camera plane. Each segment is a quad with the centre vertex
     * repeated, opaque at the centre and alpha 0 at the rim, so the edge fades out.
     */
    private static void halo(VertexConsumer out, Matrix4f m,
                             Vec3 c, Vector3f le, Vector3f up,
                             float r, float a, float red, float green, float blue) {
        int seg = 14;
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (Math.PI * 2) * i / seg;
            float a1 = (float) (Math.PI * 2) * (i + 1) / seg;
            Vector3f p0 = new Vector3f(le).mul(Mth.m_14089_(a0) * r)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a0) * r));
            Vector3f p1 = new Vector3f(le).mul(Mth.m_14089_(a1) * r)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a1) * r));
            float x = (float) c.f_82479_, y = (float) c.f_82480_, z = (float) c.f_82481_;
            out.m_252986_(m, x, y, z).m_85950_(red, green, blue, a).m_5752_();
            out.m_252986_(m, x, y, z).m_85950_(red, green, blue, a).m_5752_();
            out.m_252986_(m, x + p1.x, y + p1.y, z + p1.z).m_85950_(red, green, blue, 0).m_5752_();
            out.m_252986_(m, x + p0.x, y + p0.y, z + p0.z).m_85950_(red, green, blue, 0).m_5752_();
        }
    }

    @SubscribeEvent

    public static void onGui(RenderGuiEvent.Post event) {
        if (!active || rumbleAt < 0) return;
        float t = ms();
        float fade = fallAt < 0 ? 1 : 1 - Mth.m_14036_((t - fallAt) / 6000.0F, 0, 1);
        if (fade <= 0) return;
        float pulse = (0.5F + 0.5F * Mth.m_14031_(t / 250.0F)) * 0.16F * fade;
        GuiGraphics g = event.getGuiGraphics();
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(),
                ((int) (pulse * 255) << 24) | 0xC00000);
    }

    /**
     * False unless active. Bounds are exclusive and height is ignored.
     */
    static boolean inside(Vec3 at) {
        if (!active) return false;
        Vec3 rel = at.m_82546_(white);
        // Комната штаба (x > 142, z −52..44) или шахта-проём (x 132..152, z −32..−8).
        boolean room = rel.f_82479_ > -10 + 152 && rel.f_82481_ > -42 - 10 && rel.f_82481_ < 42 + 2;
        boolean shaft = rel.f_82479_ > 132 && rel.f_82479_ < 152 && rel.f_82481_ < -8 && rel.f_82481_ > -32;
        return room || shaft;
    }

    /**
     * During the alarm (after the rumble, before the fall), fog pulses dark red between 0.12 and
     * 0.24. Otherwise it is a near-black blue.
     */
    static float[] fogColour() {
        if (rumbleAt >= 0 && fallAt < 0) {
            float pulse = 0.5F + 0.5F * Mth.m_14031_(ms() / 250.0F);

            return new float[]{0.12F + 0.12F * pulse, 0.01F, 0.01F};
        }
        return new float[]{0.02F, 0.022F, 0.03F};
    }

    /**
     * Dispatches on packet.a(). Unknown codes are ignored. Packet 18 sets a new anchor and clears
     * every stamp, felled marker, crawler and shot.
     */
    static void accept(StoryPacket packet) {
        switch (packet.a()) {
            case 11, 13 -> active = false;

            case 18 -> {
                white = packet.p();
                active = true;
                fallAt = -1;
                raidAt = -1;
                marchAt = -1;
                rumbleAt = -1;
                deserterAt = -1;
                Arrays.fill(DOWN, -1);
                Arrays.fill(SQUAD_DOWN, -1.0F);
                CRAWLERS.clear();
                DigitalFire.clear();
            }
            case 22 -> deserterAt = ms();
            case 23 -> {
                // Stamps that did not arrive are backfilled: deserters 9 s earlier and the march
                // 20 s earlier. A client that gets only the raid therefore sees two soldiers of
                // column 0 gone and the squad already in place, since 20 s × 5.5 covers the paths.
                raidAt = ms();
                if (deserterAt < 0) deserterAt = raidAt - 9000.0F;
                if (rumbleAt < 0) rumbleAt = raidAt;

                if (marchAt < 0) marchAt = raidAt - 20_000.0F;
                CRAWLERS.clear();
                // One crawler drops through the seam above each rift column, 600 ms apart, the
                // east column first, as the roof gives way from x 192 westward.
                for (int col = 0; col < RIFT_DRILLS; col++)
                    CRAWLERS.add(new Crawler(local(Captured.RIFT_XS[col] + 0.5, 20, -29.5),
                            raidAt + (RIFT_DRILLS - 1 - col) * DRILL_STRIDE_MS));
            }
            // With b == 1, every stamp is set 60 s before the fall. The raid-to-fall gap of 60000
            // then makes music() false at once.
            case 25 -> {
                fallAt = ms();
                if (packet.b() == 1) {
                    float back = fallAt - 60_000;
                    raidAt = back;
                    marchAt = back;
                    rumbleAt = back;
                    deserterAt = back;
                }
            }
            // Resetting nextSiren makes the siren sound on the next tick.
            case 33 -> {
                rumbleAt = ms();
                if (deserterAt < 0) deserterAt = rumbleAt - 9000.0F;
                nextSiren = 0L;
            }
            case 34 -> marchAt = ms();
            // The packet's position is the point where troopers are struck.
            case 35 -> swatted(packet.p());
            default -> {
            }
        }
    }

    @SubscribeEvent

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        active = false;
        marchAt = -1;
        rumbleAt = -1;
        fallAt = -1;
        deserterAt = -1;
        raidAt = -1;
        CRAWLERS.clear();
        DigitalFire.clear();
    }
}
