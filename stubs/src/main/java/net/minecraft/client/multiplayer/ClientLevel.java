// Stand-in for the host's ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of one server level: it reads the same block storage, time and day, and holds
 * its own copies of the server level's entities. Blocks the client sets itself are its own: shown only here, until
 * the server's block there changes or the server sends the chunk again.
 */
public class ClientLevel extends Level {
    private final Level server;
    private final ClientLevelData levelData;
    /** The server entity each copy follows, by their shared id. */
    private final Map<Integer, Entity> following = new HashMap<>();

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

    /** The entities the client draws: its own copies and the local player. */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /**
     * Follows the server level's entities, as the client hears of them: each new one but a player (the local
     * player follows its own) gets a copy made by its type for this level, with its id and UUID; each copy keeps
     * its old place, then takes the server entity's state; a copy goes when its entity leaves the server level.
     */
    public void followServer() {
        for (Entity e : server.allEntities()) {
            if (e instanceof Player || following.containsKey(e.m_19879_())) continue;
            Entity copy = e.m_6095_().m_20615_(this);
            if (copy == null) continue;
            copy.setId(e.m_19879_());
            copy.setUUID(e.m_20148_());
            copy.takeServerState(e);
            copy.keepOldPosition();
            following.put(e.m_19879_(), e);
            m_7967_(copy);
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = following.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> f = it.next();
            Entity copy = m_6815_(f.getKey());
            if (copy == null || server.m_6815_(f.getKey()) != f.getValue()) {
                if (copy != null) copy.m_146870_();
                it.remove();
                continue;
            }
            copy.keepOldPosition();
            copy.takeServerState(f.getValue());
        }
    }

    /** The client's tick of its entities; the local player follows the server's instead. */
    public void tickClientEntities() {
        for (Entity e : allEntities()) {
            if (!(e instanceof Player) && !e.isRemoved()) e.m_8119_();
        }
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
