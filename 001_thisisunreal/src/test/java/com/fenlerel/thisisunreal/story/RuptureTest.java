/*
 * Checks the rupture stage in the overworld. The first test covers corrupted ground and floating
 * blocks round the base, then the second Colossus tearing the stone and walking to the base. It
 * then fills the teleport socket, one block +x of the base, with three parts, which sends the
 * player to the Corridors. Each test first moves the player thousands of blocks along -x, so the
 * stage runs on untouched ground.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.block.TeleportSocketBlock;
import com.fenlerel.thisisunreal.client.RuptureSky;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** S11: corruption round the base, the second Colossus, the world tear, the socket filled, then the core. */
class RuptureTest extends HostTest {
    private void hold(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    @Test
    void ruptureTearsTheWorldAndTheFilledSocketTakesYouToTheCore() {
        player.m_6034_(player.m_20185_() - 3000, player.m_20186_(), player.m_20189_()); // untouched ground
        BlockPos base = player.m_20183_(), socket = base.m_7918_(1, 0, 0);
        var level = player.m_284548_();
        type("/unreal rupture");
        ticks(300);
        int corrupted = 0;
        // Scans the 101 by 101 layer one below the base, 10201 positions. More than 100 must be
        // corrupted after 300 ticks.
        for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-50, -1, -50), base.m_7918_(50, -1, 50)))
            if (level.m_8055_(p).m_60734_() == ModBlocks.CORRUPTED.get()) corrupted++;
        assertTrue(corrupted > 100, "corrupted ground");
        assertFalse(level.m_45976_(FloatingBlock.class, new AABB(base).m_82400_(60)).isEmpty(), "blocks float");
        int x = base.m_123341_() + 110;
        // The giant is the Colossus, within 300 blocks, whose home x is above x - 10. x is base +
        // 110. orElseThrow fails the test if there is none.
        Colossus giant = level.m_45976_(Colossus.class, new AABB(base).m_82400_(300)).stream()
                .filter(c -> c.home().f_82479_ > x - 10).findFirst().orElseThrow();
        assertEquals(1, giant.variant(), "the second Colossus");
        assertTrue(RuptureSky.active(), "the red sky");

        ticks(200);
        assertEquals(7, giant.phase(), "tearing");
        boolean torn = false;
        // Any air block at y 60, at x = base + 110, across the 21 z values round the base counts
        // as the tear.
        for (int dz = -10; dz <= 10; dz++) torn |= level.m_8055_(new BlockPos(x, 60, base.m_123343_() + dz)).m_60795_();
        assertTrue(torn, "the tear cuts through the stone where it began");
        until(200, () -> shown("captured.thisisunreal.hqt_socket"));
        assertTrue(giant.phase() == 6 && giant.home().f_82479_ < x, "walks to the base");

        hold(ModItems.LAB_PASS.get());
        useOn(socket);
        // The pass is still one item in hand, so the socket refused it.
        assertEquals(1, player.m_21205_().m_41613_(), "a lab pass fills nothing");
        for (Item part : new Item[] {ModItems.CPU.get(), ModItems.GRAPHICS_CARD.get(), ModItems.SSD.get()}) {
            hold(part);
            useOn(socket);
            assertTrue(player.m_21205_().m_41619_(), "the part is used");
        }
        assertTrue(TeleportSocketBlock.full(level.m_8055_(socket)) && shown("socket.thisisunreal.full"));
        until(70, () -> StoryData.captured(player) == 12);
        assertEquals(Corridors.CORRIDORS, player.m_9236_().m_46472_());
        ticks(1);
        assertFalse(RuptureSky.active());
    }

    @Test
    void aTossedPartFillsTheSocketAndAFallIsUndone() {
        player.m_6034_(player.m_20185_() - 2000, player.m_20186_(), player.m_20189_());
        BlockPos base = player.m_20183_();
        type("/unreal rupture");
        hold(ModItems.SSD.get());
        toss();
        ticks(1);
        var state = player.m_9236_().m_8055_(base.m_7918_(1, 0, 0));
        assertTrue(state.m_61143_(TeleportSocketBlock.SSD) && !state.m_61143_(TeleportSocketBlock.GPU));
        // Dropped 20 blocks below the base, one tick later the player is back at base height,
        // within 0.01.
        player.m_6034_(player.m_20185_(), base.m_123342_() - 20, player.m_20189_());
        ticks(1);
        assertEquals(base.m_123342_(), player.m_20186_(), 0.01, "put back at the base");
    }
}
