package com.fenlerel.thisisunreal.story;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * The story's progress, stored as one compound under the player's persisted data.
 *
 * <p>The compound is resolved on every access. Zero is the default of every field, so a
 * missing compound and an untouched one give the same answer.</p>
 */
public final class StoryData {
    /**
     * Every story field lives in this one compound, so reset removes them all together.
     */
    private static final String ROOT = "thisisunreal";
    private static final String CORE_DONE = "coreDone";

    private StoryData() {}

    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData()
                .m_128469_(Player.PERSISTED_NBT_TAG);
        // The compound is attached only when absent, so an existing one is reused and writes
        // through it persist.
        if (!player.getPersistentData().m_128441_(Player.PERSISTED_NBT_TAG)) {
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        }
        CompoundTag root = persisted.m_128469_(ROOT);
        // The same holds for the story compound inside it.
        if (!persisted.m_128441_(ROOT)) persisted.m_128365_(ROOT, root);
        return root;
    }

    /** 1 in the simulation, 2 out of it. */
    public static int simulation(Player player) { return root(player).m_128451_("simulation"); }
    /**
     * 0 means never put in. Simulation treats anything below 2 as not yet out.
     */
    public static void setSimulation(Player player, int stage) { root(player).m_128405_("simulation", stage); }

    public static int facility(Player player) { return root(player).m_128451_("facility"); }
    public static void setFacility(Player player, int stage) { root(player).m_128405_("facility", stage); }

    public static boolean coreDone(Player player) { return root(player).m_128471_(CORE_DONE); }
    public static void setCoreDone(Player player, boolean done) { root(player).m_128379_(CORE_DONE, done); }

    public static int captured(Player player) { return root(player).m_128451_("captured"); }
    public static void setCaptured(Player player, int stage) { root(player).m_128405_("captured", stage); }

    public static boolean hardcore(Player player) { return root(player).m_128471_("hardcore"); }
    public static void setHardcore(Player player, boolean hardcore) { root(player).m_128379_("hardcore", hardcore); }

    public static int ending(Player player) { return root(player).m_128451_("ending"); }
    public static void setEnding(Player player, int ending) { root(player).m_128405_("ending", ending); }

    /** Erase the story without touching anything else in the player's persisted data. */
    public static void reset(Player player) {
        // Only ROOT is removed. The next access recreates it empty, so every field reads as zero
        // or false.
        player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128473_(ROOT);
    }
}
