/*
 * Opens the terminal screen by using a monitor block after /unreal run, then types commands
 * through ClientBoot and reads the screen's private lines list by reflection. Each command is
 * submitted with key 257, and the answer is expected to be the final entry of the list afterwards.
 * The two tests differ only in the spot the player is moved to and the monitor block used.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientBoot;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** C6: a facility monitor opens its subject's terminal, which answers typed commands. */
class ObjectScreenTest extends InWorldTest {
    @SuppressWarnings("unchecked")
    private static List<String> lines() throws ReflectiveOperationException {
        // lines is read from whatever screen is currently open, so this only works while an
        // ObjectScreen is current; each component is turned into its string, which the expected
        // values show to be the key itself.
        Field f = ObjectScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        return ((List<Component>) f.get(ClientBoot.minecraft().f_91080_)).stream().map(Component::getString).toList();
    }

    private static String last(String typed) throws ReflectiveOperationException {
        ClientBoot.type(typed);
        // Key 257 is pressed after the typing, and the list's last entry is returned at once, with
        // no tick in between.
        ClientBoot.pressKey(257);
        List<String> l = lines();
        return l.get(l.size() - 1);
    }

    @Test
    void monitorAnswersHelpStatusAndRefusesWaking() throws Exception {
        type("/unreal run");
        ticks(3);
        // out of the capsule into the hall, under the first subject's monitor in the north row
        player.m_8999_(player.m_284548_(), 3.5, 65, -1.5, 0, 0);
        ticks(1);
        // This monitor at 3, 67, -3 belongs to another subject; the own-monitor test uses 0, 67,
        // -1 and expects the awake state instead.
        useOn(new BlockPos(3, 67, -3));
        assertTrue(ClientBoot.minecraft().f_91080_ instanceof ObjectScreen, host.Shown.lines().toString());
        assertTrue(lines().contains("object.thisisunreal.help"), lines().toString());

        assertEquals("object.thisisunreal.commands", last("help"));
        // The upper-case STATUS is answered with the same key that the screen showed on opening.
        assertEquals("object.thisisunreal.help", last("STATUS"));
        assertEquals("object.thisisunreal.denied", last("wake up"));
        assertEquals("object.thisisunreal.unknown", last("dance"));
        // blank input adds nothing
        int n = lines().size();
        ClientBoot.pressKey(257);
        assertEquals(n, lines().size());
    }

    @Test
    void ownMonitorShowsYouAwake() throws Exception {
        type("/unreal run");
        ticks(3);
        // out of the opened capsule, turned back to the terminal over it
        player.m_8999_(player.m_284548_(), 1.5, 65, -0.5, 0, 0);
        ticks(1);
        useOn(new BlockPos(0, 67, -1));
        assertTrue(ClientBoot.minecraft().f_91080_ instanceof ObjectScreen, host.Shown.lines().toString());
        assertTrue(lines().contains("object.thisisunreal.state_awake"), lines().toString());
    }
}
