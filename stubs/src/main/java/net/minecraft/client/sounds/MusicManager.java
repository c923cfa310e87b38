// Stand-in for the host's MusicManager.
package net.minecraft.client.sounds;

import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final SoundManager sounds;

    public MusicManager(SoundManager sounds) {
        this.sounds = sounds;
    }

    /** Stops the music that is playing. */
    public void m_120186_() {
        sounds.stop(SoundSource.MUSIC);
    }
}
