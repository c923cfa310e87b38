// Stand-in for the host's PlaySoundEvent.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
