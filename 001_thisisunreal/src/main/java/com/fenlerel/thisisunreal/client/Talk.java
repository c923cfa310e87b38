package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TalkMarkPacket;
import com.fenlerel.thisisunreal.network.TalkPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Chat messages, strictly serialised: one line in the chat log, one sound, and then a pause long
 * enough to read the line before the next thing in the queue happens.
 *
 * <p>Actions ride the same queue, so "say this then do this" is one timeline.</p>
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class Talk {

    /** Queue item type for a local {@link Runnable}. */
    private static final int RUN = 100;

    /**
     * Types: 0 line, 1 shouted line, 2 window, 3 pause of n ms, 4 mark n sent to the server, 5
     * other speaker, 6 grey line, RUN local code. Unknown types are polled and ignored.
     */
    private record Item(int type, int n, List<String> keys, Runnable run) {
    }

    private static final Deque<Item> QUEUE = new ArrayDeque<>();
    /** Epoch millis, not ticks. */
    private static long waitUntil;
    /** A document on the screen — nothing else speaks until the player closes it. */
    private static boolean windowOpen;

    private Talk() {
    }

    /** Queues a packet's entries, clearing first if the packet asks for it. */
    public static void accept(TalkPacket packet) {
        // Clearing happens before the type-7 check, so clear plus type 7 just replaces the queue.
        if (packet.clear()) {
            clear();
        }
        // A leading type-7 entry puts the rest of the packet ahead of everything already queued.
        List<TalkPacket.Entry> entries = packet.entries();
        if (!entries.isEmpty() && entries.get(0).type() == 7) {
            // Walking backwards with addFirst keeps packet order at the front. The leading type-7
            // entry itself is not queued. Example: queue [A] and packet [7, B, C] give [B, C, A].
            for (int i = entries.size() - 1; i >= 1; i--) {
                TalkPacket.Entry e = entries.get(i);
                QUEUE.addFirst(new Item(e.type(), e.n(), e.keys(), null));
            }
            return;
        }
        for (TalkPacket.Entry e : entries) {
            QUEUE.add(new Item(e.type(), e.n(), e.keys(), null));
        }
    }

    static void say(String key) {
        QUEUE.add(new Item(0, 0, List.of(key), null));
    }

    static void shout(String key) {
        QUEUE.add(new Item(1, 0, List.of(key), null));
    }

    static void window(String... keys) {
        QUEUE.add(new Item(2, 0, Arrays.asList(keys), null));
    }

    static void pause(int ms) {
        QUEUE.add(new Item(3, ms, List.of(), null));
    }

    /** Runs code at this point in the queue. */
    static void then(Runnable run) {
        QUEUE.add(new Item(RUN, 0, List.of(), run));
    }

    static void clear() {
        QUEUE.clear();
        waitUntil = 0;
        windowOpen = false;
    }

    static boolean idle() {
        // True only when nothing is queued, no window is open and the last wait has passed.
        return QUEUE.isEmpty() && !windowOpen && System.currentTimeMillis() >= waitUntil;
    }

    /** Speaker key of the last type-5 line, and when it was shown. */
    private static String lastAs = "";
    private static long lastAsAt;

    /** Whether this speaker's line was shown within the last {@code ms} milliseconds. */
    static boolean spoke(String name, long ms) {
        return name.equals(lastAs) && System.currentTimeMillis() - lastAsAt < ms;
    }

    // ── scene building ──────────────────────────────────────────────────────

    private static String you() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? "" : mc.f_91074_.m_36316_().getName();
    }

    /**
     * Line beat: fixed settle plus per-character reading, clamped — short lines still get a glance,
     * long ones still release.
     */
    static int readMs(String text) {
        // Example: 20 characters gives 1100 + 1240 = 2340 ms. Lines of 11 characters or fewer get
        // the 1800 ms floor, and 136 or more hit the 9500 ms cap.
        return Mth.m_14045_(1100 + 62 * text.length(), 1800, 9500);
    }

    // ── play ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null) {
            return;
        }
        // An open window holds the queue until it is closed; any other screen but chat holds it too.
        if (windowOpen || (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen))) {
            // The wait is wall-clock, so it can run out while a screen holds the queue. Items
            // already due then fire as soon as the screen closes.
            return;
        }
        // Drains every due item in one tick. Types 4, RUN and unknown types set no wait, so they
        // run back to back with whatever follows them.
        while (!QUEUE.isEmpty() && System.currentTimeMillis() >= waitUntil && !windowOpen) {
            Item item = QUEUE.poll();
            long now = System.currentTimeMillis();
            switch (item.type()) {
                case 0, 1 -> {
                    // The player's name is the single format argument of the translated line.
                    MutableComponent text = Component.m_237110_(item.keys().get(0), you());
                    if (item.type() == 1) {
                        text = text.m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
                    }
                    mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("<")
                            .m_7220_(Component.m_237115_("bridge.thisisunreal.name")
                                    .m_130940_(ChatFormatting.DARK_RED))
                            .m_130946_("> ").m_7220_(text));
                    mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_(),
                            SoundEvents.f_12490_.m_203334_(), SoundSource.HOSTILE, 0.15f, 0.5f, false);
                    // The wait is timed on the plain text of the line, not the "<name> " prefix.
                    waitUntil = now + readMs(text.getString());
                }
                case 5 -> {
                    // Another speaker over the radio: the keys are the speaker's name, then the line.
                    lastAs = item.keys().get(0);
                    lastAsAt = now;
                    MutableComponent text = Component.m_237110_(item.keys().get(1), you());
                    mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("<")
                            .m_7220_(Component.m_237110_(item.keys().get(0), you()))
                            .m_130946_("> ").m_7220_(text));
                    mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_(),
                            ModSounds.AGENT_RADIO.get(), SoundSource.HOSTILE, 0.5f, 1f, false);
                    waitUntil = now + readMs(text.getString());
                }
                case 2 -> {
                    List<Component> pages = new ArrayList<>();
                    for (String key : item.keys()) {
                        pages.add(Component.m_237115_(key));
                    }
                    // Set before the screen opens, so the while condition stops the loop right
                    // after this item.
                    windowOpen = true;
                    // Closing it resumes the queue after a short pause.
                    mc.m_91152_(new WatcherScreen(pages, page -> {}, () -> {
                        windowOpen = false;
                        waitUntil = System.currentTimeMillis() + 900L;
                    }));
                }
                case 3 -> waitUntil = now + item.n();
                case 4 -> ArgNetwork.CHANNEL.sendToServer(new TalkMarkPacket(item.n()));
                case 6 -> {
                    // Grey italic line under the same name.
                    MutableComponent text = Component.m_237110_(item.keys().get(0), you())
                            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
                    mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("<")
                            .m_7220_(Component.m_237115_("bridge.thisisunreal.name")
                                    .m_130940_(ChatFormatting.DARK_RED))
                            .m_130946_("> ").m_7220_(text));
                    mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_(),
                            SoundEvents.f_12404_, SoundSource.HOSTILE, 0.6f, 0.5f, false);
                    waitUntil = now + readMs(text.getString());
                }
                // A Runnable that queues more items has them handled in this same loop once they
                // are due.
                case RUN -> item.run().run();
                default -> { }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drops queued items, the wait and any open-window hold. The last speaker and its time are
        // kept.
        clear();
    }
}
