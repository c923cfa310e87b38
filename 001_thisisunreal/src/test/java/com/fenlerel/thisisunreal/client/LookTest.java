package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.registry.ModSounds;

import host.Shown;

import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;

/**
 * C7: the sound side of the look and feel - ambience per dimension, no music there, the Colossus theme over both, and
 * the Colossus's footsteps, which the client works out from its own copy of the giant.
 */
class LookTest extends InWorldTest {
    @Test
    void modDimensionPlaysItsAmbienceAndSilencesMusic() {
        // the overworld on its first day: no ambience, music plays
        ticks(5);
        Sounds.near(ModSounds.MENU_AMBIENT.get(), SoundSource.MUSIC, 1, 1);
        assertTrue(shown("sound: thisisunreal:menu_ambient"));
        assertFalse(shown("sound: thisisunreal:mind_theme"));

        type("/unreal mind");
        until(40, () -> shown("sound: thisisunreal:mind_theme"));
        Shown.clear();
        Sounds.near(ModSounds.MENU_AMBIENT.get(), SoundSource.MUSIC, 1, 1);
        assertFalse(shown("sound: thisisunreal:menu_ambient"));
    }

    @Test
    void colossusNearDrownsTheAmbience() {
        type("/unreal mind");
        until(40, () -> shown("sound: thisisunreal:mind_theme"));
        put(ModEntities.COLOSSUS.get(), 30, 0);
        until(5, () -> shown("sound: thisisunreal:colossus_theme"));
        assertTrue(ColossusMusic.drowning());
        // the ambience does not start again while the theme plays
        Shown.clear();
        ticks(40);
        assertFalse(shown("sound: thisisunreal:mind_theme"));
    }

    @Test
    void colossusWalkingOnTheServerThumpsOnTheClient() {
        Colossus giant = Colossus.come(player.m_284548_(), player.m_20182_().m_82520_(30, 0, 0), player.m_20183_());
        spawned.add(giant);
        // rising and swaying in place is no walk
        ticks(40);
        assertFalse(shown("sound: thisisunreal:colossus_step"));
        giant.walk(player.m_20182_().m_82520_(30, 0, 200), 2);
        until(60, () -> shown("sound: thisisunreal:colossus_step"));
    }
}
