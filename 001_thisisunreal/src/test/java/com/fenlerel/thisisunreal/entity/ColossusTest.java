/*
 * Drives one Colossus through its phases in order using its own tick constants, checking its
 * position, home and phase after each, and round-trips a second Colossus through saveTo and
 * loadFrom. Every phase runs on the same entity, so each step starts from where the last one left
 * it; for example the walk measures from head.x because the take brought it back home.
 */
package com.fenlerel.thisisunreal.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** E1: the Colossus comes up, takes, swats, walks and screams, and is saved and loaded. */
class ColossusTest extends HostTest {
    @Test
    void comesUpTakesSwatsWalksAndScreams() {
        Vec3 head = player.m_20182_().m_82520_(30, 40, 0);
        Colossus it = Colossus.come(player.m_284548_(), head, BlockPos.m_274446_(head));
        // come places it more than 100 below the given head height, and after PEER_TICKS it must
        // be within 0.5 of that height.
        assertTrue(it.m_20186_() < head.f_82480_ - 100, "starts below");
        ticks(Colossus.PEER_TICKS);
        assertEquals(head.f_82480_, it.m_20186_(), 0.5, "came up");

        // The lean target is 12 toward negative x and 20 down from the head; x must be reached
        // after 60 ticks, and after TAKE_TICKS in total it is back at head.x in HOLD.
        Vec3 lean = head.m_82520_(-12, -20, 0);
        it.take(player.m_20183_(), lean);
        ticks(60);
        assertEquals(lean.f_82479_, it.m_20185_(), 0.5, "leaned out");
        ticks(Colossus.TAKE_TICKS - 60);
        assertEquals(Colossus.HOLD, it.phase());
        assertEquals(head.f_82479_, it.m_20185_(), 0.5, "back home, holding");

        // The swat is given the origin three times, and only the phase after SWAT_TICKS is
        // checked.
        it.swat(BlockPos.f_121853_, BlockPos.f_121853_, BlockPos.f_121853_);
        ticks(Colossus.SWAT_TICKS);
        assertEquals(Colossus.HOLD, it.phase(), "swatted, then holds");

        // At 0.25 a tick, 20 ticks give +5; the goal is +10, so the next 40 ticks would carry it 5
        // past the goal unless it stops there.
        it.walk(head.m_82520_(10, 0, 0), 0.25);
        ticks(20);
        assertEquals(head.f_82479_ + 5, it.home().f_82479_, 0.01, "walks 0.25 a tick");
        ticks(40);
        assertEquals(head.f_82479_ + 10, it.home().f_82479_, 0.06, "stops at its goal");

        it.scream();
        ticks(Colossus.SCREAM_TICKS / 2);
        // Halfway through SCREAM_TICKS, screaming(0) reads 0.5, and a full SCREAM_TICKS later it
        // reads -1, the value after the scream has ended.
        assertEquals(0.5, it.screaming(0), 0.02);
        ticks(Colossus.SCREAM_TICKS);
        assertEquals(-1, it.screaming(0), 0);
        it.m_146870_();
    }

    @Test
    void loadedAfterThePullItHolds() {
        Vec3 head = player.m_20182_().m_82520_(30, 40, 0);
        Colossus it = Colossus.comeSecond(player.m_284548_(), head, new BlockPos(5, 60, 7));
        // PULL is set before saving, yet the loaded copy comes back in HOLD, while variant 1, the
        // seam and home must all survive the round trip.
        it.phase(Colossus.PULL);
        Colossus back = ModEntities.COLOSSUS.get().m_20615_(player.m_284548_());
        back.loadFrom(it.saveTo(new CompoundTag()));
        assertEquals(Colossus.HOLD, back.phase());
        assertEquals(1, back.variant());
        assertEquals(new BlockPos(5, 60, 7), back.seam());
        assertEquals(head, back.home());
        it.m_146870_();
    }
}
