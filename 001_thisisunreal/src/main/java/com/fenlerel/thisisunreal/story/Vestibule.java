/*
 * Runs the waiting zone, a dimension the player is moved into and later sent home from. enter()
 * finds the level, builds it when the origin block is not a white panel, stores a fresh Run for
 * the player in RUNS and puts them on the start pad. onPlayerTick then advances that Run each
 * server tick: it waits until the player reaches the middle, fires timed talks and client events
 * counted from that moment, and at the end removes the Run and calls Captured.home. Login
 * re-enters and logout drops the Run, so a run never outlives a session; build() lays out every
 * block relative to ORIGIN.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.block.CapsuleBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The waiting zone: a separate dimension the player is put into, shown
 * something once close to the middle, talked to, hunted and finally sent
 * home. Players here cannot be hurt.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Vestibule {
    private Vestibule() {
    }

    /**
     * Every handler compares the player's current dimension key with this one, so a player holding
     * a Run who is in any other dimension is ignored.
     */
    public static final ResourceKey<Level> VESTIBULE =
            ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("vestibule"));

    /**
     * Every layout coordinate is an offset from here: the floor sits at y 64, so a player standing
     * on it is at y 65.
     */
    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /**
     * The grid spans x and z from -100 to 100, 201 tiles a side.
     */
    public static final int R = 100;
    /**
     * Seam spacing: tiles where x or z is a multiple of 10 (for example -20, -10, 0, 10) become
     * lines, giving 21 seam rows per axis.
     */
    public static final int LINES = 10;

    /** Where the player starts, on the z axis from the origin. */
    public static final int START_Z = -75;

    /** How close to the middle the player must come to be shown it. */
    private static final double SHOWN = 4.5;
    /**
     * Offsets counted from the tick the player was shown the middle, not from entering; each is
     * compared with == once per tick, so each step fires in exactly one tick. FOUND_AT to HUNT_AT
     * is 40 ticks, HUNT_AT to SHOT_AT 36, SHOT_AT to TAKEN_AT 150.
     */
    private static final int LOOK_AT = 50;
    private static final int ISLANDS_AT = 170;
    private static final int MORE_AT = 900;
    private static final int FOUND_AT = 1700;
    private static final int HUNT_AT = 1740;
    private static final int SHOT_AT = 1776;
    private static final int TAKEN_AT = 1926;

    /** Events sent to the client in the waiting-zone story packet. */
    public static final int EV_HERE = 0;
    public static final int EV_REVEAL = 1;
    public static final int EV_LEFT = 2;
    public static final int EV_HUNT = 3;
    public static final int EV_SHOT = 4;

    /** Send the change to clients, without neighbour shape updates. */
    private static final int FLAGS = 2 | 16;

    /**
     * One player's progress: ticks counts ticks spent in the zone since enter(), and shownAt holds
     * the ticks value at the reveal, or -1 until then.
     */
    private static final class Run {
        int ticks;
        int shownAt = -1;
    }

    /**
     * Created by enter(), removed at TAKEN_AT or on logout; held only in memory, so a server
     * restart clears it.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private static BlockPos at(int x, int y, int z) {
        return ORIGIN.m_7918_(x, y, z);
    }

    /**
     * Every zone event goes out in the same packet form, differing only in the event code and
     * carrying a vector made from ORIGIN.
     */
    private static void send(ServerPlayer player, int event) {
        ArgNetwork.toPlayer(player, StoryPacket.of(31, event, 0,
                Vec3.m_82528_(ORIGIN), Vec3.f_82478_, 0));
    }

    // === Entry ===

    public static void enter(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(VESTIBULE);
        // No level under this key on the server means the dimension is absent.
        if (level == null) {
            // No waiting zone: send the player home instead.
            Captured.home(player);
            return;
        }
        // The central platform covers the origin, so after one build this test is false and later
        // entries reuse the zone; replacing that one block makes the next enter rebuild
        // everything.
        if (!level.m_8055_(ORIGIN).m_60713_(ModBlocks.WHITE_PANEL.get())) {
            build(level);
        }
        // Replacing any earlier Run restarts the sequence from tick zero.
        RUNS.put(player.m_20148_(), new Run());
        player.m_8127_();
        // Lands at x 0.5, y 65, z -74.5, the middle of the start pad, with yaw and pitch 0.
        player.m_8999_(level, ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1, ORIGIN.m_123343_() + START_Z + 0.5,
                0, 0);
        player.f_19789_ = 0;
        send(player, EV_HERE);
        StoryLog.debug("{} is in the waiting zone", player.m_36316_().getName());
    }

    // === The scripted sequence ===

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase and server-side players count, so each tick is handled once per
        // player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Run run = RUNS.get(player.m_20148_());
        // A Run is kept while its player is in another dimension; the count simply pauses until
        // they are back.
        if (run == null || player.m_9236_().m_46472_() != VESTIBULE) {
            return;
        }
        // Incremented before any check, so the first handled tick after enter() is tick 1.
        run.ticks++;
        // Below y 44 the player has fallen through the grid; they go back to the start pad while
        // the Run and its count carry on.
        if (player.m_20186_() < ORIGIN.m_123342_() - 20) {
            player.m_8999_(player.m_284548_(), ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1,
                    ORIGIN.m_123343_() + START_Z + 0.5, 0, 0);
            player.f_19789_ = 0;
        }
        // Before the reveal only horizontal distance to the centre of the origin tile matters,
        // height ignored: at x 3, z 3 it is about 3.54, under 4.5, so the reveal fires. The return
        // keeps timed steps from running in the reveal tick.
        if (run.shownAt < 0) {
            double dist = new Vec3(player.m_20185_() - ORIGIN.m_123341_() - 0.5, 0,
                    player.m_20189_() - ORIGIN.m_123343_() - 0.5).m_82553_();
            if (dist < SHOWN) {
                run.shownAt = run.ticks;
                send(player, EV_REVEAL);
                StoryLog.debug("{} is shown it", player.m_36316_().getName());
            }
            return;
        }
        // Example: shown at tick 300, then at tick 350 this is 50 and the first whisper is sent.
        int sinceShown = run.ticks - run.shownAt;
        if (sinceShown == LOOK_AT) {
            Talks.to(player).fresh().whisper("vestibule.thisisunreal.look").send();
        }
        if (sinceShown == ISLANDS_AT) {
            // Each timed talk uses fresh(), so the client drops whatever was still showing before
            // playing the new lines.
            Talks.to(player).fresh()
                    .whisper("vestibule.thisisunreal.islands").pause(600)
                    .whisper("vestibule.thisisunreal.below").pause(800)
                    .whisper("vestibule.thisisunreal.world").send();
        }
        if (sinceShown == MORE_AT) {
            Talks.to(player).fresh()
                    .whisper("vestibule.thisisunreal.more1").pause(900)
                    .whisper("vestibule.thisisunreal.more2").send();
        }
        if (sinceShown == FOUND_AT) {
            Talks.to(player).fresh()
                    .as("OBFT-100", "vestibule.thisisunreal.found")
                    .as("GSF?2-33", "vestibule.thisisunreal.take").send();
        }
        if (sinceShown == HUNT_AT) {
            send(player, EV_HUNT);
            Talks.to(player).fresh()
                    .whisper("vestibule.thisisunreal.run")
                    .as("GSF?2-33", "vestibule.thisisunreal.surround").send();
        }
        // The camera message and EV_SHOT go out in the same tick.
        if (sinceShown == SHOT_AT) {
            // Switch the camera for the shot.
            Cam.send(player, 3, Vec3.f_82478_, Vec3.f_82478_, 0);
            send(player, EV_SHOT);
        }
        if (sinceShown == TAKEN_AT) {
            // Removing the Run first means no later tick can repeat these steps, even if
            // Captured.home leaves the player in the zone.
            RUNS.remove(player.m_20148_());
            send(player, EV_LEFT);
            Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            Captured.home(player);
        }
    }

    /** Enters and skips ahead to just before the finding, for testing the end. */
    public static void testShot(ServerPlayer player) {
        // enter() may send the player home without creating a Run when the level is missing, hence
        // the null check.
        enter(player);
        Run run = RUNS.get(player.m_20148_());
        if (run != null) {
            run.shownAt = 0;
            // ticks becomes 1680 with shownAt 0; the next tick makes it 1681, so the finding comes
            // 19 ticks later and the shot 96 ticks later.
            run.ticks = SHOT_AT - 96;
            send(player, EV_REVEAL);
        }
    }

    // === Events ===

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Applies to any server player in the zone, with or without a Run.
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == VESTIBULE) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == VESTIBULE) {
            // The Run was dropped at logout, so this also puts the player back on the start pad
            // and repeats the build check.
            enter(player); // logged in inside the zone: start the run again
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RUNS.remove(event.getEntity().m_20148_());
    }

    // === Building ===

    static void build(ServerLevel level) {
        // Every position is written unconditionally, so a rebuild overwrites whatever the player
        // changed.
        BlockState line = ModBlocks.WHITE_PANEL.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();

        // A grid of white lines over empty air, every tenth tile a seam.
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                // floorMod keeps negative coordinates on the same 10-tile pattern: -10 gives 0 and
                // is a seam, -5 gives 5 and is air.
                boolean seam = Math.floorMod(x, LINES) == 0 || Math.floorMod(z, LINES) == 0;
                // 201 by 201 writes at floor level, 40401 in all, each sent to clients through
                // FLAGS.
                level.m_7731_(at(x, 0, z), seam ? line : air, FLAGS);
            }
        }

        // The start pad and the round platform in the middle.
        pad(level, 0, START_Z, 1);
        // Tiles with x*x+z*z at most 10 form a disc of 37 panels: (3,1) gives 10 and is kept,
        // (3,2) gives 13 and is not.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (x * x + z * z <= 10) {
                    level.m_7731_(at(x, 0, z), line, FLAGS);
                }
            }
        }

        // Small pads scattered over the hall.
        int[][] pads = {
                {-30, -50}, {25, -42}, {-55, -12}, {52, 6}, {-22, 32},
                {36, 46}, {-70, 62}, {72, -64}, {12, -24}, {-12, 58},
                {-15, -36}, {40, -16}, {-46, 40}, {18, -56}, {-38, -26},
                {60, 30}, {-4, 74}, {30, -30}, {-8, -60}
        };
        // Each of these 19 pads is 3x3, and each later gets one prop: the first ten lamp posts,
        // the next three doors, the next four crates, then the bed and the rack.
        for (int[] p : pads) {
            pad(level, p[0], p[1], 1);
        }

        // Floor under the row of capsules.
        for (int x = -63; x <= -37; x++) {
            for (int z = -63; z <= -61; z++) {
                level.m_7731_(at(x, 0, z), line, FLAGS);
            }
        }

        // Floor under the house.
        for (int x = -84; x <= -74; x++) {
            for (int z = 70; z <= 82; z++) {
                level.m_7731_(at(x, 0, z), line, FLAGS);
            }
        }

        // Lamp posts on the first ten pads.
        int[][] door = {{-30, -50}, {25, -42}, {-55, -12}, {52, 6}, {-22, 32},
                {36, 46}, {-70, 62}, {72, -64}, {12, -24}, {-12, 58}};
        // The three post blocks use flag 3, which unlike FLAGS lets neighbours update as they are
        // placed.
        for (int[] p : door) {
            for (int y = 1; y <= 3; y++) {
                level.m_7731_(at(p[0], y, p[1]), Blocks.f_50483_.m_49966_(), 3);
            }
            level.m_7731_(at(p[0], 4, p[1]), Blocks.f_50681_.m_49966_(), FLAGS);
        }

        // Freestanding doors in white frames.
        int[][] good = {{-15, -36, 0}, {40, -16, 1}, {-46, 40, 2}};
        for (int[] p : good) {
            // The third value picks the facing: 0 south, 1 west, anything else north.
            Direction facing = p[2] == 0 ? Direction.SOUTH : p[2] == 1 ? Direction.WEST : Direction.NORTH;
            Direction across = facing.m_122427_();
            BlockPos base = at(p[0], 1, p[1]);
            // Three-high frame columns stand one block to each side of the door, with a lintel
            // over the door's top.
            for (int y = 0; y <= 2; y++) {
                level.m_7731_(base.m_121945_(across).m_6630_(y), line, FLAGS);
                level.m_7731_(base.m_121945_(across.m_122424_()).m_6630_(y), line, FLAGS);
            }
            level.m_7731_(base.m_6630_(2), line, FLAGS);
            BlockState dn = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, facing);
            // Both door halves share one facing and differ only in half, lower at y 65 and upper
            // above it.
            level.m_7731_(base, dn.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), FLAGS);
            level.m_7731_(base.m_7494_(), dn.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), FLAGS);
        }

        // Crates with static screens on them.
        int[][] junk = {{18, -56}, {-38, -26}, {60, 30}, {-4, 74}};
        for (int[] p : junk) {
            level.m_7731_(at(p[0], 1, p[1]), ModBlocks.CRATE.get().m_49966_(), FLAGS);
            level.m_7731_(at(p[0], 2, p[1]), ModBlocks.STATIC_SCREEN.get().m_49966_(), FLAGS);
        }
        BlockState bed = Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH);
        // Head at z -30 and foot one block south at z -29, matching the north facing.
        level.m_7731_(at(30, 1, -30), bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD), FLAGS);
        level.m_7731_(at(30, 1, -29), bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT), FLAGS);
        level.m_7731_(at(31, 1, -30), Blocks.f_50483_.m_49966_(), 3);
        level.m_7731_(at(31, 2, -30), Blocks.f_50681_.m_49966_(), FLAGS);

        // A row of open capsules.
        for (int x = -62; x <= -38; x += 3) {
            BlockState pod = ModBlocks.CAPSULE.get().m_49966_()
                    .m_61124_(CapsuleBlock.f_54117_, Direction.SOUTH).m_61124_(CapsuleBlock.OPEN, true);
            level.m_7731_(at(x, 1, -62), pod.m_61124_(CapsuleBlock.HALF, DoubleBlockHalf.LOWER), FLAGS);
            level.m_7731_(at(x, 2, -62), pod.m_61124_(CapsuleBlock.HALF, DoubleBlockHalf.UPPER), FLAGS);
        }

        // Exit signs.
        int[][] signs = {{0, 9, -42}, {-50, 6, 0}, {46, 8, 56}, {64, 12, -20}};
        // Each entry is x, y, z, so these hang in the air above the floor.
        for (int[] p : signs) {
            level.m_7731_(at(p[0], p[1], p[2]), ModBlocks.EXIT_SIGN.get().m_49966_(), FLAGS);
        }

        // A small house.
        house(level, at(-82, 1, 72));

        // A GPU rack with a screen on top.
        level.m_7731_(at(-8, 1, -60), ModBlocks.GPU_RACK.get().m_49966_(), FLAGS);
        level.m_7731_(at(-8, 2, -60), ModBlocks.SCREEN.get().m_49966_(), FLAGS);

        StoryLog.debug("The waiting zone is built");
    }

    /**
     * Lays (2r+1) squared panels centred on cx, cz at floor level; r 1 gives 3x3.
     */
    private static void pad(ServerLevel level, int cx, int cz, int r) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                level.m_7731_(at(cx + x, 0, cz + z), ModBlocks.WHITE_PANEL.get().m_49966_(), FLAGS);
            }
        }
    }

    /** A 7x6 hut with floor, roof, windows, a door and a hanging lantern. */
    private static void house(ServerLevel level, BlockPos c) {
        BlockState pl = Blocks.f_50705_.m_49966_();
        BlockState lg = Blocks.f_49999_.m_49966_();
        // x runs 0 to 6 and z 0 to 5, a 7 by 6 footprint.
        int w = 6;
        int d = 5;
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                boolean ex = x == 0 || x == w;
                boolean ez = z == 0 || z == d;
                for (int y = 0; y <= 2; y++) {
                    // Corners are one block, other edge blocks another, except a window at height
                    // 1 where x+z is even (x 0, z 2 gets one, z 3 does not); the inside is air.
                    BlockState wall = (ex && ez) ? lg
                            : (ex || ez) ? (y == 1 && (x + z) % 2 == 0
                            ? Blocks.f_50185_.m_49966_() : pl)
                            : Blocks.f_50016_.m_49966_();
                    level.m_7731_(c.m_7918_(x, y, z), wall, 3);
                }
                // Roof one above the three wall layers and floor one below, over the whole
                // footprint.
                level.m_7731_(c.m_7918_(x, 3, z), pl, FLAGS);
                level.m_7731_(c.m_7918_(x, -1, z), pl, FLAGS);
            }
        }
        BlockState dn = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        // Placed after the walls, so the door replaces the south wall at x 3.
        level.m_7731_(c.m_7918_(3, 0, d), dn.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), FLAGS);
        level.m_7731_(c.m_7918_(3, 1, d), dn.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), FLAGS);
        level.m_7731_(c.m_7918_(3, 2, 2), Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true), FLAGS);
        // Three spots beyond the south wall, at z 6 to 8, each get one block at floor height and
        // another above it.
        for (int[] s : new int[][]{{1, 7}, {5, 6}, {2, 8}}) {
            level.m_7731_(c.m_7918_(s[0], -1, s[1]), Blocks.f_50440_.m_49966_(), FLAGS);
            level.m_7731_(c.m_7918_(s[0], 0, s[1]), Blocks.f_50112_.m_49966_(), FLAGS);
        }
    }

    /**
     * Rebuilds the zone, resets the player's story and enters from the start,
     * for testing.
     */
    public static void test(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(VESTIBULE);
        if (level != null) {
            // Rebuilt unconditionally, unlike enter(), so a test starts from a clean layout.
            build(level);
        }
        Captured.reset(player);
        // Set before enter() so the story state is in place when the run begins.
        StoryData.setCoreDone(player, true);
        enter(player);
    }
}
