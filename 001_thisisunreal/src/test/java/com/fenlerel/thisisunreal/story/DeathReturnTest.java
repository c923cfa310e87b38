/*
 * Kills the player with an out-of-world hit of 1000 and checks the outcome by dimension. In the
 * Deep the death is undone: health back to maximum, dimension kept, and the player put back at the
 * recorded entrance. In the overworld the death goes ahead.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S16: a death in a mod dimension is undone at its entrance; elsewhere it goes ahead. */
class DeathReturnTest extends HostTest {
    @Test
    void deathInTheDeepReturnsToTheEntrance() {
        type("/unreal deep");
        ticks(5);
        var where = player.m_9236_().m_46472_();
        assertEquals(Deep.DEEP, where);
        Vec3 entrance = player.m_20182_();
        // A short move of 3 in x and 2 in z leaves the recorded entrance where it was, so the
        // death returns the player to the first spot.
        player.m_6034_(entrance.f_82479_ + 3, entrance.f_82480_, entrance.f_82481_ + 2);
        ticks(2);
        player.m_6469_(player.m_9236_().m_269111_().outOfWorld(), 1000);
        assertEquals(player.m_21233_(), player.m_21223_(), "back at full health");
        assertEquals(where, player.m_9236_().m_46472_());
        assertEquals(entrance, player.m_20182_());
        // A move of 40 in x does shift the recorded entrance, so the next death leaves the player
        // at far.
        Vec3 far = entrance.m_82520_(40, 0, 0);
        player.m_6034_(far.f_82479_, far.f_82480_, far.f_82481_);
        ticks(1);
        player.m_6469_(player.m_9236_().m_269111_().outOfWorld(), 1000);
        assertEquals(far, player.m_20182_(), "a far jump moved the entrance");
    }

    @Test
    void deathInTheOverworldGoesAhead() {
        player.m_6469_(player.m_9236_().m_269111_().outOfWorld(), 1000);
        assertTrue(player.isDeadOrDying());
    }
}
