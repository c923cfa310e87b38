// Stand-in for the host's ContainerHelper.
package net.minecraft.world;

public class ContainerHelper {
}
