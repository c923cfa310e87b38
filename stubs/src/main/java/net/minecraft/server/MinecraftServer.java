// Stand-in for the host's MinecraftServer.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

// The levels by dimension, the players, the commands and the tick count; host.ServerBoot sets it up.
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private Path worldDir;
    private int tickCount;

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public List<ServerLevel> levels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> commandDispatcher() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void setWorldDir(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** A place inside this world's save folder. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    /** The host only runs the server inside the game, never a dedicated one. */
    public boolean m_6982_() {
        return false;
    }

    public int tickCount() {
        return tickCount;
    }

    /** One server tick: every level ticks in turn. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels()) level.tick();
    }
}
