/*
 * Drives a player through the hollow on the host and reads the client's state by reflection to
 * check what reached it. The main test runs the whole sequence in order: arrival and meshing of
 * the maze, the wait until a pig is within 80 blocks, walking toward it until a Glitch appears,
 * then standing still until the player leaves for the bridges. The helpers around, speed and
 * walkTowards act on the shared player from HostTest, and each step advances the host by ticking.
 * Two shorter tests check which damage gets through during a run and where a player without a run
 * is sent.
 */
package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.entity.Glitch;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.story.Bridges;
import com.fenlerel.thisisunreal.story.Cam;
import com.fenlerel.thisisunreal.story.Facility;
import com.fenlerel.thisisunreal.story.Hollow;
import com.fenlerel.thisisunreal.story.StoryData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S3: the hollow, from /unreal tunnel to the bridges. */
class HollowTest extends HostTest {
    /**
     * The search box is the player's position grown by 80 in every direction, and the filter
     * accepts every entity of the given class.
     */
    private <T extends Entity> List<T> around(Class<T> type) {
        return player.m_9236_().m_6443_(type, new AABB(player.m_20182_(), player.m_20182_()).m_82400_(80), e -> true);
    }

    /** A field of the client's own state (static when of is a class). */
    private static Object read(Object of, String name) throws ReflectiveOperationException {
        // A Class argument means a static field declared on that class; any other object is read
        // through a field declared on its runtime class, so fields inherited from a superclass are
        // not found.
        Field f = (of instanceof Class<?> c ? c : of.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        // Null is passed as the target for static fields, since a static field belongs to no
        // instance.
        return f.get(of instanceof Class<?> ? null : of);
    }

    private double speed() {
        // The result is compared with 0.065 in the hollow and with 0.1 on the bridges in the main
        // test.
        return player.m_21051_(Attributes.f_22279_).value();
    }

    /** One step of walking towards the point, looking at it. */
    private void walkTowards(Vec3 to) {
        // The y part is set to 0, so the push built from this difference has no vertical part and
        // only the horizontal distance to the target steers the step.
        Vec3 way = new Vec3(to.f_82479_ - player.m_20185_(), 0, to.f_82481_ - player.m_20189_());
        player.m_146922_(Cam.yaw(player.m_20182_(), to));
        player.m_20256_(way.m_82541_().m_82490_(0.2));
        ticks(1);
    }

    @Test
    void mazeThenPigThenRipChaseAndTheBridges() throws ReflectiveOperationException {
        type("/unreal tunnel");
        ticks(5);
        assertEquals(Hollow.HOLLOW, player.m_9236_().m_46472_());
        assertTrue(player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60713_(ModBlocks.HOLLOW_STONE.get()),
                "the maze's floor is under the player");
        assertTrue(HollowScene.movesView(), "the wake scene took the camera");
        boolean meshed = false;
        // SECTIONS is read as a map from HollowRenderer's static state; a single section with a
        // non-null buffer is enough to count the maze as meshed.
        for (Object section : ((Map<?, ?>) read(HollowRenderer.class, "SECTIONS")).values()) {
            meshed |= read(section, "buffer") != null;
        }
        assertTrue(meshed, "the maze's walls were meshed");

        // Wandering lasts 1800 ticks, then the pig is put down a corridor in view.
        until(2200, () -> !around(Pig.class).isEmpty());
        assertTrue(HollowScene.somethingThere(), "the sighting reached the client");
        assertEquals(0.065, speed(), 1e-6, "heavy legs in the hollow");
        // The first pig found is kept, because the check at the end searches the hollow around its
        // last position after the player has left.
        Pig pig = around(Pig.class).get(0);
        assertTrue(around(Glitch.class).isEmpty());

        // Walking stops as soon as a Glitch is in range and is capped at 200 steps, so the
        // assertion after it fails instead of looping forever when none appears.
        for (int i = 0; i < 200 && around(Glitch.class).isEmpty(); i++) walkTowards(pig.m_20182_());
        assertFalse(around(Glitch.class).isEmpty(), "close to the pig, it tears open");
        assertTrue(HollowPig.rip() >= 0, "the rip reached the client");

        // Standing still: the chase catches up, the final scene runs, then the bridges.
        boolean sawFinal = false;
        // The loop ends once the player's dimension changes, with 700 ticks as the limit; ending()
        // is sampled on every tick because a single check after the loop would only see the state
        // after the move.
        for (int i = 0; i < 700 && player.m_9236_().m_46472_() == Hollow.HOLLOW; i++) {
            ticks(1);
            sawFinal |= HollowScene.ending();
        }
        assertTrue(sawFinal, "the final scene played");
        assertEquals(Bridges.BRIDGES, player.m_9236_().m_46472_());
        assertTrue(player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60713_(Blocks.f_50091_), "on the deck");
        assertTrue(BridgeScene.active(), "the watcher's scene began");
        ticks(10);
        assertEquals(0.1, speed(), 1e-6, "light again on the bridges");
        // The hollow is fetched from the server by its key because the player is no longer in it,
        // and it is searched around the pig's last known position.
        ServerLevel hollow = player.f_8924_.m_129880_(Hollow.HOLLOW);
        assertTrue(hollow.m_6443_(Entity.class, new AABB(pig.m_20182_(), pig.m_20182_()).m_82400_(80),
                e -> e instanceof Pig || e instanceof Glitch).isEmpty(), "pig and creature are gone");
    }

    @Test
    void hurtOnlyByWhatBypassesInvulnerabilityDuringTheRun() {
        type("/unreal tunnel");
        ticks(5);
        float health = player.m_21223_();
        // A mob attack of 4 must leave health unchanged, while outOfWorld damage of the same
        // amount, dealt next, must lower it.
        player.m_6469_(player.m_9236_().m_269111_().mobAttack(player), 4);
        assertEquals(health, player.m_21223_(), "a hit is refused");
        player.m_6469_(player.m_9236_().m_269111_().outOfWorld(), 4);
        assertTrue(player.m_21223_() < health, "the void still hurts");
    }

    @Test
    void aPlayerInTheHollowWithoutARunIsSentOn() {
        ServerLevel hollow = player.f_8924_.m_129880_(Hollow.HOLLOW);
        // The player is moved straight into the hollow without /unreal tunnel, so no run is set
        // up; after 40 ticks it must be in the facility, with StoryData.facility reading 3.
        player.m_8999_(hollow, 0.5, 64, 0.5, 0, 0);
        ticks(40);
        assertEquals(Facility.FACILITY, player.m_9236_().m_46472_(), "on to the white room");
        assertEquals(3, StoryData.facility(player));
    }
}
