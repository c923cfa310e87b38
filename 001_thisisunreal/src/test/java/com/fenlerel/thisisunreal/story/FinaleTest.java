/*
 * Plays the overworld finale through DeepRun's helpers and checks what each ending does to the
 * save folder. The ending is chosen on an EndingScreen before /unreal finale runs. Helpers read
 * FinaleScene's private static fields and look for the story document whose doc value is 3. They
 * also count entities within 100 blocks of the player. Each test then goes to the title screen and
 * clicks singleplayer, to see which save and world come back.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.client.CreditsScreen;
import com.fenlerel.thisisunreal.client.EndingScreen;
import com.fenlerel.thisisunreal.client.FinaleScene;
import com.fenlerel.thisisunreal.entity.CapsuleRunner;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.registry.ModItems;

import host.ClientBoot;
import host.Host;

import java.io.File;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S15: the finale in the overworld, from the document to the credits, and what each ending does to the save. */
class FinaleTest extends DeepRun {
    private static File save() {
        // The host world's folder under saves in the game directory. The destructive test needs it
        // gone after the credits and back as a new folder after reopening.
        return Host.gameDir().resolve("saves").resolve(host.ServerBoot.WORLD).toFile();
    }

    private boolean holdsDocument() {
        // Only a main-inventory stack of the document item whose doc value is 3 counts.
        return player.m_150109_().f_35974_.stream()
                .anyMatch(s -> s.m_150930_(ModItems.DOCUMENT.get()) && DocumentItem.doc(s) == 3);
    }

    private <T extends Entity> List<T> near(Class<T> type) {
        return player.m_284548_().m_6443_(type, new AABB(player.m_20183_()).m_82400_(100), e -> true);
    }

    private static long scene(String timer) {
        // Unboxes a long timer; -1, as takenAt shows before the document is tossed, means not yet.
        return (Long) field(FinaleScene.class, timer);
    }

    private static boolean credits() {
        return Minecraft.m_91087_().f_91080_ instanceof CreditsScreen;
    }

    private static void choose(String ending) {
        // Opens the ending screen directly and clicks the button by its translation key. The two
        // ticks let the choice be stored: destructive reads back as 1, safe as 2.
        Minecraft.m_91087_().m_91152_(new EndingScreen());
        assertTrue(ClientBoot.click("ending.thisisunreal." + ending));
        ticks(2);
    }

    @Test
    void theDocumentTossedNotAnythingElseTheWorldBreaksAndTheDestructiveEndingDeletesTheSave() {
        choose("destructive");
        assertEquals(1, StoryData.ending(player));
        type("/unreal finale");
        BlockPos at = player.m_20183_();
        until(3, () -> (Boolean) field(FinaleScene.class, "active"));
        until(150, this::holdsDocument);
        int items = near(ItemEntity.class).size();
        player.m_150109_().selected = 8; // first the wrong thing: it drops, nothing is taken
        player.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42594_, 3));
        toss();
        // The wrong item lands as one more item entity and takenAt stays -1, so only the document
        // sets the finale going.
        assertEquals(items + 1, near(ItemEntity.class).size());
        assertEquals(-1, scene("takenAt"));
        player.m_150109_().selected = 0;
        assertTrue(player.m_21205_().m_150930_(ModItems.DOCUMENT.get()));
        toss();
        until(3, () -> scene("takenAt") >= 0);
        // After takenAt is set, the document is held again and the item count is still items + 1,
        // so the tossed document is not left lying on the ground.
        assertTrue(holdsDocument() && near(ItemEntity.class).size() == items + 1);
        // The fifth entry of the BAM array becoming 0 or more is the point the test waits for.
        until(400, () -> ((long[]) field(FinaleScene.class, "BAM"))[4] >= 0);
        until(150, () -> near(CapsuleRunner.class).size() == 64);
        until(80, () -> player.m_150109_().m_36063_(new ItemStack(Items.f_42594_)));
        // top is six blocks above the block at FinaleScene's him position. Once the expected block
        // appears there, the player is set standing on it.
        BlockPos top = BlockPos.m_274446_((Vec3) field(FinaleScene.class, "him")).m_6630_(6);
        until(120, () -> player.m_284548_().m_8055_(top).m_60713_(Blocks.f_50652_));
        player.m_6034_(top.m_123341_() + 0.5, top.m_123342_() + 1, top.m_123343_() + 0.5);
        until(60, () -> scene("riftsAt") >= 0);
        until(110, () -> field(FinaleScene.class, "boss") != null);
        until(1300, FinaleTest::credits);
        // Captured stage 20 and the unchanged block position show the player ends where /unreal
        // finale was typed.
        assertTrue(StoryData.captured(player) == 20 && at.equals(player.m_20183_()));
        assertTrue(near(CapsuleRunner.class).isEmpty() && player.m_284548_().m_8055_(top).m_60795_());
        ticks(365);
        // 256 is GLFW's Escape key code.
        ClientBoot.pressKey(256);
        assertFalse(save().exists() || credits());
        // the world opened again is a new one
        assertTrue(ClientBoot.click("menu.singleplayer"));
        assertTrue(save().isDirectory() && StoryData.captured(Host.player()) == 0);
    }

    @Test
    void leavingWhileThePillarRisesTakesItDown() {
        type("/unreal finale");
        until(150, this::holdsDocument);
        toss();
        BlockPos foot = BlockPos.m_274446_((Vec3) field(FinaleScene.class, "him"));
        // The test waits for the block at foot first, so the player leaves while the pillar is
        // rising.
        until(900, () -> player.m_284548_().m_8055_(foot).m_60713_(Blocks.f_50652_));
        Minecraft.m_91087_().m_91320_(new TitleScreen());
        assertTrue(ClientBoot.click("menu.singleplayer"));
        assertTrue(Host.player().m_284548_().m_8055_(foot).m_60795_());
    }

    /** Holes in the ground around the player. */
    private long holes() {
        // c is the block under the player. The 121 by 121 square on that layer, offsets -60 to 60,
        // is scanned, 14641 positions, and its air blocks are counted.
        BlockPos c = player.m_20183_().m_7495_();
        return StreamSupport.stream(BlockPos.m_121940_(c.m_7918_(-60, 0, -60), c.m_7918_(60, 0, 60)).spliterator(), false)
                .filter(p -> player.m_284548_().m_8055_(p).m_60795_()).count();
    }

    @Test
    void leftAloneTheFinaleTakesTheDocumentAndTheSafeEndingKeepsTheSaveAndTheWorld() {
        choose("safe");
        // Counted before the finale, so the safe ending can be shown to leave exactly as many
        // holes.
        long holes = holes();
        type("/unreal finale");
        until(1400, () -> scene("takenAt") >= 0);
        assertFalse(holdsDocument());
        until(1300, () -> scene("riftsAt") >= 0);
        until(1000, FinaleTest::credits);
        ticks(365);
        ClientBoot.pressKey(256);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(save().isDirectory());
        assertEquals(holes, holes());
        // left and opened again, the save goes on at stage 20 in the overworld
        Minecraft.m_91087_().m_91320_(new TitleScreen());
        assertTrue(ClientBoot.click("menu.singleplayer"));
        assertEquals(20, StoryData.captured(Host.player()));
        assertEquals(Level.f_46428_, Host.player().m_9236_().m_46472_());
    }
}
