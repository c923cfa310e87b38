// Stand-in for the host's Frustum.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The view volume of a camera, relative to the camera's position. */
public class Frustum {
    private final FrustumIntersection planes;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        this.planes = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    public void prepare(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    public boolean isVisible(AABB box) {
        return planes.testAab((float) (box.f_82288_ - camX), (float) (box.f_82289_ - camY), (float) (box.f_82290_ - camZ),
                (float) (box.f_82291_ - camX), (float) (box.f_82292_ - camY), (float) (box.f_82293_ - camZ));
    }
}
