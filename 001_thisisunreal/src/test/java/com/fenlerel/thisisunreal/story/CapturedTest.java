/*
 * Walks the capture scene from each of its four /unreal starts (taken_core, captured, hq, arsenal)
 * to the overworld. Progress is checked through Captured.stepOf and the StoryData.captured number,
 * which rises from 3 to 11 across the tests. Talk, the terminal and the archive pace themselves on
 * System.currentTimeMillis, so the helpers set Talk.waitUntil to zero and age the screens' start
 * times instead of waiting. walk and the origin field turn positions local to the corridor origin
 * into world ones, and read and set reach private fields by reflection.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.block.WeaponCaseBlock;
import com.fenlerel.thisisunreal.client.ArchiveScreen;
import com.fenlerel.thisisunreal.client.CaptureScene;
import com.fenlerel.thisisunreal.client.HqScene;
import com.fenlerel.thisisunreal.client.SecretTerminalScreen;
import com.fenlerel.thisisunreal.client.Talk;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.registry.ModItems;

import host.ClientBoot;
import host.Host;
import host.Shown;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S10: the capture, from each of its four /unreal starts to the overworld. */
class CapturedTest extends HostTest {
    /**
     * The corridor origin of the fresh player, read before any command moves them. Every absolute
     * check below is an offset from it.
     */
    private BlockPos origin;

    @BeforeEach
    void originOfTheCorridor() {
        origin = Corridors.originOf(player);   // the fresh player stands at spawn, as the capture's start reads it
    }

    @Test
    void takenCoreEscortQuestionsKnowAndCode() {
        type("/unreal taken_core");
        // Either step ends the wait, so the check does not depend on catching QUESTIONS before
        // WRITE.
        talkUntil(800, () -> step("QUESTIONS") || step("WRITE"));
        // Exactly one teleport line shows the escort walked the player instead of teleporting them
        // a second time.
        assertEquals(1, Shown.lines().stream().filter(l -> l.startsWith("teleport")).count(), "walked, not brought");
        // Hardcore mode is on for the capture and off again once it ends.
        assertTrue(CaptureScene.hardcore());
        talkUntil(400, () -> step("WRITE"));
        type("hello");                               // not what they wait for: a reply, no door
        talkUntil(200, () -> shown("captured.thisisunreal.reply1"));
        assertTrue(step("WRITE"));
        type("i know");
        // Saying "i know" opens the SecretTerminalScreen, which is kept to check its identity
        // later.
        talkUntil(300, () -> Minecraft.m_91087_().f_91080_ instanceof SecretTerminalScreen);
        Object terminal = Minecraft.m_91087_().f_91080_;
        // Moving the terminal's opened time a minute back lets it take codes at once.
        age(terminal, "opened");
        code("11111");
        assertTrue(step("SECRET"));
        // A wrong code leaves the step at SECRET and the very same screen object open, so it is
        // neither closed nor replaced.
        assertTrue(Minecraft.m_91087_().f_91080_ == terminal);
        code("24815");
        // After the right code the scene needs up to 1400 ticks to reach WHITE. There no screen is
        // open, captured is 3, and the player stands at origin x + 4.5, z + 480.5.
        talkUntil(1400, () -> step("WHITE"));
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(3, StoryData.captured(player));
        assertTrue(shown("captured.thisisunreal.end3"));
        assertEquals(origin.m_123341_() + 4.5, player.m_20185_(), 1e-6);
        assertEquals(origin.m_123343_() + 480.5, player.m_20189_(), 1e-6);
        assertFalse(CaptureScene.hardcore());
    }

