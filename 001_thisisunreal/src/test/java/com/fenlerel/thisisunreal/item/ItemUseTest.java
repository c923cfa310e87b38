/*
 * Drives the mod's held items through the client: a pulse blaster shot at a pig, a password note's
 * stored code, and documents opened from the hand or read from papers under the Deep. Each test
 * puts the stack in the main hand with hold, aims or moves the player, and sends input through
 * ClientBoot. It then ticks before checking, so the use has been handled when the state is read.
 * The GuiGraphics.textDrawn list and the shown helper record what reached the screen.
 */
package com.fenlerel.thisisunreal.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.DocumentScreen;
import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.story.Below;
import com.fenlerel.thisisunreal.story.Deep;

import host.ClientBoot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** B4, B5, B6: the guns, the password note and the documents (a new player keeps the overworld for 9 ticks). */
class ItemUseTest extends HostTest {
    private void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    @Test
    void blasterHitsAndKnocksBackThenCoolsDown() {
        clearAround();
        BlockPos at = player.m_20183_().m_7918_(0, 0, 4);
        Pig pig = EntityType.f_20510_.m_20615_(player.m_9236_());
        pig.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        player.m_9236_().m_7967_(pig);
        hold(new ItemStack(ModItems.PULSE_BLASTER.get()));
        lookAt(at);
        ClientBoot.use();
        ticks(1);
        float after = pig.m_21223_();
        // One shot takes exactly 6 from full health, within 0.01. The value read here is kept so
        // the second use can be shown to change nothing.
        assertEquals(pig.m_21233_() - 6, after, 0.01);
        assertTrue(pig.m_20184_().f_82481_ > 0, "pushed away along the look");
        ClientBoot.use(); // still cooling down: no shot
        ticks(1);
        // Health unchanged one tick after the second use shows the cooldown refused that shot.
        assertEquals(after, pig.m_21223_(), 0.01);
    }

    @Test
    void passwordNoteRollsItsCodeOnceAndShowsIt() {
        hold(new ItemStack(ModItems.PASSWORD_NOTE.get()));
        ticks(1);
        // The code appears on the first tick the note is held, stored as the "code" string tag,
        // and must be exactly five digits.
        String code = player.m_21205_().m_41783_().m_128461_("code");
        assertTrue(code.matches("\\d{5}"), code);
        ticks(2);
        // Two more ticks leave the same code, so holding the note longer does not roll it again.
        assertEquals(code, player.m_21205_().m_41783_().m_128461_("code"));
        clearAround();
        BlockPos pc = player.m_20183_().m_7918_(2, 1, 0);
        player.m_9236_().m_7731_(pc, ModBlocks.PC_CASE.get().m_49966_(), 3);
        // Using the PC case and hovering the note's slot must draw both the rolled code and the
        // note's level translation key.
        useOn(pc);
        ClientBoot.hoverSlot(34); // the first hotbar slot
        ticks(1);
        assertTrue(GuiGraphics.textDrawn().contains(code), GuiGraphics.textDrawn().toString());
        assertTrue(GuiGraphics.textDrawn().contains("item.thisisunreal.password_note.level"));
    }

    @Test
    void documentOpensItsReaderButPapersAtZeroAreUnreadable() {
        clearAround();
        hold(new ItemStack(ModItems.DOCUMENT.get())); // no number: nothing to read
        player.m_146926_(-90);
        ClientBoot.use();
        ticks(1);
        // With no screen open after the use, a document without a number shows nothing to read.
        assertNull(ClientBoot.minecraft().f_91080_);
        // DocumentItem.of(Below.NOTE) gives a numbered document, so the same use now opens a
        // DocumentScreen. Key 256, GLFW's Escape, closes it before the command is typed.
        hold(DocumentItem.of(Below.NOTE));
        ClientBoot.use();
        ticks(1);
        assertInstanceOf(DocumentScreen.class, ClientBoot.minecraft().f_91080_);
        ClientBoot.pressKey(256);

        type("/unreal below");
        ticks(5);
        BlockPos papers = null; // in the red room's hanging box, beside the chest
        // papers keeps the last matching position the loop sees. If no PAPERS block lies between
        // the two corners given from Deep.ORIGIN, it stays null and the teleport after the loop
        // fails.
        for (BlockPos p : BlockPos.m_121940_(Deep.ORIGIN.m_7918_(300, -20, -40), Deep.ORIGIN.m_7918_(360, 0, 40))) {
            if (player.m_9236_().m_8055_(p).m_60713_(ModBlocks.PAPERS.get())) papers = p.m_7949_();
        }
        // The player is set half a block off the papers in x and z at their height, then turned to
        // them, so the FacilityScene.READ key aims at them.
        player.m_8999_(player.m_284548_(), papers.m_123341_() - 0.5, papers.m_123342_(), papers.m_123343_() + 0.5, 0, 0);
        lookAt(papers);
        ClientBoot.press(FacilityScene.READ);
        ticks(1);
        // Papers at zero are refused with the unreadable hint instead of opening a reader.
        assertTrue(shown("hint.thisisunreal.unreadable"));
    }
}
