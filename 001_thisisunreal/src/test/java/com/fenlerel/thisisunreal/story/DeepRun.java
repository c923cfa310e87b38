package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Shared by the tests under the Deep: places local to Deep.ORIGIN, scene state. */
abstract class DeepRun extends HostTest {
    static BlockPos at(int x, int y, int z) {
        return Deep.ORIGIN.m_7918_(x, y, z);
    }

    BlockState block(int x, int y, int z) {
        return player.m_284548_().m_8055_(at(x, y, z));
    }

    /** The player walks to a place, local to Deep.ORIGIN. */
    void walk(double x, double y, double z) {
        player.m_6034_(Deep.ORIGIN.m_123341_() + x, Deep.ORIGIN.m_123342_() + y, Deep.ORIGIN.m_123343_() + z);
        ticks(1);
    }

    /** A client scene's static field. */
    static Object field(Class<?> scene, String name) {
        try {
            var f = scene.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The objective on screen. */
    static String objective() {
        return (String) field(com.fenlerel.thisisunreal.client.Objective.class, "text");
    }

    /** Ticks at about the game's pace (the client's talk waits by the clock) until done. */
    static void realTime(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ticks(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean(), "not reached in " + ms + " ms");
    }
}
