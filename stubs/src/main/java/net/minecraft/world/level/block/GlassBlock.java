// Stand-in for the host's GlassBlock.
package net.minecraft.world.level.block;

public class GlassBlock extends Block {
}
