/*
 * Carries a dialogue script to the client: a flag saying whether to clear first, then entries,
 * each holding a type code, a number and a list of string keys. The whole record is handed to the
 * client Talk handler on the main thread. encode writes each count ahead of its items so that
 * decode knows how many to read, and decode caps those counts.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.client.Talk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A scripted dialogue sequence for the client: whether to clear first, then a list of entries. */
public record TalkPacket(boolean clear, List<TalkPacket.Entry> entries) {
    /** entry types */
    public static final int SAY = 0;
    public static final int SHOUT = 1;
    public static final int WINDOW = 2;
    public static final int PAUSE = 3;
    public static final int MARK = 4;
    public static final int AS = 5;
    public static final int WHISPER = 6;
    public static final int FRONT = 7;

    /** one script step: its type, a number whose meaning depends on the type, and a list of keys */
    public record Entry(int type, int n, List<String> keys) {}

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(clear);
        // The count precedes the entries so decode can size its list and loop.
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.writeByte(e.type());
            buf.m_130130_(e.n());
            buf.m_130130_(e.keys().size());
            // Each key is written with a limit of 256, the same limit decode passes when reading
            // it.
            for (String k : e.keys()) buf.m_130072_(k, 256);
        }
    }

    public static TalkPacket decode(FriendlyByteBuf buf) {
        boolean clear = buf.readBoolean();
        // At most 256 entries are allocated and read, whatever count arrives; encode has no such
        // cap, so a longer script does not arrive whole.
        int n = Math.min(buf.m_130242_(), 256);
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // readByte is signed, so type codes must stay within 0 to 127; SAY through FRONT are 0
            // to 7.
            int type = buf.readByte();
            int num = buf.m_130242_();
            // Likewise at most 32 keys per entry are read.
            int k = Math.min(buf.m_130242_(), 32);
            List<String> keys = new ArrayList<>(k);
            for (int j = 0; j < k; j++) keys.add(buf.m_130136_(256));
            entries.add(new Entry(type, num, keys));
        }
        return new TalkPacket(clear, entries);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Runs Talk on the main thread and only on the client.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Talk.accept(this)));
        context.get().setPacketHandled(true);
    }
}
