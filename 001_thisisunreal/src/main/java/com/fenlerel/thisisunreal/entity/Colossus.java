package com.fenlerel.thisisunreal.entity;

import com.fenlerel.thisisunreal.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A giant scripted entity driven through synced phases.
 */
public class Colossus extends Entity {

    /** The act's beats. */
    public static final int PEER = 0, REACH = 1, PULL = 2, HOLD = 3, TAKE = 4, DEMOLISH = 5, STAND = 6, RIP = 7, SWAT = 8;
    /** Swat timing: lift, then three swats at SWAT_LIFT + i*SWAT_EACH, each landing
     *  SWAT_DOWN ticks later. */
    public static final int SWAT_LIFT = 25;
    public static final int SWAT_EACH = 40;
    public static final int SWAT_DOWN = 28;
    public static final int SWAT_BACK = 35;
    public static final int SWATS = 3;
    /**
     * SWAT lasts this long before going back to HOLD. The last swat lands at tick 133 (25 + 2*40 +
     * 28), well inside it.
     */
    public static final int SWAT_TICKS = 180;
    /**
     * TAKE leans out for 60 ticks, holds until 160, then takes 60 ticks back, so HOLD starts
     * exactly as the lean reaches home.
     */
    public static final int TAKE_TICKS = 220;
    public static final int SCREAM_TICKS = 110;
    /**
     * PEER length for variant 0 only; peerTicks() gives 170 for variant 1.
     */
    public static final int PEER_TICKS = 90;

    public static final int REACH_TICKS = 55;
    public static final int PULL_TICKS = 70;

    /** How far the south and north edges give when fully pulled. */
    public static final float NEAR_GIVE = 3.0f, FAR_GIVE = 9.0f;

