// Part of the stand-in host: the client - the Minecraft singleton, its level and player following the server's, the client tick, the GUI part of each frame, and input for tests.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ClientBoot {
    /** Each frame is drawn right after its tick, so it shows the tick just run. */
    private static final float PARTIAL = 1.0F;
    private static final double REACH = 5.0;
    private static final int DISPLAY_SAMPLES = 1000;
    /** The attack key is held until the block breaks (breakHeld), for this tick only. */
    private static boolean mining;
    private static Minecraft mc;
    private static ServerPlayer serverPlayer;
    private static AbstractContainerMenu shownMenu;
    /** Key mappings held down for the current tick only. */
    private static final List<KeyMapping> held = new ArrayList<>();
    private static int mouseX = -1;
    private static int mouseY = -1;
    private static List<String> debugLeft = List.of();

    private ClientBoot() {}

    /** Makes the Minecraft singleton and registers the key mappings on the mod bus. */
    public static Minecraft start(Path gameDir) {
        mc = new Minecraft(gameDir.toFile());
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(mc.f_91066_));
        return mc;
    }

    public static Minecraft minecraft() {
        return mc;
    }

    /** Opens the title screen the way the game does. */
    public static void openTitle() {
        mc.m_91152_(new TitleScreen());
    }

    /** Joins the world: a client level and local player following the server player's. */
    public static void join(IntegratedServer server, ServerPlayer player) {
        serverPlayer = player;
        mc.setSingleplayerServer(server);
        ClientLevel level = new ClientLevel(player.m_9236_());
        LocalPlayer local = new LocalPlayer(level, player);
        mc.setLevel(level, local);
        level.m_7967_(local);
        level.followServer();
        local.follow();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
        mc.m_91152_(null);
    }

    /** The client hears of the server's entities, before the server's messages of the tick (as the game sends them). */
    public static void followEntities() {
        if (mc != null && mc.f_91073_ != null) mc.f_91073_.followServer();
    }

    /** One client tick. */
    public static void tick() {
        if (mc == null) return;
        mc.runTasks();
        // The player takes the server's state before START, so a push made at START reaches the server.
        if (mc.f_91074_ != null && serverPlayer != null) {
            followLevel();
            mc.f_91074_.follow();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        LocalPlayer player = mc.f_91074_;
        if (player != null && serverPlayer != null) {
            player.input = new Input();
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
            mc.f_91077_ = pick(player);
            if (mc.f_91080_ == null) interactions(player);
            displayTicks(player);
            followMenu();
        }
        if (mc.f_91073_ != null) mc.f_91073_.tickClientEntities();
        mc.m_91106_().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (mc.f_91074_ != null) mc.f_91074_.sendToServer();
        for (KeyMapping key : held) key.setDown(false);
        held.clear();
    }

    /** A new client level when the server player went to another level. */
    private static void followLevel() {
        Level at = serverPlayer.m_9236_();
        if (mc.f_91073_ != null && mc.f_91073_.serverLevel() == at) return;
        ClientLevel level = new ClientLevel(at);
        mc.f_91074_.setLevel(level);
        mc.setLevel(level, mc.f_91074_);
        level.m_7967_(mc.f_91074_);
        level.followServer();
    }

    /** Opens the screen for a menu the server opened for the player; closes it when the server closed the menu. */
    private static void followMenu() {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu == shownMenu) return;
        shownMenu = menu;
        if (menu == null) {
            if (mc.f_91080_ instanceof AbstractContainerScreen<?>) mc.m_91152_(null);
            return;
        }
        // The menu's title is its provider's name: the block entity the player is looking at.
        Component title = Component.m_237119_();
        if (mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                && mc.f_91073_.m_7702_(hit.m_82425_()) instanceof MenuProvider provider) {
            title = provider.m_5446_();
        }
        MenuScreens.open(menu.type(), menu, serverPlayer.m_150109_(), title);
    }

    /** What the player looks at within reach: the first block on the line of sight, or a miss. */
    private static HitResult pick(LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 to = eye.m_82549_(player.m_20154_().m_82490_(REACH));
        return mc.f_91073_.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /**
     * Attack and use clicks: InteractionKeyMappingTriggered, then each click's block events on the client
     * (LocalPlayer) and, unless the client cancelled it, on the server player (ServerPlayerGameMode).
     */
    private static void interactions(LocalPlayer player) {
        while (mc.f_91066_.f_92096_.m_90859_()) {
            InputEvent.InteractionKeyMappingTriggered event =
                    new InputEvent.InteractionKeyMappingTriggered(0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
            if (MinecraftForge.EVENT_BUS.post(event)) continue;
            if (event.shouldSwingHand()) player.m_6674_(InteractionHand.MAIN_HAND);
            if (mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                Vec3 back = player.m_146892_().m_82546_(hit.m_82450_());
                Direction face = Direction.m_122366_(back.f_82479_, back.f_82480_, back.f_82481_);
                if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, hit.m_82425_(), face))) {
                    continue;
                }
                // Held until broken (breakHeld): the block breaks after the hit.
                if (serverPlayer.gameMode.hitBlock(hit.m_82425_(), face) && mining) {
                    serverPlayer.gameMode.destroyBlock(hit.m_82425_());
                }
            }
        }
        mining = false;
        while (mc.f_91066_.keyUse.m_90859_()) {
            InputEvent.InteractionKeyMappingTriggered event =
                    new InputEvent.InteractionKeyMappingTriggered(1, mc.f_91066_.keyUse, InteractionHand.MAIN_HAND);
            if (MinecraftForge.EVENT_BUS.post(event)) continue;
            for (InteractionHand hand : InteractionHand.values()) {
                if (use(player, hand) != InteractionResult.PASS) break;
            }
        }
    }

    /** One hand's use: the block in view, else (when it passes) the held item, on both sides. */
    private static InteractionResult use(LocalPlayer player, InteractionHand hand) {
        if (mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
            PlayerInteractEvent.RightClickBlock event =
                    new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
            if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
            InteractionResult server = serverPlayer.gameMode.useItemOn(hand, hit);
            BlockState state = mc.f_91073_.m_8055_(hit.m_82425_());
            InteractionResult client = state.m_60734_().m_6227_(state, mc.f_91073_, hit.m_82425_(), player, hand, hit);
            if (server != InteractionResult.PASS || client != InteractionResult.PASS) return client;
        }
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || serverPlayer.m_36335_().isOnCooldown(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResult client = stack.m_41720_().m_7203_(mc.f_91073_, player, hand).result();
        InteractionResult server = serverPlayer.gameMode.useItem(hand);
        return client != InteractionResult.PASS ? client : server;
    }

    /** Display ticks: a random sample of the blocks around the player runs its client-side display tick. */
    private static void displayTicks(LocalPlayer player) {
        ClientLevel level = mc.f_91073_;
        RandomSource random = level.f_46441_;
        BlockPos at = player.m_20183_();
        for (int i = 0; i < DISPLAY_SAMPLES; i++) {
            BlockPos pos = at.m_7918_(random.m_188503_(33) - 16, random.m_188503_(33) - 16, random.m_188503_(33) - 16);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) state.m_60734_().m_214162_(state, level, pos, random);
        }
    }

    /** One frame: the world (RenderBoot), then the HUD and the open screen. */
    public static void frame() {
        if (mc == null) return;
        mc.setPartialTick(PARTIAL);
        GuiGraphics.clearText();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, PARTIAL));
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            RenderBoot.frame(PARTIAL);
            hud(new GuiGraphics(mc));
        }
        Screen screen = mc.f_91080_;
        if (screen != null) {
            GuiGraphics g = new GuiGraphics(mc);
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g))) {
                screen.m_88315_(g, mouseX, mouseY, PARTIAL);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g));
            }
        }
        if (mc.f_91074_ != null) mc.f_91074_.sendToServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, PARTIAL));
    }

    private static void hud(GuiGraphics g) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(mc.m_91268_(), g, PARTIAL))) return;
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (overlay == VanillaGuiOverlay.DEBUG_TEXT && !mc.f_91066_.renderDebug) continue;
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), g, PARTIAL, overlay.type()))) {
                continue;
            }
            if (overlay == VanillaGuiOverlay.DEBUG_TEXT) debugText(g);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), g, PARTIAL, overlay.type()));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), g, PARTIAL));
    }

    /** The debug screen's left side: dimension and where the player is. */
    private static void debugText(GuiGraphics g) {
        LocalPlayer p = mc.f_91074_;
        ArrayList<String> left = new ArrayList<>();
        left.add("Minecraft 1.20.1");
        left.add(mc.f_91073_.m_46472_().m_135782_().toString());
        left.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", p.m_20185_(), p.m_20186_(), p.m_20189_()));
        left.add(String.format(Locale.ROOT, "Block: %d %d %d", p.m_20183_().m_123341_(), p.m_20183_().m_123342_(),
                p.m_20183_().m_123343_()));
        left.add(String.format(Locale.ROOT, "Chunk: %d %d %d", p.m_20183_().m_123341_() & 15,
                p.m_20183_().m_123342_() & 15, p.m_20183_().m_123343_() & 15));
        MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(mc.m_91268_(), g, PARTIAL, left,
                new ArrayList<>()));
        debugLeft = left;
    }

    /** The debug screen's left lines as last drawn (F3 on). */
    public static List<String> debugLeft() {
        return debugLeft;
    }

    // ---- input for tests

    /** A key press by GLFW code: to the open screen, else F3 toggles the debug text and key mappings on it go down. */
    public static boolean pressKey(int key) {
        if (mc.f_91080_ != null) return mc.f_91080_.m_7933_(key, 0, 0);
        if (key == 292) {
            mc.f_91066_.renderDebug = !mc.f_91066_.renderDebug;
            return true;
        }
        boolean any = false;
        for (KeyMapping mapping : mc.f_91066_.keyMappings) {
            if (mapping.isKeyboard() && mapping.getKey() == key) {
                press(mapping);
                any = true;
            }
        }
        return any;
    }

    /** Types each character into the open screen. */
    public static void type(String text) {
        if (mc.f_91080_ == null) return;
        for (char c : text.toCharArray()) mc.f_91080_.charTyped(c, 0);
    }

    /** Clicks the visible widget on the open screen whose message reads text; false when there is none. */
    public static boolean click(String text) {
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(text)) {
                mouseX = w.m_252754_() + w.m_5711_() / 2;
                mouseY = w.m_252907_() + w.m_93694_() / 2;
                return screen.mouseClicked(mouseX, mouseY, 0);
            }
        }
        return false;
    }

    /** Moves the mouse over a slot of the open container screen (its tooltip shows in the next frame). */
    public static void hoverSlot(int index) {
        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> screen)) return;
        int[] at = screen.slotCentre(index);
        mouseX = at[0];
        mouseY = at[1];
    }

    /** Holds a key mapping down for the next tick (one click). */
    public static void press(KeyMapping mapping) {
        mapping.setDown(true);
        held.add(mapping);
    }

    public static void attack() {
        press(mc.f_91066_.f_92096_);
    }

    public static void use() {
        press(mc.f_91066_.keyUse);
    }

    /** Holds attack at the block in view until it breaks. */
    public static void breakHeld() {
        attack();
        mining = true;
    }

    /** The drop key: throws one of the held items (all with ctrl). */
    public static void toss(boolean all) {
        serverPlayer.dropSelected(all);
    }
}
