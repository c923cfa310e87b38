// Stand-in for the host's AbstractTickableSoundInstance.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
}
