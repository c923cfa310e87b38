/*
 * Drives the facility stage through the HostTest harness. A command starts a stage and ticks
 * advance the game. Assertions read the shown lines and FacilityScene's private static timers,
 * through SimulationTest.state. The tests cover the wake in the capsule, the run down the hall and
 * along z to the lab door and the Hollow, and turning back partway down the hall.
 */
package com.fenlerel.thisisunreal.story;

import static com.fenlerel.thisisunreal.story.SimulationTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.block.CapsuleBlock;
import com.fenlerel.thisisunreal.client.FacilityScene;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** S2: the facility wake run, from the capsule to the Hollow. */
class FacilityTest extends HostTest {
    /**
     * A FacilityScene timer counts as happened once it is 0 or more. The cast assumes the field
     * holds a float.
     */
    private static boolean happened(String stage) {
        return (float) state(FacilityScene.class, stage) >= 0;
    }

    /** Walks one block a tick along the hall (x) from x0 to x1. */
    private void walkHall(int x0, int x1) {
        // Integer.signum(x1 - x0) gives +1 or -1, so the loop walks either way and stops before
        // x1. For example, walkHall(30, 22) visits 30 down to 23. With x0 == x1 it does nothing.
        for (int x = x0; x != x1; x += Integer.signum(x1 - x0)) {
            player.m_6034_(x + 0.5, 65, -0.5);
            ticks(1);
        }
    }

    @Test
    void wakeCoughsThenOpensTheCapsule() {
        type("/unreal wake");
        ticks(1);
        assertEquals(Facility.FACILITY, player.m_9236_().m_46472_());
        assertTrue(happened("wakeAt"));
        // the blur of waking runs its post chains (it gives up for good if one would not load)
        assertTrue(state(FacilityScene.class, "blur") != null && !(boolean) state(FacilityScene.class, "blurFailed"));
        BlockPos capsule = new BlockPos(0, 65, -1);
        assertFalse(player.m_284548_().m_8055_(capsule).m_61143_(CapsuleBlock.OPEN));
        // At 100 ticks the cough has played but openAt is still unset. Thirty ticks more and the
        // capsule is open.
        ticks(100);
        assertTrue(shown("sound: thisisunreal:cough"));
        assertFalse(happened("openAt"));
        ticks(30);
        assertTrue(player.m_284548_().m_8055_(capsule).m_61143_(CapsuleBlock.OPEN));
        assertTrue(shown("sound: thisisunreal:capsule_open"));
        assertTrue(happened("openAt"));
    }

    @Test
    void alarmRunLabDoorPunchThenTheHollow() {
        type("/unreal run");
        ticks(22);
        assertTrue(shown("title: facility.thisisunreal.run"));
        assertTrue(happened("runAt"));
        walkHall(2, 99);
        // After the hall, 71 steps at x 99.5 go from z 0.5 to 70.5. That is enough to pass the
        // door, after which the player is set at z 72.2.
        for (int z = 0; z < 71; z++) {
            player.m_6034_(99.5, 65, z + 0.5);
            ticks(1);
        }
        assertTrue(happened("doorAt"));
        assertTrue(shown("teleport: thisisunreal:facility 99.5 65.0 72.2"));
        ticks(35);
        assertTrue(happened("punchAt"));
        assertTrue(shown("sound: thisisunreal:bone_crack"));
        ticks(80);
        assertEquals(Hollow.HOLLOW, player.m_9236_().m_46472_());
        assertEquals(2, StoryData.facility(player));
    }

    @Test
    void fallingBackReturnsYouToTheCapsule() {
        type("/unreal run");
        ticks(22);
        walkHall(2, 30);
        walkHall(30, 22);
        assertTrue(shown("actionbar: facility.thisisunreal.not_back"));
        assertTrue(shown("teleport: thisisunreal:facility 1.5 65.1 -0.5"));
        assertFalse(happened("doorAt"));
    }
}
