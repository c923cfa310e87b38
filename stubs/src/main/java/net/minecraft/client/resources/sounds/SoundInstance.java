// Stand-in for the host's SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** The sound's location, as the sound manager records it. */
    ResourceLocation location();

    SoundSource m_8070_();

    /** True for a sound that goes on until it is stopped. */
    boolean looping();

    enum Attenuation {
        NONE, LINEAR
    }
}