    @Test
    void capturedArchiveTopicsThenHeadquarters() {
        type("/unreal captured");
        talkUntil(300, () -> shown("walk_white14"));
        // Reaching the white frame's point (114.5, 1, 10) after walk_white14 has been shown opens
        // the ArchiveScreen.
        walk(114.5, 1, 10);
        talkUntil(200, () -> Minecraft.m_91087_().f_91080_ instanceof ArchiveScreen);
        ArchiveScreen archive = (ArchiveScreen) Minecraft.m_91087_().f_91080_;
        enter("1");
        enter("9");
        // Topic 9 is not a topic, so the archive types back its "archive.what" reply.
        assertTrue(read(archive, "typing").toString().contains("archive.what"));
        // After topics 2, 3, 4 and 0 the archive waits at ARCHIVE for a yes, which closes it, sets
        // captured to 5 and gives document 5.
        for (String s : new String[] {"2", "3", "4", "0"}) enter(s);
        assertTrue(step("ARCHIVE"));
        enter("yes");
        talkUntil(10, () -> step("ONWARD"));
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(5, StoryData.captured(player));
        assertTrue(holds(ModItems.DOCUMENT.get(), 5));
        walk(139, 1, 8.5);
        talkUntil(300, () -> step("HQ"));
        assertEquals(6, StoryData.captured(player));
        // HqScene.active is static, so it is read with a null instance.
        assertEquals(true, read(null, HqScene.class, "active"));
    }

    @Test
    void hqElderGateHangarAndBreach() {
        type("/unreal hq");
        talkUntil(100, () -> step("HQ"));
        walk(166, 1, 8.5);
        talkUntil(300, () -> step("HQ_ASK"));
        assertEquals(7, StoryData.captured(player));
        // Any reply to the elder moves on to HQ_GATE with the hq_told line and sets the gate
        // door's f_52727_ property at origin + (172, 1, 471).
        type("nobody told me anything");
        talkUntil(300, () -> step("HQ_GATE"));
        assertTrue(shown("captured.thisisunreal.hq_told"));
        assertTrue(player.m_9236_().m_8055_(origin.m_7918_(172, 1, 471)).m_61143_(DoorBlock.f_52727_));
        walk(172.5, 1, -12);
        talkUntil(400, () -> step("BREACH"));
        // Reaching BREACH gives the seam pass, with any tag, and document 2, and captured becomes
        // 9.
        assertTrue(holds(ModItems.SEAM_PASS.get(), 0));
        assertTrue(holds(ModItems.DOCUMENT.get(), 2));
        assertEquals(9, StoryData.captured(player));
        walk(172.5, 1, -25);                         // too near the seam when its hands come: pulled back
        talkUntil(450, () -> shown("captured.thisisunreal.hqb_pulled"));
        // Being pulled back sets z to origin z + 466.5, checked as an absolute offset without
        // WHITE_Z.
        assertEquals(origin.m_123343_() + 466.5, player.m_20189_(), 1e-6);
        talkUntil(400, () -> step("ESCAPE"));
        assertTrue(shown("thisisunreal:beast_shriek"), "a crawler came down through the roof");
        Vec3 hangar = Vec3.m_82512_(origin.m_7918_(172, 20, 450));
        // A Colossus must be inside a box grown by 120 around the hangar point origin + (172, 20,
        // 450).
        assertFalse(player.m_9236_().m_45976_(Colossus.class, new AABB(hangar, hangar).m_82400_(120)).isEmpty());
        walk(143, 1, -20);
        talkUntil(5, () -> step("ARSENAL"));
        assertEquals(10, StoryData.captured(player));
    }

