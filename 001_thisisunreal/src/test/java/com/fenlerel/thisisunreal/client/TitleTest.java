package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientBoot;
import host.Host;
import host.Launcher;
import host.Shown;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** L2: the first title screen of a run. Each run is its own game: a JVM that boots and ends through the launcher. */
class TitleTest {
    private static final String MARKER = "config/thisisunreal-warning-accepted.txt";

    /** One run: boots, comes back to what the first title screen became (joining closed it), acts, plays on. */
    public static final class Run {
        public static void main(String[] args) throws Exception {
            Screen[] first = new Screen[1];
            MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> {
                if (first[0] == null) first[0] = ClientBoot.minecraft().f_91080_;
            });
            Shown.echo = true;
            Host.boot(Path.of(args[0]));
            Minecraft mc = ClientBoot.minecraft();
            mc.m_91152_(first[0]);
            if (args[1].equals("accept")) {
                ClientBoot.pressKey(256);
                ClientBoot.click("RU");
                // accepting in Russian: the switch relabelled the buttons
                System.out.println("accepted: " + ClientBoot.click("Я понимаю"));
                ClientBoot.openTitle();
                // out of the world the title screen comes again, drawn over its falling code
                mc.m_91320_(new TitleScreen());
                for (int i = 0; i < 3; i++) ClientBoot.frame();
                System.out.println("out of the world: " + mc.f_91080_.getClass().getSimpleName());
            } else {
                ClientBoot.click("Quit game");
            }
            Launcher.main(new String[] { args[0] });
        }
    }

    /** Runs the game in its own JVM; with input closed the launcher stops right after acting. */
    private static String run(Path dir, String what, boolean closeInput) throws Exception {
        List<String> cp = new ArrayList<>();
        if (TitleTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) cp.add(new File(url.toURI()).getPath());
        }
        cp.add(System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, cp), Run.class.getName(), dir.toString(), what)
                .redirectErrorStream(true).start();
        if (closeInput) p.getOutputStream().close();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(ended, "the run did not end:\n" + out);
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    @Test
    void warningFirstThenAcceptWritesMarkerAndUnrealTitleFollows() throws Exception {
        Path dir = Files.createTempDirectory("title");
        String out = run(dir, "accept", true);
        // escape is refused: nothing closes it before accepting, in Russian, goes on
        assertTrue(out.contains("screen closed: HorrorWarning\nscreen: HorrorWarning\nscreen: UnrealTitleScreen\n"
                + "accepted: true"), out);
        assertTrue(Files.exists(dir.resolve(MARKER)), out);
        assertTrue(out.contains("screen: UnrealTitleScreen"), out);
        assertTrue(out.contains("out of the world: UnrealTitleScreen"), out);
        assertFalse(out.contains("Exception"), out);

        String again = run(dir, "accept", true);
        assertFalse(again.contains("HorrorWarning"), again);
        assertTrue(again.contains("screen: UnrealTitleScreen"), again);
    }

    @Test
    void quitEndsTheRunWithoutAccepting() throws Exception {
        Path dir = Files.createTempDirectory("title");
        // input stays open: only Quit can end this run
        String out = run(dir, "quit", false);
        assertTrue(out.contains("screen: HorrorWarning"), out);
        assertFalse(Files.exists(dir.resolve(MARKER)), out);
    }
}
