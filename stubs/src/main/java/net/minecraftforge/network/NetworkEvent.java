// Stand-in for the host's NetworkEvent.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a message handler gets: where it came from, and a queue for work on the receiving side. */
    public static class Context {
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a message to the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The work runs on the receiving side's tick, right after the handler returns. */
        public CompletableFuture<Void> enqueueWork(Runnable r) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            work.add(() -> {
                r.run();
                f.complete(null);
            });
            return f;
        }

        public void setPacketHandled(boolean handled) {
        }

        /** The channel runs this after the handler. */
        public void runEnqueuedWork() {
            for (int i = 0; i < work.size(); i++) work.get(i).run();
            work.clear();
        }
    }
}
