/*
 * Reads the story log file in the game directory. The tests check that the periodic STATE line for
 * the player appears on time and that StoryLog.error writes a repeated failure only once.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** S17: logs/thisisunreal-story.log in the run folder, a STATE line every 1200 ticks, each failure once. */
class StoryLogTest extends HostTest {
    private static String log() throws IOException {
        return Files.readString(Host.gameDir().resolve(Path.of("logs", "thisisunreal-story.log")));
    }

    @Test
    void writesWhereThePlayerStandsEveryMinute() throws IOException {
        String name = player.m_36316_().getName();
        // After 1199 ticks no STATE line is written yet; the 1200th tick writes it.
        ticks(1199);
        assertTrue(!log().contains("STATE " + name));
        ticks(1);
        assertTrue(log().contains("STATE " + name + " in "), log());
    }

    @Test
    void reportsTheSameFailureOnce() throws IOException {
        IllegalStateException e = new IllegalStateException("broken");
        StoryLog.error("the same thing", e);
        StoryLog.error("the same thing", e);
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the exact
        // number of occurrences, here 1.
        assertEquals(1, log().split("ERROR the same thing", -1).length - 1);
    }
}
