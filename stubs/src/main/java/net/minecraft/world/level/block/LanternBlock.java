// Stand-in for the host's LanternBlock.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
}
