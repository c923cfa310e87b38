package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.block.CodeNoteBlock;
import com.fenlerel.thisisunreal.block.DrivePedestalBlock;
import com.fenlerel.thisisunreal.block.PcCaseBlock;
import com.fenlerel.thisisunreal.block.UsbPortBlock;
import com.fenlerel.thisisunreal.block.WeaponCaseBlock;
import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The white corridors — a dimension of hallways the player is brought into.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Corridors {

    private Corridors() {}

    /** The corridors dimension. */
    public static final ResourceKey<Level> CORRIDORS =
            ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("corridors"));

    /** The corridor is this long... */
    public static final int LENGTH = 64;
    /** ...the floor lies at this world Y. */
    public static final int FLOOR = 64;
    /** Offset in X and Z from the player's home to the corridor's origin. */
    public static final int OFF = 1000;

    /** First black ceiling panel along the corridor... */
    public static final int SHAFT_FROM = 6;
    /** ...then every N blocks. */
    public static final int SHAFT_EVERY = 10;

    /** Start X of the passage to the hall. */
    private static final int PASSAGE_FROM = 129;
    /** The round hall: radius, centre X, depth of its floor below and height of its roof above. */
    public static final int HALL_R = 30;
    public static final int HALL_X = 163;
    public static final int HALL_DOWN = 24;
    public static final int HALL_UP = 20;
    public static final int HALL_FROM = 133;
    /** Radius of the floor disc in the middle of the hall. */
    public static final int MIDDLE_R = 12;
    /** Height of the core above the floor. */
    public static final int CORE_Y = 8;
    /** The operator booth: front pane X and back wall X (from the hall centre), and the half-span in Z. */
    public static final int BOOTH_FRONT = 5, BOOTH_BACK = 11, BOOTH_HALF = 5;
    /** Computer Z in the booth (facing west). */
    public static final int COMPUTER_Z = -3;
    /** USB-port Z. */
    public static final int PORT_Z = -1;
    /** The wall screen behind the desk: half-span Z, bottom/top Y. */
    public static final int SCREEN_HALF = 4, SCREEN_FROM_Y = 2, SCREEN_TO_Y = 4;
    /** The desk's two other terminals. */
    private static final int[] DESK_TERMINALS_Z = {1, 3};
    /** The password of the core's system. */
    private static final String PASSWORD = "51842";
    /** Countdown length in ticks. */
    private static final int CLOCK = 20 * 60 * 5;
    /** How long the boot screen shows. */
    private static final int BOOT_TICKS = 400;
    /** How long the flashing shows. */
    private static final int FLASH_TICKS = 120;
    /** Ticks after the flash is done before the core goes out. */
    private static final int DONE_TICKS = 70;

    public static final int TERMINAL_IDLE = 0;
    public static final int TERMINAL_DENIED = 1;
    public static final int TERMINAL_WRONG = 2;
    public static final int TERMINAL_CONFIRM = 3;
    public static final int TERMINAL_BOOT = 4;
    public static final int TERMINAL_FLASH = 5;
    public static final int TERMINAL_DONE = 6;
    public static final int TERMINAL_SEIZED = 7;
    public static final int TERMINAL_DETONATE = 8;

    /** Server rack rows around the booth: {x from the hall centre, z from, z to, facing index}. */
    public static final int[][] RACKS = {
            {-8, -8, -5, 0}, {-8, 5, 8, 0},
            {-3, -10, -10, 1}, {-3, 10, 10, 2},
            {0, -10, -10, 1},  {0, 10, 10, 2},
            {-6, -10, -10, 1}, {-6, 10, 10, 2},
            {4, -9, -9, 1},    {4, 9, 9, 2},
    };
    /** Racks are this many blocks tall. */
    public static final int RACK_HIGH = 4;

    // ── The rift ──
    private static final int MARK_APPEAR = 201;
    private static final int MARK_RIFT = 202;
    private static final int RIFT_AFTER = 300;
    /** Stepping this close to the rift takes you out. */
    private static final double THROUGH = 0.9;

    /**
     * The countdown test in the tick handler compares ordinals, so DENIED and CONFIRM must stay
     * next to each other and in this order. Inserting a constant between them, or reordering them,
     * changes which steps run the clock.
     */
    private enum Step { SEARCH, DENIED, CONFIRM, BOOT, FLASH, DONE, OFF, RIFT }

    /** One player's visit to the corridors. */
    private static final class Run {
        /**
         * The corridor's first floor column: x 0 is the first open block, y is FLOOR and z 0 is
         * the corridor's centre line. Every build offset and player position below is relative to
         * it.
         */
        final BlockPos origin;
        Step step = Step.SEARCH;
        /** Ticks since the current step began. */
        int ticks;
        /** Ticks counted toward the countdown (only while the password is asked). */
        int clock;
        /**
         * Set on the first approach to the core, even when no reminder is shown, so the reminder
         * is weighed only once per run.
         */
        boolean toldFind;
        /** The drive pedestal's block. */
        @Nullable BlockPos pedestal;
        /** Where the rift stands once it opens. */
        @Nullable Vec3 rift;
        boolean appeared;    // the appearance has played

        /** The password notes, one per room. */
        final List<BlockPos> notes = new ArrayList<>();
        Run(BlockPos origin) { this.origin = origin; }

        /**
         * Returns absolute world coordinates. A local x of 0.5 is the centre of block column 0.
         */
        Vec3 local(double x, double y, double z) {
            return new Vec3(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
        }
        BlockPos block(int x, int y, int z) {
            return origin.m_7918_(x, y, z);
        }
    }

    /** Runs by player UUID. */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /** Send to clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;

    /**
     * True whenever the player's current level is the corridors, with or without a run.
     */
    public static boolean inside(Player player) {
        return player.m_9236_().m_46472_() == CORRIDORS;
    }

    /** The corridors level; null when the dimension is missing. */
    @Nullable
    private static ServerLevel world(ServerPlayer player) {
        return player.f_8924_.m_129880_(CORRIDORS);
    }

    /** The player's respawn position, else where they stand. */
    static BlockPos home(ServerPlayer player) {
        // Callers use only X and Z of this. The respawn point may belong to another dimension, and
        // its Y is never used.
        BlockPos spawn = player.m_8961_();
        return spawn != null ? spawn : player.m_20183_();
    }

    /** Builds the player's corridor and brings them in. */
    public static boolean enter(ServerPlayer player) {
        // Without the dimension nothing is built and the player stays where they are.
        ServerLevel level = world(player);
        if (level == null) return false;
        BlockPos home = home(player);
        // Example: home (100, 70, -50) gives origin (-900, 64, -1050). originOf() repeats this
        // formula and must stay identical to it.
        BlockPos origin = new BlockPos(
                home.m_123341_() - OFF, FLOOR, home.m_123343_() - OFF);
        Run run = new Run(origin);

        // Every entry rebuilds the whole facility in place, over whatever an earlier visit left at
        // this origin, and hides the drive and notes again in a fresh shuffle.
        List<int[]> rooms = buildAll(level, origin);
        hide(level, run, rooms);
        // Replaces any earlier run of this player, so its step, countdown and flags start over.
        RUNS.put(player.m_20148_(), run);

        // The centre of the first open block, standing on the floor. Yaw -90 faces +X, down the
        // corridor.
        Vec3 at = run.local(0.5, 1.0, 0.5);
        player.m_8127_();
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, -90f, 0f);
        player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.5f);
        ArgNetwork.toPlayer(player,
                StoryPacket.of(12, 0, 0,
                        Vec3.m_82528_(origin), Vec3.m_82528_(home), 0f));
        Talks.to(player).fresh().pause(30 * 50).say("corridor.thisisunreal.come").send();
        // hide() always sets the pedestal, so this packet goes out on every entry.
        if (run.pedestal != null) {
            ArgNetwork.toPlayer(player, StoryPacket.of(29, 0, 0, Vec3.m_82539_(run.pedestal), Vec3.f_82478_, 0f));
        }
        StoryLog.debug("{} is in the white corridors at {}", player.m_36316_().getName(), origin);
        return true;
    }

    /** Takes the player back to the overworld, at their respawn point or home. */
    public static boolean leave(ServerPlayer player) {
        // Dropped first, so from here on the tick handler sees no run for this player.
        RUNS.remove(player.m_20148_());
        ServerLevel overworld = player.f_8924_.m_129783_();
        Vec3 at = null;
        BlockPos spawn = player.m_8961_();
        // The respawn point is tried only when its dimension is the overworld, since it is
        // searched for in the overworld level.
        if (spawn != null && player.m_8963_() == Level.f_46428_) {
            // An empty result falls through to the home column below.
            at = Player.m_36130_(overworld, spawn, player.m_8962_(), false, true).orElse(null);
        }
        if (at == null) {
            BlockPos house = home(player);
            // The top of the home column, ignoring leaves. When the respawn point lies in another
            // dimension, its X and Z still choose this column.
            at = Vec3.m_82539_(overworld.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, house));
        }
        player.m_8999_(overworld, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0f);
        player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.5f);
        ArgNetwork.toPlayer(player, StoryPacket.of(16, 0, 0));
        return true;
    }

    private static BlockState white() { return ModBlocks.WHITE_PANEL.get().m_49966_(); }
    private static BlockState black() { return ModBlocks.BLACK_PANEL.get().m_49966_(); }

    private static void set(ServerLevel level, BlockPos origin, int x, int y, int z, BlockState state) {
        level.m_7731_(origin.m_7918_(x, y, z), state, FLAGS);
    }

    /**
     * Builds the whole facility: the white corridor, the side rooms at their
     * windows, the closets at their doors, the tunnels, the maze, the passage
     * and the big hall with the operator booth. Returns the maze rooms (the
     * hiding pool).
     */
    private static List<int[]> buildAll(ServerLevel level, BlockPos origin) {
        // Order matters because later builders overwrite earlier ones. The window glass replaces
        // the corridor's side wall at z ±2. The tunnels run after the closets, so their cells at
        // distance 4 cut through the closets' back walls.
        corridor(level, origin);
        for (int[] w : WINDOWS) windowRoom(level, origin, w[0], w[1], w[2]);
        for (int[] d : DOORS) closet(level, origin, d[0], d[1]);
        for (int[] t : TUNNELS) tunnel(level, origin, t[0], t[1], t[2]);
        List<int[]> rooms = CorridorMaze.build(level, origin, level.m_213780_());
        // The passage comes before the hall because hall() paints its rim over the passage's last
        // blocks and then cuts the doorway again itself.
        passage(level, origin);
        hall(level, origin);
        return rooms;
    }

    /**
     * Puts the flash drive on a pedestal in a random roomy maze room and the
     * four password notes in the next rooms of the same shuffle.
     */
    private static void hide(ServerLevel level, Run run, List<int[]> rooms) {
        List<int[]> order = new ArrayList<>(rooms);
        // Only roomy rooms may hold the pedestal or a note.
        order.removeIf(room -> !CorridorMaze.roomy(room));
        // Collections.shuffle takes a java.util.Random, so one is seeded from the level's
        // RandomSource.
        Collections.shuffle(order, new Random(level.m_213780_().m_188505_()));
        // With no roomy room the pair {1, 0} is used, so the pedestal and all four notes still get
        // a place. They then share that one room.
        if (order.isEmpty()) order.add(new int[]{1, 0});
        int[] first = order.get(0);
        BlockPos corner = CorridorMaze.corner(run.origin, first[0], first[1]);
        // The pedestal stands at (6, 1, 6) from the room's corner. The block under it is made
        // black and the block over it is cleared.
        BlockPos at = corner.m_7918_(6, 1, 6);
        level.m_7731_(at.m_7495_(), black(), FLAGS);
        level.m_7731_(at.m_7494_(), Blocks.f_50016_.m_49966_(), FLAGS);
        level.m_7731_(at, ModBlocks.DRIVE_PEDESTAL.get().m_49966_(), FLAGS);
        // A light in the first ceiling found above the pedestal.
        for (int up = 2; up <= 12; up++) {
            if (!level.m_8055_(at.m_6630_(up)).m_60795_()) {
                level.m_7731_(at.m_6630_(up), ModBlocks.CEILING_PANEL.get().m_49966_(), FLAGS);
                break;
            }
        }
        run.pedestal = at;

        // The four password notes, each on a wall of another room.
        for (int k = 0; k < 4; k++) {
            // Notes go to the rooms that follow the pedestal's room in the shuffle, wrapping
            // around when there are fewer than five rooms.
            int[] room = order.get((1 + k) % order.size());
            BlockPos c = CorridorMaze.corner(run.origin, room[0], room[1]);
            // Once the index has wrapped (size <= k + 1), the note moves 6 further along Z, to
            // offset 9 instead of 3. Example with 3 rooms: k 0 and 1 go to rooms 1 and 2 at z 3,
            // and k 2 and 3 go to rooms 0 and 1 at z 9.
            BlockPos note = c.m_7918_(1, 2, 3 + (order.size() <= k + 1 ? 6 : 0));
            // A white block beside the note and air under it give every note the same backing,
            // whatever the maze put there.
            level.m_7731_(note.m_122024_(), white(), FLAGS);
            level.m_7731_(note.m_7495_(), Blocks.f_50016_.m_49966_(), FLAGS);
            run.notes.add(note);
            // VARIANT k gives each of the four notes its own variant, 0 to 3.
            level.m_7731_(note, ModBlocks.CODE_NOTE.get().m_49966_()
                    .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.EAST)
                    .m_61124_(CodeNoteBlock.VARIANT, k), FLAGS);
        }

        StoryLog.debug("The flash drive is at {}; the password put up in four places", at);
    }

    /** The long white corridor: 3 wide, 3 tall inside, black ceiling panels
     *  along it and recesses in the walls. */
    private static void corridor(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // x -1 is the closed wall behind the spawn point. x runs only to LENGTH - 1, so the far
        // end at x LENGTH gets no wall here.
        for (int x = -1; x < LENGTH; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 4; y++) {
                    // The interior is 3 wide (|z| <= 1) and 3 tall (y 1 to 3). z ±2 and y 0 and 4
                    // form the shell.
                    boolean inside = x >= 0 && Math.abs(z) <= 1 && y >= 1 && y <= 3;
                    BlockState state = inside ? air : white();
                    // Black ceiling panels land at x 6, 16, 26, 36, 46 and 56.
                    if (y == 4 && Math.abs(z) <= 1 && x >= SHAFT_FROM && (x - SHAFT_FROM) % SHAFT_EVERY == 0) {
                        state = black();
                    }
                    set(level, o, x, y, z, state);
                }
            }

            // A recess in the wall, black at the back, alternating sides.
            int recess = (x % 14 == 10) ? 1 : (x % 14 == 3 && x > 3) ? -1 : 0;
            // Each recess is one block deep: the wall at distance 2 is opened at y 1 to 2, with
            // black at the back at distance 3, white above and below it, and white jambs at x ± 1.
            if (recess != 0) {
                for (int y = 1; y <= 2; y++) {
                    set(level, o, x, y, 2 * recess, air);
                    set(level, o, x, y, 3 * recess, black());
                }
                for (int y = 0; y <= 3; y += 3) set(level, o, x, y, 3 * recess, white());
                for (int dx = -1; dx <= 1; dx += 2) {
                    for (int y = 1; y <= 2; y++) set(level, o, x + dx, y, 3 * recess, white());
                }
            }
        }
    }

    // ── The closets behind the doors ────────────────────────────────────

    /** {X, side} of the closet doors. */
    private static final int[][] DOORS = {
            {13, -1}, {34, -1}, {50, -1},
            {21, 1}, {41, 1}, {56, 1},
    };

    /**
     * The closet interior is one block wide and two tall at distance 3, with its shell reaching
     * distance 4. The door itself sits in the corridor wall at distance 2.
     */
    private static void closet(ServerLevel level, BlockPos o, int x, int side) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int y = 0; y <= 3; y++) {
                for (int d = 3; d <= 4; d++) {
                    boolean inside = dx == 0 && d == 3 && y >= 1 && y <= 2;
                    set(level, o, x + dx, y, side * d, inside ? Blocks.f_50016_.m_49966_() : white());
                }
            }
        }
        // The door faces the corridor: NORTH on the +Z side, SOUTH on the -Z side.
        door(level, o.m_7918_(x, 1, side * 2), side > 0 ? Direction.NORTH : Direction.SOUTH);
    }

    /** A closed two-block {@link ModBlocks#LAB_DOOR} at [at]. */
    static void door(ServerLevel level, BlockPos at, Direction facing) {
        // Both halves are written here because FLAGS skips neighbour shape updates, so placing one
        // half does not bring the other.
        BlockState base = ModBlocks.LAB_DOOR.get().m_49966_().m_61124_(DoorBlock.f_52726_, facing);
        level.m_7731_(at, base.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), FLAGS);
        level.m_7731_(at.m_7494_(), base.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), FLAGS);
    }

    // ── Black tunnels between two closets, a red light on the roof ──

    /** {X from, X to, side}. */
    private static final int[][] TUNNELS = {
            {13, 34, -1},
            {21, 41, 1},
    };

    /** How far out the tunnels run. */
    private static final int TUNNEL_OUT = 11;

    /**
     * The path is a U. Columns at "from" and "to" run from distance 4 to 11, a row at distance 11
     * joins them, and one extra cell at (mid, 12) holds the chair. Each {from, to, side} must
     * match two closet doors on that side, because the ends open onto those closets.
     */
    private static void tunnel(ServerLevel level, BlockPos o, int from, int to, int side) {
        Set<Long> path = new HashSet<>();
        List<int[]> cells = new ArrayList<>();
        for (int d = 4; d <= 11; d++) {
            cells.add(new int[]{from, d});
            cells.add(new int[]{to, d});
        }
        for (int x = from; x <= to; x++) cells.add(new int[]{x, 11});
        // Integer division: for {13, 34}, mid is 23.
        int mid = (from + to) / 2;
        cells.add(new int[]{mid, 12});
        // x goes in the high 32 bits and d in the low 32. The mask stops a negative d from
        // sign-extending over x. Example: (13, 11) packs to 13 << 32 | 11.
        for (int[] c : cells) path.add(((long) c[0] << 32) | (c[1] & 0xFFFFFFFFL));

        // Solid black around the path; the path is cut through it.
        for (int[] c : cells) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dd = -1; dd <= 1; dd++) {
                    int x = c[0] + dx, d = c[1] + dd;
                    // d < 4 is skipped, so the black shell never reaches the closets and the
                    // corridor wall nearer in.
                    if (d < 4 || path.contains(((long) x << 32) | (d & 0xFFFFFFFFL))) continue;
                    for (int y = 0; y <= 3; y++) set(level, o, x, y, side * d, black());
                }
            }
        }
        for (int[] c : cells) {
            set(level, o, c[0], 0, side * c[1], black());
            set(level, o, c[0], 1, side * c[1], Blocks.f_50016_.m_49966_());
            set(level, o, c[0], 2, side * c[1], Blocks.f_50016_.m_49966_());
            // Red panels go in the row at distance 11 where (x - from) % 6 == 3. For {13, 34} that
            // is x 16, 22, 28 and 34.
            boolean glow = c[1] == 11 && (c[0] - from) % 6 == 3;
            set(level, o, c[0], 3, side * c[1],
                    glow ? ModBlocks.RED_PANEL.get().m_49966_() : black());
        }
        // The openings at both ends.
        for (int x : new int[]{from, to}) {
            // The end cells at distance 4, where the closets' back walls stood, are opened.
            for (int y = 1; y <= 2; y++) set(level, o, x, y, side * 4, Blocks.f_50016_.m_49966_());
        }

        // The far end: a chair, a terminal and a corrupted block.
        Direction toWall = side > 0 ? Direction.SOUTH : Direction.NORTH;
        set(level, o, mid, 1, side * 12, dataFacing(ModBlocks.OFFICE_CHAIR, toWall));
        set(level, o, mid, 2, side * 13, dataFacing(ModBlocks.TERMINAL, toWall.m_122424_()));
        set(level, o, mid - 3, 2, side * 12, ModBlocks.CORRUPTED.get().m_49966_());
    }

    // ── Side rooms behind a window ─────────────

    /** {X of the window, side, kind}. Kinds: 0 terminals, 1 mattresses behind
     *  glass, 2 leaking cables, 3 storage, 4 server racks, other: one chair. */
    private static final int[][] WINDOWS = {
            {6, -1, 0}, {14, 1, 1}, {26, -1, 2}, {32, 1, 3},
            {40, -1, 4}, {46, 1, 5},
    };

    /**
     * The shell spans x - 3 to x + 4 and distance 3 to 8. The window at x and x + 1 is set into
     * the corridor wall at distance 2.
     */
    private static void windowRoom(ServerLevel level, BlockPos o, int x, int side, int kind) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The shell: 8 wide, 6 deep, 5 tall.
        for (int dx = -3; dx <= 4; dx++) {
            for (int d = 3; d <= 8; d++) {
                for (int y = 0; y <= 4; y++) {
                    boolean inside = dx >= -2 && dx <= 3 && d <= 7 && y >= 1 && y <= 3;
                    set(level, o, x + dx, y, side * d, inside ? air : white());
                }
            }
        }
        // The window: 2 wide, 2 tall, in the corridor wall.
        for (int dx = 0; dx <= 1; dx++) {
            for (int y = 1; y <= 2; y++) {
                set(level, o, x + dx, y, side * 2, ModBlocks.LAB_GLASS.get().m_49966_());
            }
        }

        // put takes {dx, y, d}, with d measured from the corridor axis, and applies side. Each
        // case below is therefore written once for both sides.
        BiConsumer<int[], BlockState> put =
                (p, s) -> set(level, o, x + p[0], p[1], side * p[2], s);
        // Faces the window: NORTH on the +Z side, SOUTH on the -Z side.
        Direction toWindow = side > 0 ? Direction.NORTH : Direction.SOUTH;
        switch (kind) {
            case 0 -> {
                // A desk row of terminals and two chairs.
                for (int dx = -2; dx <= 3; dx++) {
                    put.accept(new int[]{dx, 1, 7}, black());
                    // Java's % keeps the sign, but -2 % 2 is still 0, so terminals stand at dx -2,
                    // 0 and 2.
                    if (dx % 2 == 0) put.accept(new int[]{dx, 2, 7}, dataFacing(ModBlocks.TERMINAL, toWindow));
                }
                put.accept(new int[]{0, 1, 5}, dataFacing(ModBlocks.OFFICE_CHAIR, toWindow.m_122424_()));
                put.accept(new int[]{2, 1, 4}, dataFacing(ModBlocks.OFFICE_CHAIR, Direction.EAST));
            }
            case 1 -> {
                // Behind a glass wall: two mattresses, a cable from the ceiling.
                for (int dx = -2; dx <= 3; dx++) {
                    for (int y = 1; y <= 3; y++) {
                        put.accept(new int[]{dx, y, 5}, ModBlocks.LAB_GLASS.get().m_49966_());
                    }
                }
                put.accept(new int[]{0, 1, 7}, ModBlocks.MATTRESS.get().m_49966_());
                put.accept(new int[]{1, 1, 7}, ModBlocks.MATTRESS.get().m_49966_());
                put.accept(new int[]{3, 3, 6}, cablesDown());
            }
            case 2 -> {
                // Hazard floor, a cable coming down, a corrupted block on the wall.
                for (int dx = -1; dx <= 2; dx++) {
                    for (int d = 5; d <= 6; d++) {
                        put.accept(new int[]{dx, 0, d}, ModBlocks.HAZARD_FLOOR.get().m_49966_());
                    }
                }
                put.accept(new int[]{0, 3, 6}, cablesDown());
                put.accept(new int[]{0, 2, 6}, cablesDown());
                put.accept(new int[]{-2, 2, 7}, black());
                put.accept(new int[]{-1, 2, 7}, ModBlocks.CORRUPTED.get().m_49966_());
            }
            case 3 -> {
                // Storage: crates stacked against the outer wall.
                for (int dx = -2; dx <= 3; dx++) {
                    put.accept(new int[]{dx, 1, 7}, ModBlocks.CRATE.get().m_49966_());
                    if (dx < 1) put.accept(new int[]{dx, 2, 7}, ModBlocks.CRATE.get().m_49966_());
                }
                put.accept(new int[]{-2, 1, 6}, ModBlocks.CRATE.get().m_49966_());
                put.accept(new int[]{-2, 3, 7}, ModBlocks.CRATE.get().m_49966_());
            }
            case 4 -> {
                // Two rows of server and GPU racks.
                for (int d = 4; d <= 7; d += 3) {
                    for (int dx = -2; dx <= 3; dx++) {
                        put.accept(new int[]{dx, 1, d}, dataFacing(
                                (dx + d) % 2 == 0 ? ModBlocks.SERVER_RACK : ModBlocks.GPU_RACK, toWindow));
                        put.accept(new int[]{dx, 2, d}, dataFacing(
                                (dx + d) % 2 == 0 ? ModBlocks.GPU_RACK : ModBlocks.SERVER_RACK, toWindow));
                    }
                }
            }
            // Kind 5, and any other unlisted kind, gets one chair.
            default -> put.accept(new int[]{0, 1, 5}, dataFacing(ModBlocks.OFFICE_CHAIR, toWindow));
        }
    }

    /** A cable bundle standing upright. */
    private static BlockState cablesDown() {
        return ModBlocks.CABLE_BUNDLE.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
    }

    // ── The passage out to the hall ─────────────────────────────────────

    /** Open passage from the maze side to the hall. */
    static void passage(ServerLevel level, BlockPos o) {
        // Reaches HALL_FROM + 1, one block into the hall's rim. No end walls are built, so both
        // ends stay open.
        for (int x = PASSAGE_FROM; x <= HALL_FROM + 1; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 4; y++) {
                    boolean inside = Math.abs(z) <= 1 && y >= 1 && y <= 3;
                    set(level, o, x, y, z, inside ? Blocks.f_50016_.m_49966_() : white());
                }
            }
        }
    }

    // ── The big hall and the operator booth ────────────────────────────

    static void hall(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The box reaches ±31, which is enough because the rim ends below radius 31.5.
        for (int dx = -HALL_R - 1; dx <= HALL_R + 1; dx++) {
            for (int z = -HALL_R - 1; z <= HALL_R + 1; z++) {
                double d = Math.sqrt(dx * dx + z * z);
                // The rim covers 30 <= distance < 31.5 and is solid white from the pit floor to
                // the roof. Columns inside it get only the roof and the black pit floor. The
                // blocks in between are not cleared.
                if (d >= HALL_R + 1.5) continue;
                boolean rim = d >= HALL_R;
                for (int y = -HALL_DOWN; y <= HALL_UP; y++) {
                    if (rim || y == HALL_UP) {
                        // The white shell and roof.
                        set(level, o, HALL_X + dx, y, z, white());
                    } else if (y == -HALL_DOWN) {
                        set(level, o, HALL_X + dx, y, z, black());     // the pit floor
                    }
                }
            }
        }

        // The doorway from the passage.
        for (int x = 131; x <= HALL_FROM + 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 1; y <= 3; y++) set(level, o, x, y, z, air);
            }
        }

        // The walkway from the door to the middle disc, over the pit.
        for (int x = 132; x <= 151; x++) {
            for (int z = -1; z <= 1; z++) set(level, o, x, 0, z, white());
        }
        // The walkway ends at x 151, which is HALL_X - MIDDLE_R, where this disc begins.
        for (int dx = -MIDDLE_R; dx <= MIDDLE_R; dx++) {
            for (int z = -MIDDLE_R; z <= MIDDLE_R; z++) {
                // The +2 pushes the edge slightly out: (12, 1) gives 145 and (11, 5) gives 146,
                // and both are kept.
                if (dx * dx + z * z <= MIDDLE_R * MIDDLE_R + 2) {
                    set(level, o, HALL_X + dx, 0, z, white());
                }
            }
        }

        controlRoom(level, o);
    }

    /** The operator booth: glass front, computer, USB port and terminals on the
     *  desk, the wall screen, two doors and the server racks around it. */
    private static void controlRoom(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The booth box is dx 5 to 11, z -5 to 5, y 1 to 5. Later tests override earlier ones: the
        // back wall beats the sides, the glass front beats both below the roof, and the door gaps
        // at dx 6 beat everything.
        for (int dx = BOOTH_FRONT; dx <= BOOTH_BACK; dx++) {
            for (int z = -BOOTH_HALF; z <= BOOTH_HALF; z++) {
                for (int y = 1; y <= 5; y++) {
                    boolean back = dx == BOOTH_BACK;
                    boolean front = dx == BOOTH_FRONT;
                    boolean side = Math.abs(z) == BOOTH_HALF;
                    boolean roof = y == 5;
                    BlockState state = air;
                    if (roof || side) state = white();
                    if (back) state = roof ? white() : black();
                    if (front && !roof) state = y == 1 ? white() : ModBlocks.LAB_GLASS.get().m_49966_();
                    // The door openings in the side walls.
                    if (side && dx == 6 && y <= 2) state = air;
                    set(level, o, HALL_X + dx, y, z, state);
                }
                // The floor is set only inside the walls: a hazard strip at dx 6 between the
                // doors, black from dx 10 under the desk, and data floor in between.
                BlockState floor = dx == 6 ? ModBlocks.HAZARD_FLOOR.get().m_49966_()
                        : dx >= 10 ? black() : ModBlocks.DATA_FLOOR.get().m_49966_();
                if (Math.abs(z) < BOOTH_HALF && dx > BOOTH_FRONT && dx < BOOTH_BACK) {
                    set(level, o, HALL_X + dx, 0, z, floor);
                }
            }
        }
        // The doors fill the gaps cut at dx 6: SOUTH-facing in the z -5 wall, NORTH-facing at z 5.
        // boothDoor() works on the z -5 one.
        door(level, o.m_7918_(HALL_X + 6, 1, -BOOTH_HALF), Direction.SOUTH);
        door(level, o.m_7918_(HALL_X + 6, 1, BOOTH_HALF), Direction.NORTH);

        // The desk column is HALL_X + 10. use(), answer(), portOf() and prepareCapture() look for
        // the port and computer in this same column, so moving the desk means changing them too.
        int desk = HALL_X + 10;
        // The desk is black at y 1, z -4 to 4. Consoles sit on it at y 2: the computer at z -3,
        // the port at -1 and the terminals at 1 and 3.
        for (int z = -4; z <= 4; z++) set(level, o, desk, 1, z, black());
        for (int z = -SCREEN_HALF; z <= SCREEN_HALF; z++) {
            for (int y = SCREEN_FROM_Y; y <= SCREEN_TO_Y; y++) {
                set(level, o, HALL_X + BOOTH_BACK, y, z, ModBlocks.SCREEN.get().m_49966_());
            }
        }
        set(level, o, desk, 2, COMPUTER_Z, dataFacing(ModBlocks.COMPUTER, Direction.WEST));
        set(level, o, desk, 2, PORT_Z, dataFacing(ModBlocks.USB_PORT, Direction.WEST));
        for (int z : DESK_TERMINALS_Z) {
            set(level, o, desk, 2, z, dataFacing(ModBlocks.TERMINAL, Direction.WEST));
        }
        // Terminals are set into both side walls at dx 8 and 9, on black at y 2, and face into the
        // booth.
        for (int dx = 8; dx <= 9; dx++) {
            for (int side = -1; side <= 1; side += 2) {
                set(level, o, HALL_X + dx, 2, side * BOOTH_HALF, black());
                set(level, o, HALL_X + dx, 3, side * BOOTH_HALF,
                        dataFacing(ModBlocks.TERMINAL, side < 0 ? Direction.SOUTH : Direction.NORTH));
            }
        }
        set(level, o, HALL_X + 8, 4, 0, Blocks.f_152480_.m_49966_());
        set(level, o, HALL_X + 8, 1, 0, dataFacing(ModBlocks.OFFICE_CHAIR, Direction.EAST));

        // Indexed by the fourth value of each RACKS row: 0 east, 1 south, 2 north.
        Direction[] faces = {Direction.EAST, Direction.SOUTH, Direction.NORTH};
        // Example: {-3, -10, -10, 1} fills x HALL_X - 3 to HALL_X - 1 at z -10, facing south.
        for (int[] row : RACKS) {
            for (int z = row[1]; z <= row[2]; z++) {
                // A single-z row runs three blocks along X.
                for (int dx = 0; dx <= (row[1] == row[2] ? 2 : 0); dx++) {
                    int x = HALL_X + row[0] + dx;
                    for (int y = 1; y <= RACK_HIGH; y++) {
                        // "& 1" gives the parity even for negative sums, where "% 2" would give
                        // -1.
                        boolean servers = ((x + z + y) & 1) == 0;
                        set(level, o, x, y, z, dataFacing(y == RACK_HIGH && dx == 1 ? ModBlocks.COOLING_FAN
                                : servers ? ModBlocks.SERVER_RACK : ModBlocks.GPU_RACK, faces[row[3]]));
                    }
                    set(level, o, x, RACK_HIGH + 1, z, ModBlocks.CABLE_BUNDLE.get().m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_,
                                    row[1] == row[2] ? Direction.Axis.X : Direction.Axis.Z));
                    set(level, o, x, 0, z, ModBlocks.DATA_FLOOR.get().m_49966_());
                }
            }
        }
    }

    /** A block's default state turned to [facing]. */
    private static BlockState dataFacing(RegistryObject<Block> block, Direction facing) {
        return block.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
    }

    // ── The flow ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, at END, and only for server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // A captured player keeps no corridor run, and nothing below runs for them.
        if (Captured.holds(player)) { RUNS.remove(player.m_20148_()); return; }
        Run run = RUNS.get(player.m_20148_());
        if (run == null) {
            // In the corridors without a run (e.g. after a relog): rebuild, or leave once done.
            if (player.f_19797_ % 20 != 0 || !inside(player) || !player.m_6084_()) return;
            if (StoryData.coreDone(player)) leave(player);
            else enter(player);
            return;
        }
        // Leaving the dimension by any means ends the run.
        if (!inside(player)) { RUNS.remove(player.m_20148_()); return; }
        ServerLevel level = player.m_284548_();

        // ticks counts from the last next() call. The exact-tick checks in OFF rely on it rising
        // by one per tick.
        run.ticks++;
        player.m_36324_().m_38705_(20);

        // Falling into the hall's pit brings you back to its door.
        if (player.m_20186_() < run.origin.m_123342_() - HALL_DOWN + 2) {
            // Puts the player in the hall's doorway, facing +X into the hall.
            Vec3 back = run.local(131.5, 1.0, 0.5);
            player.m_8999_(level, back.f_82479_, back.f_82480_, back.f_82481_, -90f, 0f);
            player.m_183634_();
            player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 0.4f);
        }

        // Falling out of the maze brings you back into the nearest room.
        double mx = player.m_20185_() - run.origin.m_123341_();
        // Only between x LENGTH and PASSAGE_FROM, and more than 3 below the floor.
        if (mx >= LENGTH && mx <= PASSAGE_FROM && player.m_20186_() < run.origin.m_123342_() - 3) {
            // Rooms are taken as 13-block cells counted from x LENGTH and from z -32, clamped to
            // 0..4 (64 + 5 × 13 = 129 = PASSAGE_FROM). Example: x 90.3, z -5.7 gives i = (90 - 64)
            // / 13 = 2 and j = (-6 + 32) / 13 = 2. floorDiv puts a small negative offset in cell
            // -1, which the clamp turns into 0.
            int i = Math.floorDiv((int) Math.floor(mx) - LENGTH, 13);
            int j = Math.floorDiv((int) Math.floor(player.m_20189_() - run.origin.m_123343_()) + 32, 13);
            BlockPos c = CorridorMaze.corner(run.origin,
                    Math.max(0, Math.min(4, i)), Math.max(0, Math.min(4, j)));
            player.m_8999_(level, c.m_123341_() + 6 + 0.5, c.m_123342_() + 1,
                    c.m_123343_() + 6 + 0.5, player.m_146908_(), player.m_146909_());
            player.m_183634_();
            player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 0.4f);
        }

        // Coming near the core without the drive: a reminder to find it.
        Vec3 core = run.local(HALL_X + 0.5, CORE_Y + 0.5, 0.5);
        // Within 17 blocks (MIDDLE_R + 5) of the point CORE_Y above the hall centre.
        if (!run.toldFind && player.m_20182_().m_82554_(core) < MIDDLE_R + 5) {
            run.toldFind = true;
            if (run.step == Step.SEARCH
                    && !player.m_150109_().m_36063_(new ItemStack(ModItems.FLASH_DRIVE.get()))) {
                Talks.to(player).say("corridor.thisisunreal.find_drive").send();
            }
        }

        // The countdown runs while the password is asked.
        if (run.step.ordinal() >= Step.DENIED.ordinal() && run.step.ordinal() <= Step.CONFIRM.ordinal()) {
            run.clock++;
        }

        switch (run.step) {
            case BOOT -> {
                // BOOT lasts 400 ticks, FLASH 120 and DONE 70, so 590 ticks pass from "yes" to the
                // core going out.
                if (run.ticks >= BOOT_TICKS) terminal(player, run, Step.FLASH, TERMINAL_FLASH);
            }
            case FLASH -> {
                if (run.ticks >= FLASH_TICKS) {
                    terminal(player, run, Step.DONE, TERMINAL_DONE);
                    level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_,
                            SoundEvents.f_11739_, SoundSource.BLOCKS, 3f, 0.7f);
                    StoryLog.debug("{}: the core is flashed", player.m_36316_().getName());
                }
            }
            case DONE -> {
                if (run.ticks >= DONE_TICKS) coreOff(level, player, run, core);
            }
            case OFF -> {
                // After the core goes out: the talk, then the appearance, then the rift,
                // each also forced by time if the talk's marks did not come.
                if (run.ticks == 100) {
                    Talks.to(player).fresh()
                            .say("corridor.thisisunreal.after1").say("corridor.thisisunreal.after2")
                            .say("corridor.thisisunreal.after3").say("corridor.thisisunreal.after4")
                            .mark(MARK_APPEAR).send();
                }
                // Forced at 1500 unless the talk's mark already came. The appeared flag in mark()
                // keeps it from playing twice.
                if (run.ticks == 1500 && !run.appeared) mark(player, MARK_APPEAR);
                // Forced at 1900. openRift() moves to RIFT, so this branch stops.
                if (run.ticks == 1900 && run.rift == null) openRift(level, player, run);
            }
            case RIFT -> {
                Vec3 rift = run.rift;
                // After a 30-tick grace, the player must be within 2 blocks of the rift's base in
                // height and within 0.9 horizontally.
                if (rift != null && run.ticks > 30
                        && Math.abs(player.m_20186_() - rift.f_82480_) < 2.0
                        && new Vec3(player.m_20185_() - rift.f_82479_, 0, player.m_20189_() - rift.f_82481_)
                                .m_82553_() < THROUGH) {
                    // The flag is set before the run is dropped. If the player is still in the
                    // corridors afterwards, the no-run branch sends them home instead of
                    // rebuilding.
                    StoryData.setCoreDone(player, true);
                    StoryLog.debug("{}: the core is out; through the rift", player.m_36316_().getName());
                    ArgNetwork.toPlayer(player, StoryPacket.of(28, 1, 0));
                    RUNS.remove(player.m_20148_());
                    ArgNetwork.toPlayer(player, StoryPacket.of(16, 0, 0));
                    Watched.enter(player);
                }
            }
            default -> {
            }
        }
    }

    private static void next(Run run, Step step) {
        run.step = step;
        run.ticks = 0;
    }

    /** Seconds left on the countdown. */
    private static int secondsLeft(Run run) {
        // CLOCK is 6000 ticks, which at 20 per second is 300 s. Example: clock 1200 leaves 240.
        // Java division truncates toward zero, so overruns up to 19 ticks give 0 directly, and max
        // catches the negatives after that.
        return Math.max(0, (CLOCK - run.clock) / 20);
    }

    /** Moves to [step] and shows [shows] on the terminal with the seconds left. */
    private static void terminal(ServerPlayer player, Run run, Step step, int shows) {
        next(run, step);
        // The clock is not touched here, only the step and its ticks.
        ArgNetwork.toPlayer(player, StoryPacket.of(26, shows, secondsLeft(run)));
    }

    /** Whether [state] at [pos] is a console block (screen, computer, port or
     *  terminal) inside the booth. */
    private static boolean console(Run run, BlockPos pos, BlockState state) {
        // Only these four block kinds count, and only inside the booth box. Other blocks, and
        // these kinds elsewhere, get normal handling.
        if (!state.m_60713_(ModBlocks.SCREEN.get()) && !state.m_60713_(ModBlocks.COMPUTER.get())
                && !state.m_60713_(ModBlocks.USB_PORT.get()) && !state.m_60713_(ModBlocks.TERMINAL.get())) {
            return false;
        }
        int dx = pos.m_123341_() - run.origin.m_123341_() - HALL_X;
        int dz = pos.m_123343_() - run.origin.m_123343_();
        // The box includes its walls, so the side-wall terminals at |z| 5 and the screen at dx 11
        // count.
        return dx >= BOOTH_FRONT && dx <= BOOTH_BACK && Math.abs(dz) <= BOOTH_HALF;
    }

    /** Main-hand right-clicks on blocks in the corridors. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !inside(player)) return;
        // RightClickBlock fires once per hand. Handling only the main hand makes one click count
        // once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (use(player, event.getPos())) {
            // Cancelling with SUCCESS keeps the block's own use from running as well.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** A click on the pedestal or on a booth console. Returns whether the
     *  click was taken. */
    public static boolean use(ServerPlayer player, BlockPos pos) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) return false;
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        // Any drive pedestal in this level counts, not only the run's. Each gives a drive once,
        // when it opens. Clicks on an open pedestal are still taken.
        if (state.m_60713_(ModBlocks.DRIVE_PEDESTAL.get())) {
            if (!state.m_61143_(DrivePedestalBlock.OPEN)) {
                // Flag 3 here means neighbour updates plus client sync, unlike the FLAGS used
                // while building.
                level.m_7731_(pos, state.m_61124_(DrivePedestalBlock.OPEN, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 1f, 0.8f);
                level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.6f, 1.4f);
                ArgNetwork.toPlayer(player,
                        StoryPacket.of(29, 1, 0,
                                Vec3.m_82539_(pos), Vec3.f_82478_, 0f));
                ItemStack drive = new ItemStack(ModItems.FLASH_DRIVE.get());
                // When the inventory has no room, the drive is dropped at the player instead.
                if (!player.m_150109_().m_36054_(drive)) player.m_36176_(drive, false);
                StoryLog.debug("{} has the flash drive", player.m_36316_().getName());
            }
            return true;
        }
        if (!console(run, pos, state)) return false;

        switch (run.step) {
            case SEARCH -> {
                ItemStack held = player.m_21205_();
                // Only the main-hand item is checked, matching the main-hand click.
                if (!held.m_150930_(ModItems.FLASH_DRIVE.get())) {
                    player.m_5661_(Component.m_237115_("terminal.thisisunreal.need_drive"), true);
                    return true;
                }
                // One drive is used up. The port shows it only if the port block is still there.
                held.m_41774_(1);
                BlockPos port = run.block(HALL_X + 10, 2, PORT_Z);
                BlockState portState = level.m_8055_(port);
                if (portState.m_60713_(ModBlocks.USB_PORT.get())) {
                    level.m_7731_(port, portState.m_61124_(UsbPortBlock.INSERTED, true), 3);
                }
                level.m_5594_(null, port, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1.3f);
                level.m_5594_(null, port, SoundEvents.f_12209_.m_203334_(), SoundSource.BLOCKS, 1.2f, 0.5f);
                // The countdown starts from zero at the insert.
                run.clock = 0;
                terminal(player, run, Step.DENIED, TERMINAL_DENIED);
                StoryLog.debug("{} put the flash drive in: denied, the password asked for", player.m_36316_().getName());
            }
            // The second value, 0 or 1, matches the only mode answer() accepts in this step.
            case DENIED -> ArgNetwork.toPlayer(player, StoryPacket.of(27, 0, 0));
            case CONFIRM -> ArgNetwork.toPlayer(player, StoryPacket.of(27, 1, 0));
            // From BOOT on, clicks are taken but do nothing.
            default -> {
            }
        }
        return true;
    }

    /** The player's typed answer on the terminal: mode 0 is the password,
     *  mode 1 the yes/no confirmation. */
    public static void answer(ServerPlayer player, int mode, String text) {
        Run run = RUNS.get(player.m_20148_());
        // Answers with no run, or from outside the corridors, are dropped.
        if (run == null || !inside(player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos computer = run.block(HALL_X + 10, 2, COMPUTER_Z);
        // Locale.ROOT keeps the lowercasing free of the server's locale rules. The Cyrillic
        // answers below are compared after it as well.
        String said = text.trim().toLowerCase(Locale.ROOT);

        // Each mode is accepted only in its own step. Anything else, including a late answer after
        // the step has moved on, is ignored.
        if (mode == 0 && run.step == Step.DENIED) {
            if (said.equals(PASSWORD)) {
                level.m_5594_(null, computer, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 1f, 1.6f);
                terminal(player, run, Step.CONFIRM, TERMINAL_CONFIRM);
            } else {
                level.m_5594_(null, computer, SoundEvents.f_12209_.m_203334_(), SoundSource.BLOCKS, 1.5f, 0.5f);
                level.m_5594_(null, computer, SoundEvents.f_12209_.m_203334_(), SoundSource.BLOCKS, 1.5f, 0.45f);
                // A wrong password keeps the step and its ticks; only the screen changes.
                ArgNetwork.toPlayer(player, StoryPacket.of(26, TERMINAL_WRONG, secondsLeft(run)));
            }
        } else if (mode == 1 && run.step == Step.CONFIRM) {
            // Accepts "yes" in English or Russian, as the whole word or one letter, after trimming
            // and lowercasing.
            if (said.equals("yes") || said.equals("y") || said.equals("да") || said.equals("д")) {
                terminal(player, run, Step.BOOT, TERMINAL_BOOT);
                StoryLog.debug("{} entered the password and said yes: flashing", player.m_36316_().getName());
            } else if (said.equals("no") || said.equals("n") || said.equals("нет") || said.equals("н")) {
                next(run, Step.DENIED);
                ArgNetwork.toPlayer(player, StoryPacket.of(26, TERMINAL_DENIED, secondsLeft(run)));
            }
        }
    }

    /** The core goes out. */
    private static void coreOff(ServerLevel level, ServerPlayer player, Run run, Vec3 core) {
        // ticks restarts at 0 here, and the OFF timings in the tick handler count from this point.
        next(run, Step.OFF);
        ArgNetwork.toPlayer(player, StoryPacket.of(13, 0, 0));
        level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_11738_,
                SoundSource.BLOCKS, 3f, 0.5f);
        level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_11824_,
                SoundSource.BLOCKS, 3f, 0.5f);
        level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_12377_.m_203334_(),
                SoundSource.BLOCKS, 2.5f, 0.5f);
        StoryLog.debug("{}: the core is out", player.m_36316_().getName());
    }

    /** A mark from the talks: the appearance in front of the player, or the rift. */
    public static void mark(ServerPlayer player, int id) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null || !inside(player)) return;
        ServerLevel level = player.m_284548_();
        // Plays once per run. The talk it starts ends in MARK_RIFT, which comes back into this
        // method.
        if (id == MARK_APPEAR && !run.appeared) {
            run.appeared = true;
            Vec3 at = Captured.inFront(level, player, 2.6);
            ArgNetwork.toPlayer(player,
                    StoryPacket.of(28, 0, 0,
                            at, player.m_20182_(), 0f));
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 1, at.f_82481_, SoundEvents.f_11880_,
                    SoundSource.HOSTILE, 1.4f, 0.5f);
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 1, at.f_82481_, SoundEvents.f_11852_,
                    SoundSource.HOSTILE, 1f, 0.3f);
            Talks.to(player).pause(1800).shout("corridor.thisisunreal.go_to_rift").pause(1500).mark(MARK_RIFT).send();
            StoryLog.debug("{}: it is in front of them", player.m_36316_().getName());
        } else if (id == MARK_RIFT && run.rift == null && run.step == Step.OFF) {
            openRift(level, player, run);
        }
    }

    /** Opens the rift near the player. */
    private static void openRift(ServerLevel level, ServerPlayer player, Run run) {
        // The rift stands on free, solid ground: ahead if possible, else to a side or behind.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1);
        if (look.m_82556_() < 1.0E-4) look = new Vec3(1, 0, 0);
        look = look.m_82541_();
        // look turned 90° in the XZ plane: (x, z) becomes (-z, x).
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        Vec3 at = null;
        // Tries ahead, both forward diagonals, both sides and behind, each at 3, 2.6 and 2.2
        // blocks. The first spot with two collision-free blocks over a solid one wins.
        for (Vec3 way : new Vec3[]{look, look.m_82549_(side).m_82541_(), look.m_82546_(side).m_82541_(), side,
                side.m_82490_(-1), look.m_82490_(-1)}) {
            for (double far : new double[]{3.0, 2.6, 2.2}) {
                Vec3 spot = player.m_20182_().m_82549_(way.m_82490_(far));
                // The extra 0.1 makes a player standing exactly on a surface map to the block
                // above it. Example: Y 65.0 maps to block 65.
                BlockPos p = BlockPos.m_274561_(spot.f_82479_, player.m_20186_() + 0.1, spot.f_82481_);
                if (level.m_8055_(p).m_60812_(level, p).m_83281_()
                        && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()
                        && level.m_8055_(p.m_7495_()).m_280555_()) {
                    // The rift's Y is that block's bottom, the base that the RIFT check's 2-block
                    // height window measures from.
                    at = new Vec3(spot.f_82479_, p.m_123342_(), spot.f_82481_);
                    break;
                }
            }
            if (at != null) break;
        }
        // With no good spot, the rift goes 3 blocks ahead whatever is there.
        if (at == null) at = player.m_20182_().m_82549_(look.m_82490_(3));
        run.rift = at;
        next(run, Step.RIFT);
        ArgNetwork.toPlayer(player, StoryPacket.of(14, 0, 0, at, Vec3.f_82478_, 0f));

        level.m_6263_(null, at.f_82479_, at.f_82480_ + 1, at.f_82481_, SoundEvents.f_11860_,
                SoundSource.BLOCKS, 0.6f, 0.8f);
        level.m_6263_(null, at.f_82479_, at.f_82480_ + 1, at.f_82481_, SoundEvents.f_12326_,
                SoundSource.BLOCKS, 1.5f, 0.6f);
        player.m_5661_(Component.m_237115_("corridor.thisisunreal.rift"), true);
        StoryLog.debug("{}: the rift is open at {}", player.m_36316_().getName(), BlockPos.m_274446_(at));
    }

    // ── Set pieces and test helpers ───────────────────────────

    @Nullable
    public static ServerLevel world(MinecraftServer server) {
        return server.m_129880_(CORRIDORS);
    }

    /** Where the player's corridor is. */
    public static BlockPos originOf(ServerPlayer player) {
        // Same formula as enter(). Both must agree, or these helpers would work on another
        // corridor.
        BlockPos home = home(player);
        return new BlockPos(home.m_123341_() - OFF, FLOOR, home.m_123343_() - OFF);
    }

    /** Rebuilds the passage and the hall for the capture: the drive sits
     *  inserted, the chair is gone and the booth door stands open. */
    public static void prepareCapture(ServerLevel level, BlockPos origin) {
        // The rebuild also restores the chair and closes the doors; both are then changed below.
        passage(level, origin);
        hall(level, origin);
        BlockPos port = origin.m_7918_(HALL_X + 10, 2, PORT_Z);
        if (level.m_8055_(port).m_60713_(ModBlocks.USB_PORT.get())) {
            level.m_7731_(port, level.m_8055_(port).m_61124_(UsbPortBlock.INSERTED, true), FLAGS);
        }
        set(level, origin, HALL_X + 8, 1, 0, Blocks.f_50016_.m_49966_());
        boothDoor(level, origin, true);
    }

    /** Shuts the booth door. */
    public static void shutTheBoothDoor(ServerLevel level, BlockPos origin) {
        boothDoor(level, origin, false);
    }

    /** Opens or shuts both halves of the booth's north door. */
    private static void boothDoor(ServerLevel level, BlockPos origin, boolean open) {
        // This is the door at dx 6, z -5. Only blocks that are still doors change. Both halves are
        // set one by one with flag 2, which syncs clients but sends no neighbour updates, so
        // neither half would follow the other.
        BlockPos at = origin.m_7918_(HALL_X + 6, 1, -BOOTH_HALF);
        for (BlockPos p : new BlockPos[]{at, at.m_7494_()}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock) {
                level.m_7731_(p, state.m_61124_(DoorBlock.f_52727_, open), 2);
            }
        }
    }

    /** A long white corridor, a small screen room and a tunnel to the
     *  headquarters, built 480 blocks along Z from the origin. */
    public static void whiteCorridor(ServerLevel level, BlockPos origin) {
        // Everything built from here sits 480 further along Z. openTheGate(), openHeadquarters(),
        // whiteRoomDoor() and hasTeleporter() add this 480 to their Z by hand.
        BlockPos o = origin.m_7918_(0, 0, 480);
        // The corridor runs from x -1 to 120, walled at both ends because the inside needs x <
        // 120. 120 is LENGTH + 56, called l below.
        for (int x = -1; x <= LENGTH + 56; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 4; y++) {
                    boolean inside = x >= 0 && x < LENGTH + 56 && Math.abs(z) <= 1 && y >= 1 && y <= 3;
                    set(level, o, x, y, z, inside ? Blocks.f_50016_.m_49966_() : white());
                }
            }
        }
        int l = LENGTH + 56;
        BlockState air = Blocks.f_50016_.m_49966_();
        // An opening 3 wide (x l - 7 to l - 5) and 3 tall through the +Z wall, from z 2 to 5.
        for (int x = l - 8; x <= l - 4; x++) {
            for (int z = 2; z <= 5; z++) {
                for (int y = 0; y <= 4; y++) {
                    boolean inside = x >= l - 7 && x <= l - 5 && y >= 1 && y <= 3;
                    set(level, o, x, y, z, inside ? air : white());
                }
            }
        }
        // The screen room spans x l - 10 to l - 2 and z 5 to 12. Its way in at z 5 meets the
        // opening above.
        for (int x = l - 10; x <= l - 2; x++) {
            for (int z = 5; z <= 12; z++) {
                for (int y = 0; y <= 5; y++) {
                    boolean inside = x > l - 10 && x < l - 2 && z > 5 && z < 12 && y >= 1 && y <= 4;
                    boolean way = z == 5 && x >= l - 7 && x <= l - 5 && y >= 1 && y <= 3;
                    set(level, o, x, y, z, (inside || way) ? air : white());
                }
            }
        }
        for (int x = l - 7; x <= l - 5; x++) set(level, o, x, 1, 11, black());
        for (int x = l - 8; x <= l - 4; x++)
            for (int y = 2; y <= 4; y++)
                set(level, o, x, y, 12, ModBlocks.SCREEN.get().m_49966_());
        set(level, o, l - 6, 2, 11, dataFacing(ModBlocks.TERMINAL, Direction.NORTH));
        set(level, o, l - 6, 4, 8, ModBlocks.CEILING_PANEL.get().m_49966_());
        // The door at x 118, z 8. whiteRoomDoor() uses (118, 1, 8 + 480).
        door(level, o.m_7918_(l - 2, 1, 8), Direction.EAST);
        // The tunnel's interior ends before x l + 23 = 143. The headquarters then rebuild x 143
        // and 144.
        for (int x = l - 1; x <= l + 24; x++) {
            for (int z = 6; z <= 10; z++) {
                for (int y = 0; y <= 4; y++) {
                    boolean inside = Math.abs(z - 8) <= 1 && y >= 1 && y <= 3 && x < l + 23;
                    set(level, o, x, y, z, inside ? air
                            : (y == 4 && z == 8 && (x - l) % 6 == 0) ? black() : white());
                }
            }
        }
        // The door at x 142, z 8. openHeadquarters() uses (142, 1, 8 + 480).
        door(level, o.m_7918_(l + 22, 1, 8), Direction.WEST);
        headquarters(level, o);
    }

    /** The headquarters: entry corridor, main hall with desks and a screen,
     *  the gate, work rooms, hangar and arsenal. */
    private static void headquarters(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // mz 8 is the headquarters' axis, in line with the tunnel.
        int from = 143, hall = 161, to = 195, mz = 8;
        for (int x = from; x < hall; x++)
            for (int z = mz - 3; z <= mz + 3; z++)
                for (int y = 0; y <= 6; y++) {
                    // The entry corridor is open for x 144 to 160, |z - 8| <= 2, y 1 to 5. x 143
                    // stays black apart from the two-block opening below.
                    boolean inside = x > from && Math.abs(z - mz) <= 2 && y >= 1 && y <= 5;
                    BlockState st = inside ? air : black();
                    if (y == 6 && z == mz && (x - from) % 3 == 1) st = ModBlocks.CEILING_PANEL.get().m_49966_();
                    set(level, o, x, y, z, st);
                }
        for (int y = 1; y <= 2; y++) set(level, o, from, y, mz, air);
        int half = 16;
        // The main hall spans x 161 to 195, z -9 to 25 and y 0 to 12, with the interior inside
        // those edges.
        for (int x = hall; x <= to; x++)
            for (int z = mz - half - 1; z <= mz + half + 1; z++)
                for (int y = 0; y <= 12; y++) {
                    boolean inside = x > hall && x < to && Math.abs(z - mz) <= half && y >= 1 && y <= 11;
                    BlockState st = inside ? air : black();
                    // The test also holds for negative offsets. Example: z -4 gives -12 % 6 = 0.
                    if (y == 12 && (x - hall) % 6 == 3 && (z - mz) % 6 == 0) st = ModBlocks.CEILING_PANEL.get().m_49966_();
                    // A checkered floor.
                    if (y == 0 && !inside && x > hall && x < to && Math.abs(z - mz) <= half)
                        st = ((x + z) & 1) == 0 ? white() : black();
                    set(level, o, x, y, z, st);
                }
        // The opening in the hall's west wall, z 7 to 9, leads into the entry corridor.
        for (int z = mz - 1; z <= mz + 1; z++)
            for (int y = 1; y <= 3; y++) set(level, o, hall, y, z, air);
        for (int z = mz - half + 2; z <= mz + half - 2; z++)
            for (int y = 2; y <= 9; y++) set(level, o, to, y, z, ModBlocks.SCREEN.get().m_49966_());
        for (int x : Captured.DESK_ROWS)
            for (int z = mz - half + 3; z <= mz + half - 3; z += 3)
                if (Math.abs(z - mz) > 2) {
                    set(level, o, x, 1, z, black());
                    set(level, o, x, 2, z, dataFacing(ModBlocks.TERMINAL, Direction.WEST));
                }
        // The gate sits in the north wall at gz = 8 - 16 - 1 = -9. openTheGate() uses (172, 1, -9
        // + 480) = 471.
        int gx = 172, gz = mz - half - 1;
        for (int x = gx - 2; x <= gx + 2; x++)
            for (int y = 0; y <= 4; y++) {
                boolean frame = Math.abs(x - gx) == 2 || y == 4;
                set(level, o, x, y, gz, frame ? ModBlocks.HAZARD_FLOOR.get().m_49966_() : black());
            }
        set(level, o, gx, 5, gz, ModBlocks.RED_PANEL.get().m_49966_());
        // Concrete fills the frame, then door() replaces its middle column at y 1 and 2.
        for (int x = gx - 1; x <= gx + 1; x++) {
            for (int y = 1; y <= 3; y++) set(level, o, x, y, gz, ModBlocks.CONCRETE_PANEL.get().m_49966_());
            set(level, o, x, 0, gz + 1, ModBlocks.HAZARD_FLOOR.get().m_49966_());
        }
        door(level, o.m_7918_(gx, 1, gz), Direction.SOUTH);
        workRooms(level, o);
        hangar(level, o);
        // The arsenal is built only once; its floor marks it.
        BlockPos arsenalMark = o.m_7918_(143, 0, -20);
        // When the block at (143, 0, -20) is already data floor, the arsenal and its filled PC
        // cases are left as they are.
        if (!level.m_8055_(arsenalMark).m_60713_(ModBlocks.DATA_FLOOR.get())) arsenal(level, o);
        // Placed after arsenal() because the arsenal's east wall at x 152 is the hangar's west
        // wall, and building it covers the door hangar() put there. openTheGate() opens it at
        // (152, 1, -20 + 480) = 460.
        door(level, o.m_7918_(152, 1, -20), Direction.WEST);
    }

    /** The gallery over the main hall, the lab with its tanks and the machine
     *  room behind the hall's south wall. */
    private static void workRooms(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        int hall = 161, to = 195, mz = 8, half = 16;
        BlockState glass = ModBlocks.LAB_GLASS.get().m_49966_();
        // A gallery along the north, south and west walls with a glass rail.
        for (int x = hall + 1; x < to; x++)
            for (int zz = mz - half; zz <= mz + half; zz++) {
                // edge is the distance from the inner face of the north, south or west wall. Edges
                // 0 and 1 get the black gallery floor at y 6, and edge 1 also gets the glass rail.
                // The east wall, with the screen, has no gallery.
                int edge = Math.min(Math.min(zz - (mz - half), mz + half - zz), x - (hall + 1));
                if (edge <= 1) {
                    set(level, o, x, 6, zz, black());
                    if (edge == 1) set(level, o, x, 7, zz, glass);
                }
            }
        // Cables along the ceiling.
        for (int x = hall + 1; x < to; x++)
            for (int zz : new int[]{mz - 8, mz, mz + 8})
                set(level, o, x, 11, zz, ModBlocks.CABLE_BUNDLE.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
        int labDoor = 169, machineDoor = 186;
        // Racks along the south wall, leaving room for the two doors.
        for (int x = hall + 4; x <= to - 3; x++) {
            // Leaves gaps at x 168 to 170 and 185 to 187 for the doorways cut further down.
            if (Math.abs(x - labDoor) <= 1 || Math.abs(x - machineDoor) <= 1) continue;
            for (int y = 1; y <= 4; y++)
                set(level, o, x, y, mz + half,
                        dataFacing(((x + y) & 1) == 0 ? ModBlocks.SERVER_RACK : ModBlocks.GPU_RACK, Direction.NORTH));
        }
        // A table in the middle of the hall.
        for (int x = 177; x <= 181; x++)
            for (int z = mz - 1; z <= mz + 1; z++) set(level, o, x, 1, z, black());
        set(level, o, 177, 2, mz, dataFacing(ModBlocks.TERMINAL, Direction.WEST));
        set(level, o, 181, 2, mz, dataFacing(ModBlocks.TERMINAL, Direction.EAST));

        // The lab.
        int lz0 = mz + half + 1, lz1 = 38;
        // lz0 = mz + half + 1 = 25 is the hall's south wall itself, so the lab and the machine
        // room share it.
        for (int x = 162; x <= 176; x++) {
            for (int z = lz0; z <= lz1; z++) {
                for (int y = 0; y <= 6; y++) {
                    boolean inside = x > 162 && x < 176 && z > lz0 && z < lz1 && y >= 1 && y <= 5;
                    BlockState st = inside ? air : white();
                    if (y == 6 && (x - 162) % 4 == 2 && (z - lz0) % 4 == 2) {
                        st = ModBlocks.CEILING_PANEL.get().m_49966_();
                    }
                    set(level, o, x, y, z, st);
                }
            }
        }
        for (int x = labDoor - 1; x <= labDoor + 1; x++) {
            for (int y = 1; y <= 3; y++) set(level, o, x, y, lz0, air);
        }
        // Glass tanks.
        for (int tx : Captured.LAB_TANKS_X) {
            set(level, o, tx, 1, 34, black());
            set(level, o, tx, 2, 34, glass);
            set(level, o, tx, 3, 34, glass);
            set(level, o, tx, 4, 34, ModBlocks.CEILING_PANEL.get().m_49966_());
            // Glass on all four horizontal sides at y 2 and 3 closes each tank around its centre
            // column.
            for (int y = 2; y <= 3; y++) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos p = o.m_7918_(tx, y, 34).m_121945_(d);
                    level.m_7731_(p, glass, FLAGS);
                }
            }
        }
        for (int z = lz0 + 2; z <= lz1 - 2; z += 2) {
            set(level, o, 163, 1, z, black());
            set(level, o, 163, 2, z, dataFacing(ModBlocks.TERMINAL, Direction.EAST));
        }
        for (int x = 165; x <= 173; x++) {
            for (int y = 2; y <= 4; y++) set(level, o, x, y, lz1, ModBlocks.SCREEN.get().m_49966_());
        }

        // The machine room.
        for (int x = 178; x <= 194; x++) {
            for (int z = lz0; z <= 42; z++) {
                for (int y = 0; y <= 14; y++) {
                    boolean inside = x > 178 && x < 194 && z > lz0 && z < 42 && y >= 1 && y <= 13;
                    BlockState st = inside ? air : black();
                    if (y == 0 && !inside && x > 178 && x < 194 && z > lz0 && z < 42) {
                        st = ModBlocks.DATA_FLOOR.get().m_49966_();
                    }
                    set(level, o, x, y, z, st);
                }
            }
        }
        for (int x = machineDoor - 1; x <= machineDoor + 1; x++) {
            for (int y = 1; y <= 3; y++) set(level, o, x, y, lz0, air);
        }
        // A black block on a hazard square, with cables running to it.
        int sx = 186, sz = 34;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Chebyshev distance: r 3 is a 7 × 7 hazard ring on the floor, and r ≤ 1 is a 3 ×
                // 3 black block at y 1.
                int r = Math.max(Math.abs(dx), Math.abs(dz));
                if (r == 3) set(level, o, sx + dx, 0, sz + dz, ModBlocks.HAZARD_FLOOR.get().m_49966_());
                if (r <= 1) set(level, o, sx + dx, 1, sz + dz, black());
            }
        }
        BlockState cableX = ModBlocks.CABLE_BUNDLE.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        BlockState cableZ = ModBlocks.CABLE_BUNDLE.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        // The cables stop against the black block: x 179 to 184 and 188 to 193 along z 34, and z
        // 36 to 41 along x 186.
        for (int x = 179; x < sx - 1; x++) set(level, o, x, 1, sz, cableX);
        for (int x = sx + 2; x < 194; x++) set(level, o, x, 1, sz, cableX);
        for (int z = sz + 2; z < 42; z++) set(level, o, sx, 1, z, cableZ);
        // The terminals face toward sx: east for the x 180 pair, west for the x 192 pair.
        for (int[] tc : new int[][]{{180, lz0 + 3}, {192, lz0 + 3}, {180, 40}, {192, 40}}) {
            set(level, o, tc[0], 1, tc[1], black());
            set(level, o, tc[0], 2, tc[1], dataFacing(ModBlocks.TERMINAL, tc[0] < sx ? Direction.EAST : Direction.WEST));
        }
        for (int z = lz0 + 2; z < 42; z += 4) {
            set(level, o, 179, 13, z, ModBlocks.CEILING_PANEL.get().m_49966_());
            set(level, o, 193, 13, z, ModBlocks.CEILING_PANEL.get().m_49966_());
        }
    }

    /** The black hangar north of the hall with the rift pads. */
    private static void hangar(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The hangar spans x 152 to 192 and z -50 to -10, with its roof at y 20.
        int x0 = 152, x1 = 192, z0 = -50, z1 = -10, top = 20;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = 0; y <= top; y++) {
                    boolean inside = x > x0 && x < x1 && z > z0 && z < z1 && y >= 1 && y < top;
                    BlockState st = inside ? air : black();
                    if (y == 0 && x > x0 && x < x1 && z > z0 && z < z1) st = ModBlocks.DATA_FLOOR.get().m_49966_();
                    if (y == top && (x - x0) % 6 == 3 && (z - z0) % 6 == 3) st = ModBlocks.CEILING_PANEL.get().m_49966_();
                    set(level, o, x, y, z, st);
                }
            }
        }
        // The opening sits right behind the hall's gate at z -9.
        for (int y = 1; y <= 2; y++) set(level, o, 172, y, z1, air);  // behind the hall's gate
        for (int rx : Captured.RIFT_XS) {
            // The rift pad on the floor, with cables and terminals at its far end.
            for (int z = z0 + 3; z <= z1 - 2; z++) set(level, o, rx, 0, z, ModBlocks.HAZARD_FLOOR.get().m_49966_());
            for (int side = -2; side <= 2; side += 4) {
                for (int y = 1; y <= 5; y++) set(level, o, rx + side, y, z0 + 2,
                        ModBlocks.CABLE_BUNDLE.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y));
                set(level, o, rx + side, 2, z0 + 3, dataFacing(ModBlocks.TERMINAL, Direction.SOUTH));
            }
            for (int dx = -1; dx <= 1; dx++) set(level, o, rx + dx, 5, z0 + 2, ModBlocks.RED_PANEL.get().m_49966_());
        }
        // arsenal() later covers this door with its wall, so headquarters() places it again.
        door(level, o.m_7918_(x0, 1, -20), Direction.WEST);
    }

    /** The arsenal west of the hangar: remote terminals, PC cases, two weapon
     *  cases, server racks, crates and two drive pedestals. */
    private static void arsenal(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The arsenal's x 152 wall is the hangar's x 152 wall.
        int x0 = 134, x1 = 152, z0 = -30, z1 = -11, fy = 0;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = fy; y <= fy + 6; y++) {
                    boolean inside = x > x0 && x < x1 && z > z0 && z < z1 && y > fy && y < fy + 6;
                    BlockState st = inside ? air : black();
                    if (y == fy && x > x0 && x < x1 && z > z0 && z < z1) st = ModBlocks.DATA_FLOOR.get().m_49966_();
                    if (y == fy + 6 && (z - z0) % 4 == 2 && (x - x0) % 3 == 1) st = ModBlocks.CEILING_PANEL.get().m_49966_();
                    set(level, o, x, y, z, st);
                }
            }
        }
        // Two remote terminals at the north wall.
        for (int x : new int[]{x0 + 5, x0 + 10}) {
            set(level, o, x, fy + 1, z0 + 1, black());
            set(level, o, x, fy + 2, z0 + 1, dataFacing(ModBlocks.REMOTE_TERMINAL, Direction.SOUTH));
            set(level, o, x + 1, fy + 1, z0 + 1, black());
        }
        // PC cases along the south wall, filled.
        for (int x = x0 + 2; x <= x1 - 5; x += 2) {
            BlockPos p = o.m_7918_(x, fy + 1, z1 - 1);
            level.m_7731_(p, ModBlocks.PC_CASE.get().m_49966_()
                    .m_61124_(PcCaseBlock.FACING, Direction.NORTH), 3);
            // The case is placed first so its block entity exists. Only a PC case entity is
            // filled, using the level's random.
            if (level.m_7702_(p) instanceof PcCaseBlock.Entity pc) pc.fill(level.m_213780_());
        }
        // Two weapon cases on black stands, lit from above.
        for (int k = 0; k < 2; k++) {
            set(level, o, x1 - 1, fy + 2, z0 + 5 + k * 3, ModBlocks.WEAPON_CASE.get().m_49966_()
                    .m_61124_(WeaponCaseBlock.f_54117_, Direction.WEST)
                    .m_61124_(WeaponCaseBlock.WEAPON, k + 1));
            set(level, o, x1 - 1, fy + 1, z0 + 5 + k * 3, black());
            set(level, o, x1 - 1, fy + 3, z0 + 5 + k * 3, ModBlocks.FLUORESCENT.get().m_49966_());
        }
        // Racks along the west wall.
        for (int z = z0 + 2; z <= z1 - 2; z++) for (int y = fy + 1; y <= fy + 3; y++)
            set(level, o, x0 + 1, y, z,
                    dataFacing(((z + y) & 1) == 0 ? ModBlocks.GPU_RACK : ModBlocks.SERVER_RACK, Direction.EAST));
        // Crates.
        for (int[] c : new int[][]{{x0 + 5, z0 + 6}, {x0 + 5, z0 + 7}, {x0 + 6, z0 + 6}, {x0 + 5, z1 - 4}}) {
            set(level, o, c[0], fy + 1, c[1], ModBlocks.CRATE.get().m_49966_());
        }
        set(level, o, x0 + 5, fy + 2, z0 + 6, ModBlocks.CRATE.get().m_49966_());
        // Two drive pedestals.
        set(level, o, x0 + 9, fy + 1, z0 + 10, ModBlocks.DRIVE_PEDESTAL.get().m_49966_());
        set(level, o, x0 + 11, fy + 1, z0 + 10, ModBlocks.DRIVE_PEDESTAL.get().m_49966_());
    }

    /** Opens the hall's gate and the hangar's door. */
    public static void openTheGate(ServerLevel level, BlockPos origin) {
        // (172, 1, 471) is the gate at z -9 plus 480, and (152, 1, 460) is the hangar door at z
        // -20 plus 480. Only blocks that are still doors change, both halves each.
        BlockPos at = origin.m_7918_(172, 1, 471);
        for (BlockPos p : new BlockPos[]{at, at.m_7494_()}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock) {
                level.m_7731_(p, state.m_61124_(DoorBlock.f_52727_, true), 2);
            }
        }
        BlockPos out = origin.m_7918_(152, 1, 460);
        for (BlockPos p : new BlockPos[]{out, out.m_7494_()}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock) {
                level.m_7731_(p, state.m_61124_(DoorBlock.f_52727_, true), 2);
            }
        }
    }

    /** Breaks the whole hangar roof; [seam] is not used. */
    public static void breakTheRoof(ServerLevel level, BlockPos origin, int seam) {
        // 153 to 192 covers the whole roof between the walls.
        breakTheRoof(level, origin, 153, 192);
    }

    /** Breaks the hangar roof between the columns [from] and [to]: most blocks
     *  vanish, some fly off, some leave particles. */
    public static void breakTheRoof(ServerLevel level, BlockPos origin, int from, int to) {
        BlockPos o = origin.m_7918_(0, 0, 480);
        RandomSource random = level.m_213780_();
        // Clamped to x 153 to 191 and z -49 to -11 at y 20, the roof inside the walls. The wall
        // tops stay.
        for (int x = Math.max(from, 153); x < Math.min(to, 192); x++) {
            for (int z = -49; z < -10; z++) {
                BlockPos p = o.m_7918_(x, 20, z);
                BlockState there = level.m_8055_(p);
                if (!there.m_60795_()) {
                    // One in 9 roof blocks sheds particles. One in 30 flies; the rest vanish with
                    // flag 2.
                    if (random.m_188503_(9) == 0) {
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, there),
                                p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                                4, 0.4, 0.4, 0.4, 0.1);
                    }
                    if (random.m_188503_(30) == 0) fly(level, p, there);
                    else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /** Tears out a whole row of the hangar at [z]: doors vanish, a few blocks
     *  fly off, the rest is gone, with a dust cloud. */
    public static void tearRow(ServerLevel level, BlockPos origin, int z) {
        BlockPos o = origin.m_7918_(0, 0, 480);
        RandomSource random = level.m_213780_();
        for (int x = 152; x <= 192; x++) {
            for (int y = -2; y <= 20; y++) {
                BlockPos p = o.m_7918_(x, y, z);
                BlockState there = level.m_8055_(p);
                if (there.m_60795_()) continue;
                // roll < 3 out of 60: 5 % of the non-door blocks fly.
                int roll = random.m_188503_(60);
                // Doors are removed with FLAGS and never fly.
                if (there.m_60734_() instanceof DoorBlock) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), FLAGS);
                } else if (roll < 3) fly(level, p, there);
                else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        for (int k = 0; k < 8; k++) {
            // Eight dust bursts at random x 152 to 192 and y 0 to 20 along the row.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, black()),
                    o.m_123341_() + 152 + random.m_188503_(41), o.m_123342_() + random.m_188503_(21),
                    o.m_123343_() + z + 0.5, 12, 2.0, 1.5, 0.5, 0.15);
        }
    }

    /** Tears a block out as a floating block. */
    public static void fly(ServerLevel level, BlockPos p, BlockState state) {
        FloatingBlock.tearOut(level, p, state);
    }

    /** Blasts a ragged sphere of radius [r] around [at]; doors stay. */
    public static void blowOut(ServerLevel level, BlockPos at, int r) {
        RandomSource random = level.m_213780_();
        // The iteration hands out one mutable position reused at every step, so p is copied before
        // it goes to fly().
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-r, -r, -r), at.m_7918_(r, r, r))) {
            // Skips everything outside radius r, plus a random quarter of what is inside. Example:
            // for r 3 the limit is a squared distance of 9.5.
            if (p.m_123331_(at) > r * r + 0.5 || random.m_188503_(4) == 0) continue;  // ragged edge
            BlockState there = level.m_8055_(p);
            if (there.m_60795_() || there.m_60734_() instanceof DoorBlock) continue;
            // A third of the remaining blocks fly; the rest vanish.
            if (random.m_188503_(3) == 0) fly(level, p.m_7949_(), there);
            else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /** Breaks a rough hole through the arsenal's roof and the hangar's west wall. */
    public static void openTheArsenal(ServerLevel level, BlockPos origin) {
        BlockPos o = origin.m_7918_(0, 0, 480);
        RandomSource random = level.m_213780_();
        int x0 = 152, fy = 0;
        for (int z = -28; z <= -16; z++) {
            for (int x = x0 - 8; x <= x0; x++) {
                // Only x 152, the hangar's west wall, opens from y 6 up to the roof at 20. The
                // other columns lose only the arsenal roof at y 6.
                int from = x == x0 ? fy + 6 : fy + 6, to = x == x0 ? 20 : fy + 6;
                for (int y = from; y <= to; y++) {
                    // A diamond centred on x 149, z -22, wider along X by 1/0.6, with a random
                    // edge. Example: x 152, z -28 scores 6 + 1.8 = 7.8, so it goes only when the
                    // roll is 1 or 2.
                    if (Math.abs(z + 22) + Math.abs(x - x0 + 3) * 0.6 > 7 + random.m_188503_(3)) continue;
                    BlockPos p = o.m_7918_(x, y, z);
                    BlockState there = level.m_8055_(p);
                    if (there.m_60795_()) continue;
                    // Two thirds fly; a third vanish with flag 3.
                    if (random.m_188503_(3) > 0) fly(level, p, there);
                    else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** Builds the teleporter room under the arsenal: a white shell, stairs down
     *  from the hatch, the capsule, cables, racks, a red ring and a terminal. */
    public static void teleporter(ServerLevel level, BlockPos origin) {
        BlockPos o = origin.m_7918_(0, 0, 480);
        int x0 = 134, x1 = 152, z0 = -31, z1 = -10;
        BlockState air = Blocks.f_50016_.m_49966_();
        // A white shell under the arsenal floor, open from y -15 to -5. y -4 to -1 stay solid.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = -16; y <= -1; y++) {
                    boolean inside = x > x0 && x < x1 && z > z0 && z < z1 && y >= -15 && y <= -5;
                    set(level, o, x, y, z, inside ? air : white());
                }
            }
        }
        // The stairs down from the hatch.
        for (int k = 0; k <= 16; k++) {
            // Step k sits at z -14 - k with its top at y -k and three blocks of air above it. k 0
            // at z -14 reaches y 0, and k 16 at z -30 reaches the bottom.
            int z = -14 - k;
            for (int x = x0 + 2; x <= x0 + 4; x++) {
                for (int y = -16; y <= -k; y++) set(level, o, x, y, z, white());
                for (int y = -k + 1; y <= -k + 3; y++) {
                    if (y <= 0 || k <= 3) set(level, o, x, y, z, air);
                }
            }
        }
        // The capsule centre. hasTeleporter() checks its floor at (145, -16, -20 + 480).
        int cx = 145, cz = -20;
        capsule(level, o.m_7918_(cx, -16, cz));
        for (int[] c : new int[][]{{-4, -3}, {-4, 3}, {4, -3}, {4, 3}, {0, -5}, {0, 5}}) {
            for (int y = -15; y <= -5; y++) {
                set(level, o, cx + c[0], y, cz + c[1], ModBlocks.CABLE_BUNDLE.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y));
            }
        }
        for (int z = cz - 4; z <= cz + 4; z++) {
            for (int y = -15; y <= -9; y++) {
                set(level, o, cx + 6, y, z,
                        dataFacing(((z + y) & 1) == 0 ? ModBlocks.SERVER_RACK : ModBlocks.GPU_RACK, Direction.WEST));
            }
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // A red ring for radius 2.6 to 3.5 at y -8.
                if (r > 2.6 && r < 3.5) set(level, o, cx + dx, -8, cz + dz, ModBlocks.RED_PANEL.get().m_49966_());
            }
        }
        set(level, o, cx - 4, -15, cz + 1, white());
        set(level, o, cx - 4, -14, cz + 1, dataFacing(ModBlocks.TERMINAL, Direction.EAST));
        for (int[] lamp : new int[][]{{-6, -6}, {-6, 6}, {6, -7}, {6, 7}}) {
            set(level, o, cx + lamp[0], -5, cz + lamp[1], ModBlocks.FLUORESCENT.get().m_49966_());
        }
        // The hatch covers stairs k 1 to 3 at y 0 and is shut once the room is built.
        hatch(level, origin, true);
    }

    /** Shuts or opens the hatch over the teleporter stairs. */
    public static void hatch(ServerLevel level, BlockPos origin, boolean shut) {
        BlockPos o = origin.m_7918_(0, 0, 480);
        int x0 = 134;
        for (int x = x0 + 2; x <= x0 + 4; x++) for (int z = -17; z <= -15; z++) {
            set(level, o, x, 0, z, shut ? ModBlocks.HAZARD_FLOOR.get().m_49966_()
                    : Blocks.f_50016_.m_49966_());
        }
    }

    /** Whether the teleporter room has been built (its capsule floor is there). */
    public static boolean hasTeleporter(ServerLevel level, BlockPos origin) {
        // The capsule's centre floor. The hatch's hazard floor lies elsewhere, at y 0.
        return level.m_8055_(origin.m_7918_(145, -16, 460))
                .m_60713_(ModBlocks.HAZARD_FLOOR.get());
    }

    /** A round glass capsule on [base] with a hazard floor, a red rim and an
     *  opening on the west. */
    public static void capsule(ServerLevel level, BlockPos base) {
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            double r = Math.sqrt(dx * dx + dz * dz);
            // r ≤ 2.9 keeps the 5 × 5 corners (r 2.83). Past 1.6 the floor is a red ring with
            // glass walls from y 1 to 4; inside it is hazard floor. The roof is at y 5.
            if (r > 2.9) continue;
            level.m_7731_(base.m_7918_(dx, 0, dz), r > 1.6 ? ModBlocks.RED_PANEL.get().m_49966_()
                    : ModBlocks.HAZARD_FLOOR.get().m_49966_(), FLAGS);
            for (int y = 1; y <= 4; y++) {
                // The gap at dx -2, dz 0, y 1 and 2 is a two-block doorway on -X.
                boolean glass = r > 1.6 && (dx != -2 || dz != 0 || y > 2);  // entry opening on the west
                level.m_7731_(base.m_7918_(dx, y, dz), glass
                        ? ModBlocks.LAB_GLASS.get().m_49966_() : air, FLAGS);
            }
            level.m_7731_(base.m_7918_(dx, 5, dz), ModBlocks.CEILING_PANEL.get().m_49966_(), FLAGS);
        }
    }

    /** Opens the door between the tunnel and the headquarters. */
    public static void openHeadquarters(ServerLevel level, BlockPos origin) {
        // (142, 1, 488) is the tunnel's end door at z 8 plus 480.
        BlockPos at = origin.m_7918_(142, 1, 488);
        for (BlockPos p : new BlockPos[]{at, at.m_7494_()}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock) {
                level.m_7731_(p, state.m_61124_(DoorBlock.f_52727_, true), 2);
            }
        }
    }

    /** Opens or shuts the door of the white screen room. */
    public static void whiteRoomDoor(ServerLevel level, BlockPos origin, boolean open) {
        // (118, 1, 488) is the screen room door at z 8 plus 480.
        BlockPos at = origin.m_7918_(118, 1, 488);
        for (BlockPos p : new BlockPos[]{at, at.m_7494_()}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock) {
                level.m_7731_(p, state.m_61124_(DoorBlock.f_52727_, open), 2);
            }
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Every attack on a player in the corridors is cancelled, whatever its source, with or
        // without a run.
        if (event.getEntity() instanceof ServerPlayer player && inside(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the run gone, the tick handler rebuilds or sends home on the next visit.
        RUNS.remove(event.getEntity().m_20148_());
    }

    /** The rift, if it is open. */
    @Nullable
    public static Vec3 riftOf(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        return run == null ? null : run.rift;
    }

    /** The drive pedestal's block in this player's corridor, if there is one. */
    @Nullable
    public static BlockPos pedestalOf(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        return run == null ? null : run.pedestal;
    }

    /** The USB port the drive goes into, if the player is in. */
    @Nullable
    public static BlockPos portOf(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        return run == null ? null : run.block(HALL_X + 10, 2, PORT_Z);
    }

    /** The password notes in this player's corridor. */
    public static List<BlockPos> notesOf(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        // Returns the run's own list, not a copy, or an empty list when there is no run.
        return run == null ? List.of() : run.notes;
    }

    /** Whether the appearance has played in this player's corridor. */
    public static boolean appearedOf(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        return run != null && run.appeared;
    }

    /** Skips straight to the flashed core going out. */
    public static void testFlashed(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) return;
        Vec3 core = run.local(HALL_X + 0.5, CORE_Y + 0.5, 0.5);
        // Skips from any step straight to the core going out, with the countdown shown at 0.
        ArgNetwork.toPlayer(player, StoryPacket.of(26, TERMINAL_DONE, 0));
        coreOff(player.m_284548_(), player, run, core);
    }

    /** Puts the player at the hall's door. */
    public static void toTheCore(ServerPlayer player) {
        Run run = RUNS.get(player.m_20148_());
        if (run == null) return;
        Vec3 at = run.local(131.5, 1.0, 0.5);
        player.m_8999_(player.m_284548_(), at.f_82479_, at.f_82480_, at.f_82481_, -90f, 0f);
    }

    /** Starts a fresh corridor and puts the player at the hall's door. */
    public static void testCore(ServerPlayer player) {
        test(player);
        Run run = RUNS.get(player.m_20148_());
        if (run == null && inside(player) && enter(player)) run = RUNS.get(player.m_20148_());
        if (run == null) return;
        Vec3 at = run.local(131.5, 1.0, 0.5);
        player.m_8999_(player.m_284548_(), at.f_82479_, at.f_82480_, at.f_82481_, -90f, 0f);
    }

    /** Resets the capture and the core flag, drops the current run and brings
     *  the player into a fresh corridor (when in the corridors already, the
     *  tick handler rebuilds it). */
    public static void test(ServerPlayer player) {
        Captured.reset(player);
        StoryData.setCoreDone(player, false);
        // Inside the corridors the run is only dropped. The tick handler re-enters within 20 ticks
        // because the core flag was just cleared.
        if (inside(player)) RUNS.remove(player.m_20148_());
        if (!inside(player)) enter(player);
    }
}
