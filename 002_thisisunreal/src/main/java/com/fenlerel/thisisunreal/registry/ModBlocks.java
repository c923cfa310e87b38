/*
 * Declares every block of the mod as a deferred entry in one DeferredRegister bound to the
 * "thisisunreal" namespace. Each public field hands the register a supplier, so no Block is built
 * when the class loads; the suppliers run only after register(bus) has attached BLOCKS to the
 * event bus and the registry event fires, and then each RegistryObject resolves to its block. Most
 * entries share property chains through the fixed(), metal(), glitch() and flesh() helpers or copy
 * fixed()'s chain inline. A few pass per-state lambdas that read a property of their own block
 * class; WEAPON_CASE, for example, yields 7 when WEAPON is above 0 and 2 when it is 0. The one
 * object built eagerly is the LAB block set type, created at class load and read later by
 * LAB_DOOR's supplier.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.block.CapsuleBlock;
import com.fenlerel.thisisunreal.block.CodeNoteBlock;
import com.fenlerel.thisisunreal.block.DataBlock;
import com.fenlerel.thisisunreal.block.DrivePedestalBlock;
import com.fenlerel.thisisunreal.block.HollowStoneBlock;
import com.fenlerel.thisisunreal.block.KeyPanelBlock;
import com.fenlerel.thisisunreal.block.MainCableBlock;
import com.fenlerel.thisisunreal.block.PapersBlock;
import com.fenlerel.thisisunreal.block.PcCaseBlock;
import com.fenlerel.thisisunreal.block.RedSwitchBlock;
import com.fenlerel.thisisunreal.block.RemoteTerminalBlock;
import com.fenlerel.thisisunreal.block.ShapedBlock;
import com.fenlerel.thisisunreal.block.TeleportSocketBlock;
import com.fenlerel.thisisunreal.block.UsbPortBlock;
import com.fenlerel.thisisunreal.block.WeaponCaseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block registry of the mod.
 */
public final class ModBlocks {
    /**
     * Only static members live here; the private constructor stops anyone creating an instance.
     */
    private ModBlocks() {}

