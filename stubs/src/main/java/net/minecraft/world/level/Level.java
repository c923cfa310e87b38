// Stand-in for the host's Level.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

// Block storage is a map of chunks made on first touch (unset is air); entities are kept by id.
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    /** Recent particles as "type x y z", for a run to show; the oldest drop off. */
    public final List<String> particles = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final Map<Long, LevelChunk> chunks;
    /** The level whose chunks these are: this one, or the level a client level follows. */
    private final Level blocks;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<Integer, BlockPos> breaking = new HashMap<>();
    private final ChunkSource chunkSource;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.height = height;
        this.f_46441_ = RandomSource.m_216335_(seed);
        this.chunks = new Long2ObjectOpenHashMap<>();
        this.blocks = this;
        this.chunkSource = makeChunkSource();
    }

    /** A level that shows the blocks of another (a client level following the server's). */
    protected Level(Level follow, boolean clientSide) {
        this.dimension = follow.dimension;
        this.f_46443_ = clientSide;
        this.minY = follow.minY;
        this.height = follow.height;
        this.f_46441_ = RandomSource.m_216327_();
        this.chunks = follow.chunks;
        this.blocks = follow.blocks;
        this.chunkSource = makeChunkSource();
    }

    protected ChunkSource makeChunkSource() {
        return new ChunkSource(this);
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    // ---- height

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return minY + height;
    }

    public int m_151559_() {
        return height >> 4;
    }

    public int m_151566_(int sectionY) {
        return sectionY - (minY >> 4);
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < minY || y >= minY + height;
    }

    // ---- chunks and blocks

    /** The chunk at chunk coordinates x, z; every chunk exists, made (and filled by its level) on first touch. */
    public LevelChunk m_6325_(int x, int z) {
        if (blocks != this) return blocks.m_6325_(x, z);
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            generate(chunk);
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        }
        return chunk;
    }

    /** The chunks made so far. */
    public java.util.Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    /** Fills a chunk made just now; a plain level leaves it empty. */
    protected void generate(LevelChunk chunk) {
    }

    public boolean m_7232_(int x, int z) {
        return true;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_7702_(pos);
    }

    /**
     * Stores the state; on the server the old block is told it was replaced (m_6810_). Then a block
     * entity is made, kept or dropped to match the new state. Flags change nothing here.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.m_123342_())) return false;
        LevelChunk chunk = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        BlockEntity be = chunk.m_7702_(pos);
        if (be != null && (!state.m_155947_() || old.m_60734_() != state.m_60734_())) {
            chunk.m_8114_(pos);
            be = null;
        }
        if (be == null && state.m_155947_() && state.m_60734_() instanceof BaseEntityBlock block) {
            be = block.m_142194_(pos.m_7949_(), state);
            if (be != null) chunk.addBlockEntity(pos, be);
        }
        chunk.m_8092_(true);
        return true;
    }

    /** Sets air; nothing drops in the host. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Crack stage per breaker id; -1 (or out of 0..9) clears it. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) breaking.remove(breakerId);
        else breaking.put(breakerId, pos.m_7949_());
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        return Heightmap.height(this, type, x, z);
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** Marches along the line a block at a time; the first block with a collision shape is hit. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from(), to = ctx.to();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        int steps = (int) Math.ceil(len / 0.05);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = steps == 0 ? from : from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos bp = BlockPos.m_274446_(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = m_8055_(bp);
            if (!s.m_60795_() && ctx.blocks(s, this, bp)) {
                // The hit is placed at the last free point before the block, on the side the ray came from.
                Vec3 prev = i == 0 ? p : from.m_82549_(d.m_82490_((double) (i - 1) / steps));
                return new BlockHitResult(prev, Direction.m_122366_(prev.f_82479_ - p.f_82479_,
                        prev.f_82480_ - p.f_82480_, prev.f_82481_ - p.f_82481_), bp, i == 0);
            }
        }
        return BlockHitResult.miss(to, Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_),
                BlockPos.m_274446_(to));
    }

    // ---- entities

    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved()) return false;
        entities.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** Takes the entity out of this level (it was discarded or moved to another level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_());
        byUuid.remove(entity.m_20148_());
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public Entity entityByUuid(UUID id) {
        return byUuid.get(id);
    }

    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && intersects(e.m_20191_(), box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_
                && a.f_82292_ > b.f_82289_ && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.m_20280_(from);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Ticks every entity of this level (a copy of the list, so entities may come and go meanwhile);
     * one that already ticked under this stamp in another level is not ticked again.
     */
    public void tickEntities(long stamp) {
        for (Entity e : allEntities()) {
            if (e.isRemoved() || e.m_9236_() != this || e.tickedAt == stamp) continue;
            e.tickedAt = stamp;
            e.keepOldPosition();
            e.m_8119_();
        }
    }

    // ---- sounds and particles (recorded, never heard)

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        host.Shown.line("sound", String.format(Locale.ROOT, "%s at %.1f %.1f %.1f",
                sound.m_11660_(), x, y, z));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean delayed) {
        m_6263_(null, x, y, z, sound, source, volume, pitch);
    }

    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                          boolean delayed) {
        m_5594_(null, pos, sound, source, volume, pitch);
    }

    public void m_7106_(ParticleOptions type, double x, double y, double z, double vx, double vy, double vz) {
        particle(type, x, y, z, 1);
    }

    public void m_7107_(ParticleOptions type, double x, double y, double z, double vx, double vy, double vz) {
        particle(type, x, y, z, 1);
    }

    protected void particle(ParticleOptions type, double x, double y, double z, int count) {
        if (particles.size() >= 1000) particles.remove(0);
        particles.add(String.format(Locale.ROOT, "%s %.1f %.1f %.1f x%d", type, x, y, z, count));
    }
}
