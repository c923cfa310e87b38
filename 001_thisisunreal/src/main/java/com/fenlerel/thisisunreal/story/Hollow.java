/*
 * Drives a per-player scripted sequence across two dimensions. It is held in a static map of Run
 * records and advanced by the player tick handler through a fixed Step order: arrive, wake,
 * wander, sight, rip, chase, final, bridge. take() builds a maze in the player's own slot area and
 * teleports them in. Each tick then checks that the player is still in the dimension their step
 * belongs to, and runs that step's logic. finish() is the single exit: it drops the run, removes
 * the pig and creature, and sends the closing packet. The forge handlers cut the run short on
 * death and logout, and cancel most damage while a run exists.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.Glitch;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModEntities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The hollow: a player is taken into generated corridors, sees a pig down a
 * passage, watches it tear open, is chased, and ends up on the bridges.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Hollow {

    /**
     * Key of the corridor dimension, compared by identity against the player's current level key
     * in inside() and the tick handler.
     */
    public static final ResourceKey<Level> HOLLOW = ResourceKey.m_135785_(
            Registries.f_256858_, ThisIsUnreal.id("hollow"));

    /**
     * Blocks between players' areas along x; slot n builds at x = n * 256, so slot 1 is at 256 and
     * slot 2 at 512.
     */
    private static final int SPACING = 256;

    private static final int ARRIVE_TICKS = 3;

    /**
     * A pig closer than this (in blocks) and in line of sight triggers the rip; it is also the
     * distance past which startFinal pulls the creature in along the trail.
     */
    private static final double RIP_NEAR = 7.5;
    private static final double MOVE_IF_FURTHER = 14.0;
    /**
     * At 20 ticks a second, 1200 ticks is the minute the comment gives.
     */
    private static final int SIGHT_MOVE = 1200;     // ~1 min of not finding the pig: move it

    private static final int GRUNT_EVERY = 120;     // ~6 s, plus up to 4 s at random
    private static final int GRUNT_EXTRA = 80;

    /**
     * Blocks per tick during the chase, 3.2 blocks a second.
     */
    private static final double CHASE_SPEED = 0.16;
    /**
     * Chase distance at which come() reports the player caught.
     */
    private static final double CAUGHT = 1.3;

    /**
     * Steps run in this order; next() resets the tick counter on every change, so each step's
     * timings count from its own start.
     */
    private enum Step { ARRIVE, WAKE, WANDER, SIGHT, RIP, CHASE, FINAL, BRIDGE, HOME }

    private static final UUID HEAVY_ID = UUID.fromString("5b1f2c64-6d0e-4b8e-9a51-3c7d2e4f1a90");
    /**
     * MULTIPLY_TOTAL with -0.35 scales movement speed by 0.65, for example 0.1 becomes 0.065.
     */
    private static final AttributeModifier HEAVY = new AttributeModifier(HEAVY_ID,
            "thisisunreal:heavy legs", -0.35, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * How far back along the trail, in blocks walked, the creature is placed for the final
     * approach.
     */
    private static final double FINAL_FROM = 7.0;
    /**
     * The creature stops this many blocks from the player in the final step.
     */
    private static final double STOPS_AT = 1.8;
    private static final int LIMP_TICKS = 800;      // 40 s

    /**
     * Name of the saved-data file that maps player UUIDs to slots.
     */
    private static final String SLOTS = "thisisunreal_hollow";

    /**
     * Bridge step timeout in ticks: 9000 ticks is seven and a half minutes.
     */
    private static final int BRIDGE_MAX = 9000;

    /**
     * Mutable per-player state of one run. It is shared between the tick handler and the step
     * helpers, and lives only in memory.
     */
    private static final class Run {
        Step step = Step.ARRIVE;
        int ticks;
        final Maze maze;
        final int wanderFor;
        /**
         * UUIDs of the spawned pig and creature; null until spawned and after removal.
         */
        @Nullable UUID pig;
        @Nullable UUID creature;
        Vec3 light = Vec3.f_82478_;
        /**
         * Player positions recorded while moving, oldest first, capped at 1200; the creature walks
         * it from index follow.
         */
        final List<Vec3> trail = new ArrayList<>();
        int follow;
        /**
         * Position hold() pins the player to.
         */
        Vec3 hold = Vec3.f_82478_;
        int nextGrunt;
        double creep;

        Run(Maze maze, int wanderFor) { this.maze = maze; this.wanderFor = wanderFor; }
    }

    /**
     * Active runs keyed by player UUID; a player is in a run exactly while a key is present.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /**
     * Milliseconds of the final sequence skipped when the player was caught; startFinal turns it
     * into a tick offset of 100.
     */
    private static final int CAUGHT_SKIP = 5000;

    private Hollow() {}

    /**
     * Counts a player as inside while a run is tracked or while they stand in either story
     * dimension, so it stays true for someone left there without a run.
     */
    public static boolean inside(Player player) {
        return RUNS.containsKey(player.m_20148_())
                || player.m_9236_().m_46472_() == HOLLOW
                || player.m_9236_().m_46472_() == Bridges.BRIDGES;
    }

    /**
     * Returns false without changing anything if the hollow level is missing; otherwise the run is
     * registered before the teleport.
     */
    public static boolean take(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        ServerLevel level = server == null ? null : server.m_129880_(HOLLOW);
        if (level == null) {
            ThisIsUnreal.LOGGER.warn("No hollow world to take {} to", player.m_36316_().getName());
            return false;
        }

        // The slot is persistent per player, so a returning player rebuilds over the same area.
        BlockPos origin = new BlockPos(slot(server, player.m_20148_()) * SPACING, 64, 0);

        int span = 52;
        // Discards non-player entities left over in this slot's area, 4 blocks beyond the 52-block
        // span, before the new maze is built over it.
        for (Entity left : level.m_6443_(Entity.class,
                new AABB(origin.m_7918_(-4, -6, -4), origin.m_7918_(span + 4, 12, span + 4)),
                e -> !(e instanceof Player))) {
            left.m_146870_();
        }
        Maze maze = Maze.build(level, origin, level.m_213780_());

        Run run = new Run(maze, 1800 + level.m_213780_().m_188503_(1));
        Vec3 start = maze.start();
        run.hold = start;
        RUNS.put(player.m_20148_(), run);

        player.m_8127_();
        player.m_8999_(level, start.f_82479_, start.f_82480_, start.f_82481_, maze.startFacing.m_122435_(), 0f);
        StoryLog.debug("{} is over there, corridors at {}", player.m_36316_().getName(), origin);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the player's own update, and only on the server side.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        Run run = RUNS.get(player.m_20148_());

        // Every half second the slow-movement modifier is synced to whether the player is in the
        // hollow, with or without a run.
        if (player.f_19797_ % 10 == 0) {
            heavy(player, player.m_9236_().m_46472_() == HOLLOW);
        }

        // A living player in either story dimension with no run is checked once a second and sent
        // onward, for example after a restart emptied the in-memory map.
        if (run == null) {
            if (player.f_19797_ % 20 == 0
                    && (player.m_9236_().m_46472_() == HOLLOW
                    || player.m_9236_().m_46472_() == Bridges.BRIDGES)
                    && player.m_6084_()) {
                stranded(player);
            }
            return;
        }
        run.ticks++;
        ServerLevel level = player.m_284548_();

        // HOME accepts whatever level the player is in; BRIDGE requires the bridges dimension and
        // all other steps the hollow, so leaving by any other means ends the run as cut short.
        ResourceKey<Level> belongs = run.step == Step.HOME ? level.m_46472_()
                : run.step == Step.BRIDGE ? Bridges.BRIDGES : HOLLOW;
        if (level.m_46472_() != belongs) {
            finish(player, run, false);
            return;
        }

        switch (run.step) {
            // The player is pinned for 3 ticks before the client is told the start position and
            // facing.
            case ARRIVE -> {
                hold(player, run);
                if (run.ticks >= ARRIVE_TICKS) {
                    ArgNetwork.toPlayer(player, StoryPacket.of(2, 0, 0,
                            run.hold, Vec3.f_82478_, run.maze.startFacing.m_122435_()));
                    next(run, Step.WAKE);
                }
            }
            // Held for 3 * 66 = 198 ticks, about ten seconds.
            case WAKE -> {
                hold(player, run);
                if (run.ticks >= ARRIVE_TICKS * 66) {
                    next(run, Step.WANDER);
                }
            }
            // Once wanderFor ticks have passed, a pig placement is tried once a second until the
            // maze offers a sighting.
            case WANDER -> {
                track(run, player);
                if (run.ticks >= run.wanderFor && run.ticks % 20 == 0) {
                    if (placePig(level, run, player)) {
                        next(run, Step.SIGHT);
                    }
                }
            }
            case SIGHT -> sight(level, run, player);
            // The creature turns to the player for 148 ticks; its chase then begins from the trail
            // point nearest to it.
            case RIP -> {
                track(run, player);
                Glitch it = creature(level, run);
                if (it != null) {
                    face(it, it.m_20182_(), player.m_20182_());
                }
                if (run.ticks >= 148) {   // 7.4 s
                    if (it != null) {
                        run.follow = nearest(run.trail, it.m_20182_());
                    }
                    next(run, Step.CHASE);
                }
            }
            // Ends when the creature reaches the player, after 100 ticks (five seconds), or at
            // once if the creature is gone.
            case CHASE -> {
                track(run, player);
                Glitch it = creature(level, run);
                boolean caught = it != null && come(run, it, player, CHASE_SPEED, CAUGHT);
                if (caught || run.ticks >= 100 || it == null) {
                    startFinal(level, run, player, it, caught);
                }
            }
            case FINAL -> {
                hold(player, run);
                Glitch it = creature(level, run);
                // At 50 ms a tick the creature creeps from tick 28 to tick 107, moving on 3 of
                // every 5 ticks. A caught start at tick 100 leaves only ticks 100 to 107 of that
                // window.
                int ms = run.ticks * 50;
                if (it != null && ms >= 1400 && ms < 5400 && run.ticks % 5 < 3) {
                    come(run, it, player, run.creep, STOPS_AT);
                } else if (it != null) {
                    face(it, it.m_20182_(), player.m_20182_());
                }
                if (run.ticks >= 218) {   // then the bridges
                    goBridge(player, run);
                }
            }
            case BRIDGE -> {
                hold(player, run);
                if (run.ticks >= BRIDGE_MAX) {
                    bridgeDone(player);
                }
            }
            case HOME -> {
                hold(player, run);
                if (run.ticks >= 162) { // ~8 s, then the run is finished
                    finish(player, run, true);
                }
            }
        }
    }

    /**
     * All step changes go through here so the per-step tick count restarts at zero.
     */
    private static void next(Run run, Step step) {
        run.step = step;
        run.ticks = 0;
        StoryLog.debug("Over there: {}", step);
    }

    private static void heavy(ServerPlayer player, boolean on) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        // Returns early when the modifier's presence already matches, so it is neither added twice
        // nor removed when absent.
        if (speed == null || speed.m_22109_(HEAVY) == on) {
            return;
        }
        if (on) {
            speed.m_22118_(HEAVY);
        } else {
            speed.m_22120_(HEAVY_ID);
        }
    }

    /**
     * Zeroes velocity and snaps the player back only after they drift more than 0.3 blocks (0.09
     * squared). The relative rotation flags with zero deltas keep their view direction unchanged.
     */
    private static void hold(ServerPlayer player, Run run) {
        player.m_20256_(Vec3.f_82478_);
        if (player.m_20182_().m_82557_(run.hold) > 0.09) {
            player.f_8906_.m_9780_(run.hold.f_82479_, run.hold.f_82480_, run.hold.f_82481_, 0f, 0f,
                    EnumSet.of(RelativeMovement.X_ROT, RelativeMovement.Y_ROT));
        }
    }

    /**
     * Points closer than 0.3 blocks to the last one are skipped, so standing still adds nothing.
     */
    private static void track(Run run, ServerPlayer player) {
        Vec3 at = player.m_20182_();
        if (run.trail.isEmpty() || run.trail.get(run.trail.size() - 1).m_82557_(at) > 0.09) {
            run.trail.add(at);
        }
        // Dropping the oldest point shifts every index down by one, so follow is decremented to
        // keep pointing at the same point.
        if (run.trail.size() > 1200) {
            run.trail.remove(0);
            if (run.follow > 0) {
                run.follow--;
            }
        }
    }

    /**
     * Returns false when the maze has no sighting from the player's position and look, or when
     * spawning fails; the caller retries later.
     */
    private static boolean placePig(ServerLevel level, Run run, ServerPlayer player) {
        Maze.Sighting seen = run.maze.sighting(player.m_20182_(), player.m_20154_());
        if (seen == null) {
            return false;
        }
        Vec3 at = run.maze.centre(seen.x(), seen.z());
        Vec3 way = Vec3.m_82528_(seen.way().m_122436_());

        // The pig is configured fully before it is added to the level.
        Pig pig = EntityType.f_20510_.m_20615_(level);
        if (pig == null) {
            return false;
        }
        pig.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, seen.way().m_122435_(), 0f);
        pig.m_5616_(seen.way().m_122435_());
        pig.m_21557_(true);
        pig.m_20225_(true);
        pig.m_20331_(true);
        pig.m_21530_();

        if (!level.m_7967_(pig)) {
            return false;
        }
        // The previous pig is removed only after the new one is in the level, so a failed spawn
        // keeps the old one.
        removePig(level, run);
        run.pig = pig.m_20148_();
        // The light sits 3 blocks past the pig along its facing when the passage goes on,
        // otherwise 1.3, and 2.6 blocks up.
        run.light = at.m_82549_(way.m_82490_(seen.goesOn() ? 3.0 : 1.3)).m_82520_(0, 2.6, 0);
        // The first grunt comes 40 ticks after placement; later ones come every 120 to 199 ticks.
        run.nextGrunt = 40;

        ArgNetwork.toPlayer(player, StoryPacket.of(3, pig.m_19879_(), 0,
                run.light, Vec3.f_82478_, 0f));
        StoryLog.debug("The pig stands at {}, {} cells off", at, Math.round(at.m_82554_(player.m_20182_()) / 4.0));
        return true;
    }

    private static void sight(ServerLevel level, Run run, ServerPlayer player) {
        track(run, player);
        // A pig that cannot be found in the level (removed or unloaded) is replaced by a fresh
        // placement attempt once a second.
        Entity pig = run.pig == null ? null : level.m_8791_(run.pig);
        if (pig == null) {
            if (run.ticks % 20 == 0) {
                placePig(level, run, player);
            }
            return;
        }

        if (--run.nextGrunt <= 0) {
            run.nextGrunt = GRUNT_EVERY + level.m_213780_().m_188503_(GRUNT_EXTRA);
            level.m_6263_(null, pig.m_20185_(), pig.m_20186_() + 0.5, pig.m_20189_(),
                    SoundEvents.f_12233_, SoundSource.NEUTRAL, 1.6f, 0.55f);
        }

        double dist = player.m_20270_(pig);

        // Close enough and in plain view: the pig tears open.
        if (dist < RIP_NEAR && player.m_142582_(pig)) {
            startRip(level, run, player, pig);
            return;
        }

        // Not reached for a minute and still far off: put the pig right in
        // front of the player.
        if (run.ticks >= SIGHT_MOVE && dist > MOVE_IF_FURTHER && run.ticks % 20 == 0
                && pigInFront(level, run, player, pig)) {
            // A successful move restarts the count, so another full minute must pass before the
            // pig is moved again.
            run.ticks = 0;
        }
    }

    /** Moves the pig onto open floor a couple of blocks ahead of where the
     *  player is looking; false if there is no such spot. */
    private static boolean pigInFront(ServerLevel level, Run run, ServerPlayer player, Entity pig) {
        // Horizontal look only; looking straight up or down leaves almost nothing and no spot is
        // tried.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1);
        if (look.m_82556_() < 0.0001) {
            return false;
        }
        look = look.m_82541_();
        // Tries 2.6, 2.1 and 1.6 blocks ahead. A spot needs no hollow stone at foot and head
        // height and hollow stone underneath as floor.
        for (double far = 2.6; far >= 1.6; far -= 0.5) {
            Vec3 at = player.m_20182_().m_82549_(look.m_82490_(far));
            BlockPos p = BlockPos.m_274561_(at.f_82479_, player.m_20186_() + 0.1, at.f_82481_);
            if (wall(level, p) || wall(level, p.m_7494_()) || !wall(level, p.m_7495_())) {
                continue;
            }
            float yaw = Cam.yaw(player.m_20182_(), at);
            pig.m_7678_(at.f_82479_, player.m_20186_(), at.f_82481_, yaw, 0f);
            pig.m_5616_(yaw);
            run.light = at.m_82549_(look.m_82490_(1.6)).m_82520_(0, 2.4, 0);
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, SoundEvents.f_12233_,
                    SoundSource.NEUTRAL, 2f, 0.45f);
            ArgNetwork.toPlayer(player, StoryPacket.of(3, pig.m_19879_(), 0,
                    run.light, Vec3.f_82478_, 0f));
            return true;
        }
        return false;
    }

    /**
     * Either early return leaves the step at SIGHT, so the rip is retried next tick while the
     * player is still close and looking.
     */
    private static void startRip(ServerLevel level, Run run, ServerPlayer player, Entity pig) {
        Vec3 at = pig.m_20182_();
        Glitch it = ModEntities.GLITCH.get().m_20615_(level);
        if (it == null) {
            return;
        }
        it.m_7678_(at.f_82479_, pig.m_20186_(), at.f_82481_, Cam.yaw(at, player.m_20182_()), 0f);
        face(it, at, player.m_20182_());
        if (!level.m_7967_(it)) {
            return;
        }
        // The pig is not removed here; it stays until goBridge or finish clears it.
        run.creature = it.m_20148_();
        ArgNetwork.toPlayer(player, StoryPacket.of(4, pig.m_19879_(), it.m_19879_(),
                run.light, Vec3.f_82478_, 0f));
        next(run, Step.RIP);
    }

    /**
     * Null if no creature was recorded, if it is not found in this level, or if the entity there
     * is not a Glitch.
     */
    private static @Nullable Glitch creature(ServerLevel level, Run run) {
        return run.creature != null && level.m_8791_(run.creature) instanceof Glitch it ? it : null;
    }

    /**
     * Body, head and body rotation are all set so the entity faces the target.
     */
    private static void face(Entity it, Vec3 from, Vec3 to) {
        float yaw = Cam.yaw(from, to);
        it.m_146922_(yaw);
        it.m_5616_(yaw);
        if (it instanceof LivingEntity living) {
            living.f_20883_ = yaw;
        }
    }

    /** One step along the trail towards the player, or straight at them
     *  when they are in sight or close. It never comes nearer than stopAt;
     *  true once it stands there. */
    private static boolean come(Run run, Glitch it, ServerPlayer player, double speed, double stopAt) {
        // Moves the creature at most speed blocks horizontally per call and sets its height to the
        // target's.
        Vec3 at = it.m_20182_();
        Vec3 you = player.m_20182_();
        if (at.m_82554_(you) <= stopAt) {
            face(it, at, you);
            return true;
        }

        // Line of sight is a block-collider ray between points 1.2 blocks above each position.
        boolean sees = it.m_9236_().m_45547_(new ClipContext(at.m_82520_(0, 1.2, 0), you.m_82520_(0, 1.2, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, it))
                .m_6662_() == HitResult.Type.MISS;

        // When it cannot see the player, it jumps ahead to the newest trail point it can see.
        if (!sees && !run.trail.isEmpty()) {
            run.follow = latestSeen(it, run.trail, at, run.follow);
        }
        // Trail points within 0.6 blocks (0.36 squared) count as reached.
        while (run.follow < run.trail.size() - 1
                && at.m_82557_(run.trail.get(run.follow)) < 0.36) {
            run.follow++;
        }

        // It heads straight for the player when in sight, within 2.5 blocks or past the trail's
        // end.
        Vec3 target = sees || at.m_82554_(you) < 2.5 || run.follow >= run.trail.size()
                ? you : run.trail.get(run.follow);

        Vec3 step = new Vec3(target.f_82479_ - at.f_82479_, 0, target.f_82481_ - at.f_82481_);
        double len = step.m_82553_();
        // A step shorter than the speed is taken whole, so it lands on the target instead of
        // overshooting.
        Vec3 next = len < 1e-4 ? at : at.m_82549_(step.m_82490_(Math.min(speed, len) / len));

        // never closer than stopAt: push the step back out onto that ring
        if (next.m_82554_(you) < stopAt) {
            Vec3 back = new Vec3(next.f_82479_ - you.f_82479_, 0, next.f_82481_ - you.f_82481_);
            next = back.m_82556_() < 1e-4 ? at : you.m_82549_(back.m_82541_().m_82490_(stopAt));
        }

        it.m_20256_(Vec3.f_82478_);
        it.m_6034_(next.f_82479_, target.f_82480_, next.f_82481_);
        // body faces the way it walks, head faces the player
        float yaw = len < 1e-4 ? it.m_146908_() : Cam.yaw(at, next);
        it.m_146922_(yaw);
        it.f_20883_ = yaw;
        it.m_5616_(Cam.yaw(next, you));
        // The 0.05 margin lets a step placed exactly on the ring count as arrived despite
        // rounding.
        return next.m_82554_(you) <= stopAt + 0.05;
    }

    /** The newest trail point it can see, never behind where it already got to. */
    private static int latestSeen(Glitch it, List<Vec3> trail, Vec3 at, int was) {
        int from = Math.max(Math.max(0, was), trail.size() - 320);
        for (int i = trail.size() - 1; i >= from; i -= 4) {
            Vec3 p = trail.get(i);
            if (p.m_82557_(at) > 24.0 * 24.0) {
                continue;
            }
            if (it.m_9236_().m_45547_(new ClipContext(at.m_82520_(0, 1.2, 0), p.m_82520_(0, 1.2, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, it))
                    .m_6662_() == HitResult.Type.MISS) {
                return i;
            }
        }
        return Math.max(0, Math.min(was, trail.size() - 1));
    }

    /**
     * Linear scan; ties go to the later index because of the less-or-equal. An empty trail yields
     * 0.
     */
    private static int nearest(List<Vec3> trail, Vec3 to) {
        int best = Math.max(0, trail.size() - 1);
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < trail.size(); i++) {
            double d = trail.get(i).m_82557_(to);
            if (d <= bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Walks back from the newest point summing segment lengths and returns the first index at
     * least that far along the path. A trail too short returns 0, the oldest point.
     */
    private static int back(List<Vec3> trail, double distance) {
        double gone = 0;
        for (int i = trail.size() - 1; i > 0; i--) {
            gone += trail.get(i).m_82554_(trail.get(i - 1));
            if (gone >= distance) {
                return i - 1;
            }
        }
        return 0;
    }

    private static void startFinal(ServerLevel level, Run run, ServerPlayer player,
            @Nullable Glitch it, boolean caught) {
        Vec3 you = player.m_20182_();
        // From here the player is pinned where the chase ended.
        run.hold = you;

        // Behind the player: a little way back along the trail, or back
        // against the look direction when there is no trail to go by.
        List<Vec3> trail = run.trail;
        Vec3 behind = trail.size() > 1 ? trail.get(back(trail, 2.5)) : you.m_82546_(player.m_20154_().m_82490_(2.5));
        if (behind.m_82557_(you) < 0.25) {
            behind = you.m_82546_(player.m_20154_().m_82490_(2.5));
        }
        // A caught player is turned toward the creature, otherwise toward the point behind them.
        float turnTo = caught && it != null ? Cam.yaw(you, it.m_20182_()) : Cam.yaw(you, behind);

        // Travel direction is taken from 1.5 blocks of trail, falling back to the look vector when
        // the horizontal movement is under 0.2 blocks (0.04 squared).
        Vec3 from = trail.size() > 1 ? trail.get(back(trail, 1.5)) : you.m_82546_(player.m_20154_());
        Vec3 going = you.m_82546_(from);
        if (going.m_165925_() < 0.04) {
            going = player.m_20154_();
        }
        // The dominant horizontal axis picks the direction; for example (0.3, 0, -1.1) gives
        // NORTH.
        Direction ahead = Math.abs(going.f_82479_) > Math.abs(going.f_82481_)
                ? (going.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
                : (going.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH);

        AABB shut = shut(level, you, ahead);

        if (it != null) {
            // A creature more than 7.5 blocks away is moved to the trail point 7 blocks back and
            // made to follow from there.
            int from7 = back(trail, FINAL_FROM);
            if (it.m_20270_(player) > RIP_NEAR && !trail.isEmpty()) {
                Vec3 p = trail.get(from7);
                it.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, Cam.yaw(p, you), 0f);
                run.follow = from7;
            }
            double toGo = Math.max(0, it.m_20270_(player) - STOPS_AT);
            // The speed is set so the gap closes in about 48 moving ticks; for example 9.8 blocks
            // gives (9.8 - 1.8) / 48 ≈ 0.167, with 0.03 as the floor.
            run.creep = Math.max(0.03, toGo / 48.0);
        }

        int skip = caught ? CAUGHT_SKIP : 0;

        // The client gets the creature id (0 if none), the skip, the block-aligned box corners
        // (zero vectors if none) and the yaw to turn to.
        ArgNetwork.toPlayer(player, StoryPacket.of(5, it == null ? 0 : it.m_19879_(), skip,
                shut == null ? Vec3.f_82478_ : new Vec3(shut.f_82288_, shut.f_82289_, shut.f_82290_),
                shut == null ? Vec3.f_82478_ : new Vec3(shut.f_82291_, shut.f_82292_, shut.f_82293_),
                turnTo));
        next(run, Step.FINAL);
        run.ticks = skip / 50;
    }

    /**
     * Looks 2 then 1 blocks ahead of the feet for a cell free of hollow stone. From there it
     * extends up to 4 blocks to each side and 7 up until hollow stone, and returns the box
     * covering those blocks. It returns null if both cells ahead are walls.
     */
    private static @Nullable AABB shut(ServerLevel level, Vec3 you, Direction ahead) {
        BlockPos feet = BlockPos.m_274561_(you.f_82479_, you.f_82480_ + 0.1, you.f_82481_);
        Direction side = ahead.m_122427_();
        int far = 2;
        while (far >= 1) {
            BlockPos f = feet.m_5484_(ahead, far);
            if (wall(level, f)) {
                far--;
                continue;
            }
            int l = 0;
            int r = 0;
            int u = 0;
            while (l < 4 && !wall(level, f.m_5484_(side.m_122424_(), l + 1))) l++;
            while (r < 4 && !wall(level, f.m_5484_(side, r + 1))) r++;
            while (u < 7 && !wall(level, f.m_6630_(u + 1))) u++;
            BlockPos a = f.m_5484_(side.m_122424_(), l);
            BlockPos b = f.m_5484_(side, r).m_6630_(u);
            return new AABB(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                    Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()) + 1,
                    Math.max(a.m_123342_(), b.m_123342_()) + 1, Math.max(a.m_123343_(), b.m_123343_()) + 1);
        }
        return null;
    }

    /**
     * Only hollow stone counts as wall; any other block, air included, is open.
     */
    private static boolean wall(ServerLevel level, BlockPos p) {
        return level.m_8055_(p).m_60713_(ModBlocks.HOLLOW_STONE.get());
    }

    /**
     * The hollow entities are removed before leaving. Without a bridges level the run ends there
     * and the player goes straight to what follows the bridge.
     */
    private static void goBridge(ServerPlayer player, Run run) {
        ServerLevel level = player.m_284548_();
        removePig(level, run);
        Glitch it = creature(level, run);
        if (it != null) {
            it.m_146870_();
        }
        run.creature = null;

        ServerLevel bridges = player.f_8924_.m_129880_(Bridges.BRIDGES);
        if (bridges == null) {
            finish(player, run, true);
            Facility.afterTheBridge(player);
            return;
        }
        // Bridges use the same slot spacing as the maze, at height 100.
        BlockPos origin = new BlockPos(slot(player.f_8924_, player.m_20148_()) * SPACING, 100, 0);
        Vec3 at = Bridges.build(bridges, origin);
        run.hold = at;
        player.m_8999_(bridges, at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        ArgNetwork.toPlayer(player, StoryPacket.of(8, 0, 0, at, Vec3.f_82478_, 0f));
        next(run, Step.BRIDGE);
    }

    /**
     * Ignored unless the player is on the bridges for more than 200 ticks, so early or repeated
     * calls do nothing.
     */
    public static void bridgeDone(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null || run.step != Step.BRIDGE || run.ticks <= 200) {
            return;
        }
        finish(player, run, true);
        Facility.afterTheBridge(player);
    }

    /**
     * Returns the centre of the lowest of the 4 blocks from at upward whose block and the one
     * above both have empty collision shapes, else the centre of at itself.
     */
    private static Vec3 clear(ServerLevel level, BlockPos at) {
        for (int up = 0; up < 4; up++) {
            BlockPos p = at.m_6630_(up);
            if (level.m_8055_(p).m_60812_(level, p).m_83281_()
                    && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) {
                return Vec3.m_82539_(p);
            }
        }
        return Vec3.m_82539_(at);
    }

    /**
     * Clears run.pig even when the entity could not be found, so no later call looks for it again.
     */
    private static void removePig(ServerLevel level, Run run) {
        if (run.pig == null) {
            return;
        }
        Entity pig = level.m_8791_(run.pig);
        if (pig != null) {
            pig.m_146870_();
        }
        run.pig = null;
    }

    /**
     * The run is removed first, so inside() and the handlers stop treating the player as in a run
     * even if cleanup below finds nothing. Entity cleanup happens only in the hollow level.
     */
    private static void finish(ServerPlayer player, Run run, boolean done) {
        RUNS.remove(player.m_20148_());
        MinecraftServer server = player.m_20194_();
        ServerLevel hollow = server == null ? null : server.m_129880_(HOLLOW);
        if (hollow != null) {
            removePig(hollow, run);
            Glitch it = creature(hollow, run);
            if (it != null) {
                it.m_146870_();
            }
        }
        ArgNetwork.toPlayer(player, StoryPacket.of(7, 0, 0));
        StoryLog.debug("{} back from over there ({})", player.m_36316_().getName(),
                done ? "the end of it" : "cut short");
    }

    /**
     * Sends the same closing packet as finish() and then hands the player on, with no run state to
     * clean up.
     */
    private static void stranded(ServerPlayer player) {
        ArgNetwork.toPlayer(player, StoryPacket.of(7, 0, 0));
        Facility.afterTheBridge(player);
    }

    /**
     * Ends any current run as cut short and starts a new one.
     */
    public static void test(ServerPlayer player) {
        Run old = RUNS.get(player.m_20148_());
        if (old != null) {
            finish(player, old, false);
        }
        take(player);
    }

    public static void testBridge(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) {
            test(player);
            run = RUNS.get(player.m_20148_());
        }
        if (run != null) {
            goBridge(player, run);
        }
    }

    /**
     * Jumps an early run to WANDER at its wander deadline, so a pig placement is tried within
     * about a second.
     */
    public static void testPig(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) {
            test(player);
            run = RUNS.get(player.m_20148_());
        }
        if (run != null && (run.step == Step.WANDER || run.step == Step.WAKE || run.step == Step.ARRIVE)) {
            run.step = Step.WANDER;
            run.ticks = run.wanderFor;
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // During a run, damage is cancelled unless its source is in the checked damage-type tag.
        if (event.getEntity() instanceof ServerPlayer player
                && RUNS.containsKey(player.m_20148_())
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Run run = RUNS.get(player.m_20148_());
            if (run != null) {
                finish(player, run, false);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Run run = RUNS.get(player.m_20148_());
            if (run != null) {
                // A logout counts as completed only when the run was at HOME.
                finish(player, run, run.step == Step.HOME);
            }
        }
    }

    /**
     * Slots are handed out as size + 1, so the first player gets 1 and no one gets 0. Marking the
     * data dirty gets the new slot saved, so it survives restarts.
     */
    private static int slot(MinecraftServer server, UUID id) {
        Slots slots = server.m_129783_().m_8895_().m_164861_(Slots::load, Slots::new, SLOTS);
        Integer slot = slots.slots.get(id);
        if (slot == null) {
            slot = slots.slots.size() + 1;
            slots.slots.put(id, slot);
            slots.m_77762_();
        }
        return slot;
    }

    private static final class Slots extends SavedData {

        final Map<UUID, Integer> slots = new HashMap<>();

        static Slots load(CompoundTag tag) {
            Slots s = new Slots();
            // List type 10 is a compound tag, one entry per player with its UUID and slot.
            for (Tag t : tag.m_128437_("slots", 10)) {
                CompoundTag e = (CompoundTag) t;
                s.slots.put(e.m_128342_("id"), e.m_128451_("slot"));
            }
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            slots.forEach((id, slot) -> {
                CompoundTag e = new CompoundTag();
                e.m_128362_("id", id);
                e.m_128405_("slot", slot);
                list.add(e);
            });
            tag.m_128365_("slots", list);
            return tag;
        }
    }
}
