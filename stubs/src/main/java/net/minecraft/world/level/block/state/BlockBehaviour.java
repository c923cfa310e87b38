// Stand-in for the host's BlockBehaviour.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
