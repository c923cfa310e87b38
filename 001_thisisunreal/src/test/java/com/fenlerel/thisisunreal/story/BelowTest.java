/*
 * Plays through the white and red rooms under the Deep, with every position local to Deep.ORIGIN
 * through DeepRun's at, block and walk. The first test takes the old key from the garden chest,
 * spends it on the keyhole, presses the four switches in order for the red key, and spends that on
 * the floor slot. The second checks the refusals. The third lets the red room's clock run out.
 * BelowScene's client state is read by reflection: timing and endAt for the clock, flashAt for the
 * flash.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.block.RedSwitchBlock;
import com.fenlerel.thisisunreal.client.BelowScene;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

/** S13: the old key in the white room's keyhole, the red switches 0-1-2-3 for the red key, the floor slot. */
class BelowTest extends DeepRun {
    /** The red room's switches by symbol: local x, z (at y -14). */
    private static final int[][] SWITCH = {{344, 7}, {344, -8}, {331, 7}, {331, -8}};

    private boolean has(Item item) {
        return player.m_150109_().m_36063_(new ItemStack(item));
    }

    /**
     * Stands the player on the near side of the chosen switch before using it. For example, symbol
     * 1 is {344, -8}, a negative z, so the player goes to (344.5, -15, -6.5) and uses (344, -14,
     * -8).
     */
    private void press(int symbol) {
        int[] s = SWITCH[symbol];
        walk(s[0] + 0.5, -15, s[1] < 0 ? -6.5 : 5.5);
        useOn(at(s[0], -14, s[1]));
    }

    private static long clockEnd() {
        // Gives endAt only while timing is true and -1 otherwise. A positive result means the
        // clock runs, and a negative one means it has stopped.
        return (Boolean) field(BelowScene.class, "timing") ? (Long) field(BelowScene.class, "endAt") : -1;
    }

    @Test
    void theOldKeyOpensTheWallAndTheSwitchesInOrderGiveTheKeyThatOpensTheFloor() {
        type("/unreal below");
        walk(304.5, -15, 0.5);
        // Waiting for the guess objective confirms the scene has taken hold before the chest is
        // touched.
        until(5, () -> "deep.thisisunreal.guess".equals(objective()));
        // the old key, taken from the chest under the key tree in the garden
        ChestBlockEntity chest = (ChestBlockEntity) player.m_284548_().m_7702_(at(318, -16, -24));
        // Slot 13 of the chest under the key tree holds the old key, which must fit into the
        // inventory.
        assertTrue(player.m_150109_().m_36054_(chest.m_8016_(13)));
        useOn(at(308, -14, 0));
        // The keyhole and the block beside it below both clearing is how the wall opening shows,
        // and the key is spent.
        assertTrue(block(308, -14, 0).m_60795_() && block(308, -15, -1).m_60795_());
        assertFalse(has(ModItems.OLD_KEY.get()));
        walk(335.5, -15, 0.5);
        until(5, () -> clockEnd() > 0);
        // Symbols 0 to 3 in order. The last switch must stay lit and the red key must be given.
        for (int symbol = 0; symbol < 4; symbol++) press(symbol);
        assertTrue(block(331, -14, -8).m_61143_(RedSwitchBlock.LIT) && has(ModItems.RED_KEY.get()));
        walk(336.5, -15, 0.5);
        useOn(at(338, -16, 0));
        assertTrue(block(338, -16, 0).m_60795_() && block(339, -16, 1).m_60795_());
        assertFalse(has(ModItems.RED_KEY.get()));
        // Putting the red key in the floor slot stops the clock within three ticks.
        until(3, () -> clockEnd() < 0);
    }

    @Test
    void noKeyAndAWrongSwitchAreRefused() {
        type("/unreal below");
        walk(305.5, -15, 0.5);
        useOn(at(308, -14, 0));
        assertTrue(shown("deep.thisisunreal.locked"));
        assertEquals(ModBlocks.KEYHOLE.get(), block(308, -14, 0).m_60734_());
        walk(335.5, -15, 0.5);
        until(5, () -> clockEnd() > 0);
        press(0);
        // The end time is read after the first correct press, so the wrong press can be measured
        // against it.
        long end = clockEnd();
        press(2);
        assertTrue(shown("deep.thisisunreal.reset_wrong"));
        assertFalse(block(344, -14, 7).m_61143_(RedSwitchBlock.LIT));
        // A wrong switch resets the order, unlights switch 0, and pulls the clock's end more than
        // 390 earlier.
        until(3, () -> clockEnd() < end - 390);
        walk(336.5, -15, 0.5);
        useOn(at(338, -16, 0));
        assertTrue(shown("deep.thisisunreal.slot_empty"));
        assertEquals(ModBlocks.KEY_SLOT.get(), block(338, -16, 0).m_60734_());
    }

    @Test
    void theRedRoomsClockTellsTheNoteThenRunsOutAndPutsThePlayerBackAtItsDoor() {
        type("/unreal below");
        walk(304.5, -15, 0.5);
        walk(335.5, -15, 0.5);
        press(0);
        // After 2400 ticks the clock must have told the note's ninth chat line, and after 1800
        // more the hint title.
        ticks(2400);
        assertTrue(shown("doc.thisisunreal.3.chat9"));
        ticks(1800);
        assertTrue(shown("title: deep.thisisunreal.hint"));
        until(1900, () -> player.m_20185_() < 330);
        // Once the clock runs out the player is put back at local x 327.5, the red room's door,
        // with the switches reset.
        assertEquals(327.5, player.m_20185_() - Deep.ORIGIN.m_123341_());
        assertFalse(block(344, -14, 7).m_61143_(RedSwitchBlock.LIT));
        until(3, () -> (Long) field(BelowScene.class, "flashAt") > 0);
    }
}
