/*
 * Sends one story instruction from server to client: a kind code, two ints, two vectors and a
 * float, whose meaning depends on the kind. On the client, handle routes the packet by kind. Nine
 * kinds have their own scene class, and VESTIBULE is passed to two. ENDING opens a new
 * EndingScreen, any other kind below CORRIDOR goes to HollowScene, and the rest go to
 * CorridorScene. The wire layout is the same for every kind, so both vectors and the float are
 * always sent even when the two-int factory filled them with defaults.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.client.BelowScene;
import com.fenlerel.thisisunreal.client.CaptureScene;
import com.fenlerel.thisisunreal.client.CorridorScene;
import com.fenlerel.thisisunreal.client.EndingScreen;
import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.client.FinaleScene;
import com.fenlerel.thisisunreal.client.HollowScene;
import com.fenlerel.thisisunreal.client.MindScene;
import com.fenlerel.thisisunreal.client.Notify;
import com.fenlerel.thisisunreal.client.ShotScene;
import com.fenlerel.thisisunreal.client.VestibuleScene;
import com.fenlerel.thisisunreal.client.WatchedScene;
import com.fenlerel.thisisunreal.client.ZeroScene;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Fixed-shape story orders for the client, dispatched by kind to the matching scene. */
public record StoryPacket(int kind, int a, int b, Vec3 p, Vec3 q, float f) {
    /**
     * Codes need not be contiguous; any code without its own branch in handle is split only by
     * whether it is below CORRIDOR, so adding a code means checking which side it lands on.
     */
    public static final int WAKE = 2;
    public static final int SIGHT = 3;
    public static final int RIP = 4;
    public static final int FINAL = 5;
    public static final int HOME = 6;
    public static final int END = 7;
    public static final int BRIDGE = 8;
    public static final int CORRIDOR = 12;
    public static final int CORE_OFF = 13;
    public static final int CORE_RIFT = 14;
    public static final int CORE_BUTTON = 15;
    public static final int CORRIDOR_END = 16;
    public static final int TERMINAL = 26;
    public static final int TERMINAL_INPUT = 27;
    public static final int CAPTURE = 28;
    public static final int PEDESTAL = 29;
    public static final int FACILITY = 30;
    public static final int VESTIBULE = 31;
    public static final int MIND = 32;
    public static final int BELOW = 33;
    public static final int ZERO = 34;
    public static final int FINALE = 35;
    public static final int NOTIFY = 36;
    public static final int ENDING = 37;
    public static final int WATCH = 38;

    public static StoryPacket of(int kind, int a, int b, Vec3 p, Vec3 q, float f) {
        return new StoryPacket(kind, a, b, p, q, f);
    }

    /** two numbers only; both vectors are zero and the float is 0 */
    public static StoryPacket of(int kind, int a, int b) {
        return new StoryPacket(kind, a, b, Vec3.f_82478_, Vec3.f_82478_, 0.0f);
    }

    public void encode(FriendlyByteBuf buffer) {
        // Layout is kind as one byte, a, b, the three doubles of p, the three of q, then f; decode
        // mirrors this field for field.
        buffer.writeByte(kind);
        buffer.m_130130_(a);
        buffer.m_130130_(b);
        buffer.writeDouble(p.f_82479_);
        buffer.writeDouble(p.f_82480_);
        buffer.writeDouble(p.f_82481_);
        buffer.writeDouble(q.f_82479_);
        buffer.writeDouble(q.f_82480_);
        buffer.writeDouble(q.f_82481_);
        buffer.writeFloat(f);
    }

    public static StoryPacket decode(FriendlyByteBuf buffer) {
        // kind comes back through readByte as a signed byte, so only codes up to 127 round-trip
        // unchanged; the highest here is 38.
        return new StoryPacket(buffer.readByte(), buffer.m_130242_(), buffer.m_130242_(),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            buffer.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The exact-match checks come before the range test, so for example WATCH (38) reaches
            // WatchedScene and NOTIFY (36) reaches Notify instead of falling to CorridorScene.
            if (kind == CAPTURE) {
                CaptureScene.accept(this);
            } else if (kind == FACILITY) {
                FacilityScene.accept(this);
            } else if (kind == VESTIBULE) {
                // the vestibule order also drives the shot scene
                VestibuleScene.accept(this);
                // Both handlers receive the same packet, VestibuleScene first.
                ShotScene.accept(this);
            } else if (kind == WATCH) {
                WatchedScene.accept(this);
            } else if (kind == MIND) {
                MindScene.accept(this);
            } else if (kind == BELOW) {
                BelowScene.accept(this);
            } else if (kind == ZERO) {
                ZeroScene.accept(this);
            } else if (kind == FINALE) {
                FinaleScene.accept(this);
            } else if (kind == NOTIFY) {
                Notify.accept(this);
            } else if (kind == ENDING) {
                Minecraft.m_91087_().m_91152_(new EndingScreen());
            } else if (kind < CORRIDOR) {
                HollowScene.accept(this);
            } else {
                CorridorScene.accept(this);
            }
        }));
        // Marked handled at once; the scene work itself runs later on the main thread.
        context.get().setPacketHandled(true);
    }
}
