package com.fenlerel.thisisunreal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientBoot;
import host.Host;
import host.ServerBoot;
import host.Shown;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the host once per test run through the launcher's own code (Host.boot) on a new world, opened as the
 * title screen's singleplayer button does, and gives each test a fresh player and an empty record of what was shown.
 */
public abstract class HostTest {
    protected ServerPlayer player;

    @BeforeAll
    static void boot() throws java.io.IOException {
        Path dir = Path.of("target", "run");
        // a new world for each test run
        if (Host.gameDir() == null) new LevelStorageSource(dir.resolve("saves")).m_78260_(ServerBoot.WORLD).m_78311_();
        Host.boot(dir);
        Host.openWorld();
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

    /** Clears the air around the player above a stone floor, so blocks left by other tests can't get in the way. */
    protected void clearAround() {
        BlockPos at = player.m_20183_();
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-6, -1, -4), at.m_7918_(6, 3, 6))) {
            Block block = p.m_123342_() < at.m_123342_() ? Blocks.f_50069_ : Blocks.f_50016_;
            player.m_9236_().m_7731_(p, block.m_49966_(), 3);
        }
    }

    /** Turns the player to look at the centre of the block (within reach). */
    protected void lookAt(BlockPos pos) {
        Vec3 d = Vec3.m_82512_(pos).m_82546_(player.m_146892_());
        player.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        player.m_146926_((float) Math.toDegrees(Math.atan2(-d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
    }

    /** Right-clicks the block as the player (through the client's use key). */
    protected void useOn(BlockPos pos) {
        lookAt(pos);
        ClientBoot.use();
        ticks(1);
    }

    /** Left-clicks the block as the player. */
    protected void hit(BlockPos pos) {
        lookAt(pos);
        ClientBoot.attack();
        ticks(1);
    }

    /** Holds attack on the block until it breaks (unless something stops it). */
    protected void breakBlock(BlockPos pos) {
        lookAt(pos);
        ClientBoot.breakHeld();
        ticks(1);
    }

    /** Throws the held stack. */
    protected static void toss() {
        ClientBoot.toss(true);
        ticks(1);
    }
}
