/*
 * Sends the player onto the bridges with a command. The first test clicks through the watcher's
 * windows until the scene's done packet moves the player to the facility at stage 3. The second
 * test sends the done packet early and checks that the player stays on the bridges.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BridgeDonePacket;
import com.fenlerel.thisisunreal.story.Bridges;
import com.fenlerel.thisisunreal.story.Facility;
import com.fenlerel.thisisunreal.story.StoryData;

import host.ClientBoot;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** S4: the bridges and the watcher's scene, which tells the server when it is done. */
class BridgeTest extends HostTest {
    @Test
    void theWatcherSceneEndsTheBridgeWithItsPacket() throws InterruptedException {
        type("/unreal bridge");
        ticks(5);
        assertEquals(Bridges.BRIDGES, player.m_9236_().m_46472_());
        assertTrue(BridgeScene.active());

        // The scene is timed on the wall clock (about 50 s); ticks are paced so the server's
        // 9000-tick timeout cannot be what ends it.
        int ticks = 0;
        // Windows are counted as distinct WatcherScreen instances, so staying on one window across
        // many ticks counts it once.
        int windows = 0;
        Object last = null;
        while (player.m_9236_().m_46472_() == Bridges.BRIDGES && ticks < 9000) {
            if (Minecraft.m_91087_().f_91080_ instanceof WatcherScreen screen) {
                if (screen != last) windows++;
                last = screen;
                // The test clicks next while a window has one and close otherwise, which is how
                // each window of pages is read to its end.
                if (!ClientBoot.click("bridge.thisisunreal.next")) ClientBoot.click("bridge.thisisunreal.close");
            }
            ticks(1);
            ticks++;
            // At 8 ms a tick, 9000 ticks take at least 72 s, longer than the roughly 50 s scene,
            // so the scene's own end comes first.
            Thread.sleep(8);
        }
        assertTrue(ticks < 9000, "ended before the timeout, after " + ticks + " ticks");
        assertEquals(2, windows, "both windows of pages were read");
        assertTrue(shown("bridge.thisisunreal.not_now"), "its last line was said");
        assertEquals(Facility.FACILITY, player.m_9236_().m_46472_(), "the white room");
        // The facility stage stored for the player has to be 3 after the bridge.
        assertEquals(3, StoryData.facility(player));
    }

    @Test
    void aDoneReportBeforeTheSceneCouldEndIsIgnored() {
        type("/unreal bridge");
        ticks(20);
        // The packet goes out 20 ticks in, long before the scene could have ended, and the player
        // must still be on the bridges 20 ticks later.
        ArgNetwork.CHANNEL.sendToServer(new BridgeDonePacket());
        ticks(20);
        assertEquals(Bridges.BRIDGES, player.m_9236_().m_46472_());
    }
}
