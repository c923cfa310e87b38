/*
 * Declares every mod item in one deferred register. It holds plain key items with a Rarity, a
 * document item, flash-drive items, two guns with numeric settings, card-type parts and 28 block
 * items. The block-item suppliers call ModBlocks getters and run during the item registry event,
 * which Forge fires after blocks are registered. Calling register attaches the item register and a
 * listener that adds all 28 block items, and nothing else, to one vanilla creative tab.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.item.ArsenalItems;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.item.FlashDriveItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All mod items: key items, weapons and parts, and a block item
 * for every block. The block items are also added to a creative tab.
 */
public final class ModItems {
    private ModItems() {}

    /**
     * Every supplier below runs only when the item registry event fires. Any ModBlocks getter used
     * in an item must therefore stay inside its supplier lambda, not be called at class load.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "thisisunreal");

    // Key items
    public static final RegistryObject<Item> LAB_PASS = ITEMS.register("lab_pass",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> OLD_KEY = ITEMS.register("old_key",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> RED_KEY = ITEMS.register("red_key",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * DocumentItem gets no rarity call, so it keeps the default rarity.
     */
    public static final RegistryObject<Item> DOCUMENT = ITEMS.register("document",
            () -> new DocumentItem(new Item.Properties().m_41487_(1)));

