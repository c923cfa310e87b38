// Stand-in for the host's LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Turns the mob's head (and body) toward a wanted point, a limited number of degrees per tick.
public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxStep = 10F;
    private float xMaxStep = 40F;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        looking = true;
    }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        yMaxStep = yMax;
        xMaxStep = xMax;
    }

    public void tick() {
        // With no request this tick the head stays put, while Minecraft's control eases pitch back
        // to level.
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 1.0E-5 && Math.abs(dy) < 1.0E-5) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
        float head = step(mob.yHeadRot, yaw, yMaxStep);
        mob.m_5616_(head);
        // The body follows the head exactly, while Minecraft keeps the head within an angle of the
        // body.
        mob.m_146922_(head);
        mob.f_20883_ = head;
        mob.m_146926_(step(mob.m_146909_(), pitch, xMaxStep));
    }

    private static float step(float from, float to, float max) {
        float d = ((to - from) % 360F + 540F) % 360F - 180F;
        return from + Math.max(-max, Math.min(max, d));
    }
}
