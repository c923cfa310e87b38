package com.fenlerel.thisisunreal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.Shown;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the host once per test run through the launcher's own code (Host.boot), and gives each test a
 * fresh player and an empty record of what was shown.
 */
public abstract class HostTest {
    protected ServerPlayer player;

    @BeforeAll
    static void boot() {
        Host.boot(Path.of("target", "run"));
    }

    @BeforeEach
    void freshPlayer() {
        player = Host.relog();
        Shown.clear();
    }

    /** Types a line as the launcher's user would. */
    protected static void type(String line) {
        Host.input(line);
    }

    protected static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** Ticks until the condition holds, failing after max ticks. */
    protected static void until(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) Host.tick();
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    /** Whether some shown line contains the text. */
    protected static boolean shown(String text) {
        List<String> lines = Shown.lines();
        return lines.stream().anyMatch(l -> l.contains(text));
    }
}
