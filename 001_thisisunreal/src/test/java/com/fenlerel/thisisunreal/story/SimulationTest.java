/*
 * Covers the first stage. A fresh player is blacked out into the Simulation dimension, warned near
 * the barrier and on breaking the code floor, and sent to the facility after falling below the
 * floor. It also checks that the early ending screen ignores Escape and stores the click. Tests
 * that break blocks must answer that screen first. The last test checks a hint toast after three
 * minutes inside. The static state helper is shared with FacilityTest and WhiteRoomTest.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.Blackout;
import com.fenlerel.thisisunreal.client.EndingScreen;
import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.registry.ModBlocks;

import host.ClientBoot;
import host.Shown;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** S1: a new player is put into the simulation and falls out of it into the facility. */
class SimulationTest extends HostTest {
    /** A private static field of a client class, read to see its state. */
    static Object state(Class<?> owner, String name) {
        try {
            // getDeclaredField sees only fields declared on that class, not inherited ones.
            // get(null) reads a static field. Reflection failures become an AssertionError, so the
            // test fails instead of erroring.
            var f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private long count(String text) {
        // Counts every line containing the text anywhere, so a repeated message counts twice.
        // breakingSourceCodeWarnsOnce needs exactly 1.
        return Shown.lines().stream().filter(l -> l.contains(text)).count();
    }

    /** Ticks until the ending screen asks, and takes the safe ending so the world can be clicked. */
    private void chooseSafe() {
        until(40, () -> ClientBoot.minecraft().f_91080_ instanceof EndingScreen);
        assertTrue(ClientBoot.click("ending.thisisunreal.safe"));
        ticks(2);
        assertEquals(2, StoryData.ending(player));
    }

    @Test
    void freshPlayerIsBlackedOutAndPutIn() {
        ticks(12);
        assertEquals(Simulation.SIMULATION, player.m_9236_().m_46472_());
        assertEquals(new BlockPos(-6, 65, -2), player.m_20183_());
        assertEquals(1, StoryData.simulation(player));
        assertTrue((long) state(Blackout.class, "start") >= 0, "blacked out");
        ServerLevel sim = player.m_284548_();
        assertTrue(sim.m_8055_(new BlockPos(0, 23, 0)).m_60713_(ModBlocks.SOURCE_CODE.get()));
        assertTrue(sim.m_8055_(new BlockPos(16, 100, 3)).m_60713_(Blocks.f_50375_));
    }

    @Test
    void simCommandRebuildsAndPutsYouBackIn() {
        type("/unreal wake");
        ticks(1);
        // Removes the source code block at (0, 23, 0), flag 3 updating neighbours and clients, so
        // /unreal sim can be seen to rebuild it.
        player.m_20194_().m_129880_(Simulation.SIMULATION).m_7731_(new BlockPos(0, 23, 0), Blocks.f_50016_.m_49966_(), 3);
        type("/unreal sim");
        ticks(1);
        assertEquals(Simulation.SIMULATION, player.m_9236_().m_46472_());
        assertEquals(1, StoryData.simulation(player));
        assertTrue(sim().m_8055_(new BlockPos(0, 23, 0)).m_60713_(ModBlocks.SOURCE_CODE.get()));
    }

    @Test
    void wallWarnsOnlyNearTheBarrier() {
        ticks(12);
        // x 13.0 is still too far from the barrier to warn; 14.9 is near enough.
        player.m_6034_(13.0, 65, 0.5);
        ticks(2);
        assertFalse(shown("sim.thisisunreal.wall"));
        player.m_6034_(14.9, 65, 0.5);
        ticks(2);
        assertTrue(shown("actionbar: sim.thisisunreal.wall1"), String.join("\n", Shown.lines()));
    }

    @Test
    void breakingSourceCodeWarnsOnce() {
        chooseSafe();
        // dig a shaft down to the code floor
        for (int y = 65; y >= 25; y--) sim().m_7731_(new BlockPos(0, y, 0), Blocks.f_50016_.m_49966_(), 3);
        player.m_6034_(0.5, 25, 0.5);
        ticks(1);
        breakBlock(new BlockPos(0, 24, 0));
        assertTrue(sim().m_8055_(new BlockPos(0, 24, 0)).m_60795_(), String.join("\n", Shown.lines()));
        // A second code block broken does not warn again: the breach line still appears once.
        breakBlock(new BlockPos(1, 24, 0));
        assertEquals(1, count("actionbar: sim.thisisunreal.breach"), String.join("\n", Shown.lines()));
    }

    @Test
    void breakingOtherBlocksDoesNotWarn() {
        chooseSafe();
        breakBlock(new BlockPos(-6, 64, -4));
        assertTrue(sim().m_8055_(new BlockPos(-6, 64, -4)).m_60795_(), String.join("\n", Shown.lines()));
        assertFalse(shown("sim.thisisunreal.breach"));
    }

    private ServerLevel sim() {
        return player.m_284548_();
    }

    @Test
    void fallingBelowTheFloorWakesTheFacility() {
        ticks(12);
        player.m_6034_(0.5, 20.5, 0.5);
        // 54 ticks after the fall the player is still inside. Two ticks later they are in the
        // facility.
        ticks(54);
        assertEquals(Simulation.SIMULATION, player.m_9236_().m_46472_());
        ticks(2);
        assertEquals(Facility.FACILITY, player.m_9236_().m_46472_());
        assertEquals(2, StoryData.simulation(player));
        assertEquals(1, StoryData.facility(player));
        ticks(1);
        assertTrue((float) state(FacilityScene.class, "wakeAt") >= 0);
    }

    @Test
    void endingScreenStoresTheChoiceAndIgnoresEscape() {
        until(40, () -> ClientBoot.minecraft().f_91080_ instanceof EndingScreen);
        // Escape, key 256, is ignored: the screen stays and ending stays 0 until a button is
        // clicked.
        ClientBoot.pressKey(256);
        ticks(2);
        assertTrue(ClientBoot.minecraft().f_91080_ instanceof EndingScreen);
        assertEquals(0, StoryData.ending(player));
        assertTrue(ClientBoot.click("ending.thisisunreal.destructive"));
        ticks(2);
        assertEquals(1, StoryData.ending(player));
        assertTrue(ClientBoot.minecraft().f_91080_ == null);
    }

    @Test
    void hintToastAfterThreeMinutesInside() {
        ticks(12);
        // 3602 ticks in there is no toast yet; 40 more and it shows. At the game's 20 ticks a
        // second, three minutes is 3600 ticks.
        ticks(3590);
        assertFalse(shown("toast:"));
        ticks(40);
        assertTrue(shown("toast: sim.thisisunreal.notify_title - sim.thisisunreal.notify_code"));
    }
}
