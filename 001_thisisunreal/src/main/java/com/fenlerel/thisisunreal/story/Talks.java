package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TalkPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Builds a sequence of lines, pauses and marks on the server and sends it to one
 * player as a {@link TalkPacket}, which the client plays back.
 *
 * <p>Lines are translation keys, not finished text, so the client shows them in
 * the player's language.
 */
public final class Talks {
    private final ServerPlayer player;
    /**
     * Kind numbers sent to the client: 0 say, 1 shout, 2 window, 3 pause, 4 mark, 5 named line, 6
     * whisper, 7 front. The int holds the pause in ms or the mark id, otherwise 0.
     */
    private final List<TalkPacket.Entry> entries = new ArrayList<>();
    private boolean clear;

    private Talks(ServerPlayer player) {
        this.player = player;
    }

    public static Talks to(ServerPlayer player) {
        return new Talks(player);
    }

    /** Start fresh: whatever was shown before goes away. */
    public Talks fresh() {
        this.clear = true;
        return this;
    }

    /** A spoken line. */
    public Talks say(String key) {
        entries.add(new TalkPacket.Entry(0, 0, List.of(key)));
        return this;
    }

    /** A shouted line. */
    public Talks shout(String key) {
        entries.add(new TalkPacket.Entry(1, 0, List.of(key)));
        return this;
    }

    /** Puts a front entry at the very start of the sequence. */
    public Talks front() {
        // Always inserted at index 0, so it leads even when added last. Two calls give two front
        // entries.
        entries.add(0, new TalkPacket.Entry(7, 0, List.of()));
        return this;
    }

    /** A line spoken by a named speaker. */
    public Talks as(String name, String key) {
        entries.add(new TalkPacket.Entry(5, 0, List.of(name, key)));
        return this;
    }

    /** A whispered line. */
    public Talks whisper(String key) {
        entries.add(new TalkPacket.Entry(6, 0, List.of(key)));
        return this;
    }

    /** A window with one or more pages. */
    public Talks window(String... pages) {
        entries.add(new TalkPacket.Entry(2, 0, Arrays.asList(pages)));
        return this;
    }

    /** A pause in the sequence. */
    public Talks pause(int ms) {
        entries.add(new TalkPacket.Entry(3, ms, List.of()));
        return this;
    }

    /** A point the server reacts to when the client reaches it. */
    public Talks mark(int id) {
        entries.add(new TalkPacket.Entry(4, id, List.of()));
        return this;
    }

    public void send() {
        // The list is copied, so later additions to this builder do not change a packet already
        // built. Calling send again sends everything again.
        ArgNetwork.toPlayer(player, new TalkPacket(clear, new ArrayList<>(entries)));
    }

    /**
     * What the story does when one of those points comes up: dispatched to the
     * chapter given by the hundreds of the id.
     */
    public static void mark(ServerPlayer player, int id) {
        // Integer division: 512 goes to chapter 5. Ids under 100, and hundreds without a case, are
        // ignored.
        switch (id / 100) {
            case 2 -> Corridors.mark(player, id);
            case 5 -> Captured.mark(player, id);
            case 6 -> Deep.mark(player, id);
            case 7 -> Facility.mark(player, id);
            case 9 -> Finale.mark(player, id);
            default -> {
            }
        }
    }
}
