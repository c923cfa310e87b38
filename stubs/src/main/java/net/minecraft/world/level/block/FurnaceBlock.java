// Stand-in for the host's FurnaceBlock.
package net.minecraft.world.level.block;

public class FurnaceBlock extends BaseEntityBlock {
}
