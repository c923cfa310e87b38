// Stand-in for the host's ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of one server level: it reads the same block storage, and its entities, time
 * and day are the server level's. Blocks the client sets itself are its own: shown only here, until
 * the server's block there changes or the server sends the chunk again.
 */
public class ClientLevel extends Level {
    private final Level server;
    private final ClientLevelData levelData;

    public ClientLevel(Level server) {
        super(server, true);
        this.server = server;
        this.levelData = new ClientLevelData(false);
    }

    /** The server level this one follows. */
    public Level serverLevel() {
        return server;
    }

    /** A block the client set, over the server's block it was set on. */
    private record Own(BlockState state, BlockState over) {}

    private final Map<BlockPos, Own> own = new HashMap<>();

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState shared = super.m_8055_(pos);
        Own mine = own.get(pos);
        if (mine == null) return shared;
        if (mine.over() == shared) return mine.state();
        own.remove(pos);
        return shared;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.m_123342_()) || m_8055_(pos) == state) return false;
        own.put(pos.m_7949_(), new Own(state, super.m_8055_(pos)));
        return true;
    }

    /** The server sent the chunk again: the client's own blocks in it are gone. */
    public void chunkSent(ChunkPos chunk) {
        own.keySet().removeIf(p -> p.m_123341_() >> 4 == chunk.f_45578_ && p.m_123343_() >> 4 == chunk.f_45579_);
    }

    public ClientLevelData levelData() {
        return levelData;
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public long m_46468_() {
        return server.m_46468_();
    }

    public Iterable<Entity> m_104735_() {
        return server.allEntities();
    }

    @Override
    public Entity m_6815_(int id) {
        return server.m_6815_(id);
    }

    @Override
    public Entity entityByUuid(UUID id) {
        return server.entityByUuid(id);
    }

    @Override
    public List<Entity> allEntities() {
        return server.allEntities();
    }

    @Override
    public List<Player> m_6907_() {
        return server.m_6907_();
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return server.m_6443_(type, box, filter);
    }

    /** The client lets go of its connection; the level is left by Minecraft's clearLevel. */
    public void m_7462_() {
    }

    public static class ClientLevelData {
        private final boolean hardcore;

        public ClientLevelData(boolean hardcore) {
            this.hardcore = hardcore;
        }

        public boolean isHardcore() {
            return hardcore;
        }
    }
}
