package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.client.Objective;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** An objective for the client: its translation key, or done to strike the one showing. */
public record ObjectivePacket(String key, boolean done) {
    /**
     * The key limit of 256 must be the same in encode and decode.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(key, 256);
        buf.writeBoolean(done);
    }

    public static ObjectivePacket decode(FriendlyByteBuf buf) {
        return new ObjectivePacket(buf.m_130136_(256), buf.readBoolean());
    }

    /**
     * Only the client shows the objective.
     */
    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Objective.accept(this)));
        context.get().setPacketHandled(true);
    }
}
