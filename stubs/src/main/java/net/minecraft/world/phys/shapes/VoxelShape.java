// Stand-in for the host's VoxelShape.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
