// Stand-in for the host's SoundSource.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, AMBIENT, BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}
