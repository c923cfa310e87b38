/*
 * Spawns capsule runners at an x offset from the player and ticks the host to check the chase, the
 * digging and the vanishAt deadline. Before each test the simulation value is set to 2 and the
 * player is moved 3000 along x, away from runners placed elsewhere. Each test removes its runner
 * itself, or waits for it to go.
 */
package com.fenlerel.thisisunreal.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.story.StoryData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** E4: the capsule runner chases and hits the player, digs through a wall, and vanishes at its time. */
class CapsuleRunnerTest extends HostTest {
    /** Past the simulation (as a saved game may be), far from other runners. */
    @BeforeEach
    void pastTheSimulation() {
        StoryData.setSimulation(player, 2);
        player.m_6034_(player.m_20185_() + 3000, player.m_20186_(), player.m_20189_());
    }

    private CapsuleRunner runner(int dx) {
        CapsuleRunner it = ModEntities.CAPSULE_RUNNER.get().m_20615_(player.m_284548_());
        it.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_(), 0, 0);
        player.m_284548_().m_7967_(it);
        return it;
    }

    @Test
    void digsThroughAWallAndHitsThePlayer() {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        // Builds a wall 7 wide along z and 3 high at x + 4, between the player and a runner
        // spawned at x + 10, so the straight path passes through it.
        for (int z = -3; z <= 3; z++)
            for (int y = 0; y < 3; y++) level.m_7731_(feet.m_7918_(4, y, z), Blocks.f_50069_.m_49966_(), 3);
        CapsuleRunner it = runner(10);
        // The wait ends when health drops below 20, with 400 ticks as the limit; this assumes the
        // player starts at full health.
        until(400, () -> player.m_21223_() < 20);
        // Only the two blocks on the runner's straight line, at z 0 and heights 0 and 1, are
        // checked.
        assertTrue(level.m_8055_(feet.m_7918_(4, 0, 0)).m_60795_(), "dug through at its feet");
        assertTrue(level.m_8055_(feet.m_7918_(4, 1, 0)).m_60795_(), "and at its head");
        assertTrue(it.m_20270_(player) < 2, "came up to the player");
        // The runner is removed by hand, since this class keeps no list of spawned entities.
        it.m_146870_();
    }

    @Test
    void leavesASpectatorAloneAndVanishesAtItsTime() {
        player.setGameMode(GameType.SPECTATOR);
        CapsuleRunner it = runner(6);
        // vanishAt is set 30 past the time the level reports now, so after 20 ticks the runner
        // must still exist, and after 30 it must be removed.
        it.vanishAt = player.m_9236_().m_46467_() + 30;
        ticks(20);
        // After 20 ticks x must still equal the spawn offset of 6 to within 0.01, meaning the
        // runner did not move toward the spectator.
        assertEquals(player.m_20185_() + 6, it.m_20185_(), 0.01, "no chase");
        ticks(10);
        assertTrue(it.isRemoved());
    }
}
