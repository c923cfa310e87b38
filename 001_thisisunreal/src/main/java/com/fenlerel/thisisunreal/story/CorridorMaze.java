/*
 * Carves a 5 by 5 grid of 13-block cells into a maze beside a given origin, then fills each cell
 * in the level with either a plain passage crossing or one of twenty furnished room types. The
 * static build entry creates an instance, runs a depth-first carve over the open-sides table,
 * knocks through a few extra links, opens the entrance and exit, and then visits every cell to
 * place blocks, returning the rooms it chose. Every block write goes through set, which adds the
 * cell corner held in x0 and z0, so at must run (directly or through shell) before a cell's
 * writes. Each room builder draws its shell first, and room then cuts the passages through it, so
 * anything a builder places in a passage column between y 1 and 3 is removed.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

/**
 * A 5 x 5 maze of corridors, carved by a randomised depth-first search with
 * a few extra links knocked through afterwards. Most junctions become a
 * themed room; the rest stay plain corridor crossings.
 */
public final class CorridorMaze {

    /**
     * Cell (i, j) starts at x = FROM + 13i and z = Z0 + 13j from the origin, so the five columns
     * span x 64 to 128 and the five rows span z -32 to 32; the middle row j = 2 runs from z -6 to
     * 6, with its centre column on z 0.
     */
    static final int FROM = 64;
    static final int CELL = 13;
    static final int ALONG = 5;
    static final int ACROSS = 5;
    static final int Z0 = -32;
    static final int TO = 128;

    /**
     * Side indices into each cell's open flags, paired so that d ^ 1 gives the opposite side (W 0
     * with E 1, N 2 with S 3). W and E step along x, and N and S step along z, with N toward
     * smaller z.
     */
    private static final int W = 0, E = 1, N = 2, S = 3;
    /**
     * Update flags passed with every block write this class makes.
     */
    private static final int FLAGS = 18;

    /**
     * Depth of the shaft room's drop below the floor; MID also derives from it: (14 - 1) / 2 = 6.
     */
    static final int PIT = 14;
    /** Centre column of a 13-wide cell. */
    static final int MID = (PIT - 1) / 2;

    /**
     * Ordinals are what rooms stores; build shuffles a copy of the values, so the declared order
     * does not decide placement.
     */
    private enum Kind {
        OFFICE,
        POOL,
        ARCHIVE,
        RED,
        YELLOW,
        DOORS,
        STAIRS,
        DATA_CENTRE,
        COOLING,
        SHAFT,
        CAR_PARK,
        BLACK,
        WAITING,
        MONITORS,
        UPSIDE_DOWN,
        GLASS,
        CHEQUERED,
        CELLS,
        TUNNEL,
        SERVER_HALL
    }

    private final ServerLevel level;
    private final BlockPos origin;
    private final RandomSource random;

    /**
     * open[i][j][d] is true when cell (i, j) has a passage out of side d; join keeps both cells of
     * a link in step, while the entrance and exit flags set in build have no partner cell.
     */
    private final boolean[][][] open = new boolean[ALONG][ACROSS][4];
    /**
     * Each entry is {i, j, kind ordinal} for a cell that got a room, in build's visiting order (i
     * outer, j inner); crossings are not listed.
     */
    private final List<int[]> rooms = new ArrayList<>();
    /**
     * Corner offset of the cell being drawn, set by at and read by set and door; as instance state
     * it allows only one cell to be drawn at a time.
     */
    private int x0;
    private int z0;

    private CorridorMaze(ServerLevel level, BlockPos origin, RandomSource random) {
        this.level = level;
        this.origin = origin;
        this.random = random;
    }

    /**
     * Returns the list build filled, so callers can read room[2] back as a Kind ordinal, as roomy
     * does.
     */
    static List<int[]> build(ServerLevel level, BlockPos origin, RandomSource random) {
        CorridorMaze maze = new CorridorMaze(level, origin, random);
        maze.build();
        return maze.rooms;
    }

    /**
     * Same arithmetic as at, but as a position: i = 0, j = 2 gives origin plus (64, 0, -6), the
     * north-west corner of the entrance cell.
     */
    static BlockPos corner(BlockPos origin, int i, int j) {
        return origin.m_7918_(FROM + i * CELL, 0, Z0 + j * CELL);
    }

    /** Every room except a tunnel leaves full-size passages. */
    static boolean roomy(int[] room) {
        // An array shorter than three, with no kind recorded, also counts as roomy.
        return room.length < 3 || room[2] != Kind.TUNNEL.ordinal();
    }

