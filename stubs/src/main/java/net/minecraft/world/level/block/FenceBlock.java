// Stand-in for the host's FenceBlock.
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
}
