package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The crater at the core of the corridors, and the deep below it: the way in, the flooded run, the long
 * corridor and what lies past it.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Deep {

    public static final ResourceKey<Level> DEEP = ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("deep"));

    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private Deep() {}

    /** Where each stretch of the deep ends, along x from the origin. */
    private static final int NARROW_TO = 60;
    private static final int FLOODED_TO = 95;
    private static final int CORRIDOR_TO = 255;

    /** Past this x the long corridor breaks up more and its lights thin out. */
    private static final int WORSE_FROM = 205;

    private static final int MARK_WAKE = 601;

    public static void build(ServerLevel level) {
        // The seed is fixed, so every call to build lays out the same deep. Each r draw below
        // shifts every later block, so adding or removing a draw changes the whole layout after
        // it.
        RandomSource r = RandomSource.m_216335_(1977L);
        BlockState AIR = Blocks.f_50016_.m_49966_();
        BlockState WATER = Blocks.f_49990_.m_49966_();

        // ===== the way in: a narrow passage that steps sideways and back again
        for (int x = -2; x <= NARROW_TO; x++) {
            int zc = zcOf(x);
            int was = zcOf(x - 1); // zcOf(-3) is 0, so this is straight there too
            for (int dz = -3; dz <= 3; dz++) {
                for (int y = -1; y <= 4; y++) {
                    int z = zc + dz;
                    double dist = Math.abs(dz);
                    BlockState wall = r.m_188503_(5) == 0 ? b(ModBlocks.RUST_WALL) : b(ModBlocks.DEEP_CONCRETE);
                    if (r.m_188503_(45) == 0) wall = b(ModBlocks.CORRUPTED);
                    else if (r.m_188503_(70) == 0) wall = b(ModBlocks.NULL_BLOCK);
                    // the walkable space, two high, joined to the previous column where the passage bends
                    boolean pit = (z == zc || z == was) && (y == 1 || y == 2) && x >= 0;
                    // Blocks within two of this column's centre, or within one of the previous
                    // column's centre, are filled, so a bend leaves no gap in the walls. Cells at
                    // dz ±3 are filled only next to a bend.
                    if (pit || dist == 0 || dist <= 2 || Math.abs(z - was) <= 1) {
                        set(level, x, y, z, pit ? AIR : wall);
                    }
                }
            }
            if (x > 3 && x % 7 == 3) {
                set(level, x, 2, zc + (x % 14 == 3 ? 1 : -1), b(ModBlocks.BLUE_TERMINAL));
            }
            if (x % 16 == 8) {
                set(level, x, 3, zc, b(ModBlocks.FLICKER_LIGHT));
            }
        }
        set(level, 0, 0, 0, b(ModBlocks.DEEP_CONCRETE));

        // ===== the flooded run: a tiled channel with water underfoot and pillars in the way
        for (int x = NARROW_TO + 1; x <= FLOODED_TO; x++) {
            // t is 0 at x=62, so pillars stand at 62 (middle), 65 (sides), 68 (middle), and so on.
            int t = x - NARROW_TO - 2;
            for (int z = -2; z <= 2; z++) {
                for (int y = -2; y <= 3; y++) {
                    boolean shaft = Math.abs(z) <= 1 && y >= 0 && y <= 2; // the open channel, water on its floor
                    BlockState s = r.m_188503_(9) == 0 ? b(ModBlocks.BROKEN_TILE) : b(ModBlocks.POOL_TILE);
                    set(level, x, y, z, shaft ? (y == 0 ? WATER : AIR) : s);
                }
            }
            if (t >= 0 && t % 3 == 0) { // every three blocks, a middle pillar or a pair at the sides in turn
                boolean mid = t / 3 % 2 == 0;
                for (int y = 0; y <= 2; y++) {
                    if (mid) set(level, x, y, 0, b(ModBlocks.POOL_TILE));
                    else {
                        set(level, x, y, -1, b(ModBlocks.POOL_TILE));
                        set(level, x, y, 1, b(ModBlocks.POOL_TILE));
                    }
                }
            }
            if (x % 9 == 0) {
                set(level, x, 3, 0, b(ModBlocks.FLICKER_LIGHT));
            }
        }

        // ===== the long corridor: tile with a blue stripe down the floor and along the walls, pinched narrow
        // for a stretch, and breaking up more and more towards its far end
        for (int x = FLOODED_TO + 1; x <= CORRIDOR_TO; x++) {
            // x 183..193: the open space is three wide instead of five, and no lights are hung.
            boolean narrow = x > 182 && x < 194;
            int half = narrow ? 1 : 2;
            for (int z = -4; z <= 4; z++) {
                for (int y = -1; y <= 5; y++) {
                    boolean inside = Math.abs(z) <= half && y >= 1 && y <= 4;
                    BlockState s = y == 0 || y == -1
                            ? (Math.abs(z) == 0 ? b(ModBlocks.BLUE_STRIPE) : b(ModBlocks.POOL_TILE))
                            : y == 5 ? b(ModBlocks.POOL_TILE)
                            : y == 2 ? b(ModBlocks.BLUE_STRIPE)
                            : b(ModBlocks.POOL_TILE);
                    boolean worse = x > WORSE_FROM;
                    // Breakage only hits the shell. The odds are 1 in 6 while narrow, 1 in 7 past
                    // WORSE_FROM, and 1 in 30 elsewhere.
                    if (!inside && r.m_188503_(narrow ? 6 : worse ? 7 : 30) == 0) s = b(ModBlocks.BROKEN_TILE);
                    // This runs after the broken-tile roll, so corrupted blocks win where both
                    // hit.
                    if (!inside && (narrow || worse && x > 225) && r.m_188503_(10) == 0) s = b(ModBlocks.CORRUPTED);
                    set(level, x, y, z, inside ? AIR : s);
                }
            }
            // lights thin out past WORSE_FROM and stop before the end
            if (!narrow && x % 6 == 0 && (x <= WORSE_FROM || x % 18 == 0 && x < 245)) {
                set(level, x, 5, 0, b(ModBlocks.FLICKER_LIGHT));
            }
            // Past WORSE_FROM only multiples of 18 below 245 are lit, which leaves lights at 216
            // and 234.
            if (x % 12 == 5) {
                set(level, x, 2, -half - 1, b(ModBlocks.BLUE_TERMINAL));
                set(level, x + 1, 2, -half - 1, b(ModBlocks.BLUE_TERMINAL));
            }
            if (x % 17 == 9) {
                set(level, x, 3, half + 1, b(ModBlocks.ERROR_PANEL));
            }
            if (x % 23 == 4) {
                set(level, x, 0, r.m_188503_(3) - 1, b(ModBlocks.NULL_BLOCK));
            }
            if (x >= 145 && x <= 151) {
                for (int y = 1; y <= 4; y++) {
                    set(level, x, y, half + 1, b(ModBlocks.STATIC_SCREEN));
                }
            }
        }
        set(level, FLOODED_TO, 0, 0, b(ModBlocks.POOL_TILE)); // dry footing where the flooded run meets the corridor
        set(level, FLOODED_TO, 1, 0, AIR);

        // ===== a flooded tank beside the corridor, seen through a glass window, with a dark figure inside
        for (int x = 118; x <= 136; x++) {
            for (int y = 1; y <= 3; y++) {
                set(level, x, y, -3, b(ModBlocks.LAB_GLASS));
            }
        }
        for (int x = 110; x <= 144; x++) {
            for (int z = -40; z <= -4; z++) {
                for (int y = -6; y <= 10; y++) {
                    boolean shell = x == 110 || x == 144 || z == -40 || y == -6 || y == 10;
                    // This is the face shared with the corridor's outer wall at z=-4. It is tiled
                    // over the corridor's height, with a hole behind the glass at z=-3.
                    if (z == -4 && !shell) {
                        boolean window = x >= 118 && x <= 136 && y >= 1 && y <= 3;
                        if (y >= -1 && y <= 5) set(level, x, y, z, window ? AIR : b(ModBlocks.POOL_TILE));
                        else set(level, x, y, z, y <= 0 ? WATER : AIR);
                        continue;
                    }
                    set(level, x, y, z, shell ? b(ModBlocks.NULL_BLOCK) : (y <= 0 ? WATER : AIR));
                }
            }
        }
        int t0x = 127, t0z = -34;
        for (int y = 1; y <= 13; y++) {
            set(level, t0x, y, t0z, b(ModBlocks.NULL_BLOCK));
        }
        for (int y = 9; y <= 12; y++) {
            set(level, t0x, y, t0z - 1, b(ModBlocks.NULL_BLOCK));
            set(level, t0x, y, t0z + 1, b(ModBlocks.NULL_BLOCK));
        }
        for (int y = 2; y <= 10; y++) {
            set(level, t0x, y, t0z - 2, b(ModBlocks.NULL_BLOCK));
            set(level, t0x, y, t0z + 2, b(ModBlocks.NULL_BLOCK));
        }
        for (int y = 13; y <= 15; y++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, t0x, y, t0z + dz, b(ModBlocks.NULL_BLOCK));
            }
        }
        set(level, t0x + 1, 14, t0z, b(ModBlocks.RED_PANEL));
        for (int dz = -3; dz <= 3; dz++) {
            for (int y = 4; y <= 8; y++) {
                set(level, t0x + 3, y, t0z + dz, b(ModBlocks.RED_PANEL));
            }
        }
        // a stretch of the corridor repeats further on, everything but its water copied over
        for (int x = 0; x <= 16; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = -1; y <= 5; y++) {
                    BlockState s = level.m_8055_(ORIGIN.m_7918_(100 + x, y, z));
                    // Water is left out so the copy never pours into the corridor; the block
                    // already at the destination stays.
                    if (!s.m_60713_(Blocks.f_49990_)) {
                        set(level, 160 + x, y, z, s);
                    }
                }
            }
        }
        // clear the corridor's cross-section at the point where it starts to go wrong
        for (int z = -2; z <= 2; z++) {
            for (int y = 1; y <= 4; y++) {
                set(level, 205, y, z, AIR);
            }
        }
        set(level, 204, 4, 0, AIR);

        Below.build(level);

        Zero.build(level);
    }

    /** Sideways offset of the way in: steps out to z=4 between x=18 and x=42, then back to 0. */
    private static int zcOf(int x) {
        // Worked example: zcOf(20) is 2 and zcOf(40) is 2.
        if (x < 18) return 0;
        if (x < 22) return x - 18;
        if (x < 38) return 4;
        if (x < 42) return 4 - (x - 38);
        return 0;
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState s) {
        // Flag 2 sends the change to clients without neighbour block updates, so water placed here
        // does not flow when it is set.
        level.m_7731_(ORIGIN.m_7918_(x, y, z), s, 2);
    }

    private static BlockState b(RegistryObject<Block> block) {
        return block.get().m_49966_();
    }

    /**
     * t counts ticks since atTheCore. staticAt stays -1 until the wake mark arrives.
     */
    private static final class Run {
        BlockPos origin;
        int t;
        boolean told;
        int staticAt = -1;
    }

    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private static void send(ServerPlayer player, int event, Vec3 p, Vec3 lookAt) {
        ArgNetwork.toPlayer(player, StoryPacket.of(28, event, 0, p, lookAt, 0f));
    }

    public static void atTheCore(ServerPlayer player, ServerLevel corridors, BlockPos origin) {
        Run run = new Run();
        run.origin = origin;
        // Any earlier run for this player is replaced, which restarts t.
        RUNS.put(player.m_20148_(), run);
        crater(corridors, origin);
    }

    /**
     * Carves a scorched crater into the corridors east of the origin: white panel ground past a ragged rim,
     * a bowl of burnt blocks inside it, and a few blocks torn loose above its floor.
     */
    private static void crater(ServerLevel level, BlockPos origin) {
        // The level's own random is used here, so the crater comes out different each time it is
        // carved.
        RandomSource r = level.f_46441_;
        // The passage and hall are laid first; the crater then carves over them.
        Corridors.passage(level, origin);
        Corridors.hall(level, origin);
        BlockPos c = origin.m_7918_(163, 0, 0);
        final int half = 30;
        final int rim = 18;
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist >= half) {
                    continue;
                }
                // clear the air above the bowl and a little past its rim
                if (dist < rim + 5) {
                    for (int y = 1; y < 19; y++) {
                        level.m_7731_(c.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                // The rim lies in [17, 19.5) and is drawn fresh for each column, which gives the
                // edge its ragged line.
                double wobbled = rim + r.m_188500_() * 2.5 - 1.0;
                if (dist >= wobbled) {
                    // outside the rim: white panel ground
                    level.m_7731_(c.m_7918_(dx, 0, dz), ModBlocks.WHITE_PANEL.get().m_49966_(), 2);
                    // a ragged ring of scorched stubs just outside the rim
                    if (dist < wobbled + 4 && r.m_188503_(3) > 0) {
                        // Within 1.5 of the rim, one stub column in three is two high. The outer
                        // part of the ring is always one high, and a third of columns get no stub.
                        int stubs = dist < wobbled + 1.5 ? (r.m_188503_(3) == 0 ? 2 : 1) : 1;
                        for (int y = 1; y <= stubs; y++) {
                            level.m_7731_(c.m_7918_(dx, y, dz), scorched(r), 2);
                        }
                    }
                    continue;
                }
                double depth = 1.0 - (dist / rim) * (dist / rim);
                // Beyond dist 18, depth goes negative and Math.pow returns NaN, which Math.round
                // turns into 0. So columns between 18 and the wobbled rim get floor 0 and no open
                // air. At dist 0 the floor is -20; at dist 9, depth 0.75 gives 0.75^0.7 ≈ 0.82, so
                // the floor is -16; at dist 17 it is -4.
                int floor = -(int) Math.round(20 * Math.pow(depth, 0.7));
                // Everything from floor-2 up to floor is scorched, and everything above the floor
                // up to 0 is air. This leaves a shell three blocks thick under the bowl.
                for (int y = floor - 2; y <= 0; y++) {
                    boolean surface = y > floor;
                    level.m_7731_(c.m_7918_(dx, y, dz),
                            surface ? Blocks.f_50016_.m_49966_() : scorched(r), 2);
                }
                // now and then a block hangs torn loose above the floor
                if (dist < 14 && r.m_188503_(60) == 0) {
                    BlockPos at = c.m_7918_(dx, floor + 3 + r.m_188503_(10), dz);
                    BlockState held = scorched(r);
                    // The block is placed before FloatingBlock takes it over.
                    level.m_7731_(at, held, 2);
                    FloatingBlock.tearOut(level, at, held);
                }
            }
        }
    }

    private static BlockState scorched(RandomSource r) {
        // The odds are 5 in 10 black panel, 2 in 10 red obsidian, 2 in 10 corrupted and 1 in 10
        // null.
        int roll = r.m_188503_(10);
        return roll < 5 ? ModBlocks.BLACK_PANEL.get().m_49966_()
                : roll < 7 ? ModBlocks.RED_OBSIDIAN.get().m_49966_()
                : roll < 9 ? ModBlocks.CORRUPTED.get().m_49966_()
                : ModBlocks.NULL_BLOCK.get().m_49966_();
    }

    public static void mark(ServerPlayer player, int id) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) {
            return;
        }
        // The wake mark is queued after the core talk, so the countdown starts when the talk ends.
        if (id == MARK_WAKE) {
            run.staticAt = run.t; // 75 ticks later he is taken down
            send(player, 31, Vec3.f_82478_, Vec3.f_82478_);
            player.m_6330_(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1f, 1f);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Run run = RUNS.get(player.m_20148_());
        if (run == null) {
            // stage 12 and already in the corridors: start the crater
            if ((StoryData.captured(player) == 12) && player.f_19797_ > 60
                    && player.m_9236_().m_46472_() == Corridors.CORRIDORS) {
                atTheCore(player, player.m_284548_(), Corridors.originOf(player));
                send(player, 29, player.m_20182_().m_82520_(1.5, 0, 1.5), player.m_20182_());
            }
            return;
        }
        // The count keeps running outside the corridors, so both the 600-tick fallback and the
        // countdown advance there too.
        run.t++;
        if (player.m_9236_().m_46472_() != Corridors.CORRIDORS) {
            return;
        }
        Vec3 centre = Vec3.m_82539_(run.origin.m_7918_(163, 1, 0));
        // The talk is told once: either within 22 blocks of the crater centre, or after 600 ticks
        // in any case.
        if (!run.told && (player.m_20182_().m_82554_(centre) < 22 || run.t > 600)) {
            run.told = true;
            Vec3 j = player.m_20182_().m_82520_(0, 0, 1.6);
            send(player, 29, j, player.m_20182_());
            Talks.to(player).fresh().pause(1500)
                    .say("deep.thisisunreal.core1")
                    .say("deep.thisisunreal.core2")
                    .say("deep.thisisunreal.core3")
                    .say("deep.thisisunreal.core4")
                    .say("deep.thisisunreal.core5")
                    .say("deep.thisisunreal.core6")
                    .pause(1500).mark(MARK_WAKE).send();
        }
        // This matches from tick 75 after the mark onwards, and only while the player is in the
        // corridors.
        if (run.staticAt >= 0 && run.t - run.staticAt >= 75) {
            down(player, run);
        }
    }

    private static void down(ServerPlayer player, Run run) {
        // The run is removed before the level check. If DEEP is missing, the stage is still 12, so
        // the next tick in the corridors starts the crater again.
        RUNS.remove(player.m_20148_());
        ServerLevel level = player.f_8924_.m_129880_(DEEP);
        if (level == null) {
            return;
        }
        build(level);
        // The player lands one above ORIGIN at passage x=1, z=0, where the floor is walkable at
        // y=1. Yaw -90 faces +x, down the way in.
        player.m_8999_(level, ORIGIN.m_123341_() + 1.5, ORIGIN.m_123342_() + 1, ORIGIN.m_123343_() + 0.5, -90f, 10f);
        player.f_19789_ = 0;
        // The stage moves past 12 here, which stops the start branch in onPlayerTick from firing
        // again.
        StoryData.setCaptured(player, 13);
        send(player, 32, Vec3.f_82478_, Vec3.f_82478_);
        ArgNetwork.toPlayer(player, new ObjectivePacket("deep.thisisunreal.objective_walk", false));
        StoryLog.debug("{} wakes in the deep", player.m_36316_().getName());
    }

    /** Test hook: sends the player straight down into the deep. */
    public static void testDeep(ServerPlayer player) {
        Run run = new Run();
        run.origin = Corridors.originOf(player);
        down(player, run);
    }

    /** Test hook: builds the crater at stage 12 and places the player west of it. */
    public static void testCrater(ServerPlayer player) {
        ServerLevel corridors = Corridors.world(player.f_8924_);
        if (corridors == null) {
            return;
        }
        BlockPos origin = Corridors.originOf(player);
        StoryData.setCaptured(player, 12);
        atTheCore(player, corridors, origin);
        // The player is placed at x 131.5, about 31 west of the crater centre at 163. That is just
        // outside its 30-block circle, facing +x.
        player.m_8999_(corridors, origin.m_123341_() + 133 - 1.5, origin.m_123342_() + 1, origin.m_123343_() + 0.5, -90f, 0f);
        send(player, 29, new Vec3(origin.m_123341_() + 133 + 1.5, origin.m_123342_() + 1, origin.m_123343_() + 2.1),
                player.m_20182_());
    }
}
