// Stand-in for the host's SimpleChannel.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import host.Host;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages by index: each send encodes into a FriendlyByteBuf (index byte first) and queues it for the receiving
 * side, which decodes and handles it when it next drains (the host drains each side on its tick).
 */
public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);
    /**
     * Messages wait in these process-wide queues until the host drains them, whereas Forge writes
     * them to each player's network connection.
     */
    private static final ArrayDeque<Delivery> TO_SERVER = new ArrayDeque<>();
    private static final ArrayDeque<Delivery> TO_CLIENT = new ArrayDeque<>();

    private final ResourceLocation name;
    private final List<Message<?>> messages = new ArrayList<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {}

    private record Delivery(SimpleChannel channel, FriendlyByteBuf buf) {}

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        for (Message<?> m : messages) {
            if (m.index == index) throw new IllegalArgumentException("Message index " + index + " used twice on " + name);
            if (m.type == type) throw new IllegalArgumentException(type.getName() + " registered twice on " + name);
        }
        messages.add(new Message<>(index, type, encoder, decoder, handler, direction));
    }

    /** Sends to each player the target picks; the one local player's client receives it. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = Host.player();
        for (ServerPlayer p : target.players()) {
            // Only the local player is reachable in this stub, so any other player the target
            // names gets nothing, where Forge would send to that player's connection.
            if (local != null && p.m_20148_().equals(local.m_20148_())) {
                queue(TO_CLIENT, encode(message));
            }
        }
    }

    public <M> void sendToServer(M message) {
        queue(TO_SERVER, encode(message));
    }

    /** Handles every message queued for the server so far; the sender is the local player. */
    public static void deliverToServer() {
        deliver(TO_SERVER, NetworkDirection.PLAY_TO_SERVER);
    }

    /** Handles every message queued for the client so far. */
    public static void deliverToClient() {
        deliver(TO_CLIENT, NetworkDirection.PLAY_TO_CLIENT);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) find(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        m.encoder.accept(message, buf);
        return buf;
    }

    private Message<?> find(Class<?> type) {
        for (Message<?> m : messages) if (m.type == type) return m;
        return null;
    }

    private void queue(ArrayDeque<Delivery> queue, FriendlyByteBuf buf) {
        synchronized (SimpleChannel.class) {
            queue.add(new Delivery(this, buf));
        }
    }

    private static void deliver(ArrayDeque<Delivery> queue, NetworkDirection direction) {
        List<Delivery> now;
        synchronized (SimpleChannel.class) {
            now = new ArrayList<>(queue);
            queue.clear();
        }
        for (Delivery d : now) d.channel.handle(d.buf, direction);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(FriendlyByteBuf buf, NetworkDirection direction) {
        int index = buf.readByte() & 0xFF;
        Message<M> m = null;
        for (Message<?> each : messages) if (each.index == index) m = (Message<M>) each;
        if (m == null) {
            LOG.error("Unknown message index {} on channel {}", index, name);
            return;
        }
        if (m.direction.isPresent() && m.direction.get() != direction) {
            LOG.error("Message {} received on the wrong side ({}) on channel {}", m.type.getSimpleName(), direction, name);
            return;
        }
        M message = m.decoder.apply(buf);
        // The sender is always the local player here, whereas Forge takes it from the connection
        // the message arrived on.
        ServerPlayer sender = direction == NetworkDirection.PLAY_TO_SERVER ? Host.player() : null;
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.handler.accept(message, () -> context);
        // Queued work runs at once after the handler here, whereas Forge hands it to the main
        // thread's executor.
        context.runEnqueuedWork();
    }
}
