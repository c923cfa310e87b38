// Stand-in for the host's ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of one server level: it reads and writes the same block storage, and its
 * entities, time and day are the server level's.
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
