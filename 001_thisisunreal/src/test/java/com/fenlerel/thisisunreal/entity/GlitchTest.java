/*
 * Spawns a Glitch three blocks along x from the player and checks three things. A hit of 10 from
 * the player is refused with health left at 20. Its position does not change over 40 ticks. Once
 * moved 70 below the height that level.m_141937_() gives, it is removed within 60 ticks with no
 * health left.
 */
package com.fenlerel.thisisunreal.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** E2: the Glitch stands still and takes only damage that bypasses invulnerability. */
class GlitchTest extends HostTest {
    @Test
    void onlyTheVoidHurtsIt() {
        ServerLevel level = player.m_284548_();
        Glitch it = ModEntities.GLITCH.get().m_20615_(level);
        it.m_7678_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_(), 0, 0);
        level.m_7967_(it);
        Vec3 at = it.m_20182_();
        assertFalse(it.m_6469_(level.m_269111_().m_269075_(player), 10), "a player's hit is refused");
        assertEquals(20, it.m_21223_());
        ticks(40);
        // Comparing the whole Vec3 catches a change on any axis, not only sideways drift.
        assertEquals(at, it.m_20182_(), "no AI: it never moves");

        it.m_6034_(at.f_82479_, level.m_141937_() - 70, at.f_82481_);
        until(60, it::isRemoved);
        // Health at or below zero tells a death by the void apart from a plain removal of the
        // entity.
        assertTrue(it.m_21223_() <= 0, "fell out of the world and died");
    }
}
