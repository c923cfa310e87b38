// Stand-in for the host's PlayerEvent.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
}
