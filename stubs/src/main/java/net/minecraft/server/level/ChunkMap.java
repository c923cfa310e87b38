// Stand-in for the host's ChunkMap.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

// Which players see which chunks: those of the level within the view distance.
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players who see the chunk (onlyOnEdge asks for those at the rim of their view only). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        int view = level.m_7654_().m_6846_().m_11312_();
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : level.players()) {
            if (!(p instanceof ServerPlayer sp)) continue;
            int d = Math.max(Math.abs((sp.m_20183_().m_123341_() >> 4) - pos.f_45578_),
                    Math.abs((sp.m_20183_().m_123343_() >> 4) - pos.f_45579_));
            if (onlyOnEdge ? d == view : d <= view) out.add(sp);
        }
        return out;
    }
}