    public static final int SLOT = 2;
    public static final float GAIT = 0.09f;
    public static final float GAIT2 = 0.20f;
    /** Offset the colossus rises from during PEER. */
    private static final Vec3 RISE = new Vec3(0, -110, 0);
    /** The current phase, and the game time it began. */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135028_);
    /**
     * Holds game time cut to int. age() counts from it.
     */
    private static final EntityDataAccessor<Integer> PHASE_AT =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<BlockPos> SEAM =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockPos> TARGET =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135038_);


    /** 0 = spawned by come(); 1 = spawned by comeSecond(). */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135028_);

    /** Further hand targets for smash and swat. */
    private static final EntityDataAccessor<BlockPos> HAND_N =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135038_);
    /**
     * Third swat target, read by swatted(2).
     */
    private static final EntityDataAccessor<BlockPos> SLAM3 =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135038_);
    /** Game time the scream began. */
    private static final EntityDataAccessor<Integer> SCREAM_AT =
            SynchedEntityData.m_135353_(Colossus.class, EntityDataSerializers.f_135028_);

    /**
     * Anchor for every computed position; it is saved but not synced.
     */
    private Vec3 home = Vec3.f_82478_;

    /** TAKE: where the hand leans out to. Not synced, like goal. */
    private Vec3 lean = Vec3.f_82478_;
    /**
     * Kept per entity so comeSecond can rise from 200 below. It is not saved, so a loaded entity
     * falls back to RISE.
     */
    private Vec3 rise = RISE;
    /** Walk goal — server ticks it in, client derives facing from motion. */
    @Nullable private Vec3 goal;
    /**
     * Blocks per server tick that home moves toward goal.
     */
    private double speed;

    /** Distance travelled, accumulated on the client. */
    public float walked;
    /** Smoothed per-tick movement. */
    public float pace;
    /** Last travel direction while moving. */
    public float dirX = -1.0f, dirZ;

    /**
     * No physics and no gravity, so the only thing that moves it is the position set each tick.
     */
    public Colossus(EntityType<? extends Colossus> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Second variant: starts 200 below atHead and rises over the 170 ticks of its PEER.
     */
    public static Colossus comeSecond(ServerLevel level, Vec3 atHead, BlockPos cells) {
        Colossus c = new Colossus(ModEntities.COLOSSUS.get(), level);
        c.home = atHead;
        c.rise = new Vec3(0, -200, 0);
        // Start at the bottom of the rise so the first tick does not jump.
        c.m_7678_(atHead.f_82479_, atHead.f_82480_ - 200, atHead.f_82481_, 0, 0);
        c.f_19804_.m_135381_(SEAM, cells);
        c.f_19804_.m_135381_(VARIANT, 1);
        // phase() stamps the current game time, so the rise counts from the spawn tick.
        c.phase(PEER);
        level.m_7967_(c);
        return c;
    }

    public int variant() { return this.f_19804_.m_135370_(VARIANT); }

    /** Length of PEER; longer for the second variant. */
    public int peerTicks() { return variant() == 1 ? 170 : PEER_TICKS; }

    /**
     * First variant: starts RISE (110) below atHead and rises over PEER_TICKS.
     */
    public static Colossus come(ServerLevel level, Vec3 atHead, BlockPos seam) {
        Colossus c = new Colossus(ModEntities.COLOSSUS.get(), level);
        c.home = atHead;
        c.m_7678_(atHead.f_82479_ + RISE.f_82479_, atHead.f_82480_ + RISE.f_82480_, atHead.f_82481_ + RISE.f_82481_, 0, 0);
        c.f_19804_.m_135381_(SEAM, seam);
        c.phase(PEER);
        level.m_7967_(c);
        return c;
    }

    /** The edges on either side of the seam, widening as the colossus pulls. */
    public static double northEdge(int seamZ, float pulled) { return seamZ - 2 - FAR_GIVE * pulled; }

    /**
     * With seamZ = 100: unpulled the edges are 98 and 103, fully pulled 89 and 106.
     */
    public static double southEdge(int seamZ, float pulled) { return seamZ + 2 + 1 + NEAR_GIVE * pulled; }

    /** TAKE: lean out to the given point and back again, then HOLD. */

    public void take(BlockPos foot, Vec3 deckLeanedTo) {
        // TARGET is shared with smash and swat, so the last call wins.
        this.f_19804_.m_135381_(TARGET, foot);
        this.lean = deckLeanedTo;
        this.phase(TAKE);
    }

    /** SWAT: three targets, hit in order. */
    public void swat(BlockPos spire, BlockPos field, BlockPos wald) {
        // swatted(i) reads these three back in this order.
        this.f_19804_.m_135381_(TARGET, spire);
        this.f_19804_.m_135381_(HAND_N, field);
        this.f_19804_.m_135381_(SLAM3, wald);
        this.phase(SWAT);
    }

    /** The target of the i-th swat. */
    public BlockPos swatted(int i) { return i == 0 ? target() : i == 1 ? handNorth() : this.f_19804_.m_135370_(SLAM3); }

    /** Tick within the SWAT phase at which the i-th swat lands. */
    public static int swatAt(int i) { return SWAT_LIFT + i * SWAT_EACH + SWAT_DOWN; }

    /** The anchor position the colossus hovers around. */
    public Vec3 home() { return home; }

    public BlockPos target() { return this.f_19804_.m_135370_(TARGET); }

    /** Moves home toward the goal at the given speed, server side. */
    public void walk(Vec3 goal, double speed) {
        this.goal = goal;
        this.speed = speed;
    }

    /** Sets both smash targets. */
    public void smash(BlockPos top, BlockPos churn) {
        // Same TARGET slot that take and the first swat use.
        this.f_19804_.m_135381_(HAND_N, top);
        this.f_19804_.m_135381_(TARGET, churn);
    }

    public BlockPos handNorth() { return this.f_19804_.m_135370_(HAND_N); }

    /** Starts the scream now. */
    public void scream() { this.f_19804_.m_135381_(SCREAM_AT, (int) this.m_9236_().m_46467_()); }

    /** Progress through the scream in [0,1], or -1 outside it. */
    public float screaming(float partial) {
        // SCREAM_AT defaults to -100000, so before any scream f is far past SCREAM_TICKS and the
        // result is -1.
        float f = this.m_9236_().m_46467_() - this.f_19804_.m_135370_(SCREAM_AT) + partial;
        return f >= 0 && f <= SCREAM_TICKS ? f / SCREAM_TICKS : -1;
    }

    public void phase(int p) {
        this.f_19804_.m_135381_(PHASE, p);
        // Stamping the time restarts age() at 0 even when the phase is unchanged.
        this.f_19804_.m_135381_(PHASE_AT, (int) this.m_9236_().m_46467_());
    }

    public void seam(BlockPos cells) { this.f_19804_.m_135381_(SEAM, cells); }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }

    public BlockPos seam() { return this.f_19804_.m_135370_(SEAM); }

    /** Ticks since the current phase began. */
    public float age(float partial) {
        // Clamped because the synced start time can run ahead of the local game time.
        return Math.max(0, this.m_9236_().m_46467_() - this.f_19804_.m_135370_(PHASE_AT) + partial);
    }

    /**
     * Clamped smoothstep with flat ends: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
     */
    private static float ease(float t) {
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Reach progress: 0 while peering, eased in over REACH, then 1. */
    public float reached(float partial) {
        return switch (phase()) {
            case PEER -> 0;
            case REACH -> ease(age(partial) / REACH_TICKS);
            default -> 1;
        };
    }

    /** Pull progress: 0 before PULL, a slow start then eased to 1 over PULL, then 1. */
    public float pulled(float partial) {
        return switch (phase()) {
            case PEER, REACH -> 0;
            case PULL -> {
                float u = Mth.m_14036_(age(partial) / PULL_TICKS, 0, 1);
                // Linear to 0.075 at u = 0.3, then eased from there, so the curve is continuous. u
                // = 0.65 gives 0.5375.
                yield u < 0.3f ? 0.25f * u : 0.075f + 0.925f * ease((u - 0.3f) / 0.7f);
            }
            default -> 1;
        };
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client never gets goal or home, so it measures movement from position alone.
        if (this.m_9236_().f_46443_) {
            // Recover travel from displacement.
            double dx = this.m_20185_() - this.f_19854_, dz = this.m_20189_() - this.f_19856_;
            double d = Math.sqrt(dx * dx + dz * dz);
            walked += (float) d;
            pace = pace * 0.85f + (float) d * 0.15f;
            // The idle sway moves about 0.01 per tick sideways, so this threshold keeps facing
            // still while it stands.
            if (d > 0.02) {
                dirX = (float) (dx / d);
                dirZ = (float) (dz / d);
            }
            return;
        }

        // Walk home toward the goal.
        if (this.goal != null) {
            Vec3 to = this.goal.m_82546_(this.home);
            double left = to.m_82553_();
            // Within 0.05 the goal is dropped, and home may stay that close short of it.
            if (left < 0.05) this.goal = null;
            else this.home = this.home.m_82549_(to.m_82490_(Math.min(this.speed, left) / left));
        }

        // Tick count drives the bob and sway, so they continue across phases.
        float t = this.f_19797_;
        // PEER: rise from the offset below into place.
        double k = this.phase() == PEER ? 1 - ease(age(0) / peerTicks()) : 0;
        // Built fresh from home every tick, so bob and sway never build up.
        double y = home.f_82480_ + rise.f_82480_ * k, x = home.f_82479_ + rise.f_82479_ * k, z = home.f_82481_ + rise.f_82481_ * k;
        if (this.phase() == TAKE) {
            float a = age(0);
            // Lean out over 60 ticks, hold, then lean back.
            double u = a < 60 ? ease(a / 60) : a < 160 ? 1 : 1 - ease((a - 160) / 60);
            x = Mth.m_14139_(u, home.f_82479_, lean.f_82479_);
            y = Mth.m_14139_(u, home.f_82480_, lean.f_82480_);
            z = Mth.m_14139_(u, home.f_82481_, lean.f_82481_);
            // Switching here freezes the lean at home, which the lean already reached at tick 220.
            if (a >= TAKE_TICKS) this.phase(HOLD);
        }
        if (this.phase() == SWAT && age(0) >= SWAT_TICKS) this.phase(HOLD);
        // Bob, and sink a little as it pulls.
        y += Mth.m_14031_(t / 37f) * 0.3 - this.pulled(0) * 1.5;
        // Sideways sway of up to ±0.4 on x and z.
        this.m_6034_(x + Mth.m_14031_(t / 53f) * 0.4, y, z + Mth.m_14089_(t / 61f) * 0.4);
    }

    /**
     * Rendered at any distance.
     */
    @Override
    public boolean m_6783_(double d) { return true; }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(PHASE, PEER);
        this.f_19804_.m_135372_(PHASE_AT, 0);
        this.f_19804_.m_135372_(SEAM, BlockPos.f_121853_);
        this.f_19804_.m_135372_(TARGET, BlockPos.f_121853_);
        this.f_19804_.m_135372_(HAND_N, BlockPos.f_121853_);
        this.f_19804_.m_135372_(SLAM3, BlockPos.f_121853_);
        this.f_19804_.m_135372_(VARIANT, 0);
        // Far in the past so screaming() gives -1 until scream() is called.
        this.f_19804_.m_135372_(SCREAM_AT, -100000);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        this.f_19804_.m_135381_(SEAM, BlockPos.m_122022_(tag.m_128454_("Seam")));
        this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
        int p = tag.m_128451_("Phase");
        // PULL and later come back as HOLD, because targets, lean and PHASE_AT are not saved. HOLD
        // needs none of them, and pulled() is already 1.
        this.f_19804_.m_135381_(PHASE, p >= PULL ? HOLD : p);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("HomeX", this.home.f_82479_);
        tag.m_128347_("HomeY", this.home.f_82480_);
        tag.m_128347_("HomeZ", this.home.f_82481_);
        // Stored packed as one long and unpacked in load.
        tag.m_128356_("Seam", this.seam().m_121878_());
        tag.m_128405_("Phase", this.phase());
        tag.m_128405_("Variant", this.variant());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
