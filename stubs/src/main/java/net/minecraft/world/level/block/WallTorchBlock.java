// Stand-in for the host's WallTorchBlock.
package net.minecraft.world.level.block;

public class WallTorchBlock extends Block {
}
