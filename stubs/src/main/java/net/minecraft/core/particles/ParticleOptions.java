// Stand-in for the host's ParticleOptions.
package net.minecraft.core.particles;

// What a particle is; toString names it for the host's record of particles.
public interface ParticleOptions {
}
