package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.entity.FloatingBlock;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongListIterator;

import java.util.Arrays;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A tear through the level along x: starting at {@code startX} it spreads both ways and widens north and south of
 * a wavering centre line, emptying whole columns. Work per tick is capped by time and column count; changed chunks
 * are resent to their watchers every few ticks. A small disc around the base position is spared.
 */
final class WorldTear {

    private static final float SPEED = 3.0F;      // columns per tick the tear spreads along x
    private static final int WIDEN = 180;         // ticks for a column to open fully
    private static final int HALF = 24;           // base half-width when fully open
    private static final int WANDER = 8;          // largest sideways drift of the centre line
    /**
     * Radius of the disc around the base that is never emptied; compared squared, 4.5² = 20.25.
     */
    private static final double SPARE_R = 4.5;
    private static final long BUDGET = 8_000_000L; // 8ms of carving per tick
    private static final int MOST_COLUMNS = 1500; // hard cap on columns per tick
    private static final int SEND_EVERY = 10;     // ticks between chunk resends
    /**
     * Recomputed in send(), because carving writes sections directly.
     */
    private static final EnumSet<Heightmap.Types> HEIGHTMAPS = EnumSet.of(Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.WORLD_SURFACE);

    private final ServerLevel level;
    private final int startX, fromX, toX, spareX, spareZ, baseZ;
    private final double p1, p2, p3, p4;          // noise phases
    private final int[] north, south;             // extent already carved, per column
    /**
     * Chunk key to packed positions of carved column tops, waiting for send().
     */
    private final Long2ObjectOpenHashMap<LongArrayList> dirty = new Long2ObjectOpenHashMap<>();
    private int sinceSent;

    WorldTear(ServerLevel level, BlockPos base, int startX, int reach, RandomSource random) {
        this.level = level;
        this.startX = startX;
        // Covers both base and startX plus reach on each side. Base x 100, startX 40 and reach 50
        // give x -10..150, 161 entries per array.
        fromX = Math.min(base.m_123341_(), startX) - reach;
        toX = Math.max(base.m_123341_(), startX) + reach;
        spareX = base.m_123341_();
        spareZ = base.m_123343_();
        baseZ = base.m_123343_();
        p1 = random.m_188500_() * 10.0; p2 = random.m_188500_() * 10.0;
        p3 = random.m_188500_() * 10.0; p4 = random.m_188500_() * 10.0;
        north = new int[toX - fromX + 1];
        south = new int[toX - fromX + 1];
        // -1 means nothing carved; n means offsets 0..n from the centre line are empty.
        Arrays.fill(north, -1);
        Arrays.fill(south, -1);
    }

    // z of the centre line at x: straight near the spared spot, drifting up to WANDER blocks
    // further away.
    int middle(int x) {
        // 0 at spareX, rising to 1 at 70 blocks. The sine weights sum to 1, so the drift never
        // exceeds WANDER; 35 blocks out it is at most 4.
        double far = Math.min(1.0, Math.abs(x - spareX) / 70.0);
        return baseZ + (int) Math.round(WANDER * far * (0.7 * Math.sin(x * 0.021 + p1) + 0.3 * Math.sin(x * 0.057 + p2)));
    }

    // How far one side of the tear should reach at x after `since` ticks, or -1 if the tear has not
    // arrived there yet. It opens from 2 blocks to its full ragged width over WIDEN ticks, easing out.
    int half(int x, int since, boolean northSide) {
        // Ticks until the tear reaches x: 30 blocks from startX arrives after 10 ticks.
        float at = Math.abs(x - startX) / SPEED;
        if (since < at) return -1;
        float k = Mth.m_14036_((since - at) / WIDEN, 0.0F, 1.0F);
        k = 1.0F - (1.0F - k) * (1.0F - k); // ease out
        // each side gets its own ragged edge
        double ragged = northSide
                ? Math.sin(x * 0.043 + p3) * 0.6 + Math.sin(x * 0.17 + p1) * 0.4
                : Math.sin(x * 0.039 + p4) * 0.6 + Math.sin(x * 0.15 + p2) * 0.4;
        // ragged lies in [-1, 1], so a fully open side reaches between 10.56 and 24 blocks.
        double most = HALF * (0.72 + 0.28 * ragged);
        // hashed ±1 jitter once the column is partly open
        int jag = Math.floorMod(x * 734287 + (northSide ? 1 : 2) * 912931, 3) - 1;
        // At arrival k is 0 and each side reaches 2, so the tear opens 5 wide. jag only applies
        // past k 0.3, and max keeps the result non-negative.
        return Math.max(0, (int) Math.round(2.0 + (most - 2.0) * k) + (k > 0.3F ? jag : 0));
    }

