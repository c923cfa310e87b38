// Stand-in for the host's FurnaceBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class FurnaceBlock extends Block {
    public static final DirectionProperty f_48683_ = HorizontalDirectionalBlock.f_54117_;

    public FurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the facing is added here, while Minecraft's furnace also has a lit property.
        builder.m_61104_(f_48683_);
    }
}
