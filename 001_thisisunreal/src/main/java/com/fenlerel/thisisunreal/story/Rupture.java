/*
 * Drives a timed sequence per player on the server. A Run, kept in a static map keyed by the
 * player's UUID, holds a tick counter that schedules several steps: corrupting surface blocks,
 * hollowing three nearby chunks, roars, the arrival of a Colossus and a WorldTear that it widens.
 * A run is created by start, either directly, through testRupture, or from the player tick once
 * the captured stage is 11 in the overworld. Each END player tick advances the counter and fires
 * any step whose tick matches. The same tick watches a socket placed one block east of the base
 * and fills it from dropped items, or all at once once 300 ticks have passed since the request.
 * Sixty-five ticks after the socket is full, toTheCore drops the run, moves the player into the
 * corridors world and sets the stage to 12.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.block.TeleportSocketBlock;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The world coming apart around the player.
 *
 * <p>Blocks around the base turn corrupted, a few chunks get hollowed
 * out, and the Colossus arrives and tears the world open. The player
 * has to fill the <em>teleport socket</em> next to the base; after a
 * while the missing parts turn up by themselves. Once the socket is
 * full, the player is taken to the core in the corridors.</p>
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Rupture {

    /**
     * Static holder only; no instance is ever made.
     */
    private Rupture() {}

    // -- Live runs --------------------------------------

    private static final class Run {
        /**
         * Centre of the rupture: corruption, the chunk picks, the colossus drop point and the
         * fall-reset target are all measured from it.
         */
        final BlockPos base;
        /**
         * Incremented before use on each player tick, so the schedule compares against values
         * starting at 1, or at 221 for automatic starts.
         */
        int time;
        /**
         * Only the UUID is stored; the entity is looked up through the level on every tick, and if
         * it can't be found the tearing branch is skipped.
         */
        @Nullable UUID giant;
        /**
         * Set to the base Y in start; the player is pulled back once they fall below ground - 12.
         */
        int ground;      // the surface Y at the rift
        /**
         * Tick at which the socket was completed, or -1 until then; it also stops the socket
         * checks once set.
         */
        int doneAt = -1;
        /**
         * Tick of the socket request, or -1 before ASKS; the timed fill counts from here.
         */
        int askedAt = -1;

        /** The chunks that get hollowed out, column by column. */
        final long[] chunks;
        /**
         * Number of the 256 columns already hollowed in each chosen chunk, indexed like chunks; at
         * 256 that chunk is finished.
         */
        final int[] chunkCols;

        /** The world tear, created once the colossus starts tearing. */
        @Nullable com.fenlerel.thisisunreal.story.WorldTear tear;

        /**
         * Picks three chunks, each at a random angle and 22 to 47 blocks from the base. The >> 4
         * turns block coordinates into chunk coordinates and the << 4 turns them back into the
         * chunk's corner, which is stored packed with Y 0. For example, base X 100 plus an offset
         * of 30 gives 130 >> 4 = 8, so corner X is 128. Two picks may land in the same chunk.
         */
        Run(BlockPos base, RandomSource rand) {
            this.base = base;
            this.chunks = new long[3];
            this.chunkCols = new int[3];
            for (int i = 0; i < 3; i++) {
                double a = rand.m_188500_() * Math.PI * 2;
                double d = 22 + rand.m_188503_(26);
                int cx = (base.m_123341_() + (int) (Math.cos(a) * d)) >> 4;
                int cz = (base.m_123343_() + (int) (Math.sin(a) * d)) >> 4;
                chunks[i] = BlockPos.m_121882_(cx << 4, 0, cz << 4);
            }
        }

        /**
         * Neighbour of the base on positive X; start places the block here and every tick reads it
         * back from here.
         */
        BlockPos socket() { return base.m_7918_(1, 0, 0); }
    }

    /**
     * One run per player UUID, held only in memory; start overwrites an earlier run for the same
     * player, and toTheCore removes it.
     */
    private static final java.util.Map<UUID, Run> RUNS = new java.util.HashMap<>();

    /**
     * Places the socket with flag 3 (neighbour updates plus client sync), records the ground
     * height used by the fall reset, then registers the run with time 0.
     */
    public static void start(ServerPlayer player, BlockPos base) {
        Run run = new Run(base, player.m_217043_());
        ServerLevel level = player.m_284548_();
        level.m_7731_(run.socket(), ModBlocks.TELEPORT_SOCKET.get()
                .m_49966_(), 3);
        run.ground = base.m_123342_();
        RUNS.put(player.m_20148_(), run);
    }

    /** Starts the rupture right where the player stands, for testing. */
    public static void testRupture(ServerPlayer player) {
        // Sets the same stage the automatic start waits for; since start registers a run right
        // away, the automatic branch will not start a second one.
        StoryData.setCaptured(player, 11);
        BlockPos base = player.m_20183_();
        Corridors.capsule(player.m_284548_(), base.m_7495_());
        start(player, base);
        // Camera cue 29, placed 3 blocks toward negative X and 1 toward positive Z from the base
        // centre, looking at that centre.
        send(player, 29, Vec3.m_82539_(base)
                .m_82520_(-3, 0, 1), Vec3.m_82539_(base));
    }

    private static void send(ServerPlayer p, int sub, net.minecraft.world.phys.Vec3 pos,
                         net.minecraft.world.phys.Vec3 look) {
        // Every story packet sent here has type 28, a zero third argument and a zero float; only
        // the subtype, position and look change.
        ArgNetwork.toPlayer(p, StoryPacket.of(
                28, sub, 0, pos, look, 0f));
    }

    // -- The ticks ---------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles each player tick at END only, and on the server only; the instanceof pattern
        // both filters out client players and binds the cast.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        Run run = RUNS.get(player.m_20148_());
        // Without a run, the automatic start needs stage 11, more than 60 ticks of player age and
        // the overworld. Time is then set to 220, so the first increment gives 221 and the roar at
        // 260 follows 40 ticks later.
        if (run == null) {
            // Start on its own once the story has reached this stage.
            if (StoryData.captured(player) == 11
                    && player.f_19797_ > 60
                    && player.m_9236_().m_46472_() == Level.f_46428_) {
                BlockPos base = player.m_20183_();
                Corridors.capsule(player.m_284548_(), base.m_7495_());
                start(player, base);
                RUNS.get(player.m_20148_()).time = 220;
            }
            return;
        }
        // Outside the overworld the run is kept but doesn't advance, so the schedule picks up
        // again on return.
        if (player.m_9236_().m_46472_() != Level.f_46428_) return;

        ServerLevel level = player.m_284548_();

        // Fell through the world: put them back at the base with a
        // camera shake.
        if (player.m_20186_() < run.ground - 12) {
            // Teleports the player to the centre of the base block, clears fall distance so the
            // landing does no damage, and zeroes velocity. With ground 64 this fires below Y 52,
            // before the counter advances.
            net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.m_82539_(run.base);
            player.m_8999_(level, c.f_82479_, c.f_82480_, c.f_82481_, player.m_146908_(), 0);
            player.f_19789_ = 0;
            player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            Cam.send(player, 7, net.minecraft.world.phys.Vec3.f_82478_,
                    net.minecraft.world.phys.Vec3.f_82478_, 0);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12287_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.6f);
        }

        RandomSource rand = level.f_46441_;
        // Because of the pre-increment, a step set for tick N fires on the Nth tick of a run
        // started by start.
        int t = ++run.time;
        BlockPos base = run.base;

        // -- The world corrupting ------------------------
        if (t < 500) {
            // Makes eighteen corruption attempts per tick; attempts that hit air or the socket
            // change nothing.
            for (int i = 0; i < 18; i++) corrupt(level, run, rand);
        }
        // The world starts to come apart: the chosen chunks are
        // hollowed out a few columns per tick.
        if (t < 400) {
            // Doing three columns per chunk per tick, all 256 columns are done after 86 ticks: 85
            // full steps plus one more column.
            for (int c = 0; c < 3; c++) tearChunk(level, run, c, rand);
        }

        // Only runs that began at time 0 pass tick 70; automatic starts begin beyond it.
        if (t == 70) {
            Talks.to(player).fresh().say("captured.thisisunreal.hqt_look").send();
        }

        // -- The roar, the colossus, the tear ------------
        if (t == ROAR) {
            // Layers two roars at pitch 1 and 0.85 on the same tick, plus camera cue 7, the cue
            // also used for the fall reset and later shakes.
            player.m_6330_(ModSounds.GIANT_ROAR.get(), net.minecraft.sounds.SoundSource.MASTER, 1f, 1f);
            player.m_6330_(ModSounds.GIANT_ROAR.get(), net.minecraft.sounds.SoundSource.MASTER,
                    1f, 0.85f);
            Cam.send(player, 7, net.minecraft.world.phys.Vec3.f_82478_, net.minecraft.world.phys.Vec3.f_82478_, 0);
        }
        if (t == STANDS) {
            // The colossus drops in well east of the rift.
            int x = base.m_123341_() + 110;
            // The drop point is 110 blocks east of the base on the base's Z. The colossus spawns
            // 175 above the surface there, with a target 14 blocks east of the base at that same
            // surface height.
            int z = base.m_123343_();
            int gy = level.m_6924_(
                    net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
            Colossus g = Colossus.comeSecond(level,
                    new net.minecraft.world.phys.Vec3(x + 0.5, gy + 175, z + 0.5),
                    new BlockPos(base.m_123341_() + 14, gy, z));
            // Only the UUID is kept; the entity is fetched again on each tick.
            run.giant = g.m_20148_();
        }
        if (t == 450) {
            player.m_6330_(ModSounds.GIANT_ROAR.get(), net.minecraft.sounds.SoundSource.MASTER,
                    1f, 0.7f);
            Cam.send(player, 7, net.minecraft.world.phys.Vec3.f_82478_, net.minecraft.world.phys.Vec3.f_82478_, 0);
        }

        // Once the colossus is there, it tears the world open.
        Colossus giant = run.giant != null && level.m_8791_(run.giant) instanceof Colossus g2
                ? g2 : null;
        // From TEARS on, the colossus is switched to phase 7 once and tear is called with s
        // counting from 0. If the colossus is not found, tear is not called, so the WorldTear
        // stops ticking too.
        if (t >= TEARS && giant != null) {
            if (t == TEARS) giant.phase(7);
            tear(level, player, run, giant, t - TEARS, rand);
        }

        // -- The socket ----------------------------------
        if (t == ASKS) {
            // Starts the clock for the timed fill below.
            run.askedAt = t;
            Talks.to(player).fresh().shout("captured.thisisunreal.hqt_socket").send();
            ArgNetwork.toPlayer(player, new ObjectivePacket(
                    "captured.thisisunreal.objective_socket", false));
        }

        BlockPos sock = run.socket();
        BlockState sockState = level.m_8055_(sock);
        // Runs only while the block at the socket is still a TeleportSocketBlock and the socket
        // isn't done. It also runs before ASKS, so items dropped early count. If the block has
        // been replaced, neither item filling nor the timed fill happens.
        if (sockState.m_60734_() instanceof TeleportSocketBlock && run.doneAt < 0) {
            // Items dropped next to the socket fill its empty slots.
            for (ItemEntity item : level.m_45976_(ItemEntity.class,
                    new AABB(sock).m_82400_(1.6))) {
                net.minecraft.world.item.ItemStack stack = item.m_32055_();
                // Maps the item to its slot property, or to null for items the socket does not
                // take.
                BooleanProperty slot = TeleportSocketBlock.slotFor(stack.m_41720_());
                // Each item entity gives at most one item per pass, and only to an empty slot.
                // Because sockState is updated inside the loop, a second item for the same slot in
                // the same pass is left alone.
                if (slot != null && !sockState.m_61143_(slot)) {
                    // Takes a single item from the stack and discards the entity only once the
                    // stack is empty, so the rest of a larger stack stays on the ground.
                    stack.m_41774_(1);
                    if (stack.m_41619_()) item.m_146870_();
                    sockState = sockState.m_61124_(slot, true);
                    level.m_7731_(sock, sockState, 3);
                    level.m_5594_(null, sock, SoundEvents.f_11739_,
                            net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1.8f);
                }
            }
            // Checked after the loop, so filling the last slot sets doneAt on the same tick.
            if (TeleportSocketBlock.full(sockState)) {
                run.doneAt = t;
                Talks.to(player).fresh().shout("captured.thisisunreal.hqt_go").send();
            } else if (run.askedAt >= 0
                        && t - run.askedAt > 300) {
                // After a while the missing parts find themselves.
                sockState = sockState.m_61124_(TeleportSocketBlock.GPU, true)
                        .m_61124_(TeleportSocketBlock.CPU, true)
                        .m_61124_(TeleportSocketBlock.SSD, true);
                // Sets GPU, CPU and SSD together. With askedAt 670 this first fires at tick 971,
                // the first tick where t - askedAt exceeds 300.
                level.m_7731_(sock, sockState, 3);
                run.doneAt = t;
                Talks.to(player).fresh().shout("captured.thisisunreal.hqt_found").send();
            }
        }

        // -- Socket done: into the core ------------------
        if (run.doneAt >= 0) {
            // d counts ticks since completion: a sound at 10, particles and a shake at 16, 24, 32,
            // 40, 48 and 56, camera cue 28 at 55, and the move at 65.
            int d = t - run.doneAt;
            net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.m_82539_(base);
            if (d == 10) {
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12288_,
                        net.minecraft.sounds.SoundSource.BLOCKS, 2f, 0.6f);
            }
            if (d > 10 && d < 60 && d % 8 == 0) {
                // Sends 40 particles spread 0.8, 1.2 and 0.8 around a point one block above the
                // base centre.
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                        c.f_82479_, c.f_82480_ + 1, c.f_82481_, 40, 0.8, 1.2, 0.8, 0.05);
                Cam.send(player, 7, net.minecraft.world.phys.Vec3.f_82478_, net.minecraft.world.phys.Vec3.f_82478_, 0);
            }
            if (d == 55) {
                send(player, 28, net.minecraft.world.phys.Vec3.f_82478_, net.minecraft.world.phys.Vec3.f_82478_);
            }
            if (d == 65) {
                // toTheCore removes the run, so this block does not fire again.
                toTheCore(player);
            }
        }
    }

    // -- The world corrupting ---------------------------

    private static void corrupt(ServerLevel level, Run run,
                            RandomSource rand) {
        // Picks a random column 8 to 56 blocks from the base. WORLD_SURFACE gives the Y just above
        // the highest non-air block, so top - 1 is the surface block. One roll in four digs 0 to 2
        // deeper, down to at most top - 3.
        double a = rand.m_188500_() * Math.PI * 2;
        double d = 8 + rand.m_188500_() * 48;
        int x = run.base.m_123341_() + (int) (Math.cos(a) * d);
        int z = run.base.m_123343_() + (int) (Math.sin(a) * d);
        int top = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
        // Usually the top block, now and then one or two below it.
        int y = top - 1 - (rand.m_188503_(4) == 0 ? rand.m_188503_(3) : 0);
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);
        // Air and the socket are left alone, so the socket is never overwritten here.
        if (state.m_60795_() || state.m_60734_() instanceof TeleportSocketBlock) return;

        // A roll of 0 to 9 picks the outcome: 0-3 corrupted (40%), 4-5 flesh eye (20%), 6-8 flesh
        // mouth (30%), and 9 tears the block loose as a floating block, but only if it holds no
        // fluid; otherwise nothing happens.
        int roll = rand.m_188503_(10);
        if (roll < 4) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, ModBlocks.CORRUPTED.get()
                    .m_49966_(), 2);
        } else if (roll < 6) {
            level.m_7731_(pos, ModBlocks.FLESH_EYE.get()
                    .m_49966_(), 2);
        } else if (roll < 9) {
            level.m_7731_(pos, ModBlocks.FLESH_MOUTH.get()
                    .m_49966_(), 2);
        } else if (state.m_60819_().m_76178_()) {
            FloatingBlock.tearOut(level, pos, state);
        }
    }

    /**
     * Hollows out up to three more columns of the given chunk from the
     * surface down, now and then tearing a block loose instead.
     */
    private static void tearChunk(ServerLevel level, Run run,
                              int chunk, RandomSource rand) {
        // Unpacks the chunk corner stored by the Run constructor.
        BlockPos from = BlockPos.m_122022_(run.chunks[chunk]);
        // Stops once all 256 columns are done, so later calls change nothing.
        for (int step = 0; step < 3 && run.chunkCols[chunk] < 256; step++) {
            int i = run.chunkCols[chunk];
            // Walks rows of 16 along X, then steps along Z: i = 37 gives X offset 5 and Z offset
            // 2.
            int x = from.m_123341_() + (i & 15);
            int z = from.m_123343_() + (i >> 4);
            int top = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
            // Each column is dug 14 to 21 blocks down.
            int depth = 14 + rand.m_188503_(8);
            // Starts at top, the air cell above the surface, so at most depth - 1 solid blocks are
            // removed, and it never goes to or below the minimum build height. The depth is rolled
            // again for each column.
            for (int y = top; y > top - depth && y > level.m_141937_(); y--) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState st = level.m_8055_(p);
                if (st.m_60795_()) continue;
                // About one block in 14 is torn loose as a floating block; blocks holding fluid
                // always become air instead.
                if (rand.m_188503_(14) == 0 && st.m_60819_().m_76178_()) {
                    FloatingBlock.tearOut(level, p, st);
                } else {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
            // Counted even for a column that held only air, so each call advances at most three
            // columns.
            run.chunkCols[chunk]++;
        }
    }

    /**
     * Runs the world tear and the colossus' part in it; {@code s} counts
     * the ticks since the tearing began.
     */
    private static void tear(ServerLevel level, ServerPlayer player, Run run,
                         Colossus giant, int s, RandomSource rand) {
        // Same X as the colossus drop point in the tick.
        int x = run.base.m_123341_() + 110;
        BlockPos base = run.base;

        // -- The rift ------------------------------------
        if (run.tear == null) {
            // Reaches as far as the server's view distance, capped at 400 blocks.
            int reach = Math.min(400, (level.m_7654_().m_6846_()
                    .m_11312_() + 1) * 16);
            // Made lazily on the first call, at s 0. Reach is the server view distance plus one,
            // times 16: a view distance of 10 gives 176 blocks, while 30 gives 496, which is
            // capped to 400.
            run.tear = new com.fenlerel.thisisunreal.story.WorldTear(level, base, x, reach, rand);
        }
        // The tear is ticked on every call with the same s that drives the colossus.
        run.tear.tick(s, rand);

        // The colossus walks toward the rift.
        if (s == WALKS) {
            // At s 120 (run tick 590) the colossus stops smashing: it enters phase 6 and walks at
            // speed 0.25 to 30 blocks east of the base, keeping its home Y.
            giant.phase(6);
            giant.walk(new net.minecraft.world.phys.Vec3(
                    base.m_123341_() + WALK_NEAR, giant.home().f_82480_, base.m_123343_() + 0.5),
                    WALK_SPEED);
        }

        // Until then it smashes both edges of the tear, 40 blocks in
        // from where it came.
        if (run.time % 10 == 0 && s < WALKS) {
            // Smashes along X base + 70. Each edge point lies at least 5 blocks from mid, since
            // half is raised to at least 2 and 3 more is added. With mid 40 and half 7 the points
            // are at Z 30 and 50. Because TEARS is a multiple of 10, this fires at s 0, 10, ...,
            // 110, which is 12 smashes.
            int road = x - 40;
            int mid = run.tear.middle(road);
            int hz = mid - Math.max(2, run.tear.half(road, s, true)) - 3;
            int hx = mid + Math.max(2, run.tear.half(road, s, false)) + 3;
            giant.smash(
                    new BlockPos(road, level.m_6924_(
                            net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, road, hz), hz),
                    new BlockPos(road, level.m_6924_(
                            net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, road, hx), hx));
        }

        // Plays a shake and a low rumble every 30 ticks during the first 400 ticks of tearing. The
        // first falls at s 10, since 480 is the first multiple of 30 after tick 470.
        if (run.time % 30 == 0 && s < 400) {
            Cam.send(player, 7, net.minecraft.world.phys.Vec3.f_82478_, net.minecraft.world.phys.Vec3.f_82478_, 0);
            player.m_6330_(SoundEvents.f_11913_,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 0.4f);
        }
    }

    // -- Through the tear ------------------------------

    /** Ends the run and takes the player to the core. */
    private static void toTheCore(ServerPlayer player) {
        // Removing the run first ends the ticking; a tear, if one was made, gets its send call
        // before the player moves.
        Run was = RUNS.remove(player.m_20148_());
        if (was != null && was.tear != null) was.tear.send();
        ServerLevel w = Corridors.world(player.f_8924_);
        // Without a corridors world the player stays put, but the run has already been removed.
        if (w == null) return;
        BlockPos o = Corridors.originOf(player);
        // Feet at origin X + 131.5, one block above the origin, centred on Z.
        net.minecraft.world.phys.Vec3 foot = new net.minecraft.world.phys.Vec3(
                o.m_123341_() + 133 - 1.5, o.m_123342_() + 1, o.m_123343_() + 0.5);
        Deep.atTheCore(player, w, o);
        // A yaw of -90 faces positive X.
        player.m_8999_(w, foot.f_82479_, foot.f_82480_, foot.f_82481_, -90, 0);
        player.f_19789_ = 0;
        // Stage 12 keeps the automatic start, which waits for stage 11, from firing again.
        StoryData.setCaptured(player, 12);
        // Sends an objective with an empty key and the flag set, before the crater objective
        // below.
        ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
        // Camera cue 29, placed 3 blocks along X and 1.6 along Z from the feet, looking at them.
        send(player, 29, foot.m_82520_(3, 0, 1.6), foot);
        w.m_6263_(null, foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_12287_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1f);
        // The line is queued behind a pause of 3000 before it is said.
        Talks.to(player).fresh().pause(3000)
                .say("captured.thisisunreal.hqt_core_here").send();
        ArgNetwork.toPlayer(player, new ObjectivePacket(
                "deep.thisisunreal.objective_crater", false));
        StoryLog.debug("{} is at the core again", player.m_36316_().getName());
    }

    // -- The tick schedule ------------------------------

    private static final int LOOK = 70;
    /**
     * Counted in run ticks; at 20 ticks a second the roar comes at 13 seconds, the colossus at
     * 13.75, tearing at 23.5 and the socket request at 33.5.
     */
    private static final int ROAR = 260;
    private static final int STANDS = 275;
    private static final int TEARS = 470;
    private static final int ASKS = 670;
    private static final int WAIT = 300;           // then the missing parts turn up
    private static final int OFF = 110;
    private static final int ROUND = 56;
    /**
     * Counted in tear ticks s, not run ticks: 120 after TEARS, which is run tick 590.
     */
    private static final int WALKS = 120;
    /**
     * Speed passed to the colossus walk, and the distance east of the base where that walk ends.
     */
    private static final double WALK_SPEED = 0.25;
    private static final double WALK_NEAR = 30;
}
