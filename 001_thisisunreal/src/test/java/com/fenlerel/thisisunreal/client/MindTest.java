/*
 * Moves the player through the mind by pushing it toward points tick by tick and checks the
 * client's MindScene static fields by reflection. The main test takes memories 0 to 3, confirms
 * the middle does not yet lead out, then takes memory 4 and walks back to the middle to reach the
 * corridors. The order matters, because wayAt must be negative before the last memory and
 * non-negative after it. A second test drops the player and expects it back near where it started.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.story.Corridors;
import com.fenlerel.thisisunreal.story.Mind;

import java.lang.reflect.Field;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S6: the mind. */
class MindTest extends HostTest {
    /**
     * The centre of the block at the origin at height 65, which the player walks back to and which
     * leads out once every memory is taken.
     */
    private static final Vec3 MIDDLE = new Vec3(0.5, 65, 0.5);

    /** The scene's own state, as the client holds it. */
    private static Object scene(String field) throws ReflectiveOperationException {
        Field f = MindScene.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Walks straight to the spot. */
    private void walkTo(Vec3 to) {
        // Stops within 0.25 of the target or after 400 ticks without failing if the target is
        // never reached; the assertions after each walk catch that case.
        for (int i = 0; i < 400 && player.m_20182_().m_82554_(to) > 0.25; i++) {
            Vec3 way = to.m_82546_(player.m_20182_());
            // With d the remaining distance, the factor min(0.3, d) / d caps the step at 0.3: for
            // d = 1.0 the factor is 0.3, and for d = 0.2 it is 1, so the last step lands on the
            // target instead of overshooting.
            player.m_20256_(way.m_82490_(Math.min(0.3, way.m_82553_()) / way.m_82553_()));
            ticks(1);
        }
    }

    private void takeMemory(int i) throws ReflectiveOperationException {
        int[] m = Mind.MEMORIES[i];
        // Each memory's array is read as x, z and a height above 65, in that order, and the target
        // is the centre of that block.
        walkTo(new Vec3(m[0] + 0.5, 65 + m[2], m[1] + 0.5));
        ticks(2);
        // TAKEN_AT is indexed by memory number, and a non-negative entry counts as taken.
        assertTrue(((float[]) scene("TAKEN_AT"))[i] >= 0, "memory " + i + " shown taken");
    }

    @Test
    void fiveMemoriesOpenTheWayOutToTheCorridors() throws ReflectiveOperationException {
        type("/unreal mind");
        ticks(60);
        assertEquals(Mind.MIND, player.m_9236_().m_46472_());
        assertTrue(player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60713_(ModBlocks.DREAM_STONE.get()));
        assertTrue((boolean) scene("active"));
        assertTrue(shown("mind.thisisunreal.hello1"), "the greeting");

        for (int i = 0; i < 4; i++) takeMemory(i);
        walkTo(MIDDLE);
        ticks(5);
        assertEquals(Mind.MIND, player.m_9236_().m_46472_(), "no way out with a memory left");
        assertTrue((float) scene("wayAt") < 0);

        takeMemory(4);
        assertTrue((float) scene("wayAt") >= 0, "the way out is shown");
        walkTo(MIDDLE);
        ticks(5);
        assertEquals(Corridors.CORRIDORS, player.m_9236_().m_46472_());
        assertTrue(!(boolean) scene("active"), "the scene ended");
    }

    @Test
    void fallingOffGoesBackToTheLastSafeSpot() {
        type("/unreal mind");
        ticks(5);
        Vec3 start = player.m_20182_();
        // The player is moved 9 along x and down to y 45, which is 20 below the height used for
        // MIDDLE; two ticks later it must be within 1 of its start.
        player.m_6034_(start.f_82479_ + 9, 45, start.f_82481_);
        ticks(2);
        assertEquals(Mind.MIND, player.m_9236_().m_46472_());
        assertTrue(player.m_20182_().m_82554_(start) < 1, "back at " + player.m_20182_());
    }
}
