/*
 * Runs the white room and red hall of the facility, starting each test with a command that jumps
 * to its stage. Every block position is taken relative to Facility.ROOM, and FacilityScene timers
 * are read through SimulationTest.state. The tests cover the hook and the search for the pass, the
 * iron door with and without the pass, and the key, keyhole, wall and glass. They also cover the
 * key panel coming back after the world is left and reopened.
 */
package com.fenlerel.thisisunreal.story;

import static com.fenlerel.thisisunreal.story.SimulationTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;

import host.ClientBoot;
import host.Host;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** S5: the white room (hook, search, pass) and the red hall (door, key, keyhole, wall, glass). */
class WhiteRoomTest extends HostTest {
    private static boolean happened(String stage) {
        return (float) state(FacilityScene.class, stage) >= 0;
    }

    /** A block relative to the white room's corner, as Facility places it. */
    private static BlockPos room(int x, int y, int z) {
        return Facility.ROOM.m_7918_(x, y, z);
    }

    private void standAt(int x, int y, int z) {
        BlockPos p = room(x, y, z);
        // Centres the player on the block in x and z, uses the block's y as the feet height, then
        // ticks once.
        player.m_6034_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
        ticks(1);
    }

    private boolean has(RegistryObject<Item> item) {
        return player.m_150109_().m_36063_(new ItemStack(item.get()));
    }

    private boolean air(BlockPos pos) {
        return player.m_284548_().m_8055_(pos).m_60795_();
    }

    @Test
    void hookThenSearchGivesThePass() throws InterruptedException {
        type("/unreal caught");
        ticks(5);
        // The first attack comes before the prompt and does nothing.
        ClientBoot.attack();
        ticks(2);
        assertFalse(happened("hookAt"), "the hook waits for its prompt");
        ticks(30);
        // Besides 30 ticks, 1.8 seconds of real time pass before the second attack. Only then does
        // hookAt get set.
        Thread.sleep(1800);
        ClientBoot.attack();
        ticks(2);
        assertTrue(happened("hookAt"));
        until(40, () -> (boolean) state(FacilityScene.class, "canSearch"));
        // READ while looking away finds nothing; looking at room (3, 1, 0) finds the pass.
        ClientBoot.press(FacilityScene.READ);
        ticks(2);
        assertFalse(has(ModItems.LAB_PASS), "READ looking away finds nothing");
        lookAt(room(3, 1, 0));
        ClientBoot.press(FacilityScene.READ);
        ticks(2);
        assertTrue(has(ModItems.LAB_PASS));
        // Finding the pass opens the door at room (9, 1, 0) and sets facility stage 4.
        assertTrue(player.m_284548_().m_8055_(room(9, 1, 0)).m_61143_(DoorBlock.f_52727_));
        assertTrue(shown("title: facility.thisisunreal.run_out"));
        assertEquals(4, StoryData.facility(player));
    }

    @Test
    void ironDoorOpensOnlyWithThePassAndMovesThePapers() {
        type("/unreal hall");
        ticks(1);
        // The pass is tossed first so the door can be tried without it. The second /unreal hall
        // sets the stage up again, and then the door opens.
        toss();
        assertFalse(has(ModItems.LAB_PASS));
        standAt(84, 1, 0);
        useOn(room(86, 1, 0));
        assertTrue(shown("actionbar: facility.thisisunreal.locked"));
        assertFalse(player.m_284548_().m_8055_(room(86, 1, 0)).m_61143_(DoorBlock.f_52727_));
        type("/unreal hall");
        ticks(1);
        standAt(84, 1, 0);
        useOn(room(86, 1, 0));
        assertTrue(player.m_284548_().m_8055_(room(86, 1, 0)).m_61143_(DoorBlock.f_52727_));
        assertTrue(shown("actionbar: facility.thisisunreal.access"));
        assertTrue(shown("system: facility.thisisunreal.papers_moved"));
        assertTrue(has(ModItems.DOCUMENT));
    }

    @Test
    void keyKeyholeWallAndGlassFreeYouIntoTheMind() {
        type("/unreal hall");
        ticks(2);
        assertTrue(happened("hallAt"));
        standAt(119, -19, -12);
        // Using the key panel gives the red key and turns the panel black.
        useOn(room(119, -18, -14));
        assertTrue(has(ModItems.RED_KEY));
        assertTrue(player.m_284548_().m_8055_(room(119, -18, -14)).m_60713_(ModBlocks.BLACK_PANEL.get()));
        standAt(136, -19, 4);
        useOn(room(138, -18, 5));
        assertFalse(has(ModItems.RED_KEY));
        ticks(30);
        // The wall is the 7 by 5 area at x 138, z -3 to 3 and y -19 to -15. All of it must be air
        // 30 ticks after the key is used.
        for (int z = -3; z <= 3; z++) {
            for (int y = -19; y <= -15; y++) assertTrue(air(room(138, y, z)), "wall at " + y + " " + z);
        }
        assertTrue(happened("wallAt"));
        standAt(137, -19, 0);
        // Using the glass at room (140, -18, 0) clears it, and freedAt is set the next tick. 150
        // ticks later the player is in the Mind at facility stage 5.
        useOn(room(140, -18, 0));
        assertTrue(air(room(140, -18, 0)));
        ticks(1);
        assertTrue(happened("freedAt"));
        ticks(150);
        assertEquals(Mind.MIND, player.m_9236_().m_46472_());
        assertEquals(5, StoryData.facility(player));
    }

    @Test
    void keyholeWithoutTheKeyStaysShut() {
        type("/unreal hall");
        ticks(2);
        standAt(119, -19, -12);
        useOn(room(119, -18, -14));
        assertTrue(has(ModItems.RED_KEY));
        // The key is expected in hotbar slot 1; tossing from there leaves the player without it.
        player.m_150109_().selected = 1;
        toss();
        assertFalse(has(ModItems.RED_KEY));
        standAt(136, -19, 4);
        useOn(room(138, -18, 5));
        ticks(30);
        assertTrue(shown("actionbar: facility.thisisunreal.need_key"));
        // Without the key, the wall block at room (138, -17, 0) stays solid.
        assertFalse(air(room(138, -17, 0)));
    }

    @Test
    void comingBackAfterTakingTheKeyPutsThePanelBackSoTheWallStillFalls() {
        type("/unreal hall");
        ticks(2);
        standAt(119, -19, -12);
        useOn(room(119, -18, -14));
        ClientBoot.minecraft().m_91320_(new TitleScreen());
        assertTrue(ClientBoot.click("menu.singleplayer"));
        // After reopening, player is taken again from Host before any further check.
        player = Host.player();
        ticks(2);
        // Reopened, the spot holds the key panel, not the black one, so the key can be taken again
        // and the wall still falls.
        assertTrue(player.m_284548_().m_8055_(room(119, -18, -14)).m_60713_(ModBlocks.KEY_PANEL.get()));
        useOn(room(119, -18, -14));
        standAt(136, -19, 4);
        useOn(room(138, -18, 5));
        ticks(30);
        assertTrue(air(room(138, -17, 0)), "the wall fell");
    }
}
