// Stand-in for the host's ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

// The vanilla particle types the mod names, each at minecraft:<field name>; two take a block state.
public final class ParticleTypes {
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(id("f_123755_"));
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(id("f_123756_"));
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(id("f_123762_"));
    public static final SimpleParticleType f_123783_ = new SimpleParticleType(id("f_123783_"));
    public static final SimpleParticleType f_123789_ = new SimpleParticleType(id("f_123789_"));
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(id("f_123794_"));
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(id("f_123796_"));
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(id("f_123810_"));
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(id("f_123812_"));
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(id("f_123813_"));
    public static final ParticleType<BlockParticleOption> f_123814_ = new ParticleType<>(id("f_123814_"));
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(id("f_175830_"));

    /**
     * The path is the field name itself, not the particle's registered name as in the game, so
     * printed ids differ from the game's ones.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation("minecraft", name);
    }
}
