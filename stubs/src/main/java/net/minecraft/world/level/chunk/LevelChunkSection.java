// Stand-in for the host's LevelChunkSection.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
