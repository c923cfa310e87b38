// Stand-in for the host's HorizontalDirectionalBlock.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
}
