// Stand-in for the host's Direction.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    // Declared in 3D data value order; the 2D index (horizontal ones) runs south, west, north, east.
    DOWN(0, -1, 0, Axis.Y, -1),
    UP(0, 1, 0, Axis.Y, -1),
    NORTH(0, 0, -1, Axis.Z, 2),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1),
    EAST(1, 0, 0, Axis.X, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int stepX, stepY, stepZ;
    private final Axis axis;
    private final int index2d;

    Direction(int stepX, int stepY, int stepZ, Axis axis, int index2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
        this.index2d = index2d;
    }

    public static Direction m_122407_(int index2d) {
        // An index of -1 gives EAST here by floorMod; Minecraft takes abs(index % 4), giving WEST.
        return BY_2D[Math.floorMod(index2d, 4)];
    }

    // The direction whose step points closest to (x, y, z).
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below any dot product, a zero vector gives DOWN, the first declared; Minecraft
        // starts at Float.MIN_VALUE and returns NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    public Axis m_122434_() {
        return axis;
    }

    public Vec3i m_122436_() {
        return new Vec3i(stepX, stepY, stepZ);
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    // Clockwise seen from above: north, east, south, west.
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise direction for " + this);
        };
    }

    // Yaw in degrees: south 0, west 90, north 180, east 270.
    public float m_122435_() {
        return (index2d & 3) * 90f;
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() {
            return this != Y;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
