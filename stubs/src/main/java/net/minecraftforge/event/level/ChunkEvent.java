// Stand-in for the host's ChunkEvent.
package net.minecraftforge.event.level;

public class ChunkEvent {
}
