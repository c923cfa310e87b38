package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * Writes what the story is doing to its own file in the logs folder, and reports
 * each distinct failure only once.
 *
 * <p>Entries come in three kinds:
 * <ul>
 *   <li>{@link #debug(String, Object...)} -- something the story did, such as
 *       building the waiting zone</li>
 *   <li>{@link #error(String, Throwable)} -- a failure, with its stack trace</li>
 *   <li>a snapshot every sixty seconds of where each player stands: dimension,
 *       position, whether captured and whether the core is done</li>
 * </ul>
 *
 * <p>The file header asks players to attach the log to bug reports.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class StoryLog {
    private StoryLog() {
    }

    /**
     * Ticks per snapshot: 20 ticks a second for sixty seconds gives 1200.
     */
    private static final int SNAPSHOT_EVERY = 20 * 60;
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Keys of failures already reported. Entries are never removed, so each failure is reported at
     * most once while the game runs.
     */
    private static final Set<String> TOLD = new HashSet<>();
    private static Path file;
    private static boolean broken;

    /** The overworld's day and time of day, for the line prefix. */
    private static long day = -1;
    /**
     * Both stay -1 until a player's tick is seen in the overworld. Until then, lines carry only
     * the wall clock.
     */
    private static long time = -1;

    public static void debug(String message, Object... args) {
        ThisIsUnreal.LOGGER.debug(message, args);
        write(ParameterizedMessage.format(message, args));
    }

    /**
     * Reports a failure once: the same message, exception type and top frame
     * are not reported again.
     */
    public static void error(String what, Throwable e) {
        // An exception with an empty stack trace adds an empty top frame, so such failures are
        // keyed by message and type alone.
        String key = what + ":" + e.getClass().getName() + ":" + (e.getStackTrace().length > 0
                ? e.getStackTrace()[0] : "");
        if (!TOLD.add(key)) {
            return;
        }
        // The trailing exception is taken as the throwable, so the game log gets the stack trace
        // as well.
        ThisIsUnreal.LOGGER.error("This is unreal (ARG): {}", what, e);
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        write("ERROR " + what + "\n" + trace);
    }

    private static synchronized void write(String line) {
        // After the first write failure, every later line is dropped for the rest of the run, the
        // header included if it was never written.
        if (broken) {
            return;
        }
        try {
            if (file == null) {
                Path dir = FMLPaths.GAMEDIR.get().resolve("logs");
                Files.createDirectories(dir);
                file = dir.resolve("thisisunreal-story.log");
                // The first write of a run keeps one previous log as the old file, replacing any
                // older one.
                if (Files.exists(file)) {
                    Files.move(file, dir.resolve("thisisunreal-story.old.log"), StandardCopyOption.REPLACE_EXISTING);
                }
                // Without options this creates or truncates the file, so the header always opens
                // it.
                Files.writeString(file, "This is unreal (ARG) story log. Please attach this file to bug reports.\n",
                        StandardCharsets.UTF_8);
            }
            // Time 0 reads as 06:00. Time 13500 on day 0 reads as "day 0 19:30": 13 hours after
            // 06:00, and 500 * 60 / 1000 = 30 minutes.
            String when = "[" + LocalTime.now().format(CLOCK) + (day >= 0
                    ? String.format(" day %d %02d:%02d", day, (time / 1000 + 6) % 24, (time % 1000) * 60 / 1000) : "")
                    + "] ";
            Files.writeString(file, when + line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // The log cannot be written: stop trying and go on quietly.
            broken = true;
            ThisIsUnreal.LOGGER.warn("Cannot write the story log", e);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the tick, and only for server-side players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (level.m_46472_() == Level.f_46428_) {
            day = level.m_46468_() / 24000L;
            time = level.m_46468_() % 24000L;
        }
        // The counter is read per player, so each player gets their own snapshot once every 1200
        // ticks.
        if (player.f_19797_ % SNAPSHOT_EVERY != 0) {
            return;
        }
        try {
            write(snapshot(player, level));
        } catch (RuntimeException e) {
            // The log must not be the thing that breaks the story.
            error("writing where the story stands", e);
        }
    }

    private static String snapshot(ServerPlayer player, ServerLevel level) {
        return "STATE " + player.m_36316_().getName()
                + " in " + level.m_46472_().m_135782_() + " at " + player.m_20183_().m_123344_()
                + " | captured " + StoryData.captured(player) + ", core " + StoryData.coreDone(player);
    }
}