    /** Builds a data centre and a cooling room side by side, with a row of the mod's blocks next to them. */
    public static void showcase(ServerLevel level, BlockPos at) {
        // Shifting the origin by (-FROM, 0, -Z0) puts the corner of cell (0, 0) exactly at the
        // given position, with cell (1, 0) 13 blocks east of it.
        CorridorMaze maze = new CorridorMaze(level, at.m_7918_(-FROM, 0, -Z0), level.m_213780_());
        // Opens both the west and east sides of the two cells so that room cuts passages through
        // both walls of each, joining them and leaving one outward opening at each end; every
        // other flag stays false.
        for (int i = 0; i < 2; i++) {
            boolean[] o = maze.open[i][0];
            maze.open[i][0][E] = true;
            o[W] = true;
        }
        maze.room(0, 0, Kind.DATA_CENTRE);
        maze.room(1, 0, Kind.COOLING);

        Block[] all = {ModBlocks.SERVER_RACK.get(), ModBlocks.GPU_RACK.get(),
                ModBlocks.COOLING_FAN.get(), ModBlocks.TERMINAL.get(),
                ModBlocks.DATA_FLOOR.get(), ModBlocks.CEILING_PANEL.get(),
                ModBlocks.CABLE_BUNDLE.get(), ModBlocks.CORRUPTED.get()};
        // The row runs along z from 2 to 9, four blocks west of the first room's west wall and one
        // block above its floor.
        for (int k = 0; k < all.length; k++) {
            BlockState state = all[k].m_49966_();
            // Only blocks that have a horizontal facing are turned west; the rest keep their
            // default state.
            if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                state = state.m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST);
            }
            level.m_7731_(at.m_7918_(-4, 1, 2 + k), state, FLAGS);
        }
    }

    private void build() {
        // The middle row holds both the entrance cell (0, 2) and the exit cell (4, 2).
        int mid = 2;
        // The grid is connected, so the carve reaches all 25 cells and leaves a tree of 24 links;
        // every cell therefore has at least one open side.
        carve(0, mid, new boolean[ALONG][ACROSS]);
        // A few extra links turn some dead ends into loops.
        for (int k = 0; k < 5; k++) {
            int i = random.m_188503_(ALONG);
            int j = random.m_188503_(ACROSS);
            int d = random.m_188503_(4);
            int[] n = next(i, j, d);
            if (n != null) {
                join(i, j, d);
            }
        }
        open[0][mid][W] = true;
        open[ALONG - 1][mid][E] = true;
        // With 23 possible room cells (25 less the two ends) and 20 kinds, nextKind % size wraps,
        // so a kind repeats only after all twenty have been handed out.
        List<Kind> kinds = new ArrayList<>(List.of(Kind.values()));
        Collections.shuffle(kinds, new Random(random.m_188505_()));
        int nextKind = 0;
        for (int i = 0; i < ALONG; i++) {
            for (int j = 0; j < ACROSS; j++) {
                // Counts the open sides; one means a dead end.
                int ways = 0;
                for (boolean o : open[i][j]) {
                    ways += o ? 1 : 0;
                }
                // The entrance and exit cells stay plain crossings.
                boolean ends = (i == 0 || i == ALONG - 1) && j == mid;
                // Dead ends always become rooms, and any other non-end cell becomes one with
                // probability 0.68; short-circuiting means the float is drawn only for those other
                // cells.
                if (!ends && (ways == 1 || random.m_188501_() < 0.68F)) {
                    Kind kind = kinds.get(nextKind++ % kinds.size());
                    room(i, j, kind);
                    rooms.add(new int[]{i, j, kind.ordinal()});
                } else {
                    crossing(i, j);
                }
            }
        }
    }

    /**
     * Randomised depth-first search: marks the cell, tries its four sides in a freshly shuffled
     * order, and opens the link and recurses into each neighbour still unseen. A neighbour reached
     * by a deeper call is skipped when the loop comes back to it, which keeps the result a tree;
     * recursion is at most 25 deep.
     */
    private void carve(int i, int j, boolean[][] seen) {
        seen[i][j] = true;
        List<Integer> ways = new ArrayList<>(List.of(W, E, N, S));
        // The java.util.Random is seeded from the source's next long, so the order still follows
        // from the maze's own random source.
        Collections.shuffle(ways, new Random(random.m_188505_()));
        for (int d : ways) {
            int[] n = next(i, j, d);
            if (n != null && !seen[n[0]][n[1]]) {
                join(i, j, d);
                carve(n[0], n[1], seen);
            }
        }
    }

    /**
     * Example: next(0, 2, W) gives i = -1 and returns null, while next(0, 2, E) returns {1, 2}.
     */
    private static int[] next(int i, int j, int d) {
        int ni = i + (d == W ? -1 : d == E ? 1 : 0);
        int nj = j + (d == N ? -1 : d == S ? 1 : 0);
        return ni < 0 || nj < 0 || ni >= ALONG || nj >= ACROSS ? null : new int[]{ni, nj};
    }

    /**
     * Opens side d of (i, j) and side d ^ 1 of its neighbour; for d = E (1) the neighbour gets W
     * (0). Off-grid sides are ignored.
     */
    private void join(int i, int j, int d) {
        int[] n = next(i, j, d);
        if (n == null) {
            return;
        }
        open[i][j][d] = true;
        open[n[0]][n[1]][d ^ 1] = true;
    }

    private void at(int i, int j) {
        x0 = FROM + i * CELL;
        z0 = Z0 + j * CELL;
    }

    /**
     * Only x and z get the cell offset; y is measured straight from the origin's height.
     */
    private void set(int dx, int y, int dz, BlockState state) {
        level.m_7731_(origin.m_7918_(x0 + dx, y, z0 + dz), state, FLAGS);
    }
    private static BlockState white() { return ModBlocks.WHITE_PANEL.get().m_49966_(); }
    private static BlockState black() { return ModBlocks.BLACK_PANEL.get().m_49966_(); }
    private static BlockState air() { return Blocks.f_50016_.m_49966_(); }
    private static BlockState light(int level) {
        return Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, level);
    }

    /** Whether a column lies on a 3-wide passage from an open side to the centre. */
    private boolean onWay(int i, int j, int dx, int dz) {
        // The centre 3 by 3 (5 to 7 on both axes) is always on the way, and each open side adds a
        // 3-wide strip from the centre to that edge. Example: with only E open, (12, 6) is on the
        // way, while (0, 6) and (6, 12) are not.
        boolean[] o = open[i][j];
        boolean alongZ = Math.abs(dz - MID) <= 1;
        boolean alongX = Math.abs(dx - MID) <= 1;
        if (alongZ && alongX) {
            return true;
        }
        if (alongZ && (o[W] && dx <= MID || o[E] && dx >= MID)) {
            return true;
        }
        return alongX && (o[N] && dz <= MID || o[S] && dz >= MID);
    }

    /** A plain white junction with its passages cut out of solid panel. */
    private void crossing(int i, int j) {
        at(i, j);
        // Each column is solid panel from y 0 to 4; passage columns keep the white floor at y 0
        // and the roof at y 4, with air between, giving 3-high passages.
        for (int dx = 0; dx < CELL; dx++) {
            for (int dz = 0; dz < CELL; dz++) {
                boolean way = onWay(i, j, dx, dz);
                for (int y = 0; y <= 4; y++) {
                    set(dx, y, dz, way && y >= 1 && y <= 3 ? air() : white());
                }
                // A single black roof block marks the centre.
                if (dx == MID && dz == MID) {
                    set(dx, 4, dz, black());
                }
            }
        }

        // Sometimes a few corrupted blocks appear in the walls beside the passages.
        if (random.m_188501_() < 0.4F) {
            // The bound draws a new number on every check, so three tries always run and each
            // later check may end the loop; no more than seven tries can run.
            for (int k = 0; k < 3 + random.m_188503_(5); k++) {
                // y from 1 to 3 matches the passage height, so any block placed is a wall face
                // seen from the passage.
                int dx = random.m_188503_(CELL), dz = random.m_188503_(CELL), y = 1 + random.m_188503_(3);
                if (onWay(i, j, dx, dz)) {
                    continue;
                }
                // Tests the four neighbours; clamping to 0..12 at the edge makes the column test
                // itself, which was already found off the way just above.
                boolean byWay = onWay(i, j, Math.min(12, dx + 1), dz) || onWay(i, j, Math.max(0, dx - 1), dz)
                        || onWay(i, j, dx, Math.min(12, dz + 1)) || onWay(i, j, dx, Math.max(0, dz - 1));
                if (byWay) {
                    set(dx, y, dz, ModBlocks.CORRUPTED.get().m_49966_());
                }
            }
        }
    }

    // === Room builders ====================================================

    private void shell(int i, int j, int high, BlockState wall, BlockState floor, BlockState roof) {
        // Sets the corner for this cell, which ways and the builder's own writes then rely on.
        at(i, j);
        for (int dx = 0; dx < CELL; dx++) {
            for (int dz = 0; dz < CELL; dz++) {
                boolean edge = dx == 0 || dz == 0 || dx == 12 || dz == 12;
                // Floor at y 0, roof at high + 1, wall ring from y 1 to high and air inside, so
                // high is the clear interior height; high 4 gives walls at y 1 to 4 and the roof
                // at y 5.
                for (int y = 0; y <= high + 1; y++) {
                    BlockState state = y == 0 ? floor : y == high + 1 ? roof : edge ? wall : air();
                    set(dx, y, dz, state);
                }
            }
        }
    }

    /**
     * Uses the corner left by the last at call, so it must follow a builder on the same cell. It
     * clears only y 1 to 3, so floors, roofs and anything at y 4 or above stay.
     */
    private void ways(int i, int j) {
        for (int dx = 0; dx < CELL; dx++) {
            for (int dz = 0; dz < CELL; dz++) {
                if (onWay(i, j, dx, dz)) {
                    for (int y = 1; y <= 3; y++) {
                        set(dx, y, dz, air());
                    }
                }
            }
        }
    }

    /**
     * Four fixtures at dx and dz of 3 and 7, all at y = high.
     */
    private void lights(int high, int level) {
        for (int dx = 3; dx < 11; dx += 4) {
            for (int dz = 3; dz < 11; dz += 4) {
                set(dx, high, dz, light(level));
            }
        }
    }

    /**
     * Draws the kind's room in cell (i, j); each builder starts with shell, which sets the corner
     * that ways uses next.
     */
    private void room(int i, int j, Kind kind) {
        switch (kind) {
            case OFFICE:
                office(i, j);
                break;
            case POOL:
                pool(i, j);
                break;
            case ARCHIVE:
                archive(i, j);
                break;
            case RED:
                red(i, j);
                break;
            case YELLOW:
                yellow(i, j);
                break;
            case DOORS:
                doors(i, j);
                break;
            case STAIRS:
                stairsUp(i, j);
                break;
            case DATA_CENTRE:
                dataCentre(i, j);
                break;
            case COOLING:
                cooling(i, j);
                break;
            case SHAFT:
                shaft(i, j);
                break;
            case CAR_PARK:
                carPark(i, j);
                break;
            case BLACK:
                blackRoom(i, j);
                break;
            case WAITING:
                waiting(i, j);
                break;
            case MONITORS:
                monitors(i, j);
                break;
            case UPSIDE_DOWN:
                upsideDown(i, j);
                break;
            case GLASS:
                glass(i, j);
                break;
            case CHEQUERED:
                chequered(i, j);
                break;
            case CELLS:
                cells(i, j);
                break;
            case TUNNEL:
                tunnel(i, j);
                break;
            case SERVER_HALL:
                serverHall(i, j);
                break;
            default:
                break;
        }
        // The tunnel cuts its own, narrower passages.
        if (kind != Kind.TUNNEL) {
            ways(i, j);
        }
    }

    private static BlockState block(RegistryObject<Block> block) {
        return block.get().m_49966_();
    }

    private static BlockState glassBlock() {
        return block(ModBlocks.LAB_GLASS);
    }

    private void office(int i, int j) {
        shell(i, j, 4, white(), white(), white());
        // Twelve desks at dx 2, 6, 10 and dz 2, 4, 8, 10, with dz 6 in the west-east passage band
        // skipped; each is black panel with an east-facing terminal on top.
        for (int dx = 2; dx <= 10; dx += 4) {
            for (int dz = 2; dz <= 10; dz += 2) {
                if (Math.abs(dz - MID) > 1) {
                    set(dx, 1, dz, black());
                    set(dx, 2, dz, facing(ModBlocks.TERMINAL, Direction.EAST));
                    // A chair goes one block east of the desk 80% of the time; it faces west
                    // toward the desk with probability 0.7, otherwise one of the four horizontal
                    // directions picked by a 2D index from 0 to 3.
                    if (random.m_188501_() < 0.8F) {
                        set(dx + 1, 1, dz,
                                facing(ModBlocks.OFFICE_CHAIR,
                                random.m_188501_() < 0.7F ? Direction.WEST : Direction.m_122407_(random.m_188503_(4))));
                    }
                }
            }
        }
    }

    private void pool(int i, int j) {
        shell(i, j, 5, white(), white(), white());
        // Across the whole interior, y 0 becomes a base-game block and a white layer is laid under
        // it at y -1; the four white pillars reach from that layer to just under the roof at y 6.
        for (int dx = 1; dx < 12; dx++) {
            for (int dz = 1; dz < 12; dz++) {
                set(dx, -1, dz, white());
                set(dx, 0, dz, Blocks.f_49990_.m_49966_());
            }
        }
        for (int[] p : new int[][]{{3, 3}, {3, 9}, {9, 3}, {9, 9}}) {
            for (int y = 0; y <= 5; y++) {
                set(p[0], y, p[1], white());
            }
        }
    }

    private void archive(int i, int j) {
        shell(i, j, 5, white(), white(), black());
        // Shelf columns at dx 2, 4, 8, 10 run full height (y 1 to 5) along dz 2 to 10, broken at
        // dz 5 to 7 for the west-east passage.
        for (int dx : new int[]{2, 4, 8, 10}) {
            for (int dz = 2; dz <= 10; dz++) {
                if (Math.abs(dz - MID) > 1) {
                    for (int y = 1; y <= 5; y++) {
                        set(dx, y, dz, block(ModBlocks.ARCHIVE_SHELF));
                    }
                }
            }
        }
        lights(5, 9);
    }

    private void red(int i, int j) {
        BlockState red = block(ModBlocks.RED_PANEL);
        // A desk with a screen sits in the north-east part of the room, and the chair at dx 8
        // faces east toward it.
        shell(i, j, 4, red, red, red);
        set(10, 1, 2, black());
        set(10, 2, 2, block(ModBlocks.SCREEN));
        set(8, 1, 2, facing(ModBlocks.OFFICE_CHAIR, Direction.EAST));
    }

    private void yellow(int i, int j) {
        BlockState wall = block(ModBlocks.WALLPAPER);
        shell(i, j, 4, wall, block(ModBlocks.DAMP_CARPET), block(ModBlocks.DATA_FLOOR));
        // The nine fixtures at dx and dz of 2, 6 and 10 replace roof blocks at y 5.
        for (int dx = 2; dx < 11; dx += 4) {
            for (int dz = 2; dz < 11; dz += 4) {
                set(dx, 5, dz, facing(ModBlocks.FLUORESCENT, Direction.NORTH));
            }
        }
        // Short stretches of wall scattered through the room.
        for (int k = 0; k < 5; k++) {
            boolean alongX = random.m_188499_();
            int sx = 1 + random.m_188503_(9);
            int sz = 1 + random.m_188503_(9);
            int len = 2 + random.m_188503_(3);
            for (int s = 0; s < len; s++) {
                int dx = alongX ? sx + s : sx;
                int dz = alongX ? sz : sz + s;
                // Pieces start at 1 to 9 and run 2 to 4 blocks, so they can reach 12; this test
                // drops any block that would land in the outer ring. Example: start 9 with length
                // 4 covers 9, 10 and 11 and skips 12.
                if (dx >= 1 && dz >= 1 && dx <= 11 && dz <= 11) {
                    for (int y = 1; y <= 4; y++) {
                        set(dx, y, dz, wall);
                    }
                }
            }
        }
    }

    private void doors(int i, int j) {
        shell(i, j, 4, white(), white(), white());
        // One of the twelve doors opens onto darkness.
        int black = random.m_188503_(12);
        int n = 0;
        // k takes 2, 5 and 8, and each pass puts one door on every wall, so n runs from 0 to 11
        // and only the door whose number equals black leads into darkness.
        for (int k = 2; k <= 10; k += 3) {
            door(k, 0, Direction.SOUTH, n++ == black);
            door(k, 12, Direction.NORTH, n++ == black);
            door(0, k, Direction.EAST, n++ == black);
            door(12, k, Direction.WEST, n++ == black);
        }
        lights(4, 10);
    }

    private void door(int dx, int dz, Direction facing, boolean ontoBlack) {
        // The wall block at y 1 on the cell edge.
        BlockPos at = origin.m_7918_(x0 + dx, 1, z0 + dz);
        if (ontoBlack) {
            // The darkness takes the wall block and the door stands just inside it, within the cell.
            for (int y = 0; y <= 1; y++) {
                level.m_7731_(at.m_6630_(y), block(ModBlocks.DARKNESS), FLAGS);
            }
            // facing points into the room for every door here, so this door stands one block
            // inside the cell with the darkness behind it.
            at = at.m_121945_(facing);
        }
        Corridors.door(level, at, facing);
    }

    private void stairsUp(int i, int j) {
        // Interior height 9, roof at y 10. Steps climb along the north wall: column dx from 2 to 9
        // is filled from y 1 up to dx - 1 (dx = 5 gives y 1 to 4), and the loop leaves y at 9.
        shell(i, j, 9, white(), white(), white());
        int y = 1;
        for (int dx = 2; dx <= 9 && y <= 8; dx++, y++) {
            for (int under = 1; under <= y; under++) {
                set(dx, under, 1, white());
            }
        }
        for (int dz = 2; dz <= 9 && y <= 8; dz++) {
            set(11, y - 1, dz, white());
        }
        // Landing at y 8 over dx 10 to 11 and dz 1 to 3, level with the top step at dx 9.
        for (int dx = 10; dx <= 11; dx++) {
            for (int dz = 1; dz <= 3; dz++) {
                set(dx, 8, dz, white());
            }
        }
        // Upper door in the east wall at y 9, the foot level for someone standing on the landing.
        Corridors.door(level, origin.m_7918_(x0 + CELL - 1, 9, z0 + 2), Direction.WEST);
        // Glass rail along dz 2 beside the steps, two blocks above each step top (dx + 1), capped
        // at y 9.
        for (int dx = 2; dx <= 9; dx++) {
            set(dx, Math.min(9, dx + 1), 2, glassBlock());
        }
    }

    private static BlockState facing(RegistryObject<Block> block, Direction facing) {
        return block.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
    }

    private static BlockState cables(Direction.Axis axis) {
        return ModBlocks.CABLE_BUNDLE.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    private void dataCentre(int i, int j) {
        shell(i, j, 4, black(), ModBlocks.DATA_FLOOR.get().m_49966_(), black());
        // Each row: {dz, 0 = faces south / 1 = faces north}.
        for (int[] row : new int[][]{{2, 0}, {4, 1}, {8, 0}, {10, 1}}) {
            Direction face = row[1] == 0 ? Direction.SOUTH : Direction.NORTH;
            for (int dx = 1; dx < 12; dx++) {
                set(dx, 1, row[0], facing(dx % 2 == 0 ? ModBlocks.SERVER_RACK : ModBlocks.GPU_RACK, face));
                set(dx, 2, row[0], facing(dx % 2 == 0 ? ModBlocks.GPU_RACK : ModBlocks.SERVER_RACK, face));
                set(dx, 3, row[0], cables(Direction.Axis.X));
            }
        }
        // Fans sit in the west and east walls at both aisles, two high, facing inward.
        for (int dz : new int[]{3, 9}) {
            set(0, 2, dz, facing(ModBlocks.COOLING_FAN, Direction.EAST));
            set(12, 2, dz, facing(ModBlocks.COOLING_FAN, Direction.WEST));
            set(12, 3, dz, facing(ModBlocks.COOLING_FAN, Direction.WEST));
            set(0, 3, dz, facing(ModBlocks.COOLING_FAN, Direction.EAST));
        }
        set(11, 1, 3, black());
        set(11, 2, 3, facing(ModBlocks.TERMINAL, Direction.WEST));
        // Ceiling panels replace roof blocks at y 5 on dx 2, 5, 8, 11 and dz 3, 6, 9.
        for (int dx = 2; dx < 12; dx += 3) {
            for (int dz : new int[]{3, 6, 9}) {
                set(dx, 5, dz, ModBlocks.CEILING_PANEL.get().m_49966_());
            }
        }
    }

    private void cooling(int i, int j) {
        shell(i, j, 6, black(), ModBlocks.DATA_FLOOR.get().m_49966_(), black());
        // North and south walls are lined with inward-facing fans over their full interior height;
        // ways later cuts any open passage through them up to y 3.
        for (int dx = 1; dx < 12; dx++) {
            for (int y = 1; y <= 6; y++) {
                set(dx, y, 0, facing(ModBlocks.COOLING_FAN, Direction.SOUTH));
                set(dx, y, 12, facing(ModBlocks.COOLING_FAN, Direction.NORTH));
            }
        }
        // Six vertical cable columns span the full interior height.
        for (int[] c : new int[][]{{2, 3}, {2, 9}, {10, 3}, {10, 9}, {4, 2}, {8, 10}}) {
            for (int y = 1; y <= 6; y++) {
                set(c[0], y, c[1], cables(Direction.Axis.Y));
            }
        }
        set(9, 1, 6, black());
        set(9, 2, 6, facing(ModBlocks.TERMINAL, Direction.WEST));
        for (int dx = 3; dx < 11; dx += 3) {
            set(dx, 7, 6, ModBlocks.CEILING_PANEL.get().m_49966_());
        }
    }

    private void shaft(int i, int j) {
        shell(i, j, 6, black(), black(), black());
        // Replaces the interior floor with a drop: interior columns are air from y 0 down to y -13
        // inside a black ring, with y -14 as the bottom.
        for (int dx = 0; dx < CELL; dx++) {
            for (int dz = 0; dz < CELL; dz++) {
                boolean edge = dx == 0 || dz == 0 || dx == 12 || dz == 12;
                for (int y = -PIT; y <= 0; y++) {
                    BlockState state = edge ? black() : air();
                    if (y == -PIT) {
                        // A bottom column is red panel when 7dx + 3dz is a multiple of 11,
                        // otherwise darkness; (1, 5) gives 22, red, and (1, 1) gives 10, darkness.
                        state = (dx * 7 + dz * 3) % 11 == 0 ? block(ModBlocks.RED_PANEL) : block(ModBlocks.DARKNESS);
                    }
                    set(dx, y, dz, state);
                }
                // The passages stay as white walkways over the drop.
                if (onWay(i, j, dx, dz)) {
                    set(dx, 0, dz, white());
                }
            }
        }
        lights(6, 6);
    }

    private void carPark(int i, int j) {
        BlockState grey = block(ModBlocks.CONCRETE_PANEL);
        shell(i, j, 4, grey, grey, black());
        // Each concrete pillar gets a hazard block at its foot, overwriting y 1.
        for (int[] p : new int[][]{{3, 3}, {3, 9}, {9, 3}, {9, 9}}) {
            for (int y = 1; y <= 4; y++) {
                set(p[0], y, p[1], grey);
            }
            set(p[0], 1, p[1], block(ModBlocks.HAZARD_FLOOR));
        }
        // Floor stripes at dz 4 and 8, three blocks out from each side wall (dx 1 to 3 and 9 to
        // 11).
        for (int dz = 1; dz < 12; dz++) {
            if (dz % 4 == 0) {
                for (int dx = 1; dx <= 3; dx++) {
                    set(dx, 0, dz, block(ModBlocks.HAZARD_FLOOR));
                }
                for (int dx = 9; dx <= 11; dx++) {
                    set(dx, 0, dz, block(ModBlocks.HAZARD_FLOOR));
                }
            }
        }
        set(6, 4, 6, light(7));
    }

    private void blackRoom(int i, int j) {
        // A single ceiling panel is set into the roof at y 6 over the centre.
        shell(i, j, 5, black(), black(), black());
        set(6, 6, 6, ModBlocks.CEILING_PANEL.get().m_49966_());
        set(8, 1, 8, facing(ModBlocks.OFFICE_CHAIR, Direction.SOUTH));
    }

    private void waiting(int i, int j) {
        shell(i, j, 4, white(), white(), white());
        // Four rows of west-facing chairs at dz 2, 3, 9 and 10, with a gap at dx 5 to 7 for the
        // north-south passage; they face the screens set into the west wall at dz 1 to 4, y 2 to
        // 3.
        for (int dz : new int[]{2, 3, 9, 10}) {
            for (int dx = 2; dx <= 10; dx++) {
                if (Math.abs(dx - MID) > 1) {
                    set(dx, 1, dz, facing(ModBlocks.OFFICE_CHAIR, Direction.WEST));
                }
            }
        }
        for (int dz = 1; dz <= 4; dz++) {
            for (int y = 2; y <= 3; y++) {
                set(0, y, dz, block(ModBlocks.SCREEN));
            }
        }
    }

    private void monitors(int i, int j) {
        shell(i, j, 5, black(), black(), black());
        // Terminals cover the inner ring (dx or dz of 1 or 11) from y 1 to 4, each facing the
        // middle; at a corner the write made later in the loop sets the facing.
        for (int k = 1; k < 12; k++) {
            for (int y = 1; y <= 4; y++) {
                set(k, y, 1, facing(ModBlocks.TERMINAL, Direction.SOUTH));
                set(k, y, 11, facing(ModBlocks.TERMINAL, Direction.NORTH));
                set(1, y, k, facing(ModBlocks.TERMINAL, Direction.EAST));
                set(11, y, k, facing(ModBlocks.TERMINAL, Direction.WEST));
            }
        }
        set(8, 1, 8, facing(ModBlocks.OFFICE_CHAIR, Direction.EAST));
    }

    private void upsideDown(int i, int j) {
        // The office layout mirrored top to bottom: carpet as the roof, desks hung at y 4 with
        // terminals below at y 3, and fixtures set into the floor at y 0.
        shell(i, j, 4, white(), white(), block(ModBlocks.DAMP_CARPET));
        for (int dx = 2; dx <= 10; dx += 4) {
            for (int dz = 2; dz <= 10; dz += 2) {
                if (Math.abs(dz - MID) > 1) {
                    set(dx, 4, dz, black());
                    set(dx, 3, dz, facing(ModBlocks.TERMINAL, Direction.EAST));
                }
            }
        }
        for (int dx = 3; dx < 11; dx += 4) {
            for (int dz = 3; dz < 11; dz += 4) {
                set(dx, 0, dz, facing(ModBlocks.FLUORESCENT, Direction.NORTH));
            }
        }
    }

    private void glass(int i, int j) {
        shell(i, j, 4, white(), white(), white());
        // Glass planes at 3 and 9 on both axes, three high, split the interior into a 3 by 3 grid
        // of compartments; ways then cuts the passage bands through them.
        for (int dz = 1; dz < 12; dz++) {
            for (int dx : new int[]{3, 9}) {
                for (int y = 1; y <= 3; y++) {
                    set(dx, y, dz, glassBlock());
                }
            }
        }
        for (int dx = 1; dx < 12; dx++) {
            for (int dz : new int[]{3, 9}) {
                for (int y = 1; y <= 3; y++) {
                    set(dx, y, dz, glassBlock());
                }
            }
        }
    }

    private void chequered(int i, int j) {
        shell(i, j, 5, white(), white(), white());
        // Black where dx + dz is even: (1, 1) is black and (1, 2) is white.
        for (int dx = 1; dx < 12; dx++) {
            for (int dz = 1; dz < 12; dz++) {
                set(dx, 0, dz, (dx + dz) % 2 == 0 ? black() : white());
            }
        }
        for (int[] p : new int[][]{{3, 3}, {3, 9}, {9, 3}, {9, 9}}) {
            for (int y = 1; y <= 5; y++) {
                set(p[0], y, p[1], black());
            }
        }
    }

    private void cells(int i, int j) {
        shell(i, j, 4, white(), white(), white());
        // Glass walls at dz 3 and 9 close off strips along the north and south walls, with
        // mattresses at dx 1, 4, 7, 10 and ceiling panels hung at y 4 over dx 3, 6, 9.
        for (int dx = 1; dx < 12; dx++) {
            for (int dz : new int[]{3, 9}) {
                for (int y = 1; y <= 3; y++) {
                    set(dx, y, dz, glassBlock());
                }
            }
            if (dx % 3 == 1) {
                set(dx, 1, 1, block(ModBlocks.MATTRESS));
                set(dx, 1, 11, block(ModBlocks.MATTRESS));
            }
            if (dx % 3 == 0) {
                set(dx, 4, 2, block(ModBlocks.CEILING_PANEL));
                set(dx, 4, 10, block(ModBlocks.CEILING_PANEL));
            }
        }
    }

    private void tunnel(int i, int j) {
        shell(i, j, 4, black(), black(), black());
        // Fills the interior solid black; room does not call ways for this kind, so the reopening
        // below makes its only openings.
        for (int dx = 1; dx < 12; dx++) {
            for (int dz = 1; dz < 12; dz++) {
                for (int y = 1; y <= 4; y++) {
                    set(dx, y, dz, black());
                }
            }
        }
        boolean[] o = open[i][j];
        // Full-size openings at the doorways and the centre, 1 x 2 crawlways between them.
        for (int dx = 0; dx < CELL; dx++) {
            for (int dz = 0; dz < CELL; dz++) {
                if (onWay(i, j, dx, dz)) {
                    boolean doorway = dx <= 0 || dz <= 0 || dx >= 12 || dz >= 12;
                    boolean middle = Math.abs(dx - MID) <= 1 && Math.abs(dz - MID) <= 1;
                    boolean lane = dx == MID || dz == MID;
                    // Between the doorway ring and the centre 3 by 3, only the one-wide centre
                    // line of each passage opens, two high; the other passage columns stay solid.
                    if (!doorway && !middle) {
                        if (lane) {
                            for (int y = 1; y <= 2; y++) {
                                set(dx, y, dz, air());
                            }
                            // along is the distance from the cell edge on the lane, 1 to 4 or 8 to
                            // 11 here, so red panels mark along 1 and 9.
                            int along = dx == MID ? dz : dx;
                            if (along % 4 == 1) {
                                set(dx, 3, dz, block(ModBlocks.RED_PANEL));
                            }
                        }
                    } else {
                        for (int y = 1; y <= 3; y++) {
                            set(dx, y, dz, air());
                        }
                    }
                }
            }
        }
        set(6, 4, 6, block(ModBlocks.CEILING_PANEL));
        // A terminal on the first closed side of the centre: {dx, dz, direction}.
        int[][] walls = {{4, 6, W}, {8, 6, E}, {6, 4, N}, {6, 8, S}};
        // Each face points into the centre from the wall block beside it; an open side has its
        // lane through that block, so only closed sides are tried, and with all four sides open no
        // terminal is placed.
        Direction[] faces = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};
        for (int k = 0; k < 4; k++) {
            if (!o[walls[k][2]]) {
                set(walls[k][0], 2, walls[k][1], facing(ModBlocks.TERMINAL, faces[k]));
                break;
            }
        }
    }

    private void serverHall(int i, int j) {
        shell(i, j, 9, black(), ModBlocks.DATA_FLOOR.get().m_49966_(), black());
        // Rows 2 and 3 stand back to back facing north and south, as do rows 9 and 10, leaving an
        // aisle from dz 4 to 8; each row is eight high under cables at y 9.
        for (int[] row : new int[][]{{2, 0}, {3, 1}, {9, 0}, {10, 1}}) {
            Direction face = row[1] == 0 ? Direction.NORTH : Direction.SOUTH;
            for (int dx = 1; dx < 12; dx++) {
                // Type follows dx + y: divisible by 3 gives a GPU rack, else divisible by 5 a fan,
                // else a server rack; 2 + 1 = 3 is GPU, 4 + 1 = 5 is a fan, and 7 + 8 = 15 is GPU
                // because the 3 test comes first.
                for (int y = 1; y <= 8; y++) {
                    set(dx, y, row[0],
                            facing((dx + y) % 3 == 0 ? ModBlocks.GPU_RACK
                            : (dx + y) % 5 == 0 ? ModBlocks.COOLING_FAN : ModBlocks.SERVER_RACK, face));
                }
                set(dx, 9, row[0], cables(Direction.Axis.X));
            }
        }
        // Cable columns hang from the roof down to y 6 over the aisle centre at dz 6, leaving y 1
        // to 5 clear.
        for (int dx = 1; dx < 12; dx += 2) {
            for (int y = 6; y <= 9; y++) {
                set(dx, y, 6, cables(Direction.Axis.Y));
            }
        }
        set(1, 1, 5, black());
        set(1, 2, 5, facing(ModBlocks.TERMINAL, Direction.EAST));
        lights(4, 8);
    }
}
