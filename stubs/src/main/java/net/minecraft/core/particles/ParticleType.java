// Stand-in for the host's ParticleType.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The game's particle type keeps no name; this one prints it.
     */
    private final ResourceLocation name;

    public ParticleType(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
