// Stand-in for the host's Mth.
package net.minecraft.util;

public final class Mth {
    public static float m_14031_(float a) {
        return (float) Math.sin(a);
    }

    public static float m_14089_(float a) {
        return (float) Math.cos(a);
    }

    public static float m_14116_(float v) {
        return (float) Math.sqrt(v);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    public static int m_14167_(float v) {
        return (int) Math.ceil(v);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float m_14036_(float v, float min, float max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double m_14008_(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static int m_14205_(double v) {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    // a + t (b - a)
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    // Degrees folded into [-180, 180).
    public static float m_14177_(float degrees) {
        float d = degrees % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    // Lerp between two angles the short way round.
    public static float m_14189_(float t, float from, float to) {
        return from + t * m_14177_(to - from);
    }

    // Moves from towards to by at most step.
    public static float m_14121_(float from, float to, float step) {
        return from + Math.max(-step, Math.min(step, to - from));
    }

    // Turns from an angle towards another by at most step degrees, the short way round.
    public static float m_14148_(float from, float to, float step) {
        float diff = m_14177_(to - from);
        return from + Math.max(-step, Math.min(step, diff));
    }
}
