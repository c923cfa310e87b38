/*
 * Starts the caught scene, changes a light block in the facility, leaves to the title screen and
 * reopens the world through the singleplayer button. It then checks that a new ServerPlayer is
 * back in Facility.FACILITY, with facility progress 3, teleported into the white room and with the
 * changed light still in place.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.UnrealTitleScreen;

import host.ClientBoot;
import host.Host;
import host.Shown;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** S18: leaving to the title screen and opening the world again goes on from the save. */
class ComeBackTest extends HostTest {
    @Test
    void leavingTheWhiteRoomAndComingBackStartsItAgain() {
        type("/unreal caught");
        ticks(5);
        BlockPos lamp = Facility.ROOM.m_7918_(0, 6, 30);
        // A light of level 7 at a known spot gives the last check a change to find in the reloaded
        // level.
        BlockState light = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 7);
        player.m_284548_().m_7731_(lamp, light, 3);
        Minecraft mc = ClientBoot.minecraft();
        mc.m_91320_(new TitleScreen());
        // Asking for a plain TitleScreen must leave UnrealTitleScreen showing.
        assertTrue(mc.f_91080_ instanceof UnrealTitleScreen);
        // Clearing Shown means the teleport line checked below can only come from the reopening.
        Shown.clear();

        assertTrue(ClientBoot.click("menu.singleplayer"));
        ServerPlayer back = Host.player();
        // The reopened world gives a different player object, so every later check reads back, not
        // player.
        assertNotSame(player, back);
        assertEquals(Facility.FACILITY, back.m_9236_().m_46472_());
        assertEquals(3, StoryData.facility(back));
        // put back in the capsule of the white room, in the level as it was left
        assertTrue(shown("teleport: thisisunreal:facility"));
        assertEquals(light, back.m_284548_().m_8055_(lamp));
    }
}
