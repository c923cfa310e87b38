package com.fenlerel.thisisunreal.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.story.StoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A player past the simulation (as a saved game holds one), so it stays in the overworld with no screen open. */
abstract class InWorldTest extends HostTest {
    /** Entities a test put in the world, taken out after it so they meet no other test. */
    protected final List<Entity> spawned = new ArrayList<>();

    @BeforeEach
    void pastTheSimulation() {
        StoryData.setSimulation(player, 2);
    }

    @AfterEach
    void takeOut() {
        spawned.forEach(Entity::m_146870_);
    }

    protected Entity put(EntityType<?> type, double dx, double dz) {
        Entity e = type.m_20615_(player.m_284548_());
        e.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz, 180, 0);
        player.m_284548_().m_7967_(e);
        spawned.add(e);
        return e;
    }

    /** Ticks while real time passes (the client times some things by the clock), until done or ms are over. */
    static boolean ticksFor(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ticks(1);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        assertTrue(ticksFor(ms, done), "not reached in " + ms + " ms: " + host.Shown.lines());
    }
}