    // Furniture & architecture
    public static final RegistryObject<Item> SERVER_RACK = ITEMS.register("server_rack",
            () -> new BlockItem(ModBlocks.SERVER_RACK.get(), new Item.Properties()));
    public static final RegistryObject<Item> GPU_RACK = ITEMS.register("gpu_rack",
            () -> new BlockItem(ModBlocks.GPU_RACK.get(), new Item.Properties()));
    public static final RegistryObject<Item> COOLING_FAN = ITEMS.register("cooling_fan",
            () -> new BlockItem(ModBlocks.COOLING_FAN.get(), new Item.Properties()));
    public static final RegistryObject<Item> TERMINAL = ITEMS.register("terminal",
            () -> new BlockItem(ModBlocks.TERMINAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> DATA_FLOOR = ITEMS.register("data_floor",
            () -> new BlockItem(ModBlocks.DATA_FLOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> CEILING_PANEL = ITEMS.register("ceiling_panel",
            () -> new BlockItem(ModBlocks.CEILING_PANEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> CABLE_BUNDLE = ITEMS.register("cable_bundle",
            () -> new BlockItem(ModBlocks.CABLE_BUNDLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> CORRUPTED = ITEMS.register("corrupted",
            () -> new BlockItem(ModBlocks.CORRUPTED.get(), new Item.Properties()));

    /**
     * SEAM_PASS uses the nested FlashDriveItem.Pass type, while FLASH_DRIVE below uses
     * FlashDriveItem itself.
     */
    public static final RegistryObject<Item> SEAM_PASS = ITEMS.register("seam_pass",
            () -> new FlashDriveItem.Pass(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * The two guns share the ArsenalItems.Gun class and differ only in rarity and in the four
     * trailing constructor arguments: 6f, 48.0, 6, false here and 18f, 64.0, 30, true for
     * RIFT_CARBINE. Their meaning is set by the Gun constructor.
     */
    public static final RegistryObject<Item> PULSE_BLASTER = ITEMS.register("pulse_blaster",
            () -> new ArsenalItems.Gun(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 6f, 48.0, 6, false));
    public static final RegistryObject<Item> RIFT_CARBINE = ITEMS.register("rift_carbine",
            () -> new ArsenalItems.Gun(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), 18f, 64.0, 30, true));
    /**
     * GRAPHICS_CARD, CPU, RAM and SSD are four separate registrations of ArsenalItems.Card with
     * identical properties. Code that must tell them apart has to compare against the specific
     * RegistryObject's item, because checking the class matches all four.
     */
    public static final RegistryObject<Item> GRAPHICS_CARD = ITEMS.register("graphics_card",
            () -> new ArsenalItems.Card(new Item.Properties().m_41487_(16)));
    /**
     * PASSWORD_NOTE is a single ArsenalItems.Password item, unrelated to the CODE_NOTE block item
     * further down.
     */
    public static final RegistryObject<Item> PASSWORD_NOTE = ITEMS.register("password_note",
            () -> new ArsenalItems.Password(new Item.Properties().m_41487_(1)));

    // Loadout parts and carry crates.
    public static final RegistryObject<Item> CPU = ITEMS.register("cpu",
            () -> new ArsenalItems.Card(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> RAM = ITEMS.register("ram",
            () -> new ArsenalItems.Card(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> SSD = ITEMS.register("ssd",
            () -> new ArsenalItems.Card(new Item.Properties().m_41487_(16)));
    /**
     * The name "pc_case" is also used by ModBlocks, ModBlockEntities and ModMenus. Registry names
     * only have to be unique within one registry, so the four entries do not collide.
     */
    public static final RegistryObject<Item> PC_CASE = ITEMS.register("pc_case",
            () -> new BlockItem(ModBlocks.PC_CASE.get(), new Item.Properties()));
    public static final RegistryObject<Item> REMOTE_TERMINAL = ITEMS.register("remote_terminal",
            () -> new BlockItem(ModBlocks.REMOTE_TERMINAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEAPON_CASE = ITEMS.register("weapon_case",
            () -> new BlockItem(ModBlocks.WEAPON_CASE.get(), new Item.Properties()));

    public static final RegistryObject<Item> FLASH_DRIVE = ITEMS.register("flash_drive",
            () -> new FlashDriveItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SCREEN = ITEMS.register("screen",
            () -> new BlockItem(ModBlocks.SCREEN.get(), new Item.Properties()));
    public static final RegistryObject<Item> COMPUTER = ITEMS.register("computer",
            () -> new BlockItem(ModBlocks.COMPUTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> USB_PORT = ITEMS.register("usb_port",
            () -> new BlockItem(ModBlocks.USB_PORT.get(), new Item.Properties()));
    public static final RegistryObject<Item> DRIVE_PEDESTAL = ITEMS.register("drive_pedestal",
            () -> new BlockItem(ModBlocks.DRIVE_PEDESTAL.get(), new Item.Properties()));

    // Architecture & furnishings
    public static final RegistryObject<Item> LAB_GLASS = ITEMS.register("lab_glass",
            () -> new BlockItem(ModBlocks.LAB_GLASS.get(), new Item.Properties()));
    public static final RegistryObject<Item> HAZARD_FLOOR = ITEMS.register("hazard_floor",
            () -> new BlockItem(ModBlocks.HAZARD_FLOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> CONCRETE_PANEL = ITEMS.register("concrete_panel",
            () -> new BlockItem(ModBlocks.CONCRETE_PANEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> RED_PANEL = ITEMS.register("red_panel",
            () -> new BlockItem(ModBlocks.RED_PANEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> WALLPAPER = ITEMS.register("wallpaper",
            () -> new BlockItem(ModBlocks.WALLPAPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> DAMP_CARPET = ITEMS.register("damp_carpet",
            () -> new BlockItem(ModBlocks.DAMP_CARPET.get(), new Item.Properties()));
    public static final RegistryObject<Item> FLUORESCENT = ITEMS.register("fluorescent",
            () -> new BlockItem(ModBlocks.FLUORESCENT.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCHIVE_SHELF = ITEMS.register("archive_shelf",
            () -> new BlockItem(ModBlocks.ARCHIVE_SHELF.get(), new Item.Properties()));
    public static final RegistryObject<Item> CRATE = ITEMS.register("crate",
            () -> new BlockItem(ModBlocks.CRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> OFFICE_CHAIR = ITEMS.register("office_chair",
            () -> new BlockItem(ModBlocks.OFFICE_CHAIR.get(), new Item.Properties()));
    public static final RegistryObject<Item> MATTRESS = ITEMS.register("mattress",
            () -> new BlockItem(ModBlocks.MATTRESS.get(), new Item.Properties()));
    public static final RegistryObject<Item> CODE_NOTE = ITEMS.register("code_note",
            () -> new BlockItem(ModBlocks.CODE_NOTE.get(), new Item.Properties()));
    /**
     * LAB_DOOR uses DoubleHighBlockItem, the vanilla item class for two-block-tall blocks such as
     * doors, instead of a plain BlockItem.
     */
    public static final RegistryObject<Item> LAB_DOOR = ITEMS.register("lab_door",
            () -> new DoubleHighBlockItem(ModBlocks.LAB_DOOR.get(), new Item.Properties()));

    /**
     * This listener is called once for each creative tab being built.
     */
    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity against one vanilla constant, so only that tab gets
        // these entries and every other tab passes through untouched.
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            // The RegistryObject suppliers are passed in directly. The event resolves them while
            // building the tab, which happens after registration.
            event.accept(SERVER_RACK);
            event.accept(GPU_RACK);
            event.accept(COOLING_FAN);
            event.accept(TERMINAL);
            event.accept(DATA_FLOOR);
            event.accept(CEILING_PANEL);
            event.accept(CABLE_BUNDLE);
            event.accept(CORRUPTED);
            // LAB_DOOR is declared last but accepted ninth. The tab shows entries in the order of
            // these accept calls, not in declaration order.
            event.accept(LAB_DOOR);
            event.accept(SCREEN);
            event.accept(COMPUTER);
            event.accept(USB_PORT);
            event.accept(DRIVE_PEDESTAL);
            event.accept(PC_CASE);
            event.accept(REMOTE_TERMINAL);
            event.accept(WEAPON_CASE);
            event.accept(LAB_GLASS);
            event.accept(HAZARD_FLOOR);
            event.accept(CONCRETE_PANEL);
            event.accept(RED_PANEL);
            event.accept(WALLPAPER);
            event.accept(DAMP_CARPET);
            event.accept(FLUORESCENT);
            event.accept(ARCHIVE_SHELF);
            event.accept(CRATE);
            event.accept(OFFICE_CHAIR);
            event.accept(MATTRESS);
            // The non-block items, such as keys, documents, guns, cards, drives and notes, are not
            // placed in any tab by this listener.
            event.accept(CODE_NOTE);
        }
    }

    /**
     * Must be called with the mod event bus. BuildCreativeModeTabContentsEvent is posted there, so
     * a listener on the game bus would never run.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModItems::onCreativeTabs);
    }
}
