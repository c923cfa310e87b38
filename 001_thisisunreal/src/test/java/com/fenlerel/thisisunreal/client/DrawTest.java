/*
 * Checks, through RenderBoot's record of drawn entities and its frame count, that the client draws
 * the mod's entities and scenes. One test places entities with put from InWorldTest and compares
 * the ids of the drawn entities with the server entities' ids. Another steps through each /unreal
 * start and checks the dimension reached and the frames added. A third waits for the camera's
 * value to leave the player's.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.registry.ModEntities;

import host.ClientBoot;
import host.RenderBoot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** C8: the mod's entity renderers and the scenes' drawing run in the frames, against a host that draws nothing. */
class DrawTest extends InWorldTest {
    @Test
    void eachModEntityInFrontIsDrawnAndOneBehindIsNot() {
        ServerLevel level = player.m_284548_();
        player.m_146922_(0);
        player.m_146926_(0);
        List<Entity> front = new ArrayList<>();
        // Every entity kept in front has a positive z offset; the one placed at z -6 below is
        // expected to be missing from the drawn list.
        front.add(put(ModEntities.COLOSSUS.get(), -3, 12));
        front.add(put(ModEntities.GLITCH.get(), 0, 6));
        front.add(put(ModEntities.CAPSULE_RUNNER.get(), 2, 6));
        Entity behind = put(ModEntities.GLITCH.get(), 0, -6);
        BlockPos cell = player.m_20183_().m_7918_(-1, 1, 5);
        level.m_7731_(cell, Blocks.f_50069_.m_49966_(), 3);
        FloatingBlock.tearOut(level, cell, Blocks.f_50069_.m_49966_());
        // The floating block comes from tearOut rather than put, so it is found by scanning the
        // level's entities and added to spawned so that takeOut still removes it after the test.
        for (Entity e : level.m_8583_()) if (e instanceof FloatingBlock) spawned.add(e);
        ticks(2);
        // the client draws its own copies, which carry the server entities' ids
        List<Entity> drawn = RenderBoot.drawn();
        // The ids are collected once, so every membership check below is made against the same
        // result of a single drawn() call.
        List<Integer> ids = drawn.stream().map(Entity::m_19879_).toList();
        for (Entity e : front) assertTrue(ids.contains(e.m_19879_()), e + " not drawn: " + drawn);
        assertTrue(drawn.stream().anyMatch(e -> e instanceof FloatingBlock), drawn.toString());
        assertFalse(ids.contains(behind.m_19879_()));
    }

    @Test
    void scenesDrawInEveryModDimension() {
        // Each pair is the argument given to /unreal and the path expected in the thisisunreal
        // dimension id afterwards; for example "wake" must land in thisisunreal:facility.
        String[][] starts = { { "sim", "simulation" }, { "wake", "facility" }, { "tunnel", "hollow" },
                { "bridge", "bridges" }, { "mind", "mind" }, { "white", "corridors" }, { "watch", "watch" },
                { "vestibule", "vestibule" }, { "deep", "deep" } };
        for (String[] start : starts) {
            type("/unreal " + start[0]);
            int frames = RenderBoot.frames();
            ticks(60);
            assertEquals("thisisunreal:" + start[1], ClientBoot.minecraft().f_91073_.m_46472_().m_135782_().toString());
            // Sixty ticks must add exactly sixty frames, so a frame skipped or doubled in any of
            // the dimensions fails the check.
            assertEquals(frames + 60, RenderBoot.frames());
        }
    }

    @Test
    void finaleShakeTurnsTheCamera() {
        type("/unreal finale");
        Camera camera = ClientBoot.minecraft().f_91063_.m_109153_();
        // Passes once the camera's value differs from the player's by more than 0.05, allowing up
        // to 2400 ticks for the finale to get there.
        until(2400, () -> Math.abs(camera.m_90590_() - ClientBoot.minecraft().f_91074_.m_146908_()) > 0.05f);
    }
}
