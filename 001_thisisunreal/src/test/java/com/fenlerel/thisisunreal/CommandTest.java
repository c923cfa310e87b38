/*
 * Types /unreal status as the user would and checks that the printed progress line shows a fresh
 * player's starting values.
 */
package com.fenlerel.thisisunreal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** L3: /unreal in a development run. */
class CommandTest extends HostTest {
    @Test
    void statusPrintsProgress() {
        type("/unreal status");
        // If the check fails, the message lists every shown line.
        assertTrue(shown("simulation 0, core false, captured stage 0"), String.join("\n", host.Shown.lines()));
    }
}
