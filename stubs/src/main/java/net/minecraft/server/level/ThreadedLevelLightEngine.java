// Stand-in for the host's ThreadedLevelLightEngine.
package net.minecraft.server.level;

public class ThreadedLevelLightEngine {
}
