package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.story.Finale;
import com.fenlerel.thisisunreal.story.StoryData;
import com.fenlerel.thisisunreal.story.Talks;

import host.ClientBoot;

import org.junit.jupiter.api.Test;

/** C1: the talk queue plays the server's lines on the client in turn, holds on a window and sends its marks back. */
class TalkTest extends InWorldTest {
    @Test
    void linesInTurnWindowHoldsAndMarksReachTheServer() throws InterruptedException {
        Talks.to(player).say("talk.one").as("talk.who", "talk.two").mark(950).window("talk.page")
                .mark(902).whisper("talk.three").send();
        waitFor(1000, () -> shown("chat: <bridge.thisisunreal.name> talk.one"));
        // the first line's reading time holds the next one back
        assertFalse(ticksFor(1000, () -> shown("talk.two")));
        waitFor(3000, () -> shown("chat: <talk.who> talk.two"));
        waitFor(2500, () -> ClientBoot.minecraft().f_91080_ instanceof WatcherScreen);
        // mark 950 reached the server and is no ending; the open window holds the rest
        assertFalse(ticksFor(1500, () -> shown("talk.three")));
        assertEquals(0, StoryData.ending(player));

        ClientBoot.pressKey(257);
        ClientBoot.pressKey(257);
        waitFor(3000, () -> shown("chat: <bridge.thisisunreal.name> talk.three"));
        ticks(2);
        assertEquals(Finale.SAFE, StoryData.ending(player));
    }
}
