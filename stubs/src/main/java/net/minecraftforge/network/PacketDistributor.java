// Stand-in for the host's PacketDistributor.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import host.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Picks the players a message goes to. */
public class PacketDistributor<T> {
    /** How far (in blocks) the one player tracks entities. */
    private static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    /** Every player tracking the entity, not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> {
        ServerPlayer p = Host.player();
        if (p == null || p == e || p.m_9236_() != e.m_9236_()) return List.of();
        return p.m_20280_(e) <= TRACKING_RANGE * TRACKING_RANGE ? List.of(p) : List.of();
    });

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The players this target reaches, worked out when the message is sent. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
