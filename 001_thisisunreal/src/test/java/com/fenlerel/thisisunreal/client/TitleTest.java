package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientBoot;
import host.Host;
import host.Launcher;
import host.Shown;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * L2: the first title screen of a run, and S18 across runs. Each run is its own game: a JVM started as the start
 * command starts it.
 */
class TitleTest {
    private static final String MARKER = "config/thisisunreal-warning-accepted.txt";

    /** One run: boots to the title screen, presses Escape there, then the launcher reads the typed lines. */
    public static final class Run {
        public static void main(String[] args) throws Exception {
            Shown.echo = true;
            Host.boot(Path.of(args[0]));
            System.out.println("escape: " + ClientBoot.pressKey(256));
            Launcher.main(new String[] { args[0] });
        }
    }

    /** Runs the game in its own JVM and types the lines; with input closed after them the launcher stops. */
    private static String run(Path dir, boolean closeInput, String... lines) throws Exception {
        List<String> cp = new ArrayList<>();
        if (TitleTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) cp.add(new File(url.toURI()).getPath());
        }
        cp.add(System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, cp), Run.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        for (String line : lines) in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
        if (closeInput) in.close();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(ended, "the run did not end:\n" + out);
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    @Test
    void warningFirstThenAcceptWritesMarkerAndTheWorldStartsFromTheTitle() throws Exception {
        Path dir = Files.createTempDirectory("title");
        String out = run(dir, true, "/unreal status", "RU", "Я понимаю", "menu.singleplayer", "/unreal status");
        // escape is refused; accepting in Russian (the switch relabelled the buttons) goes on to the title
        assertTrue(out.contains("screen: HorrorWarning\nescape: false\nscreen: UnrealTitleScreen\n"), out);
        assertTrue(Files.exists(dir.resolve(MARKER)), out);
        // no world until singleplayer: the first command went nowhere
        assertEquals(1, out.split("system: simulation", -1).length - 1, out);
        assertTrue(out.contains("screen closed: UnrealTitleScreen"), out);
        assertFalse(out.contains("Exception"), out);

        String again = run(dir, true);
        assertFalse(again.contains("HorrorWarning"), again);
        assertTrue(again.contains("screen: UnrealTitleScreen"), again);
    }

    @Test
    void quitEndsTheRunWithoutAccepting() throws Exception {
        Path dir = Files.createTempDirectory("title");
        // input stays open: only Quit can end this run
        String out = run(dir, false, "Quit game");
        assertTrue(out.contains("screen: HorrorWarning"), out);
        assertFalse(Files.exists(dir.resolve(MARKER)), out);
    }

    @Test
    void aSecondStartInTheSameRunFolderContinuesTheSave() throws Exception {
        Path dir = Files.createTempDirectory("title");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve(MARKER), "");
        run(dir, true, "menu.singleplayer", "/unreal mind");
        String again = run(dir, true, "menu.singleplayer", "/unreal status");
        // back in the Mind at its entrance, out of the simulation: not a new player
        assertTrue(again.contains("teleport: thisisunreal:mind"), again);
        assertTrue(again.contains("system: simulation 2"), again);
        assertFalse(again.contains("thisisunreal:simulation"), again);
    }
}
