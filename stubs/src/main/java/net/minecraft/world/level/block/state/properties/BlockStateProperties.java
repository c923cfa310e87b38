// Stand-in for the host's BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
