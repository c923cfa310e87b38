// Stand-in for the host's Particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
    }
}
