// Stand-in for the host's ParticleEngine.
package net.minecraft.client.particle;

/** The client's particles; the stand-in keeps none. */
public class ParticleEngine {
}
