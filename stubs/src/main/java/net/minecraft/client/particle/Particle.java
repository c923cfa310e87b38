// Stand-in for the host's Particle.
package net.minecraft.client.particle;

public abstract class Particle {
}
