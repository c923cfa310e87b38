/*
 * Opens a PC case through the use key and drives its container menu directly. It checks that each
 * slot takes only its own part, that the block's state follows what is inserted, and that breaking
 * the case drops its contents. A second test builds the arsenal with a command and checks every PC
 * case found near the player for a RAM stick.
 */
package com.fenlerel.thisisunreal.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.PcCaseScreen;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;

import host.ClientBoot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B1: the PC case, used, filled slot by slot and broken. */
class PcCaseTest extends HostTest {
    @Test
    void useOpensTheCaseAndSlotsTakeOnlyTheirPart() {
        clearAround();
        // The case goes at foot level, two blocks along x, which is within reach for useOn.
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 0);
        player.m_9236_().m_7731_(pos, ModBlocks.PC_CASE.get().m_49966_(), 3);
        useOn(pos);
        assertInstanceOf(PcCaseScreen.class, ClientBoot.minecraft().f_91080_);
        AbstractContainerMenu menu = player.containerMenu;
        menu.setCarried(new ItemStack(ModItems.CPU.get()));
        // A carried CPU put on the graphics card slot is refused, and that slot stays empty.
        menu.clicked(PcCaseBlock.SLOT_GPU, 0, false, player); // the wrong part
        assertTrue(menu.f_38839_.get(PcCaseBlock.SLOT_GPU).m_7993_().m_41619_());
        menu.clicked(PcCaseBlock.SLOT_CPU, 0, false, player);
        // Once the CPU is seated, the block state's CPU property turns true, so the state follows
        // the slot's contents.
        assertTrue(player.m_9236_().m_8055_(pos).m_61143_(PcCaseBlock.CPU));
        player.m_150109_().f_35974_.set(0, new ItemStack(ModItems.RAM.get(), 2));
        menu.clicked(34, 0, true, player); // shift-click from the first hotbar slot: one RAM goes in
        // Only one RAM of the stack of two moves in, so the hotbar slot keeps one.
        assertEquals(1, player.m_150109_().f_35974_.get(0).m_41613_());
        assertTrue(player.m_9236_().m_8055_(pos).m_61143_(PcCaseBlock.RAM));
        // Escape closes the case's screen first, so the held attack reaches the block.
        ClientBoot.pressKey(256); // escape
        breakBlock(pos);
        assertTrue(player.m_9236_().m_8055_(pos).m_60795_());
        // After breaking, the block is gone and a CPU item entity lies within a block of where it
        // stood, so the inserted parts drop.
        assertFalse(player.m_9236_().m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1),
                e -> e.m_32055_().m_150930_(ModItems.CPU.get())).isEmpty());
    }

    @Test
    void arsenalCasesAreStockedWithAtLeastRam() {
        type("/unreal arsenal");
        // Sixty ticks gives the command time to build the arsenal before the search.
        ticks(60);
        int stocked = 0;
        BlockPos me = player.m_20183_();
        // The search box covers 49 by 9 by 49 blocks centred on the player, from -24 to 24 across
        // and -4 to 4 up and down.
        for (BlockPos p : BlockPos.m_121940_(me.m_7918_(-24, -4, -24), me.m_7918_(24, 4, 24))) {
            BlockState state = player.m_9236_().m_8055_(p);
            if (!state.m_60713_(ModBlocks.PC_CASE.get())) continue;
            assertTrue(state.m_61143_(PcCaseBlock.RAM));
            // Both the state's RAM flag and a stack in SLOT_RAM_A are required, so the state and
            // the inventory have to agree.
            assertFalse(((PcCaseBlock.Entity) player.m_9236_().m_7702_(p)).m_8020_(PcCaseBlock.SLOT_RAM_A).m_41619_());
            stocked++;
        }
        // At least one case has to be found, or the loop above would pass without checking
        // anything.
        assertTrue(stocked > 0);
    }
}
