package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A grid maze of small rooms, carved out of a solid stone casing.
 *
 * Everything in here is a pure description of the maze: {@link #build}
 * writes it into a level, and the queries below answer questions about it.
 * {@link #build} rewrites every block even if it is already built, so what
 * the player sees is always what was carved.
 */
public final class Maze {

    /** Rooms across the grid. */
    public static final int SIZE = 13;
    /** Block pitch of the grid — 3 wide room, a wall block, and the next. */
    public static final int CELL = 4;
    /** The floor you walk on. */
    public static final int FLOOR = 64;
    /** Air height of an ordinary room. */
    public static final int HEIGHT = 4;
    /** Air height of a hall room. */
    public static final int HALL_HEIGHT = 6;

    /** Chance to keep carving in the same direction. */
    private static final float STRAIGHT = 0.72F;
    /** Chance to open an extra wall, making loops. */
    private static final float LOOPS = 0.1F;
    /** Chance that an opening is a one-block doorway. */
    private static final float DOORWAYS = 0.16F;
    private static final int HALLS = 2;
    /** Width of a hall in cells. */
    private static final int HALL_CELLS = 3;

    private static final Direction[] WAYS = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /** Where the grid sits in the world. */
    public final BlockPos origin;

    /** Walls: between (x,z) and east/south neighbours. True only where the
     *  maze opens the wall — the borders and the non-openings are walls. */
    private final boolean[][] east = new boolean[SIZE][SIZE];
    private final boolean[][] south = new boolean[SIZE][SIZE];
    /** Openings that are only a one-block doorway. */
    private final boolean[][] eastDoor = new boolean[SIZE][SIZE];
    private final boolean[][] southDoor = new boolean[SIZE][SIZE];

    private final boolean[][] hall = new boolean[SIZE][SIZE];

    public final int startX;
    public final int startZ;
    /** The open way out of the start dead end, so the spawn faces down a corridor. */
    public final Direction startFacing;

    private Maze(BlockPos origin, RandomSource random) {
        this.origin = origin;
        carve(random);
        int[] dead = deadEnd(random);
        this.startX = dead[0];
        this.startZ = dead[1];
        // For a real dead end exactly one way is open. For the fallback cell, the last open way in
        // WAYS order wins, or NORTH if none is open.
        Direction face = Direction.NORTH;
        for (Direction way : WAYS) {
            if (open(startX, startZ, way)) face = way;
        }
        this.startFacing = face;
    }

    /** Builds (or rebuilds) the chamber and returns its description. */
    public static Maze build(ServerLevel level, BlockPos origin, RandomSource random) {
        Maze maze = new Maze(origin, random);
        maze.lay(level);
        return maze;
    }

    // ---- generation --------------------------------------------------------

    private void carve(RandomSource random) {
        boolean[][] visited = new boolean[SIZE][SIZE];
        ArrayDeque<int[]> stack = new ArrayDeque<>();
        // The start cell is random; the carving below reaches every cell from it, whichever one it
        // is.
        int sx = random.m_188503_(SIZE), sz = random.m_188503_(SIZE);
        visited[sx][sz] = true;
        // The third slot is the WAYS index of the step that entered this cell. The start uses -1
        // so it has no way to keep going.
        stack.push(new int[]{sx, sz, -1});
        while (!stack.isEmpty()) {
            // Peek, not pop: a cell stays on the stack until it has no unvisited neighbours left,
            // and then it is popped to backtrack.
            int[] here = stack.peek();
            // Try to keep going the way we came in: rooms turn, they do not meander.
            List<Integer> candidates = new ArrayList<>(4);
            for (int k = 0; k < 4; ++k) {
                int nx = here[0] + WAYS[k].m_122429_(), nz = here[1] + WAYS[k].m_122431_();
                if (inside(nx, nz) && !visited[nx][nz]) candidates.add(k);
            }
            if (candidates.isEmpty()) { stack.pop(); continue; }
            int pick;
            if (here[2] >= 0 && candidates.contains(here[2])
                    && random.m_188501_() < STRAIGHT) {
                pick = here[2];
            } else {
                pick = candidates.get(random.m_188503_(candidates.size()));
            }
            int nx = here[0] + WAYS[pick].m_122429_(), nz = here[1] + WAYS[pick].m_122431_();
            // Each cell is entered only once, so the carved walls form a tree that joins every
            // cell to every other.
            setOpen(here[0], here[1], WAYS[pick], true);
            visited[nx][nz] = true;
            stack.push(new int[]{nx, nz, pick});
        }

        // A pure tree allows only one route anywhere; open a few extra walls
        // so the maze has loops.
        for (int x = 0; x < SIZE; ++x) for (int z = 0; z < SIZE; ++z) {
            // The x + 1 < SIZE test keeps the east border closed. Only walls that are still closed
            // roll the loop chance.
            if (x + 1 < SIZE && !east[x][z] && random.m_188501_() < LOOPS) {
                east[x][z] = true;
            }
            if (z + 1 < SIZE && !south[x][z] && random.m_188501_() < LOOPS) {
                south[x][z] = true;
            }
        }

        // Up to two square halls, carved over whatever was there.
        int made = 0;
        // This gives up after 40 tries, so fewer than HALLS halls can come out.
        for (int tries = 0; made < HALLS && tries < 40; ++tries) {
            // The bound is 13 - 3 - 1 = 9, so hx runs from 1 to 9 and a hall spans at most cells 9
            // to 11. Row and column 0 and 12 never hold a hall cell.
            int hx = 1 + random.m_188503_(SIZE - HALL_CELLS - 1);
            int hz = 1 + random.m_188503_(SIZE - HALL_CELLS - 1);
            // Leave a one-room margin so halls never merge or touch.
            boolean clear = true;
            for (int x = hx - 1; x <= hx + HALL_CELLS && clear; ++x)
                for (int z = hz - 1; z <= hz + HALL_CELLS && clear; ++z)
                    if (inside(x, z) && hall[x][z]) clear = false;
            if (!clear) continue;
            for (int x = hx; x < hx + HALL_CELLS; ++x)
                for (int z = hz; z < hz + HALL_CELLS; ++z) {
                    hall[x][z] = true;
                    // Only walls inside the hall are opened. Its rim keeps whatever the carving
                    // left, and the tree already joins the hall to the rest.
                    if (x + 1 < hx + HALL_CELLS) east[x][z] = true;
                    if (z + 1 < hz + HALL_CELLS) south[x][z] = true;
                }
            made++;
        }

        // Doors are drawn last so halls decide them: a one-block doorway has
        // no business between two hall cells.
        for (int x = 0; x < SIZE; ++x) for (int z = 0; z < SIZE; ++z) {
            // The doorway roll happens only for an open wall that is not inside a hall, so closed
            // walls use no random numbers here.
            eastDoor[x][z] = east[x][z]
                    && !(hall[x][z] && x + 1 < SIZE && hall[x + 1][z])
                    && random.m_188501_() < DOORWAYS;
            southDoor[x][z] = south[x][z]
                    && !(hall[x][z] && z + 1 < SIZE && hall[x][z + 1])
                    && random.m_188501_() < DOORWAYS;
        }
    }

    /** Where the player falls in: a dead end of the maze, not the busiest room. */
    private int[] deadEnd(RandomSource random) {
        List<int[]> ends = new ArrayList<>();
        for (int x = 0; x < SIZE; ++x) for (int z = 0; z < SIZE; ++z) {
            int n = 0;
            for (Direction way : WAYS) if (open(x, z, way)) n++;
            // Hall cells never count as dead ends.
            if (n == 1 && !hall[x][z]) ends.add(new int[]{x, z});
        }
        // With no dead end left, the start falls back to the middle cell (6, 6).
        if (ends.isEmpty()) return new int[]{SIZE / 2, SIZE / 2};
        return ends.get(random.m_188503_(ends.size()));
    }

    // ---- description -------------------------------------------------------

    private void lay(ServerLevel level) {
        BlockState stone = ModBlocks.HOLLOW_STONE.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        int flags = 18;
        int span = SIZE * CELL;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        // Encase the whole grid in stone first, then carve the rooms out of it.
        for (int x = -1; x <= span + 1; ++x) for (int z = -1; z <= span + 1; ++z) {
            // With FLOOR = 64 the casing runs from y 62 to 71. Rooms clear y 64 to 67 and halls
            // clear y 64 to 69, leaving stone above both.
            for (int y = FLOOR - 2; y <= FLOOR + HALL_HEIGHT + 1; ++y) {
                level.m_7731_(at.m_122178_(origin.m_123341_() + x, y,
                        origin.m_123343_() + z), stone, flags);
            }
        }

        for (int cx = 0; cx < SIZE; ++cx) for (int cz = 0; cz < SIZE; ++cz) {
            boolean bigRoom = hall[cx][cz];
            int ceiling = bigRoom ? HALL_HEIGHT : HEIGHT;
            // The room takes offsets 1 to 3 of its cell. Offset 0 is the wall shared with the west
            // or north neighbour, so the east wall sits at ox + 3.
            int ox = origin.m_123341_() + cx * CELL + 1, oz = origin.m_123343_() + cz * CELL + 1;
            // The room itself, leaving a one-block wall on its east and south.
            fill(level, at, ox, oz, ox + 2, oz + 2, ceiling, air, flags);

            // Open the east and south walls: a full-width mouth, or a doorway.
            if (cx + 1 < SIZE && east[cx][cz]) {
                int wx = ox + 3;
                // Full hall height is used only between two hall cells. A hall opening onto an
                // ordinary room uses HEIGHT.
                boolean mouth = bigRoom && hall[cx + 1][cz];
                if (eastDoor[cx][cz]) {
                    // Three blocks tall and one block wide.
                    fill(level, at, wx, oz + 1, wx, oz + 1, 3, air, flags);
                } else {
                    fill(level, at, wx, oz, wx, oz + 2, mouth ? HALL_HEIGHT : HEIGHT, air, flags);
                }
            }
            if (cz + 1 < SIZE && south[cx][cz]) {
                int wz = oz + 3;
                boolean mouth = bigRoom && hall[cx][cz + 1];
                if (southDoor[cx][cz]) {
                    fill(level, at, ox + 1, wz, ox + 1, wz, 3, air, flags);
                } else {
                    fill(level, at, ox, wz, ox + 2, wz, mouth ? HALL_HEIGHT : HEIGHT, air, flags);
                }
            }
        }
    }

    /**
     * The x and z bounds are inclusive. y runs from FLOOR up to FLOOR + height - 1.
     */
    private static void fill(ServerLevel level, BlockPos.MutableBlockPos at,
            int x0, int z0, int x1, int z1, int height, BlockState state, int flags) {
        for (int x = x0; x <= x1; ++x) for (int z = z0; z <= z1; ++z)
            for (int y = FLOOR; y < FLOOR + height; ++y)
                level.m_7731_(at.m_122178_(x, y, z), state, flags);
    }

    // ---- queries -----------------------------------------------------------

    public static boolean inside(int x, int z) {
        return x >= 0 && z >= 0 && x < SIZE && z < SIZE;
    }

    private void setOpen(int x, int z, Direction way, boolean open) {
        switch (way) {
            case EAST -> east[x][z] = open;
            // WEST and NORTH are stored on the neighbour's entry, so x - 1 or z - 1 must be on the
            // grid.
            case WEST -> east[x - 1][z] = open;
            case SOUTH -> south[x][z] = open;
            case NORTH -> south[x][z - 1] = open;
            default -> { }
        }
    }

    /** Is the wall between these two rooms open. False off the grid. */
    public boolean open(int x, int z, Direction way) {
        int ox = x + way.m_122429_(), oz = z + way.m_122431_();
        // Both cells must be on the grid. This keeps the borders closed and stops WEST or NORTH
        // from indexing -1.
        if (!inside(x, z) || !inside(ox, oz)) return false;
        return switch (way) {
            case EAST -> east[x][z];
            case WEST -> east[ox][z];
            case SOUTH -> south[x][z];
            case NORTH -> south[x][oz];
            default -> false;
        };
    }

    public boolean hall(int x, int z) {
        return inside(x, z) && hall[x][z];
    }

    /** Which cell the point is in, or null if it is not in the maze at all. */
    @Nullable
    public int[] cellOf(Vec3 at) {
        // floorDiv keeps points west or north of the origin off the grid. For example, offset -1
        // gives cell -1, not 0. Height is ignored, and the wall block at offset 0 counts as part
        // of its cell.
        int x = Math.floorDiv((int) Math.floor(at.f_82479_) - origin.m_123341_(), CELL);
        int z = Math.floorDiv((int) Math.floor(at.f_82481_) - origin.m_123343_(), CELL);
        return inside(x, z) ? new int[]{x, z} : null;
    }

    public Vec3 centre(int x, int z) {
        // 4 / 2.0 + 0.5 = 2.5, the centre of the middle room block at offset 2.
        return new Vec3(origin.m_123341_() + x * CELL + CELL / 2.0 + 0.5,
                FLOOR, origin.m_123343_() + z * CELL + CELL / 2.0 + 0.5);
    }

    public Vec3 start() {
        return centre(startX, startZ);
    }

    /** How many cells can be walked in a straight line from here. */
    public int straight(int x, int z, Direction way) {
        int n = 0;
        // This always stops, because open is false off the grid.
        while (open(x, z, way)) { x += way.m_122429_(); z += way.m_122431_(); n++; }
        return n;
    }

    /** Step counts from the given cell to every cell; -1 where unreachable. */
    public int[][] steps(int fromX, int fromZ) {
        // fromX and fromZ must be on the grid.
        int[][] dist = new int[SIZE][SIZE];
        for (int[] row : dist) Arrays.fill(row, -1);
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        dist[fromX][fromZ] = 0;
        todo.add(new int[]{fromX, fromZ});
        while (!todo.isEmpty()) {
            int[] here = todo.poll();
            for (Direction way : WAYS) {
                if (!open(here[0], here[1], way)) continue;
                int nx = here[0] + way.m_122429_(), nz = here[1] + way.m_122431_();
                // This is breadth-first with unit steps, so the first value written to a cell is
                // its shortest count.
                if (dist[nx][nz] < 0) {
                    dist[nx][nz] = dist[here[0]][here[1]] + 1;
                    todo.add(new int[]{nx, nz});
                }
            }
        }
        return dist;
    }

    // ---- sight -------------------------------------------------------------

    /**
     * Where a straight view down a corridor ends: the cell, the way it was
     * taken, and whether the corridor goes on past it.
     */
    public record Sighting(int x, int z, Direction way, boolean goesOn) {}

    @Nullable
    public Sighting sighting(Vec3 from, Vec3 facing) {
        int[] cell = cellOf(from);
        if (cell == null) return null;
        Sighting best = null;
        // Every open way scores above this, so the result is null only off the grid or in a cell
        // with no open wall.
        double bestScore = -1e9;
        for (Direction way : WAYS) {
            int run = straight(cell[0], cell[1], way);
            if (run < 1) continue;
            // Prefer long views in the facing direction, looking at most five cells ahead.
            int horizon = Math.min(run, 5);
            double toward = facing.f_82479_ * way.m_122429_() + facing.f_82481_ * way.m_122431_();
            // Facing straight down a run of 7 scores 3 + 10 + 4 = 17. A single-cell view scores at
            // most 3 + 2 - 20 = -15, so a longer view behind still beats it: -3 + 4 = 1.
            double score = toward * 3.0 + horizon * 2.0 + (horizon >= 3 ? 4 : 0)
                    - (horizon < 2 ? 20 : 0);
            // On equal scores the earlier way in WAYS order is kept.
            if (score > bestScore) {
                bestScore = score;
                // goesOn is true when the run was cut at five cells, or when the wall past that
                // cell is open.
                best = new Sighting(cell[0] + way.m_122429_() * horizon,
                        cell[1] + way.m_122431_() * horizon, way,
                        open(cell[0] + way.m_122429_() * horizon,
                                cell[1] + way.m_122431_() * horizon, way));
            }
        }
        return best;
    }
}
