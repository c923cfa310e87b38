// Stand-in for the host's SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a kind of block; each constant breaks with its own sound, minecraft:block.<field>.break. */
public class SoundType {
    public static final SoundType f_154654_ = new SoundType("f_154654_");
    public static final SoundType f_154677_ = new SoundType("f_154677_");
    public static final SoundType f_154678_ = new SoundType("f_154678_");
    public static final SoundType f_56742_ = new SoundType("f_56742_");
    public static final SoundType f_56743_ = new SoundType("f_56743_");
    public static final SoundType f_56744_ = new SoundType("f_56744_");
    public static final SoundType f_56745_ = new SoundType("f_56745_");
    public static final SoundType f_56750_ = new SoundType("f_56750_");
    /** What a block with no sound set sounds like. */
    public static final SoundType PLAIN = new SoundType("plain");

    private final SoundEvent breakSound;

    private SoundType(String name) {
        breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".break"));
    }

    public SoundEvent m_56778_() {
        return breakSound;
    }
}
