// Stand-in for the host's LadderBlock.
package net.minecraft.world.level.block;

public class LadderBlock extends Block {
}
