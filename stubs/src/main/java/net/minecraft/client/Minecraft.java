// Stand-in for the host's Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import host.Shown;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client: its level and player, the open screen, the HUD, sounds and the window. */
public class Minecraft {
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public Screen f_91080_;
    public final Gui f_91065_ = new Gui();
    public final File f_91069_;
    public HitResult f_91077_;

    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainRenderTarget = new MainTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final ToastComponent toasts = new ToastComponent();
    private final LevelStorageSource levelSource;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private IntegratedServer singleplayerServer;
    private boolean running = true;
    private float partialTick;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Opens a screen (null closes the open one). ScreenEvent.Opening may swap or cancel it. */
    public void m_91152_(Screen screen) {
        // A null screen with a level loaded simply closes the open one here, while the real client
        // opens the death screen instead when the player is dead or dying.
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        if (old != null && old != screen) old.removed();
        f_91080_ = screen;
        if (screen != null) {
            Shown.line("screen", screen.getClass().getSimpleName());
            screen.init(this, window.guiScaledWidth(), window.guiScaledHeight());
        } else if (old != null) {
            Shown.line("screen closed", old.getClass().getSimpleName());
        }
    }

    /** Leaves the world: LoggingOut fires, the integrated server stops, and the screen opens. */
    public void m_91320_(Screen screen) {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        IntegratedServer server = singleplayerServer;
        singleplayerServer = null;
        if (server != null) host.ServerBoot.stop(server);
        setLevel(null, null);
        f_91077_ = null;
        m_91152_(screen);
    }

    /** Sets the level and player the client shows. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public boolean m_91104_() {
        // Worked out on each call, with no check of whether the world is opened to LAN, unlike the
        // real client, which keeps a pause flag that it updates once a tick.
        return singleplayerServer != null && f_91080_ != null && f_91080_.m_7043_();
    }

    /** Runs a task on the client thread, at the start of the next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** The fraction of a tick the frame being drawn is at. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        // Always the one classpath manager, where the real client returns its reloadable resource
        // manager over the loaded packs.
        return ResourceManager.CLASSPATH;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return ((TextureAtlas) textureManager.getTexture(atlas))::getSprite;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public ToastComponent m_91300_() {
        return toasts;
    }

    public LevelStorageSource m_91392_() {
        return levelSource;
    }
}
