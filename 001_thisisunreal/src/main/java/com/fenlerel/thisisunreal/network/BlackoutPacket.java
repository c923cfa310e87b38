/*
 * Carries three durations from server to client and hands the decoded packet to the client
 * Blackout handler on the game thread.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.client.Blackout;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Fade-in, hold and fade-out durations for a client-side blackout. */
public record BlackoutPacket(int fadeIn, int hold, int fadeOut) {
    public void encode(FriendlyByteBuf buffer) {
        // decode reads the three ints back by position, so this order must match it.
        buffer.m_130130_(fadeIn);
        buffer.m_130130_(hold);
        buffer.m_130130_(fadeOut);
    }

    public static BlackoutPacket decode(FriendlyByteBuf buffer) {
        return new BlackoutPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the call from the network thread onto the main thread, and
        // DistExecutor runs the client-only handler only on the client side.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Blackout.accept(this)));
        context.get().setPacketHandled(true);
    }
}
