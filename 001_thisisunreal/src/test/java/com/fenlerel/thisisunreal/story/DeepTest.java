/*
 * Covers the way into the Deep and its rim. The first test starts at the crater in
 * Corridors.CORRIDORS with captured at 12 and checks that mark 602 does nothing. It then stands
 * the player near the crater's centre and lets the core's clock-paced talk run through realTime
 * until the Deep takes over, with captured at 13. The second checks that the Deep's tape started
 * without failing and that the dread sound comes only past the rim.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.client.DeepScene;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TalkMarkPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** S12: the crater over the core hall, the core's talk (mark 601, no other), then down into the Deep. */
class DeepTest extends DeepRun {
    @Test
    void theCoreTalksAtTheCraterThenTheDeepTakesThePlayer() throws InterruptedException {
        // The crater's centre lies 163 along x from the corridor origin.
        BlockPos centre = Corridors.originOf(player).m_7918_(163, 0, 0);
        type("/unreal crater");
        ServerLevel corridors = player.m_284548_();
        assertEquals(Corridors.CORRIDORS, corridors.m_46472_());
        assertTrue(corridors.m_8055_(centre.m_7918_(0, -10, 0)).m_60795_());
        // Open at 10 below the centre but not at 21 below, as m_60795_ reports: the crater has a
        // depth and a floor.
        assertFalse(corridors.m_8055_(centre.m_7918_(0, -21, 0)).m_60795_());
        ArgNetwork.CHANNEL.sendToServer(new TalkMarkPacket(602)); // not the wake mark: nothing happens
        ticks(100);
        // After 100 ticks, captured is still 12 and no static burst has played.
        assertTrue(StoryData.captured(player) == 12 && !shown("thisisunreal:static_burst"));
        // Standing 15.5 short of the centre in x, one block up, starts the core's talk.
        player.m_6034_(centre.m_123341_() - 15.5, centre.m_123342_() + 1, centre.m_123343_() + 0.5);
        ticks(2);
        // realTime is used because the talk waits on the wall clock, which plain ticks do not
        // advance. The wait allows up to 30 seconds.
        realTime(30_000, () -> player.m_9236_().m_46472_() == Deep.DEEP);
        assertTrue(shown("deep.thisisunreal.core6") && shown("thisisunreal:static_burst"));
        assertEquals(13, StoryData.captured(player));
        // The Deep takes the player to at(1, 1, 0), and within five ticks the objective becomes
        // the walk objective.
        assertEquals(at(1, 1, 0), player.m_20183_());
        until(5, () -> "deep.thisisunreal.objective_walk".equals(objective()));
    }

    @Test
    void pastTheRimOfTheDeepTheDreadSwells() {
        type("/unreal deep");
        assertEquals(Deep.DEEP, player.m_9236_().m_46472_());
        assertEquals(ModBlocks.DEEP_CONCRETE.get(), block(0, 0, 0).m_60734_());
        ticks(5);
        // the deep's tape plays through its post chain
        assertTrue(field(DeepScene.class, "tape") != null && !(boolean) field(DeepScene.class, "failed"));
        assertFalse(shown("thisisunreal:deep_dread"));
        walk(230.5, 1, 0.5);
        // No dread is heard near the entrance; it must come within five ticks of reaching local x
        // 230.5.
        until(5, () -> shown("thisisunreal:deep_dread"));
    }
}
