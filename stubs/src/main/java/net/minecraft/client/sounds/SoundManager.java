// Stand-in for the host's SoundManager.
package net.minecraft.client.sounds;

import host.Shown;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Plays sounds by recording them. The host has no audio, so no lengths: a looping sound plays until
 * it is stopped, a tickable one is ticked each client tick until it stops itself (at most
 * ONE_SHOT_TICKS when it does not loop), and any other is over once played.
 */
public class SoundManager {
    private static final int ONE_SHOT_TICKS = 100;
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null) return;
        Shown.line("sound", sound.location().toString());
        if (sound instanceof AbstractTickableSoundInstance || sound.looping()) playing.put(sound, 0);
    }

    /** Stops every sound. */
    public void m_120405_() {
        playing.clear();
    }

    /** Stops the sounds playing from one source. */
    public void stop(SoundSource source) {
        playing.keySet().removeIf(s -> s.m_8070_() == source);
    }

    /** One client tick: ticks the tickable sounds and drops the ones that are over. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            Integer was = playing.get(sound);
            if (was == null) continue;
            int age = was + 1;
            playing.put(sound, age);
            if (sound instanceof AbstractTickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_() || (!t.looping() && age >= ONE_SHOT_TICKS)) playing.remove(sound);
            }
        }
    }
}
