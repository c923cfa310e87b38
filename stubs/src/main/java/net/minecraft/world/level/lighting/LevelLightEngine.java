// Stand-in for the host's LevelLightEngine.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

// The host keeps no light: checks and section changes are taken and nothing is lit.
public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {
    }

    public void m_6191_(SectionPos pos, boolean onlyAir) {
    }
}