    @Test
    void arsenalCasesThenCapsuleToOverworld() {
        type("/unreal arsenal");
        talkUntil(60, () -> step("ARSENAL"));
        BlockPos carbine = origin.m_7918_(151, 2, 458);
        BlockPos blaster = origin.m_7918_(151, 2, 455);
        walk(149.5, 1, -22.5);
        useOn(carbine);                              // locked until the colossus has taken
        assertTrue(shown("block.thisisunreal.weapon_case.locked"));
        // The carbine case still holds weapon value 2, and the blaster case drops to 0 once its
        // gun is taken. So 0 marks an emptied case.
        assertEquals(2, player.m_9236_().m_8055_(carbine).m_61143_(WeaponCaseBlock.WEAPON));
        walk(149.5, 1, -25.5);
        useOn(blaster);
        assertTrue(holds(ModItems.PULSE_BLASTER.get(), 0));
        assertEquals(0, player.m_9236_().m_8055_(blaster).m_61143_(WeaponCaseBlock.WEAPON));
        talkUntil(1500, () -> shown("captured.thisisunreal.hqd_down"));
        // The carbine is taken by the colossus later, which the hqb_took_carbine_had line and the
        // carbine case's WEAPON of 0 confirm.
        assertTrue(shown("hqb_took_carbine_had"));
        assertEquals(0, player.m_9236_().m_8055_(carbine).m_61143_(WeaponCaseBlock.WEAPON));
        talkUntil(250, () -> player.m_9236_().m_8055_(origin.m_7918_(137, 0, 464)).m_60795_());   // the hatch opens
        walk(145.5, -15, -19.5);                     // down the stairs into the capsule
        // The capsule's arrival ends in the Level.f_46428_ dimension with captured at 11. The step
        // is none and CaptureScene.arrivedAt holds a Vec3.
        talkUntil(200, () -> player.m_9236_().m_46472_() == Level.f_46428_);
        assertEquals(11, StoryData.captured(player));
        assertTrue(step("none"));
        assertInstanceOf(Vec3.class, read(null, CaptureScene.class, "arrivedAt"));
    }

    // ---- the player's side

    private boolean step(String name) {
        // Only the first space-separated word is compared, so step("HQ") does not match a step
        // whose first word is HQ_ASK.
        return Captured.stepOf(player).split(" ")[0].equals(name);
    }

    /** Walks to a point of the capture's white frame (origin + WHITE_Z along z). */
    private void walk(double x, double y, double z) {
        // x and y are offsets from origin, and z is offset from origin z plus Captured.WHITE_Z.
        // For example, walk(114.5, 1, 10) gives origin x + 114.5, y + 1, z + WHITE_Z + 10.
        player.m_6034_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + Captured.WHITE_Z + z);
    }

    /**
     * Types the text, presses key 257 (GLFW's Enter) and gives the screen two ticks to handle it.
     */
    private static void code(String digits) {
        ClientBoot.type(digits);
        ClientBoot.pressKey(257);
        ticks(2);
    }

    /** Answers the archive once it has finished typing. */
    private static void enter(String text) {
        // Ageing typingFrom and ticking once lets the archive finish its typed reply before the
        // answer goes in.
        age(Minecraft.m_91087_().f_91080_, "typingFrom");
        ticks(1);
        code(text);
    }

    private boolean holds(Item item, int doc) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // A doc of 0 accepts any stack of the item. Otherwise the stack's "Doc" int tag must
            // equal doc.
            if (stack.m_41720_() == item && (doc == 0 || stack.m_41783_().m_128451_("Doc") == doc)) return true;
        }
        return false;
    }

    // ---- wall-clock time: Talk, the terminal and the archive pace themselves on System.currentTimeMillis,
    // ---- so a test lets that time pass at once instead of waiting it out

    /** Ticks until the condition holds, each tick with the talk's reading pause already over. */
    private static void talkUntil(int max, BooleanSupplier done) {
        // The condition is tested before each tick, so no tick runs if it already holds, and at
        // most max ticks run. Clearing waitUntil before every tick keeps the talk's reading pause
        // from holding the scene back.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            set(null, Talk.class, "waitUntil", 0L);
            Host.tick();
        }
        // Failing here names the tick budget that ran out.
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    /** Moves a screen's wall-clock start a minute back. */
    private static void age(Object screen, String field) {
        set(screen, screen.getClass(), field, (Long) read(screen, field) - 60_000L);
    }

    private static Object read(Object screen, String field) {
        // Looks the field up on the screen's own runtime class.
        return read(screen, screen.getClass(), field);
    }

    private static Object read(Object on, Class<?> type, String field) {
        try {
            // getDeclaredField finds only fields declared on type itself, so type must be the
            // declaring class. A null on reads a static field.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is wrapped as IllegalStateException so the test
            // fails with its cause.
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object on, Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // Same lookup as read. A null on writes a static field, as done for Talk.waitUntil.
            f.set(on, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
