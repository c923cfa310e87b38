/*
 * Checks the watched corridor. Walking +x hands the view over at Watched.STOP_X, with HoldCam
 * active, and leads on to the Vestibule. Standing still only draws a nag.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.HoldCam;
import com.fenlerel.thisisunreal.client.WatchedScene;

import org.junit.jupiter.api.Test;

/** S8: the service corridor, walked until the camera takes over, then the Vestibule. */
class WatchedTest extends HostTest {
    @Test
    void walkingToTheDeskHandsTheCameraOverThenTheVestibule() {
        type("/unreal watch");
        ticks(2);
        assertEquals(Watched.WATCH, player.m_9236_().m_46472_());
        // Walking down the hallway (+x) until the stop at x 26.
        until(200, () -> {
            // The push of (0.2, 0, 0) is applied again on every check until WatchedScene moves the
            // view.
            player.m_20334_(0.2, 0, 0);
            return WatchedScene.movesView();
        });
        assertTrue(player.m_20185_() >= Watched.STOP_X);
        assertTrue(HoldCam.active(), "the camera is held");
        until(Watched.GONE_AT + 5, () -> player.m_9236_().m_46472_() == Vestibule.VESTIBULE);
        // The camera is let go only once the player is in the Vestibule.
        assertFalse(HoldCam.active(), "the camera is let go");
    }

    @Test
    void standingStillIsNaggedAndNotWatched() {
        type("/unreal watch");
        // After 210 still ticks the nag has shown and the view is not taken.
        ticks(210);
        assertTrue(shown("watch.thisisunreal.nag"));
        assertFalse(WatchedScene.movesView());
        assertEquals(Watched.WATCH, player.m_9236_().m_46472_());
    }
}
