/*
 * Carries a client's terminal input to the server as a mode number and text of at most 32
 * characters. On the server thread, mode 2 goes to Captured.answer, mode 3 to
 * Captured.archiveDone, and any other mode to Corridors.answer with the mode passed along.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.story.Captured;
import com.fenlerel.thisisunreal.story.Corridors;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record TerminalPacket(int mode, String text) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(mode);
        // Both the write here and the read in decode use 32 as the limit.
        buf.m_130072_(text, 32);
    }

    public static TerminalPacket decode(FriendlyByteBuf buf) {
        return new TerminalPacket(buf.m_130242_(), buf.m_130136_(32));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Read before queueing; when there is no sending player it is null and no branch runs.
        ServerPlayer sender = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // Mode 3 never reads text; the sender alone is enough there.
            if (sender != null && mode == 2) {
                Captured.answer(sender, text);
            } else if (sender != null && mode == 3) {
                // the archive is done
                Captured.archiveDone(sender);
            } else if (sender != null) {
                Corridors.answer(sender, mode, text);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
