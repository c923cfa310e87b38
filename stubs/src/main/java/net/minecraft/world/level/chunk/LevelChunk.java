// Stand-in for the host's LevelChunk.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
