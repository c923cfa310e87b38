// Stand-in for the host's Music.
package net.minecraft.sounds;

public class Music {
}
