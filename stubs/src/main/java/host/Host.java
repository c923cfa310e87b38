// Part of the stand-in host: boots the game (mods, client, integrated server, one player) and runs its ticks and typed input.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/** One game per JVM: boot once, then tick and type into it. */
public final class Host {
    private static IntegratedServer server;
    private static ServerPlayer player;
    private static Path gameDir;
    private static boolean running;
    private static int logins;
    /** The player's name: the one the world is opened with. */
    private static String name = "Dev";

    /** Loads the mods, starts the client and opens the title screen, where it waits. Only the first call boots. */
    public static synchronized void boot(Path dir) {
        if (gameDir != null) return;
        gameDir = dir.toAbsolutePath();
        try {
            for (String sub : new String[] { "config", "logs", "saves" }) Files.createDirectories(gameDir.resolve(sub));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.setGameDir(gameDir);

        ModLoader.load();
        for (IForgeRegistry<?> registry : ForgeRegistries.inRegistrationOrder()) {
            ModLoader.postModBus(new RegisterEvent(registry));
        }
        ModLoader.postModBus(new EntityAttributeCreationEvent());
        for (ResourceKey<?> tab : creativeTabs()) ModLoader.postModBus(new BuildCreativeModeTabContentsEvent(tab));
        ModLoader.postModBus(new FMLCommonSetupEvent());
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        ModLoader.postModBus(clientSetup);
        clientSetup.runEnqueuedWork();

        RenderBoot.register();
        ClientBoot.start(gameDir);
        running = true;
        ClientBoot.openTitle();
    }

    /**
     * Opens the world (the title screen's singleplayer button): starts the integrated server on the run folder's
     * save, logs the player in and joins. Nothing when a world is open.
     */
    public static synchronized void openWorld() {
        if (inWorld()) return;
        IntegratedServer started = ServerBoot.start(gameDir);
        ServerPlayer joined = ServerBoot.login(started, name);
        ClientBoot.join(started, joined);
        server = started;
        player = joined;
    }

    /** Whether a world is open; leaving it (Minecraft.m_91320_) stopped its server. */
    private static boolean inWorld() {
        if (server != null && ClientBoot.minecraft().m_91092_() != server) {
            server = null;
            player = null;
        }
        return server != null;
    }

    /** One game tick: in a world messages to the server, the server, messages to the client; the client, one frame. */
    public static synchronized void tick() {
        if (!running) return;
        if (!ClientBoot.minecraft().isRunning()) {
            // the client was told to stop (a Quit button): the game ends
            if (inWorld()) ServerBoot.stop(server);
            running = false;
            return;
        }
        if (inWorld()) {
            SimpleChannel.deliverToServer();
            ServerBoot.tick(server);
            ClientBoot.followEntities();
            SimpleChannel.deliverToClient();
        }
        ClientBoot.tick();
        ClientBoot.frame();
    }

    /**
     * A typed line: "/cmd" runs a command as the player, "stop" stops the game; anything else goes to the open
     * screen, or is said in chat when none is open.
     */
    public static synchronized void input(String line) {
        if (!running || line == null) return;
        String text = line.strip();
        if (text.isEmpty()) return;
        if (text.startsWith("/")) {
            if (inWorld()) ServerBoot.command(player, text.substring(1));
        } else if (text.equals("stop")) {
            if (inWorld()) ServerBoot.stop(server);
            running = false;
        } else if (ClientBoot.minecraft().f_91080_ != null) {
            // An open screen takes the line: a button of that label is pressed, else it is typed and Enter pressed.
            if (!ClientBoot.click(text)) {
                ClientBoot.type(text);
                ClientBoot.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER);
            }
        } else if (inWorld()) {
            ServerBoot.chat(player, text);
        }
    }

    /**
     * Logs the player out and a new one (a new name, so new stored data) in, for tests that each start
     * from a fresh player; the client leaves and joins again. Out of a world, it opens the world first.
     */
    public static synchronized ServerPlayer relog() {
        openWorld();
        net.minecraft.client.Minecraft mc = ClientBoot.minecraft();
        if (mc.f_91074_ != null) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                    new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        }
        ServerBoot.logout(server, player);
        name = "Dev" + (++logins);
        player = ServerBoot.login(server, name);
        ClientBoot.join(server, player);
        return player;
    }

    public static synchronized boolean running() {
        return running;
    }

    /** The one player, or null out of a world. */
    public static synchronized ServerPlayer player() {
        return inWorld() ? player : null;
    }

    public static synchronized Path gameDir() {
        return gameDir;
    }

    /** The creative tab keys the game declares (each ResourceKey constant on CreativeModeTabs). */
    private static java.util.List<ResourceKey<?>> creativeTabs() {
        java.util.List<ResourceKey<?>> keys = new java.util.ArrayList<>();
        for (Field f : CreativeModeTabs.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !ResourceKey.class.isAssignableFrom(f.getType())) continue;
            try {
                keys.add((ResourceKey<?>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }
}
