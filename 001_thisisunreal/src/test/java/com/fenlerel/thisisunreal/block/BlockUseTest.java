/*
 * Places mod blocks beside a fresh player and drives them through the client's use key, as a
 * player would. The tests check that the teleport socket seats each part once, that the weapon
 * case hands out its gun and then lets the click through, that the remote terminal answers typed
 * numbers, and that ambient blocks in the simulation eventually give off particles and a sound.
 * Shared helpers read block states, search the inventory list and place a block near the player.
 */
package com.fenlerel.thisisunreal.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.RemoteScreen;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.story.Simulation;

import host.ClientBoot;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** B2, B3, B7, B9 (B8: CorridorsTest): the blocks the player clicks or sees (a new player keeps the overworld for 9 ticks). */
class BlockUseTest extends HostTest {
    /**
     * Reads the live server-side state, so each check sees the result of the click that was just
     * made.
     */
    private BlockState at(BlockPos pos) {
        return player.m_9236_().m_8055_(pos);
    }

    /**
     * Searches only the inventory list f_35974_, so an item held in any other inventory list is
     * not found.
     */
    private boolean holds(Supplier<Item> item) {
        return player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(item.get()));
    }

    /**
     * Puts the block one above the player's feet and dx blocks along x, with update flag 3, the
     * same flag clearAround uses.
     */
    private BlockPos place(int dx, Supplier<Block> block) {
        BlockPos pos = player.m_20183_().m_7918_(dx, 1, 0);
        player.m_9236_().m_7731_(pos, block.get().m_49966_(), 3);
        return pos;
    }

    @Test
    void socketSeatsEachPartOnce() {
        clearAround();
        BlockPos socket = place(2, ModBlocks.TELEPORT_SOCKET::get);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RAM.get()));
        useOn(socket); // not a part: only the status
        // The RAM stays in hand at a count of 1, so a part the socket does not take is never
        // consumed.
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(shown("actionbar: socket.thisisunreal.needs"));
        // With two CPUs in hand, the first click seats one and the second is refused, which leaves
        // exactly one in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CPU.get(), 2));
        useOn(socket);
        useOn(socket); // the CPU socket is full now
        assertEquals(1, player.m_21205_().m_41613_());
        // The graphics card and the SSD then fill the sockets left, after which the socket reports
        // itself full.
        for (Supplier<Item> part : List.<Supplier<Item>>of(ModItems.GRAPHICS_CARD::get, ModItems.SSD::get)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(part.get()));
            useOn(socket);
        }
        assertTrue(TeleportSocketBlock.full(at(socket)));
        assertTrue(shown("actionbar: socket.thisisunreal.full"));
    }

    @Test
    void weaponCaseGivesItsGunThenPassesWhenEmpty() {
        clearAround(); // the case locked while Captured keeps it shut: CapturedTest
        BlockPos blaster = place(2, ModBlocks.WEAPON_CASE::get);
        // Setting WEAPON to 1 makes the case hold the pulse blaster before it is used.
        player.m_9236_().m_7731_(blaster, at(blaster).m_61124_(WeaponCaseBlock.WEAPON, 1), 3);
        useOn(blaster);
        assertTrue(holds(ModItems.PULSE_BLASTER::get));
        // Once the gun is taken, WEAPON drops back to 0, the empty case.
        assertEquals(0, at(blaster).m_61143_(WeaponCaseBlock.WEAPON));
        useOn(blaster); // empty: the click passes to the blaster in hand, which fires
        assertTrue(shown("thisisunreal:blaster_shot"));
    }

    @Test
    void remoteTerminalAnswersCoresOnly() throws InterruptedException {
        clearAround();
        useOn(place(2, ModBlocks.REMOTE_TERMINAL::get));
        assertInstanceOf(RemoteScreen.class, ClientBoot.minecraft().f_91080_);
        ClientBoot.type("9");
        ClientBoot.pressKey(257); // enter
        Thread.sleep(500); // each answer prints itself out
        ClientBoot.type("3");
        ClientBoot.pressKey(257);
        // A longer wait than after the first answer, so the answer for 3 has finished printing
        // before the drawn text is read.
        Thread.sleep(1500);
        ticks(1);
        List<String> text = GuiGraphics.textDrawn();
        // The number 9 is not a core and gets the what line, while 3 gets a line that starts with
        // #03 and core3's key.
        assertTrue(text.contains("remote.thisisunreal.what"), text.toString());
        assertTrue(text.stream().anyMatch(l -> l.startsWith("#03 remote.thisisunreal.core3")), text.toString());
        ClientBoot.type("0");
        ClientBoot.pressKey(257);
        // Typing 0 and pressing enter closes the remote, leaving no screen open.
        assertNull(ClientBoot.minecraft().f_91080_);
    }

    @Test
    void ambientBlocksHumSparkAndGlow() {
        // A new player stays in the overworld for 9 ticks before being moved, so 20 ticks leave
        // enough margin.
        until(20, () -> player.m_9236_().m_46472_() == Simulation.SIMULATION); // a new player's place
        clearAround();
        BlockPos rack = place(3, ModBlocks.SERVER_RACK::get);
        // This makes a row of nine racks from z -3 to 5 that share one x, so any rack's hum is
        // heard at the same x as the sound string checked below.
        for (int z = -3; z <= 5; z++) { // a row of racks: each hums only now and then
            player.m_9236_().m_7731_(rack.m_7918_(0, 0, z), at(rack), 3);
        }
        place(-3, ModBlocks.KEY_PANEL::get);
        BlockPos pedestal = place(6, ModBlocks.DRIVE_PEDESTAL::get);
        // The Locale.ROOT format always uses a decimal point; for a pedestal at y 65 this gives
        // "66.0", which is searched for with a space on each side.
        String top = String.format(Locale.ROOT, "%.1f", pedestal.m_123342_() + 1.0);
        boolean[] seen = new boolean[2]; // red dust, the pedestal's glow (particles are kept only for a while)
        // The hum and sparks come only now and then, so the wait allows up to 6000 ticks.
        until(6000, () -> {
            for (String p : ClientBoot.minecraft().f_91073_.particles) {
                // The flags are ORed in, because particles are kept only for a while and one that
                // was seen once must still count after it is gone.
                seen[0] |= p.startsWith("dust 1.0 0.1 0.1");
                seen[1] |= !p.startsWith("dust") && p.contains(" " + top + " ");
            }
            // The sound must come at the rack's x plus 0.5; for a rack at x 10 that is "at 10.5".
            return seen[0] && seen[1] && shown(String.format(Locale.ROOT, "sound: minecraft:f_11737_ at %.1f", rack.m_123341_() + 0.5));
        });
    }
}
