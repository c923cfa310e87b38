// Stand-in for the host's CubeDeformation.
package net.minecraft.client.model.geom.builders;

/** How far a cube is grown on every side beyond its box, in 1/16 block units. */
public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0);
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    public CubeDeformation extend(float more) {
        return new CubeDeformation(grow + more);
    }
}
