// Stand-in for the host's ClipContext.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    /** Whether a block stops the ray: the host only clips against collision shapes. */
    boolean blocks(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60812_(level, pos).m_83281_();
    }

    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
