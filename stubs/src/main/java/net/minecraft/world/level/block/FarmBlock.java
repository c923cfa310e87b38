// Stand-in for the host's FarmBlock.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
}
