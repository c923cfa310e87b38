// Stand-in for the host's ProjectileUtil.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /**
     * The nearest entity in the box that passes the filter and whose bounding box (grown by 0.3) the
     * line from start to end goes through, or null.
     */
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 start, Vec3 end, AABB box,
                                           Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : level.m_6443_(Entity.class, box, filter::test)) {
            double t = enter(e.m_20191_().m_82400_(0.3), start, end);
            if (t >= 0 && t < bestT) {
                bestT = t;
                best = new EntityHitResult(e, start.m_82549_(end.m_82546_(start).m_82490_(t)));
            }
        }
        return best;
    }

    /** Where along the segment (0 to 1) it first enters the box, or -1 if it misses. */
    private static double enter(AABB b, Vec3 s, Vec3 e) {
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] from = {s.f_82479_, s.f_82480_, s.f_82481_}, d = {e.f_82479_ - s.f_82479_, e.f_82480_ - s.f_82480_, e.f_82481_ - s.f_82481_};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (from[i] < lo[i] || from[i] > hi[i]) return -1;
                continue;
            }
            double a = (lo[i] - from[i]) / d[i], c = (hi[i] - from[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, c));
            t1 = Math.min(t1, Math.max(a, c));
            if (t0 > t1) return -1;
        }
        return t0;
    }
}
