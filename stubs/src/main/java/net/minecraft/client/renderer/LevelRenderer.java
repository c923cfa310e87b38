// Stand-in for the host's LevelRenderer.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelRenderer {
    /**
     * The packed light at a block. The host has no light engine: block light is what the block
     * there gives off, and sky light is full above the surface and none below it.
     */
    public static int m_109541_(Level level, BlockPos pos) {
        int block = level.m_8055_(pos).lightEmission();
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
        int sky = pos.m_123342_() >= top ? 15 : 0;
        return LightTexture.m_109885_(block, sky);
    }
}
