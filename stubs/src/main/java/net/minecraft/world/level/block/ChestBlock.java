// Stand-in for the host's ChestBlock.
package net.minecraft.world.level.block;

public class ChestBlock extends BaseEntityBlock {
}
