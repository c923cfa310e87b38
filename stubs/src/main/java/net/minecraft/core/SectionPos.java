// Stand-in for the host's SectionPos.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    // Packed long layout: x in the top 22 bits, z in the next 22, y in the low 20.
    private static final long XZ_MASK = (1L << 22) - 1, Y_MASK = (1L << 20) - 1;

    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static int m_123223_(int section) {
        return section << 4;
    }

    public static int m_235865_(double block) {
        return (int) Math.floor(block) >> 4;
    }

    public static long m_123209_(int x, int y, int z) {
        return ((x & XZ_MASK) << 42) | ((z & XZ_MASK) << 20) | (y & Y_MASK);
    }

    public static int m_123213_(long packed) {
        return (int) (packed >> 42);
    }

    public static int m_123225_(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int m_123230_(long packed) {
        return (int) (packed << 22 >> 42);
    }
}
