// Stand-in for the host's ClipContext.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    /** Whether a block stops the ray: its collision shape, or (OUTLINE, the player's aim) its shape. */
    boolean blocks(BlockState state, BlockGetter level, BlockPos pos) {
        if (block == Block.OUTLINE) return !state.m_60734_().m_5940_(state, level, pos, null).m_83281_();
        return !state.m_60812_(level, pos).m_83281_();
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
