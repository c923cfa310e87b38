// Stand-in for the host's PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

// Walks the mob straight at its target: one block up where a step is free, down onto the ground below,
// and done when it arrives or a wall stands in the way (no path finding in the host).
public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_5624_(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void tick() {
        if (target == null) return;
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0 || target.isRemoved()) {
            target = null;
            return;
        }
        double step = Math.min(dist, speed * mob.attributeValue(Attributes.f_22279_) * 0.5);
        double x = mob.m_20185_() + dx / dist * step, z = mob.m_20189_() + dz / dist * step;
        Level level = mob.m_9236_();
        double y = mob.m_20186_();
        int feet = (int) Math.floor(y + 1.0E-6);
        if (solid(level, x, feet, z)) {
            if (solid(level, x, feet + 1, z) || solid(level, x, feet + 2, z)) {
                target = null;
                return;
            }
            y = ++feet;
        } else if (solid(level, x, feet + 1, z)) {
            target = null;
            return;
        }
        for (int fall = 0; fall < 3 && !solid(level, x, feet - 1, z); fall++) y = --feet;
        mob.m_6034_(x, y, z);
    }

    private static boolean solid(Level level, double x, int y, double z) {
        BlockPos p = BlockPos.m_274561_(x, y, z);
        return !level.m_8055_(p).m_60812_(level, p).m_83281_();
    }
}
