// Stand-in for the host's Music.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Keeps the event, delays and replace flag but gives no getters for them, unlike Minecraft's
 * Music.
 */
public class Music {
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrent;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrent) {
        this.event = event;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrent = replaceCurrent;
    }

    @Override
    public String toString() {
        return "Music[" + event.m_203334_() + ", delay " + minDelay + ".." + maxDelay + (replaceCurrent ? ", replaces" : "") + "]";
    }
}
