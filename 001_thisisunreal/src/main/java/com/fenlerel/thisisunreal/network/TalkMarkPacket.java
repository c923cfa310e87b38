package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.story.Talks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Sent client to server: a mark the client reached in a talk or a scene. */
public record TalkMarkPacket(int id) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(id);
    }

    public static TalkMarkPacket decode(FriendlyByteBuf buf) {
        return new TalkMarkPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // A null sender makes the task do nothing.
        ServerPlayer sender = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (sender != null) Talks.mark(sender, id);
        });
        ctx.get().setPacketHandled(true);
    }
}
