/*
 * Defines a mob that stays in the world, chases the nearest player and digs through blocks between
 * itself and its target. Two custom goals share the mob: HackGoal at priority 1 and ChaseGoal at
 * priority 2 both claim the MOVE and LOOK flags, so the chase pauses while a block is being
 * broken. ChaseGoal stores its chosen target on the mob, and HackGoal reads that same target to
 * decide where to dig. Separately, every server tick checks vanishAt and removes the mob with a
 * particle burst once game time reaches it.
 */
package com.fenlerel.thisisunreal.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A persistent chaser that hunts the nearest player, breaks through blocks in
 * its way and can fade out on its own at a set game time.
 */
public class CapsuleRunner extends PathfinderMob {

    /** Game-time (ticks) at which it fades out on its own; 0 = no timed exit. */
    public long vanishAt = 0L;

    public CapsuleRunner(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22282_, 0.4D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower priority numbers win, so HackGoal can preempt ChaseGoal, which claims the same
        // MOVE and LOOK flags.
        this.f_21345_.m_25352_(1, new HackGoal(this));       // breaks through blocks in its way
        this.f_21345_.m_25352_(2, new ChaseGoal(this));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The first check keeps this server-side so the ServerLevel casts hold; with vanishAt =
        // 12000 the mob leaves on the first tick at or past game time 12000, and 0 disables the
        // exit.
        if (!m_9236_().f_46443_ && vanishAt > 0 && m_9236_().m_46467_() >= vanishAt) {
            ((ServerLevel) m_9236_()).m_8767_(
                    ParticleTypes.f_123755_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 18, 0.3, 0.6, 0.3, 0.02);
            ((ServerLevel) m_9236_()).m_8767_(
                    ParticleTypes.f_123789_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.3, 0.8, 0.3, 0.1);
            // Removal comes after both particle bursts (18 and 30 particles), so they spawn at the
            // mob's last position.
            this.m_146870_();
        }
    }

    /** Never despawns for being far from players. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }

    /** Hunts its target, or else the nearest non-spectator player, and hits it when in reach. */
    private static final class ChaseGoal extends Goal {
        private final CapsuleRunner mob;
        private int repath;
        private int cooldown;

        ChaseGoal(CapsuleRunner mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The current target is kept while it passes the checks and is in the same level.
         * Otherwise the nearest player within 160 is taken, and the result, possibly null, is
         * written back to the mob so HackGoal sees the same target. A spectator returned by the
         * search is dropped rather than skipped, which leaves no target for that call.
         */
        private LivingEntity target() {
            LivingEntity t = mob.m_5448_();
            if (t == null || !t.m_6084_() || t.m_5833_() || t.m_9236_() != mob.m_9236_()) {
                Player p = mob.m_9236_().m_45930_(mob, 160.0D);
                t = (p == null || p.m_5833_()) ? null : p;
                mob.m_6710_(t);
            }
            return t;
        }

        /**
         * Start and continue use the same check, so the goal runs exactly as long as a target can
         * be found.
         */
        @Override public boolean m_8036_() { return target() != null; }
        @Override public boolean m_8045_() { return target() != null; }
        /**
         * Stopping clears the current path so the mob halts instead of finishing a route to a lost
         * target.
         */
        @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = target();
            if (t == null) return;
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
            double d = mob.m_20280_(t);
            // repath counts down each tick; when d is above 256 the next path request waits 12
            // ticks, otherwise 4 plus a small random amount, so near targets are re-tracked more
            // often.
            if (--repath <= 0) {
                repath = d > 256.0D ? 12 : 4 + mob.m_217043_().m_188503_(4);
                mob.m_21573_().m_5624_(t, 1.25D);
            }
            if (cooldown > 0) cooldown--;
            // reach is the mob's width doubled and squared, plus the target's width, plus 0.8;
            // with both widths 0.6 it is 1.44 + 0.6 + 0.8 = 2.84, which d is compared against.
            double reach = (2.0F * mob.m_20205_()) * (2.0F * mob.m_20205_()) + t.m_20205_() + 0.8D;
            // An attack also needs the vertical gap under 2.2 and the cooldown spent; each hit
            // resets cooldown to 14 plus a random extra.
            if (cooldown <= 0 && d <= reach && Math.abs(t.m_20186_() - mob.m_20186_()) < 2.2D) {
                cooldown = 14 + mob.m_217043_().m_188503_(8);
                mob.m_6674_(InteractionHand.MAIN_HAND);
                mob.m_7327_(t);
            }
        }
    }

