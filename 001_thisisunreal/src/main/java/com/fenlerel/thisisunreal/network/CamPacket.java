/*
 * Carries one camera instruction to the client, made of a kind code, an entity id, two points and
 * a tick count, and passes it to HoldCam on the client thread. The factory methods fill the record
 * for common kinds, and stop sends creature 0 and 0 ticks. Kind travels as a single byte while
 * every other field keeps its full width.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.client.HoldCam;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A camera order for the client: a kind, a creature id, two points and a duration. */
public record CamPacket(int kind, int creature, Vec3 from, Vec3 to, int ticks) {
    /**
     * Kind codes go out as one byte and come back through readByte as a signed value, so codes
     * must stay between 0 and 127; the current 0 to 8 fit.
     */
    public static final int STOP = 0;
    public static final int HOLD = 1;
    public static final int THROWN = 2;
    public static final int FREEZE = 3;
    public static final int FLOOR = 4;
    public static final int HIT = 5;
    public static final int HELD = 6;
    public static final int SHAKE = 7;
    public static final int FALL = 8;

    public static CamPacket of(int kind, int creature, Vec3 from, Vec3 to, int ticks) {
        return new CamPacket(kind, creature, from, to, ticks);
    }

    public static CamPacket stop() {
        return new CamPacket(STOP, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
    }

    public static CamPacket hold(int creature, Vec3 from, Vec3 to, int ticks) {
        return new CamPacket(HOLD, creature, from, to, ticks);
    }

    public static CamPacket thrown(int creature, Vec3 from, Vec3 to, int ticks) {
        return new CamPacket(THROWN, creature, from, to, ticks);
    }

    public void encode(FriendlyByteBuf buffer) {
        // Wire order is kind, creature, the three doubles of from, the three of to, then ticks;
        // decode reads the same sequence.
        buffer.writeByte(kind);
        buffer.m_130130_(creature);
        buffer.writeDouble(from.f_82479_);
        buffer.writeDouble(from.f_82480_);
        buffer.writeDouble(from.f_82481_);
        buffer.writeDouble(to.f_82479_);
        buffer.writeDouble(to.f_82480_);
        buffer.writeDouble(to.f_82481_);
        buffer.m_130130_(ticks);
    }

    public static CamPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates these arguments left to right, which is what makes the nested readDouble
        // calls consume the buffer in encode's order.
        return new CamPacket(buffer.readByte(), buffer.m_130242_(),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            buffer.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Queued for the main thread; DistExecutor keeps HoldCam, a client class, from running on
        // a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HoldCam.accept(this)));
        context.get().setPacketHandled(true);
    }
}