    /**
     * Must stay above every field that calls BLOCKS.register: static initializers run top to
     * bottom, so a field declared earlier would see BLOCKS still null and class loading would fail
     * with a NullPointerException. The second argument is the namespace for every id below, so
     * "source_code" becomes thisisunreal:source_code.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "thisisunreal");

    /**
     * Builds its own chain rather than using fixed() or metal(): it passes the pair 1.5F, 6.0F
     * where fixed() passes -1.0F, 3_600_000.0F, and returns the constant 7 for every state.
     * Wrapping the constructor in a lambda is what defers it; a bare new Block here would run at
     * class load.
     */
    public static final RegistryObject<Block> SOURCE_CODE = BLOCKS.register("source_code",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(1.5F, 6.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 7)));
    /**
     * HollowStoneBlock::new must match a no-argument constructor, so this entry's properties come
     * from HollowStoneBlock itself; CAPSULE and PAPERS work the same way.
     */
    public static final RegistryObject<Block> HOLLOW_STONE = BLOCKS.register("hollow_stone",
            HollowStoneBlock::new);
    public static final RegistryObject<Block> CAPSULE = BLOCKS.register("capsule", CapsuleBlock::new);

    /**
     * fixed() is called inside the supplier, so its properties are built only when the block
     * itself is constructed.
     */
    public static final RegistryObject<Block> BLUE_PANEL = BLOCKS.register("blue_panel",
            () -> new Block(fixed(MapColor.f_283743_, SoundType.f_56742_)));

    public static final RegistryObject<Block> RED_TILE = BLOCKS.register("red_tile",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56742_)));
    public static final RegistryObject<Block> VENT = BLOCKS.register("vent",
            () -> new Block(fixed(MapColor.f_283927_, SoundType.f_56743_)));
    /**
     * ID_PANEL, KEYHOLE and TERMINAL pass null where SERVER_RACK and COMPUTER pass a sound
     * supplier, each with the float 1.0F; the first argument is metal() plus a constant per-state
     * value, 4 here.
     */
    public static final RegistryObject<Block> ID_PANEL = BLOCKS.register("id_panel",
            () -> new DataBlock(metal().m_60953_(state -> 4),
                    null, 1.0F));
    public static final RegistryObject<Block> PIPES = BLOCKS.register("pipes",
            () -> new Block(fixed(MapColor.f_283818_, SoundType.f_56743_)));
    public static final RegistryObject<Block> WARNING_PANEL = BLOCKS.register("warning_panel",
            () -> new Block(fixed(MapColor.f_283832_, SoundType.f_56743_)));

    /**
     * Gets the same fixed(MapColor.f_283927_, SoundType.f_56743_) settings as VENT, so the two
     * entries differ only in block class.
     */
    public static final RegistryObject<Block> KEY_PANEL = BLOCKS.register("key_panel",
            () -> new KeyPanelBlock(fixed(MapColor.f_283927_, SoundType.f_56743_)));

    public static final RegistryObject<Block> KEYHOLE = BLOCKS.register("keyhole",
            () -> new DataBlock(metal().m_60953_(state -> 6),
                    null, 1.0F));

    public static final RegistryObject<Block> PAPERS = BLOCKS.register("papers",
            PapersBlock::new);

    /**
     * Uses fixed()'s m_60913_ pair and m_222994_ but is written out without fixed()'s always-false
     * four-argument predicate, and with SoundType.f_56745_.
     */
    public static final RegistryObject<Block> DARKNESS = BLOCKS.register("darkness",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_56745_)));
    /**
     * flesh() registers one separate block per call; FLESH_EYE and FLESH_MOUTH get identical
     * settings and differ only in id.
     */
    public static final RegistryObject<Block> FLESH_EYE = flesh("flesh_eye");
    public static final RegistryObject<Block> FLESH_MOUTH = flesh("flesh_mouth");
    /**
     * The sound argument is a lambda, so SoundEvents.f_11737_ is read only when DataBlock invokes
     * it, not while the block is built. SERVER_RACK, GPU_RACK, COMPUTER and FLUORESCENT share this
     * event and differ in the float: 1.4F, 1.8F, 1.2F and 2.0F.
     */
    public static final RegistryObject<Block> SERVER_RACK = BLOCKS.register("server_rack",
            () -> new DataBlock(metal().m_60953_(state -> 3),
                    () -> SoundEvents.f_11737_, 1.4F));
    public static final RegistryObject<Block> GPU_RACK = BLOCKS.register("gpu_rack",
            () -> new DataBlock(metal().m_60953_(state -> 4),
                    () -> SoundEvents.f_11737_, 1.8F));
    /**
     * Uses metal() unchanged with no per-state value, a different event (f_11886_) and the lowest
     * float of any DataBlock here, 0.5F.
     */
    public static final RegistryObject<Block> COOLING_FAN = BLOCKS.register("cooling_fan",
            () -> new DataBlock(metal(),
                    () -> SoundEvents.f_11886_, 0.5F));
    public static final RegistryObject<Block> TERMINAL = BLOCKS.register("terminal",
            () -> new DataBlock(metal().m_60953_(state -> 7),
                    null, 1.0F));

    /**
     * Unlike most entries this chain has no m_222994_ call and no predicates; its pair is 2.0F,
     * 6.0F.
     */
    public static final RegistryObject<Block> DATA_FLOOR = BLOCKS.register("data_floor",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_)
                    .m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Uses the single-argument m_60978_(0.6F) instead of an m_60913_ pair and returns 15, tied for
     * the largest constant any entry here passes to m_60953_.
     */
    public static final RegistryObject<Block> CEILING_PANEL = BLOCKS.register("ceiling_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(0.6F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 15)));
    public static final RegistryObject<Block> CORRUPTED = BLOCKS.register("corrupted",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283931_)
                    .m_60978_(1.5F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 5)));

    /**
     * Built and passed to m_272115_ once, when this class initializes, not inside a supplier, so
     * it already exists when LAB_DOOR's supplier reads it. The name "thisisunreal_lab" is separate
     * from the block ids; the boolean, the SoundType and the eight SoundEvents constants are
     * positional, so their order must match BlockSetType's constructor.
     */
    public static final BlockSetType LAB = BlockSetType.m_272115_(new BlockSetType("thisisunreal_lab",
            true, SoundType.f_56743_, SoundEvents.f_12055_, SoundEvents.f_12056_,
            SoundEvents.f_12011_, SoundEvents.f_12012_,
            SoundEvents.f_12066_, SoundEvents.f_12067_, SoundEvents.f_12443_, SoundEvents.f_12444_));
    /**
     * DoorBlock takes LAB as its second argument. This is the only chain in the file that calls
     * m_278166_, here with PushReaction.DESTROY.
     */
    public static final RegistryObject<Block> LAB_DOOR = BLOCKS.register("lab_door",
            () -> new DoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(3.0F)
                    .m_60955_()
                    .m_278166_(PushReaction.DESTROY), LAB));
    public static final RegistryObject<Block> SCREEN = BLOCKS.register("screen",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 2)));
    public static final RegistryObject<Block> COMPUTER = BLOCKS.register("computer",
            () -> new DataBlock(metal().m_60953_(state -> 3),
                    () -> SoundEvents.f_11737_, 1.2F));

    /**
     * Gets metal() with nothing added, the same properties as COOLING_FAN but a different block
     * class.
     */
    public static final RegistryObject<Block> USB_PORT = BLOCKS.register("usb_port",
            () -> new UsbPortBlock(metal()));

    // Dims when the pedestal is open.
    public static final RegistryObject<Block> DRIVE_PEDESTAL = BLOCKS.register("drive_pedestal",
            () -> new DrivePedestalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(DrivePedestalBlock.OPEN) ? 4 : 12)));

    /**
     * Spells out exactly the calls fixed(MapColor.f_283913_, SoundType.f_56742_) makes and adds
     * m_60953_(state -> 4). Many entries below follow this inline pattern, so a change made inside
     * fixed() does not reach them.
     */
    public static final RegistryObject<Block> RED_OBSIDIAN = BLOCKS.register("red_obsidian",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(state -> 4)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> WHITE_PANEL = BLOCKS.register("white_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(state -> 13)
                    .m_60922_((s, l, p, type) -> false)));
    /**
     * Identical to fixed(MapColor.f_283927_, SoundType.f_56742_) written inline, with no per-state
     * value.
     */
    public static final RegistryObject<Block> BLACK_PANEL = BLOCKS.register("black_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60922_((s, l, p, type) -> false)));
    /**
     * The DREAM_ entries share the inline fixed() pattern; stone and light use
     * SoundType.f_154654_, rock uses f_154677_, and only stone (9) and light (15) pass a per-state
     * value.
     */
    public static final RegistryObject<Block> DREAM_STONE = BLOCKS.register("dream_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> 9)
                    .m_60922_((s, l, p, type) -> false)));
    public static final RegistryObject<Block> DREAM_ROCK = BLOCKS.register("dream_rock",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154677_)
                    .m_60922_((s, l, p, type) -> false)));
    public static final RegistryObject<Block> DREAM_LIGHT = BLOCKS.register("dream_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283942_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> 15)
                    .m_60922_((s, l, p, type) -> false)));
    // Non-solid sea: only a thin collision skin just under the top face.
    public static final RegistryObject<Block> DREAM_SEA = BLOCKS.register("dream_sea",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_()
                    .m_60910_()
                    .m_60955_()
                    .m_60953_(s -> 5)
                    .m_60971_((s, l, p) -> false)
                    .m_60960_((s, l, p) -> false)
                    .m_60922_((s, l, p, type) -> false)) {
                // Static in the anonymous subclass, so one shape instance serves every state. x
                // and z cover the full 0 to 16 range while y runs only from 14 to 14.5, so the
                // skin is 0.5 of 16 units thick and its top sits 1.5 units below the block's top.
                private static final VoxelShape SKIN = Block.m_49796_(0.0, 14.0, 0.0, 16.0, 14.5, 16.0);

                // Overriding this method is what gives the sea its shape; it ignores all four
                // arguments, so every state, position and context gets SKIN.
                public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                    return SKIN;
                }
            });

    /**
     * Reads RedSwitchBlock.LIT per state: a lit switch yields 12 and an unlit one 3.
     */
    public static final RegistryObject<Block> RED_SWITCH = BLOCKS.register("red_switch",
            () -> new RedSwitchBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> s.m_61143_(RedSwitchBlock.LIT) ? 12 : 3)
                    .m_60922_((s, l, p, type) -> false)));
    /**
     * KEY_SLOT and RED_GRATE share fixed(MapColor.f_283913_, SoundType.f_56743_) and differ only
     * in id.
     */
    public static final RegistryObject<Block> KEY_SLOT = BLOCKS.register("key_slot",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56743_)));
    public static final RegistryObject<Block> RED_GRATE = BLOCKS.register("red_grate",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56743_)));
    public static final RegistryObject<Block> CIRCUIT_FLOOR = BLOCKS.register("circuit_floor",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 2)
                    .m_60922_((s, l, p, type) -> false)));
    public static final RegistryObject<Block> FIBER_WALL = BLOCKS.register("fiber_wall",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 7)
                    .m_60922_((s, l, p, type) -> false)));
    public static final RegistryObject<Block> POWER_CELL = BLOCKS.register("power_cell",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 10)
                    .m_60922_((s, l, p, type) -> false)));
    /**
     * The only entry using MapColor.f_283750_; otherwise it follows the inline fixed() pattern
     * with the constant 15.
     */
    public static final RegistryObject<Block> ZERO_CORE = BLOCKS.register("zero_core",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_)
                    .m_60953_(s -> 15)
                    .m_60922_((s, l, p, type) -> false)));
    // Glows only while live.
    public static final RegistryObject<Block> MAIN_CABLE = BLOCKS.register("main_cable",
            () -> new MainCableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56745_)
                    .m_60955_()
                    .m_60953_(s -> s.m_61143_(MainCableBlock.LIVE) ? 6 : 0)
                    .m_60922_((s, l, p, type) -> false)));

    /**
     * Each glitch() call registers its own block with identical settings, so the four ids must
     * stay distinct.
     */
    public static final RegistryObject<Block> GLITCH_MISSING = glitch("glitch_missing");
    public static final RegistryObject<Block> GLITCH_NOISE = glitch("glitch_noise");
    public static final RegistryObject<Block> GLITCH_GRASS = glitch("glitch_grass");
    public static final RegistryObject<Block> GLITCH_STONE = glitch("glitch_stone");

    /**
     * Starts from fixed() and adds m_60955_ plus three always-false three-argument predicates on
     * top of fixed()'s four-argument one; the block is built as a GlassBlock.
     */
    public static final RegistryObject<Block> LAB_GLASS = BLOCKS.register("lab_glass",
            () -> new GlassBlock(fixed(MapColor.f_283869_, SoundType.f_56744_)
                    .m_60955_()
                    .m_60924_((s, l, p) -> false)
                    .m_60960_((s, l, p) -> false)
                    .m_60971_((s, l, p) -> false)));
    public static final RegistryObject<Block> HAZARD_FLOOR = BLOCKS.register("hazard_floor",
            () -> new Block(fixed(MapColor.f_283832_, SoundType.f_56743_)));
    public static final RegistryObject<Block> CONCRETE_PANEL = BLOCKS.register("concrete_panel",
            () -> new Block(fixed(MapColor.f_283947_, SoundType.f_56742_)));
    /**
     * fixed() plus a constant 6 from m_60953_, chained on the returned Properties.
     */
    public static final RegistryObject<Block> RED_PANEL = BLOCKS.register("red_panel",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56742_)
                    .m_60953_(s -> 6)));

    public static final RegistryObject<Block> WALLPAPER = BLOCKS.register("wallpaper",
            () -> new Block(fixed(MapColor.f_283761_, SoundType.f_56745_)));
    public static final RegistryObject<Block> DAMP_CARPET = BLOCKS.register("damp_carpet",
            () -> new Block(fixed(MapColor.f_283762_, SoundType.f_56745_)));
    /**
     * The only DataBlock built on fixed() rather than metal(), with the constant 15 and the
     * largest float here, 2.0F.
     */
    public static final RegistryObject<Block> FLUORESCENT = BLOCKS.register("fluorescent",
            () -> new DataBlock(fixed(MapColor.f_283811_, SoundType.f_56744_)
                    .m_60953_(s -> 15),
                    () -> SoundEvents.f_11737_, 2.0F));
    /**
     * m_284180_ runs after metal() has already set MapColor.f_283927_ on the same builder, so the
     * later call wins and this entry ends with f_283818_.
     */
    public static final RegistryObject<Block> ARCHIVE_SHELF = BLOCKS.register("archive_shelf",
            () -> new Block(metal().m_284180_(MapColor.f_283818_)));
    /**
     * m_60978_(1.5F) and m_60955_ act on the Properties that metal() just returned, after its own
     * settings; the block is the nested ShapedBlock.Chair class.
     */
    public static final RegistryObject<Block> OFFICE_CHAIR = BLOCKS.register("office_chair",
            () -> new ShapedBlock.Chair(metal().m_60978_(1.5F).m_60955_()));
    /**
     * Builds its own chain rather than using a helper, and uses the nested ShapedBlock.Low class.
     */
    public static final RegistryObject<Block> MATTRESS = BLOCKS.register("mattress",
            () -> new ShapedBlock.Low(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_)
                    .m_60978_(0.8F).m_60918_(SoundType.f_56745_).m_60955_()));
    public static final RegistryObject<Block> CODE_NOTE = BLOCKS.register("code_note",
            () -> new CodeNoteBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(0.5F).m_60918_(SoundType.f_56745_)
                    .m_60955_().m_60953_(s -> 3)));

    /**
     * Calls m_60913_ again after metal(), replacing its 3.5F, 6.0F pair with 2.5F, 6.0F;
     * WEAPON_CASE does the same with 3.0F.
     */
    public static final RegistryObject<Block> PC_CASE = BLOCKS.register("pc_case",
            () -> new PcCaseBlock(metal().m_60913_(2.5F, 6.0F).m_60955_()
                    .m_60953_(s -> 4)));
    public static final RegistryObject<Block> REMOTE_TERMINAL = BLOCKS.register("remote_terminal",
            () -> new RemoteTerminalBlock(metal().m_60953_(s -> 8)));

    // Brighter while a weapon is stored.
    public static final RegistryObject<Block> WEAPON_CASE = BLOCKS.register("weapon_case",
            () -> new WeaponCaseBlock(metal().m_60913_(3.0F, 6.0F).m_60955_()
                    .m_60953_(s -> s.m_61143_(WeaponCaseBlock.WEAPON) > 0 ? 7 : 2)));
    /**
     * Replaces metal()'s pair with -1.0F, 3_600_000.0F, the pair fixed() uses, yet keeps metal()'s
     * m_60999_ and adds neither fixed()'s m_222994_ nor its always-false predicate.
     */
    public static final RegistryObject<Block> TELEPORT_SOCKET = BLOCKS.register("teleport_socket",
            () -> new TeleportSocketBlock(metal().m_60913_(-1.0F, 3_600_000.0F)
                    .m_60953_(s -> 9)));
    public static final RegistryObject<Block> BLUE_TERMINAL = BLOCKS.register("blue_terminal",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 7)
                    .m_60922_((s, l, p, type) -> false)));

    /**
     * Passes a constant 0 explicitly; BROKEN_TILE, BLUE_STRIPE, RUST_WALL, DEEP_CONCRETE and
     * NULL_BLOCK do the same, while BLACK_PANEL and the glitch() blocks leave m_60953_ out.
     */
    public static final RegistryObject<Block> POOL_TILE = BLOCKS.register("pool_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    /**
     * Same colour, sound and value as POOL_TILE, so the two differ only in id.
     */
    public static final RegistryObject<Block> BROKEN_TILE = BLOCKS.register("broken_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> BLUE_STRIPE = BLOCKS.register("blue_stripe",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> RUST_WALL = BLOCKS.register("rust_wall",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> DEEP_CONCRETE = BLOCKS.register("deep_concrete",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> STATIC_SCREEN = BLOCKS.register("static_screen",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 6)
                    .m_60922_((s, l, p, type) -> false)));
    public static final RegistryObject<Block> ERROR_PANEL = BLOCKS.register("error_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 5)
                    .m_60922_((s, l, p, type) -> false)));
    /**
     * The lambda ignores its argument and returns 11 for every state, as every constant lambda in
     * this file does.
     */
    public static final RegistryObject<Block> FLICKER_LIGHT = BLOCKS.register("flicker_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 11)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> EXIT_SIGN = BLOCKS.register("exit_sign",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 6)
                    .m_60922_((s, l, p, type) -> false)));

    public static final RegistryObject<Block> NULL_BLOCK = BLOCKS.register("null_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 0)
                    .m_60922_((s, l, p, type) -> false)));

    /**
     * Call once with the mod event bus during mod construction. Invoking this static method first
     * runs the class's static initialization, so every field above has queued its supplier before
     * BLOCKS attaches to the bus. Reading a RegistryObject's block before the registry event has
     * run throws, since nothing is bound yet.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }

    // Breakable metal that only drops with the right tool.
    private static BlockBehaviour.Properties metal() {
        // Every caller in this file chains more calls onto the returned object, for example
        // PC_CASE replacing the 3.5F, 6.0F pair and ARCHIVE_SHELF replacing the MapColor.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60913_(3.5F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_();
    }

    /**
     * The settings equal fixed(MapColor.f_283931_, SoundType.f_56742_) written inline. The id must
     * be new to BLOCKS, since the register rejects a second entry with the same name.
     */
    private static RegistryObject<Block> glitch(String id) {
        return BLOCKS.register(id,
                () -> new Block(BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283931_)
                        .m_60913_(-1.0F, 3_600_000.0F)
                        .m_222994_().m_60918_(SoundType.f_56742_)
                        .m_60922_((s, l, p, type) -> false)));
    }

    /**
     * Like fixed(MapColor.f_283913_, SoundType.f_56750_) but without its always-false
     * four-argument predicate and with the constant 3 from m_60953_. No other entry uses f_56750_.
     */
    private static RegistryObject<Block> flesh(String id) {
        return BLOCKS.register(id,
                () -> new Block(BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283913_)
                        .m_60913_(-1.0F, 3_600_000.0F)
                        .m_222994_().m_60918_(SoundType.f_56750_)
                        .m_60953_(s -> 3)));
    }

    // Unbreakable, blast-proof, drops nothing and lets no mob spawn on it.
    private static BlockBehaviour.Properties fixed(MapColor color, SoundType sound) {
        // The four-argument lambda ignores state, level, position and entity type and always
        // answers false. Many entries copy this chain inline instead of calling here, so edits
        // here reach only the callers that use fixed() itself.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(color)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_().m_60918_(sound)
                .m_60922_((s, l, p, type) -> false);
    }

}
