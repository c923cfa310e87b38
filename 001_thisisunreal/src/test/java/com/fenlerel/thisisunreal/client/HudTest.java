/*
 * Sends HUD and camera packets to the player through ArgNetwork, then reads the static fields of
 * the client classes Objective and Blackout by reflection or queries HoldCam directly. Each test
 * checks the state a couple of ticks after a packet and again after further ticks, so the tick
 * counts encode the timing the client parts are expected to keep.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.story.Cam;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** C2-C5: the packets the server sends for the HUD and the camera reach their client parts. */
class HudTest extends InWorldTest {
    /** A client part's state, read as it stands. */
    private static Object state(Class<?> owner, String name) throws ReflectiveOperationException {
        // Only a field declared on owner itself is found, and the null target in get means the
        // field must be static.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void objectiveShowsThenDoneStrikesAndClearsIt() throws Exception {
        // done with nothing showing is ignored
        ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
        // After the ignored done packet, text shows the key and doneAt stays at -1, the value
        // expected while nothing is struck.
        ArgNetwork.toPlayer(player, new ObjectivePacket("objective.thisisunreal.test", false));
        ticks(2);
        assertEquals("objective.thisisunreal.test", state(Objective.class, "text"));
        assertEquals(-1L, state(Objective.class, "doneAt"));

        ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
        ticks(2);
        assertTrue((long) state(Objective.class, "doneAt") >= 0);
        // Sixty-two more ticks after the done packet must be enough for text to go back to the
        // empty string.
        ticks(62);
        assertEquals("", state(Objective.class, "text"));
    }

    @Test
    void notifyShowsAToastWithItsKeyForAnyIndex() {
        // StoryPacket.of is given 36, 7 and 0, and only the toast's two keys are checked, nothing
        // that depends on these numbers.
        ArgNetwork.toPlayer(player, StoryPacket.of(36, 7, 0));
        ticks(2);
        assertTrue(shown("toast: sim.thisisunreal.notify_title - sim.thisisunreal.notify_code"));
    }

    @Test
    void blackoutRunsItsTimesAndANewOneReplacesTheLast() throws Exception {
        // The first blackout is very long, so it is still running when the second packet arrives
        // and current must become the second one; the comparison with a freshly built
        // BlackoutPacket needs equality by value.
        ArgNetwork.toPlayer(player, new BlackoutPacket(0, 100000, 0));
        ticks(2);
        assertTrue((long) state(Blackout.class, "start") >= 0);
        ArgNetwork.toPlayer(player, new BlackoutPacket(2, 3, 2));
        ticks(2);
        assertEquals(new BlackoutPacket(2, 3, 2), state(Blackout.class, "current"));
        // The new packet's values 2, 3 and 2 add up to 7, which fits within the 2 + 8 ticks waited
        // since it was sent, so start must be back at -1.
        ticks(8);
        assertEquals(-1L, state(Blackout.class, "start"));
    }

    @Test
    void heldCameraBlocksClicksUntilStopped() {
        BlockPos block = player.m_20183_().m_7918_(2, 0, 0);
        player.m_284548_().m_7731_(block, Blocks.f_50069_.m_49966_(), 3);
        // The shot is started with 8 and later ended by a call with 0 that passes the same
        // position twice, after which HoldCam is no longer active.
        Cam.send(player, 8, player.m_146892_(), player.m_20182_(), 14);
        ticks(2);
        assertTrue(HoldCam.movesView());
        // a quake meanwhile leaves the shot running
        Cam.shake(player);
        ticks(1);
        assertTrue(HoldCam.active());
        assertTrue(HoldCam.quake(0) > 0);
        // While the shot is active, breaking the stone two blocks away must leave it in place; the
        // same break after the stop below must clear it.
        breakBlock(block);
        ticks(1);
        assertFalse(player.m_284548_().m_8055_(block).m_60795_());

        Cam.send(player, 0, player.m_20182_(), player.m_20182_(), 0);
        ticks(2);
        assertFalse(HoldCam.active());
        breakBlock(block);
        ticks(1);
        assertTrue(player.m_284548_().m_8055_(block).m_60795_());
    }
}
