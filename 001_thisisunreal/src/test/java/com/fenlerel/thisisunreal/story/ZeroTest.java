/*
 * Plays the zero stage through DeepRun's helpers. It cuts the three live cables, counting cut
 * sounds from the shown lines, and checks that a dead piece adds nothing. It then follows
 * ZeroScene's timers through the dark, voice, death and void to the overworld, at captured stage
 * 19, where the finale turns active.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.block.MainCableBlock;
import com.fenlerel.thisisunreal.client.FinaleScene;
import com.fenlerel.thisisunreal.client.ZeroScene;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** S14: the three live cables cut by hand (a dead one counts for nothing); dark, voice, death, void, the finale. */
class ZeroTest extends DeepRun {
    private void cut(int x, int z) {
        // Stands centred in x, one and a half blocks +z of the cable at y -39, then hits it.
        walk(x + 0.5, -39, z + 1.5);
        hit(at(x, -39, z));
    }

    private long cuts() {
        return host.Shown.lines().stream().filter(l -> l.contains("thisisunreal:cable_cut")).count();
    }

    private static boolean since(String timer) {
        // A ZeroScene timer counts once it is 0 or more.
        return (Long) field(ZeroScene.class, timer) >= 0;
    }

    @Test
    void cuttingTheThreeLiveCablesDarkensTheHallAndEndsInTheFinale() {
        type("/unreal zero");
        until(3, () -> (Boolean) field(ZeroScene.class, "here"));
        walk(388.5, -39, 0.5);
        until(3, () -> "zero.thisisunreal.hint".equals(objective()));
        cut(389, -14);
        assertTrue(block(389, -39, -14).m_60795_());
        // Cutting at (389, -14) kills the main cable at (385, 0, -14) but leaves the one at z -5
        // live.
        assertFalse(block(385, 0, -14).m_61143_(MainCableBlock.LIVE));
        assertTrue(block(385, 0, -5).m_61143_(MainCableBlock.LIVE));
        cut(387, -14); // a dead piece of the cut cable: no cut
        assertEquals(1, cuts());
        assertFalse(block(387, -39, -14).m_60795_());
        cut(389, -5);
        cut(389, 9);
        // Cuts at z -14, -5 and 9 make three; then the hall goes dark.
        assertEquals(3, cuts());
        until(3, () -> (Boolean) field(ZeroScene.class, "dark"));
        until(60, () -> since("voiceAt"));
        until(300, () -> since("dieAt"));
        until(400, () -> since("voidAt"));
        until(400, () -> player.m_9236_().m_46472_() == Level.f_46428_);
        assertEquals(19, StoryData.captured(player));
        until(3, () -> (Boolean) field(FinaleScene.class, "active"));
    }
}
