// Stand-in for the host's ServerLevel.
package net.minecraft.server.level;

import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.ListTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final BlockPos spawn;
    private final DimensionDataStorage dataStorage;
    private final ChunkGenerator generator;
    /** The saved chunks not yet made, by ChunkPos.asLong. */
    private final Map<Long, CompoundTag> storedChunks;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, BlockPos spawn,
                       ChunkGenerator generator, Map<String, CompoundTag> storedData,
                       Map<Long, CompoundTag> storedChunks) {
        super(dimension, false, minY, height, dimension.m_135782_().hashCode());
        this.server = server;
        this.spawn = spawn;
        this.generator = generator;
        this.dataStorage = new DimensionDataStorage(storedData);
        this.storedChunks = storedChunks;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    @Override
    protected void generate(LevelChunk chunk) {
        CompoundTag saved = storedChunks.remove(chunk.m_7697_().m_45588_());
        if (saved != null) chunk.load(saved);
        else generator.fill(chunk);
    }

    /** The chunks as the save keeps them: the saved ones not made yet, and each made one that changed. */
    public ListTag saveChunks() {
        ListTag out = new ListTag();
        out.addAll(storedChunks.values());
        for (LevelChunk chunk : loadedChunks()) if (chunk.unsaved()) out.add(chunk.save());
        return out;
    }

    /** The entities as the save keeps them: all but players, and those whose type is not saved. */
    public ListTag saveEntities() {
        ListTag out = new ListTag();
        for (Entity e : allEntities()) {
            if (e instanceof Player || !e.m_6095_().canSave()) continue;
            out.add(e.saveTo(new CompoundTag()));
        }
        return out;
    }

    /** The game time and day time a save goes on from. */
    public void setTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    @Override
    protected ChunkSource makeChunkSource() {
        return new ServerChunkCache(this);
    }

    @Override
    public ServerChunkCache m_7726_() {
        return (ServerChunkCache) super.m_7726_();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    public BlockPos m_220360_() {
        return spawn;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ThreadedLevelLightEngine m_5518_() {
        return m_7726_().m_7827_();
    }

    public Entity m_8791_(UUID id) {
        return entityByUuid(id);
    }

    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    /** Sends particles to the players; the host records them. Gives how many players were sent them. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        particle(type, x, y, z, count);
        return players().size();
    }

    /** One game tick: time moves on and every entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities(server.tickCount());
    }
}
