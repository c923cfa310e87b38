/*
 * Defines a message with no content. Decode always returns a new instance, and handle queues
 * Hollow.bridgeDone for the sending player on the server's main thread.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.story.Hollow;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Sent client to server once the watcher scene on the bridges has ended. Carries nothing. */
public record BridgeDonePacket() {
    /**
     * Nothing is written, which is why decode reads nothing back.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static BridgeDonePacket decode(FriendlyByteBuf buf) {
        return new BridgeDonePacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        // The task runs later on the main thread, and a null sender makes it do nothing.
        ctx.get().enqueueWork(() -> {
            if (sender != null) Hollow.bridgeDone(sender);
        });
        ctx.get().setPacketHandled(true);
    }
}
