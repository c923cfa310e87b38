// Stand-in for the host's LevelResource.
package net.minecraft.world.level.storage;

public class LevelResource {
}
