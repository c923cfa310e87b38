// Stand-in for the host's EntityDataSerializers.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<BlockState> f_135034_ = new EntityDataSerializer<>("block_state");
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>("block_pos");
}
