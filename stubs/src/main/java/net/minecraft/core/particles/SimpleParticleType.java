// Stand-in for the host's SimpleParticleType.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

// A particle type with no options of its own, so it is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation name) {
        super(name);
    }
}
