// Stand-in for the host's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance extends AbstractSoundInstance {
}
