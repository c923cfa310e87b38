// Part of the stand-in host: the integrated server - its levels, the player's login, ticks, commands, chat and stop.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class ServerBoot {
    /** The save folder's name under saves/. */
    public static final String WORLD = "world";
    /** The overworld's ground: stone at this y, dirt over it, grass on top; the spawn stands on the grass. */
    private static final int GROUND = 60;
    /** The singleplayer owner's permission level. */
    private static final int OWNER = 4;

    /**
     * Makes the server: the flat overworld and one void level per data/<ns>/dimension/*.json, each going on from
     * the run folder's save when there is one (its time, saved data, chunks and entities); registers commands.
     */
    public static IntegratedServer start(Path gameDir) {
        IntegratedServer server = new IntegratedServer();
        Path world = gameDir.resolve("saves").resolve(WORLD);
        try {
            Files.createDirectories(world);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setWorldDir(world);
        ChunkGenerator flat = new ChunkGenerator(GROUND, List.of(Blocks.f_50069_.m_49966_(),
                Blocks.f_50493_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50440_.m_49966_()));
        server.addLevel(new ServerLevel(server, Level.f_46428_, -64, 384, new BlockPos(0, GROUND + 4, 0), flat,
                storedData(world, Level.f_46428_), storedChunks(world, Level.f_46428_)));
        Map<ResourceLocation, JsonObject> types = resources("dimension_type");
        for (Map.Entry<ResourceLocation, JsonObject> dim : resources("dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dim.getKey());
            if (key == Level.f_46428_) continue;
            int minY = -64, height = 384;
            if (dim.getValue().has("type")) {
                JsonObject type = types.get(new ResourceLocation(dim.getValue().get("type").getAsString()));
                if (type != null) {
                    minY = type.get("min_y").getAsInt();
                    height = type.get("height").getAsInt();
                }
            }
            int spawnY = Math.max(minY, Math.min(minY + height - 1, 64));
            server.addLevel(new ServerLevel(server, key, minY, height, new BlockPos(0, spawnY, 0),
                    new ChunkGenerator(minY, List.of()), storedData(world, key), storedChunks(world, key)));
        }
        CompoundTag time = read(world.resolve("level.dat"));
        for (ServerLevel level : server.levels()) {
            level.setTime(time.m_128454_("Time"), time.m_128454_("DayTime"));
            CompoundTag entities = read(dir(world, level.m_46472_()).resolve("entities.dat"));
            for (Tag t : entities.m_128437_("Entities", Tag.COMPOUND)) {
                CompoundTag saved = (CompoundTag) t;
                EntityType<?> type = EntityType.byId(saved.m_128461_("id"));
                Entity entity = type == null ? null : type.m_20615_(level);
                if (entity == null) continue;
                entity.loadFrom(saved);
                level.m_7967_(entity);
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commandDispatcher()));
        return server;
    }

    /** A level's folder in the save: the world's own for the overworld, dimensions/<ns>/<path> for the others. */
    private static Path dir(Path world, ResourceKey<Level> key) {
        ResourceLocation id = key.m_135782_();
        if (key == Level.f_46428_) return world;
        return world.resolve("dimensions").resolve(id.m_135827_()).resolve(id.getPath());
    }

    /** The level's saved data in the save, by name. */
    private static Map<String, CompoundTag> storedData(Path world, ResourceKey<Level> key) {
        Map<String, CompoundTag> out = new HashMap<>();
        Path data = dir(world, key).resolve("data");
        if (!Files.isDirectory(data)) return out;
        try (Stream<Path> files = Files.list(data)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".dat")).toList()) {
                String name = f.getFileName().toString();
                out.put(name.substring(0, name.length() - ".dat".length()), read(f));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** The level's chunks in the save, by ChunkPos.asLong. */
    private static Map<Long, CompoundTag> storedChunks(Path world, ResourceKey<Level> key) {
        Map<Long, CompoundTag> out = new HashMap<>();
        for (Tag t : read(dir(world, key).resolve("chunks.dat")).m_128437_("Chunks", Tag.COMPOUND)) {
            CompoundTag chunk = (CompoundTag) t;
            out.put(ChunkPos.asLong(chunk.m_128451_("X"), chunk.m_128451_("Z")), chunk);
        }
        return out;
    }

    /**
     * Logs a player of this name in (PlayerLoggedInEvent): a known one as the save left it, in its level, a new one
     * at the overworld spawn.
     */
    public static ServerPlayer login(IntegratedServer server, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Path file = server.m_129843_(LevelResource.f_78182_).resolve("playerdata").resolve(profile.getId() + ".dat");
        CompoundTag saved = Files.exists(file) ? read(file) : null;
        ServerLevel level = saved == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(saved.m_128461_("Dimension"))));
        if (level == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved != null) player.loadFrom(saved);
        level.m_7967_(player);
        server.m_6846_().players().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** One game tick: game time moves on in every level and every entity (the player too) ticks. */
    public static void tick(IntegratedServer server) {
        server.tick();
    }

    /** Runs a command line typed without its slash; a failure is told to the player. */
    public static void command(ServerPlayer player, String withoutSlash) {
        try {
            player.f_8924_.commandDispatcher().execute(withoutSlash, new CommandSourceStack(player, OWNER));
        } catch (CommandSyntaxException e) {
            Shown.line("system", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Shown.line("system", "An error occurred running that command: " + e);
        }
    }

    /** Says a line in chat: ServerChatEvent, then (unless cancelled) every player sees it. */
    public static void chat(ServerPlayer player, String text) {
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        Shown.line("chat", "<" + player.m_36316_().getName() + "> " + event.getMessage().getString());
    }

    /**
     * Logs every player out (PlayerLoggedOutEvent) and writes the save: the players, the time, and each level's
     * saved data, chunks and entities; unless the folder was deleted meanwhile.
     */
    public static void stop(IntegratedServer server) {
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().players())) logout(server, player);
        Path world = server.m_129843_(LevelResource.f_78182_).normalize();
        boolean kept = Files.isDirectory(world);
        for (ServerLevel level : server.levels()) {
            Path dir = dir(world, level.m_46472_());
            Map<String, CompoundTag> dirty = level.m_8895_().saveDirty();
            if (!kept) continue;
            dirty.forEach((name, tag) -> write(dir.resolve("data").resolve(name + ".dat"), tag));
            CompoundTag chunks = new CompoundTag();
            chunks.m_128365_("Chunks", level.saveChunks());
            write(dir.resolve("chunks.dat"), chunks);
            CompoundTag entities = new CompoundTag();
            entities.m_128365_("Entities", level.saveEntities());
            write(dir.resolve("entities.dat"), entities);
        }
        if (!kept) return;
        CompoundTag time = new CompoundTag();
        time.m_128356_("Time", server.m_129783_().m_46467_());
        time.m_128356_("DayTime", server.m_129783_().m_46468_());
        write(world.resolve("level.dat"), time);
    }

    /** Logs one player out (PlayerLoggedOutEvent) and writes its data into the save folder, if it is there. */
    public static void logout(IntegratedServer server, ServerPlayer player) {
        Path world = server.m_129843_(LevelResource.f_78182_).normalize();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (Files.isDirectory(world)) write(world.resolve("playerdata").resolve(player.m_20148_() + ".dat"), player.saveTo(new CompoundTag()));
        player.m_9236_().removeEntity(player);
        server.m_6846_().players().remove(player);
    }

    /** The tag a file of the save holds (as write wrote it), or an empty one when there is no such file. */
    private static CompoundTag read(Path file) {
        if (!Files.exists(file)) return new CompoundTag();
        try {
            return TagParser.parse(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the tag as text (SNBT) into the file. */
    private static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, tag.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every data/<ns>/<kind>/*.json on the classpath, by id. */
    private static Map<ResourceLocation, JsonObject> resources(String kind) {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = ServerBoot.class.getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        read(fs.getPath("data"), kind, out);
                    }
                } else {
                    read(Path.of(uri), kind, out);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read data/*/" + kind + " from the classpath", e);
        }
        return out;
    }

    private static void read(Path data, String kind, Map<ResourceLocation, JsonObject> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(kind);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                        String file = f.getFileName().toString();
                        ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""),
                                file.substring(0, file.length() - ".json".length()));
                        try (InputStream in = Files.newInputStream(f)) {
                            out.putIfAbsent(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                        }
                    }
                }
            }
        }
    }
}
