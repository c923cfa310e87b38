// Stand-in for the host's Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Where the view is: at the entity's eyes, turned as it looks, between the last tick and this one. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** Puts the camera at the entity's eyes for this frame. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        m_90572_(entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick,
                entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick);
        Vec3 eye = entity.m_20299_(partialTick);
        m_90584_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    /** Turns the camera to the angles a frame settled on (ComputeCameraAngles). */
    public void turn(float yRot, float xRot) {
        m_90572_(yRot, xRot);
    }

    protected void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public Vector3f m_253028_() {
        return up;
    }

    public Vector3f m_252775_() {
        return left;
    }

}