    /**
     * Carves this tick's share of both sides, walking outward from {@code startX}, until the time budget or the
     * column cap runs out. Now and then the top block of a column is sent off as a floating block, at most four
     * per tick.
     */
    void tick(int since, RandomSource random) {
        long until = System.nanoTime() + BUDGET;
        int columns = 0;
        // Far enough to reach both fromX and toX; x values past the shorter end are skipped.
        int span = Math.max(startX - fromX, toX - startX);
        int floaters = 4;       // at most four floating blocks per tick
        scan: for (int k = 0; k <= span; k++) {
            // k 0 is startX itself, visited once; further out, startX + k comes before startX - k.
            for (int side = 0; side < (k == 0 ? 1 : 2); side++) {
                int x = (side == 0 ? startX + k : startX - k);
                if (x < fromX || x > toX) continue;
                int i = x - fromX;
                int mid = middle(x);
                for (int n = 0; n < 2; n++) {
                    boolean northSide = n == 0;
                    int[] done = northSide ? north : south;
                    int want = half(x, since, northSide);
                    // Columns already open to want cost only this test, so every tick rewalks from
                    // startX. When the budget runs out, far columns lag behind near ones.
                    while (done[i] < want) {
                        int off = done[i] + 1;
                        // the centre column is shared by both sides; carve it only once
                        if (off != 0 || (northSide ? south : north)[i] < 0) {
                            // About 1 in 40 carved columns is offered as a floater.
                            boolean floater = floaters > 0 && random.m_188503_(40) == 0;
                            // An unloaded chunk leaves done[i] unchanged, so the column is retried
                            // next tick.
                            if (!carve(x, northSide ? mid - off : mid + off, floater)) break;
                            if (floater) floaters--;
                            columns++;
                        }
                        // Recorded before the limit check, so a break keeps this column's
                        // progress. A skipped centre column also counts as done.
                        done[i] = off;
                        // && binds tighter than ||: the cap is checked every column, the clock
                        // only every 32nd.
                        if (columns >= MOST_COLUMNS || (columns & 31) == 0 && System.nanoTime() > until) break scan;
                    }
                }
            }
        }
        // Counts ticks, not changes; send() returns early when nothing is queued.
        if (++sinceSent >= SEND_EVERY) send();
    }

    private boolean spared(int x, int z) {
        double dx = x - spareX, dz = z - spareZ;
        return dx * dx + dz * dz <= SPARE_R * SPARE_R;
    }

    // Empties one column from top to bottom and queues its top for relighting. Sections left empty
    // are marked so for the light engine. Returns false if the chunk is not loaded.
    private boolean carve(int x, int z, boolean floater) {
        // Spared positions report success, so done[] moves past them.
        if (spared(x, z)) return true;
        LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
        if (chunk == null) return false;
        ThreadedLevelLightEngine light = level.m_7726_().m_7827_();
        BlockState air = Blocks.f_50016_.m_49966_();
        LevelChunkSection[] sections = chunk.m_7103_();
        // MIN_VALUE means no solid block has been found yet.
        int lx = x & 15, lz = z & 15, top = Integer.MIN_VALUE;
        ChunkPos cp = chunk.m_7697_();
        // Top down, so the first non-air state found is the column's top.
        for (int s = sections.length - 1; s >= 0; s--) {
            LevelChunkSection section = sections[s];
            if (section.m_188008_()) continue;
            int sy = chunk.m_151568_(s);
            for (int ly = 15; ly >= 0; ly--) {
                BlockState state = section.m_62982_(lx, ly, lz);
                if (state.m_60795_()) continue;
                int y = SectionPos.m_123223_(sy) + ly;
                BlockPos p = new BlockPos(x, y, z);
                if (top == Integer.MIN_VALUE) {
                    top = y;
                    // only a dry top block without a block entity can float away
                    if (floater && state.m_60819_().m_76178_() && !state.m_155947_()) FloatingBlock.tearOut(level, p, state);
                }
                // The block entity goes before its state is overwritten.
                if (state.m_155947_()) chunk.m_8114_(p);
                // Writing the section skips the level's update path; heightmaps, light and clients
                // catch up in send().
                section.m_62991_(lx, ly, lz, air, false);
            }
            // The skip test from above, checked again once the column is cleared.
            if (section.m_188008_()) light.m_6191_(SectionPos.m_123173_(cp.f_45578_, sy, cp.f_45579_), true);
        }
        if (top != Integer.MIN_VALUE) {
            chunk.m_8092_(true);
            dirty.computeIfAbsent(cp.m_45588_(), c -> new LongArrayList()).add(BlockPos.m_121882_(x, top, z));
        }
        return true;
    }

    // Refreshes heightmaps and light of every changed chunk and resends it to the players watching it.
    void send() {
        // Reset even when nothing is queued, keeping the SEND_EVERY rhythm.
        sinceSent = 0;
        if (dirty.isEmpty()) return;
        ThreadedLevelLightEngine light = level.m_7726_().m_7827_();
        for (Long2ObjectMap.Entry<LongArrayList> e : dirty.long2ObjectEntrySet()) {
            ChunkPos cp = new ChunkPos(e.getLongKey());
            LevelChunk chunk = level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
            // Chunks unloaded since carving are skipped, and their entries go with the clear
            // below.
            if (chunk == null) continue;
            // Heightmaps are rebuilt before relighting.
            Heightmap.m_64256_(chunk, HEIGHTMAPS);
            chunk.m_284190_();
            LongListIterator iterator = e.getValue().iterator();
            while (iterator.hasNext()) light.m_7174_(BlockPos.m_122022_(iterator.nextLong()));
            chunk.m_8092_(true);
            ClientboundLevelChunkWithLightPacket packet = new ClientboundLevelChunkWithLightPacket(
                    chunk, light, null, null);
            // Every player tracking this chunk gets the whole chunk and its light again.
            for (ServerPlayer player : level.m_7726_().f_8325_.m_183262_(cp, false))
                player.f_8906_.m_9829_(packet);
        }
        dirty.clear();
    }
}