    /**
     * Breaks blocks between it and its target — in the target's column when the
     * target is close above, or ahead of it toward the target — stage by stage
     * like a player mining, with crack progress and hit sounds.
     */
    private static final class HackGoal extends Goal {
        private final CapsuleRunner mob;
        private BlockPos at;
        private int hacked;

        HackGoal(CapsuleRunner mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * A block qualifies only when both state checks pass and its hard value lies in [0, 30); a
         * negative value fails just as 30 or more does.
         */
        private boolean breakable(BlockPos p) {
            BlockState s = mob.m_9236_().m_8055_(p);
            float hard = s.m_60800_(mob.m_9236_(), p);
            return !s.m_60795_() && s.m_60819_().m_76178_() && hard >= 0 && hard < 30.0F;
        }

        /**
         * Returns the first breakable block from two candidate spots, or null; both scans try the
         * mob's foot level y0 and then y0 + 1.
         */
        private BlockPos pick() {
            LivingEntity you = mob.m_5448_();
            if (you == null || !you.m_6084_()) return null;
            double dx = you.m_20185_() - mob.m_20185_(), dz = you.m_20189_() - mob.m_20189_();
            double flat = Math.sqrt(dx * dx + dz * dz);
            double up = you.m_20186_() - mob.m_20186_();
            int y0 = Mth.m_14107_(mob.m_20186_());
            // Target is above and close: blocks in the target's column at its own height.
            if (up > 1.4D && flat < 2.8D) {
                int x = Mth.m_14107_(you.m_20185_());
                int z = Mth.m_14107_(you.m_20189_());
                for (int y = y0; y <= y0 + 1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (breakable(p)) return p;
                }
            }
            // Blocks directly ahead of it, in the target's direction.
            if (flat > 1.6D && mob.m_21573_().m_26571_() && Math.abs(up) < 2.5D) {
                Direction d = Direction.m_122366_(dx, 0, dz);
                for (int y = y0; y <= y0 + 1; y++) {
                    BlockPos p = mob.m_20183_().m_121945_(d).m_175288_(y);
                    if (breakable(p)) return p;
                }
            }
            return null;
        }

        @Override
        public boolean m_8036_() {
            // Picking runs only on ticks where f_19797_ is a multiple of 5, so while idle the
            // block scans happen at most once every five ticks.
            if (mob.f_19797_ % 5 != 0) return false;
            at = pick();
            return at != null;
        }

        @Override
        public boolean m_8045_() {
            // Continuing needs the block still breakable, the target alive, and the distance value
            // to the block centre below 10; if the block is broken by something else, the goal
            // ends.
            return at != null && breakable(at) && mob.m_5448_() != null
                    && mob.m_5448_().m_6084_()
                    && mob.m_20238_(at.m_252807_()) < 10.0D;
        }

        @Override
        public void m_8056_() {
            // Progress restarts at 0 for each new block, and the path is cleared so the mob stands
            // still while digging.
            hacked = 0;
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            mob.m_21563_().m_24946_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5);
            Level level = mob.m_9236_();
            BlockState s = level.m_8055_(at);
            // needs is recomputed each tick from the current block; with hard 1.5 it is 40 + 21 =
            // 61 ticks, and the crack stage shown is min(9, hacked * 10 / needs), for example
            // stage 4 at hacked 30.
            int needs = 40 + (int) (s.m_60800_(level, at) * 14.0F);
            hacked++;
            // Every sixth tick the mob swings and plays the block's sound at a slightly random
            // pitch.
            if (hacked % 6 == 0) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
                level.m_5594_(null, at, s.m_60827_().m_56778_(), SoundSource.BLOCKS,
                        0.7F, 0.6F + mob.m_217043_().m_188501_() * 0.3F);
            }
            level.m_6801_(mob.m_19879_(), at, Math.min(9, hacked * 10 / needs));
            if (hacked >= needs) {
                // The crack overlay is cleared with -1 before the block breaks, and at is set to
                // null so the continue check fails and the goal stops before tick could run with a
                // null position.
                level.m_6801_(mob.m_19879_(), at, -1);
                level.m_46953_(at, false, mob);
                at = null;
            }
        }

        @Override
        public void m_8041_() {
            // When the goal is interrupted mid-dig, the overlay on the unfinished block is cleared
            // so no crack stays visible.
            if (at != null) mob.m_9236_().m_6801_(mob.m_19879_(), at, -1);
            at = null;
            hacked = 0;
        }
    }
}
