// Stand-in for the host's LevelStorageSource.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
}
