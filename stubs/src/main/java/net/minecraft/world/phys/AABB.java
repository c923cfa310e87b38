// Stand-in for the host's AABB.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * There is no equals or hashCode here, so boxes compare by identity, unlike the real AABB, which
 * compares the six bounds.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        this.f_82288_ = Math.min(x0, x1);
        this.f_82289_ = Math.min(y0, y1);
        this.f_82290_ = Math.min(z0, z1);
        this.f_82291_ = Math.max(x0, x1);
        this.f_82292_ = Math.max(y0, y1);
        this.f_82293_ = Math.max(z0, z1);
    }

    // The block's own cube.
    public AABB(BlockPos p) {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public AABB(BlockPos a, BlockPos b) {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    public AABB m_82400_(double d) {
        return new AABB(f_82288_ - d, f_82289_ - d, f_82290_ - d, f_82291_ + d, f_82292_ + d, f_82293_ + d);
    }

    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    public double m_82385_() {
        return f_82293_ - f_82290_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", "
                + f_82293_ + "]";
    }
}
