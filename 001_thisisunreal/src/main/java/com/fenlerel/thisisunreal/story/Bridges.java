package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.phys.Vec3;

/** The bridges dimension and the spans built in it. */
public final class Bridges
{
    /**
     * Dimension key under this mod's namespace, so DeathReturn counts it as one of ours.
     */
    public static final ResourceKey<Level> BRIDGES = ResourceKey.m_135785_(Registries.f_256858_,
            ThisIsUnreal.id("bridges"));

    public static final int FLOOR = 100;
    public static final int WIDTH = 8;
    public static final int FENCE = 6;
    public static final int BACK = 12;

    public static final int ON = 150;

    /** The other spans beside the main one: x and y offsets, then length. */
    private static final int[][] OTHERS =
            {{-22, -9, 120}, {22, 6, 140}, {-46, 13, 100}, {44, -15, 110}, {-24, 24, 90},
                    {26, -26, 90}, {0, 30, 120}, {0, -32, 120}};

    private Bridges()
    {
    }

    /** Builds the main span and the others around it; returns the spot to stand on the main one. */
    public static Vec3 build(final ServerLevel level, final BlockPos corner)
    {
        bridge(level, corner, ON);
        for (final int[] other : OTHERS)
        {
            // Each other span starts 6 further back than the main one. Checked against WIDTH and a
            // height of FENCE + 2, no two spans share a block: spans at the same x differ in y by
            // at least 30.
            bridge(level, corner.m_7918_(other[0], other[1], -6), other[2]);
        }
        // Deck centre: x + 4 splits the 8-wide floor, y + 1 stands on it, z + 4.5 is a block
        // centre just past the corner.
        return new Vec3(corner.m_123341_() + 4D, corner.m_123342_() + 1, corner.m_123343_() + 4.5D);
    }

    /** One bridge: a {@code WIDTH}-wide floor and ceiling with fenced sides {@code FENCE} high, running from
     *  {@code BACK} behind the corner to {@code length} ahead, closed off at the back. */
    private static void bridge(final ServerLevel level, final BlockPos corner, final int length)
    {
        final var deck = Blocks.f_50091_.m_49966_();
        // Flag 18 skips neighbour shape updates, so connections are set here. Side fences join
        // along two opposite sides and the back wall along the other two.
        final var fence = Blocks.f_50132_.m_49966_().m_61124_(FenceBlock.f_52309_, true)
                .m_61124_(FenceBlock.f_52311_, true);
        // Update clients, skip neighbour shape updates.
        final int f = 18;
        final var at = new BlockPos.MutableBlockPos();
        // Covers BACK + length rows; the main span is 12 + 150 = 162.
        for (int z = -BACK; z < length; ++z)
        {
            for (int x = 0; x < WIDTH; ++x)
            {
                level.m_7731_(at.m_122178_(corner.m_123341_() + x, corner.m_123342_(), corner.m_123343_() + z), deck, f);
                // Ceiling at FENCE + 1 leaves a clear inner height of FENCE.
                level.m_7731_(at.m_122178_(corner.m_123341_() + x, corner.m_123342_() + FENCE + 1, corner.m_123343_() + z),
                        deck, f);
                for (int y = 1; y <= FENCE; ++y)
                {
                    final boolean edge = x == 0 || x == WIDTH - 1;
                    // Inner cells are set to air so any terrain already there is cleared.
                    level.m_7731_(at.m_122178_(corner.m_123341_() + x, corner.m_123342_() + y, corner.m_123343_() + z),
                            edge ? fence : Blocks.f_50016_.m_49966_(), f);
                }
            }
        }
        // Close off the back end.
        for (int x = 1; x < WIDTH - 1; ++x)
        {
            for (int y = 1; y <= FENCE; ++y)
            {
                level.m_7731_(at.m_122178_(corner.m_123341_() + x, corner.m_123342_() + y, corner.m_123343_() - BACK),
                        Blocks.f_50132_.m_49966_().m_61124_(FenceBlock.f_52310_, true)
                                .m_61124_(FenceBlock.f_52312_, true), f);
            }
        }
    }
}
