/*
 * Tests FloatingBlock.tearOut on a CORRUPTED block placed next to the player. The cell must be
 * left empty, and a FloatingBlock carrying the same state must be found within one block of it.
 * After 700 ticks that entity must still exist and sit more than one block above the cell, and one
 * tick later it must be removed.
 */
package com.fenlerel.thisisunreal.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** E3: tearOut lifts a block off; it drifts up and is gone after 700 ticks. */
class FloatingBlockTest extends HostTest {
    @Test
    void tornOutBlockDriftsUpAndGoes() {
        ServerLevel level = player.m_284548_();
        BlockPos cell = player.m_20183_().m_7918_(4, -1, 0);
        BlockState state = ModBlocks.CORRUPTED.get().m_49966_();
        level.m_7731_(cell, state, 3);
        FloatingBlock.tearOut(level, cell, state);
        assertTrue(level.m_8055_(cell).m_60795_(), "the cell is emptied");
        FloatingBlock it = level.m_45976_(FloatingBlock.class, new AABB(cell).m_82400_(1)).get(0);
        assertEquals(state, it.state());
        ticks(700);
        assertFalse(it.isRemoved());
        assertTrue(it.m_20186_() > cell.m_123342_() + 1, "drifted up");
        // The single extra tick pins the lifetime exactly. A discard on or before tick 700 fails
        // the check above, and one after tick 701 fails this one.
        ticks(1);
        assertTrue(it.isRemoved(), "discarded after 700 ticks");
    }
}
