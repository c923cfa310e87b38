// Stand-in for the host's LightBlock.
package net.minecraft.world.level.block;

public class LightBlock extends Block {
}
