/*
 * Declares the mod's blocks as entries of one Forge DeferredRegister in the thisisunreal
 * namespace. Each static field pairs a registry name with a supplier that builds the block from a
 * BlockBehaviour.Properties chain. Some chains are written inline and others come from the
 * fixed(), metal(), glitch() and flesh() helpers. A custom BlockSetType, LAB, is built when the
 * class loads and is read later by the lab door's supplier. None of the suppliers runs until
 * register() hooks the register to the mod event bus and the block registry event fires.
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

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder whose public fields are handles for the rest of the mod to read; the handles are
 * created at class load, but the blocks behind them are created later, during registration.
 */
public final class ModBlocks {
    /**
     * Declared first because static fields initialize in textual order. Every register call below,
     * including those made inside glitch() and flesh(), reads BLOCKS, which would still be null if
     * it were declared later. All names share the thisisunreal namespace, so each must be
     * distinct.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "thisisunreal");

    /**
     * The supplier builds a fresh Properties chain inline. Its lambda s -> 7 returns the same
     * value for every block state, unlike the state-dependent lambdas further down.
     */
    public static final RegistryObject<Block> SOURCE_CODE = BLOCKS.register("source_code",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60913_(1.5F, 6.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_).m_60953_(s -> 7)));
    /**
     * Method reference to a no-argument constructor, so HollowStoneBlock supplies its own
     * properties; CAPSULE and PAPERS follow the same pattern.
     */
    public static final RegistryObject<Block> HOLLOW_STONE =
            BLOCKS.register("hollow_stone", HollowStoneBlock::new);
    public static final RegistryObject<Block> CAPSULE =
            BLOCKS.register("capsule", CapsuleBlock::new);

    /**
     * fixed() yields the shared chain: the two-float call with -1.0 and 3,600,000, and a
     * four-argument predicate that always returns false. Only the map color and sound vary among
     * these panel, tile and vent blocks.
     */
    public static final RegistryObject<Block> BLUE_PANEL = BLOCKS.register("blue_panel",
            () -> new Block(fixed(MapColor.f_283743_, SoundType.f_56742_)));
    public static final RegistryObject<Block> RED_TILE = BLOCKS.register("red_tile",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56742_)));
    public static final RegistryObject<Block> VENT = BLOCKS.register("vent",
            () -> new Block(fixed(MapColor.f_283927_, SoundType.f_56743_)));
    /**
     * DataBlock takes properties, an optional sound supplier and a float. null here hands over no
     * sound supplier, and 1.0 is the float shared by ID_PANEL, KEYHOLE and TERMINAL.
     */
    public static final RegistryObject<Block> ID_PANEL = BLOCKS.register("id_panel",
            () -> new DataBlock(metal().m_60953_(s -> 4), null, 1.0F));
    public static final RegistryObject<Block> PIPES = BLOCKS.register("pipes",
            () -> new Block(fixed(MapColor.f_283818_, SoundType.f_56743_)));
    public static final RegistryObject<Block> WARNING_PANEL = BLOCKS.register("warning_panel",
            () -> new Block(fixed(MapColor.f_283832_, SoundType.f_56743_)));
    /**
     * KeyPanelBlock receives exactly the fixed() properties VENT uses; only the block class
     * differs.
     */
    public static final RegistryObject<Block> KEY_PANEL = BLOCKS.register("key_panel",
            () -> new KeyPanelBlock(fixed(MapColor.f_283927_, SoundType.f_56743_)));
    public static final RegistryObject<Block> KEYHOLE = BLOCKS.register("keyhole",
            () -> new DataBlock(metal().m_60953_(s -> 6), null, 1.0F));
    public static final RegistryObject<Block> PAPERS = BLOCKS.register("papers",
            PapersBlock::new);
    /**
     * Same chain as fixed() with this color and sound, except that the four-argument predicate is
     * never set, so that setting stays at the builder's default.
     */
    public static final RegistryObject<Block> DARKNESS = BLOCKS.register("darkness",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56745_)));

    /**
     * flesh() registers both blocks with identical properties; only their registry names differ.
     */
    public static final RegistryObject<Block> FLESH_EYE = flesh("flesh_eye");
    public static final RegistryObject<Block> FLESH_MOUTH = flesh("flesh_mouth");

    /**
     * Sound events are wrapped in suppliers, so SoundEvents is read only when DataBlock calls the
     * supplier, not while this class initializes. SERVER_RACK, GPU_RACK and COMPUTER share one
     * event and differ in the float: 1.4, 1.8 and 1.2.
     */
    public static final RegistryObject<Block> SERVER_RACK = BLOCKS.register("server_rack",
            () -> new DataBlock(metal().m_60953_(s -> 3),
                    () -> net.minecraft.sounds.SoundEvents.f_11737_, 1.4F));
    public static final RegistryObject<Block> GPU_RACK = BLOCKS.register("gpu_rack",
            () -> new DataBlock(metal().m_60953_(s -> 4),
                    () -> net.minecraft.sounds.SoundEvents.f_11737_, 1.8F));
    /**
     * Uses metal() unchanged with a different sound event and the lowest DataBlock float here,
     * 0.5.
     */
    public static final RegistryObject<Block> COOLING_FAN = BLOCKS.register("cooling_fan",
            () -> new DataBlock(metal(), () -> net.minecraft.sounds.SoundEvents.f_11886_, 0.5F));
    public static final RegistryObject<Block> TERMINAL = BLOCKS.register("terminal",
            () -> new DataBlock(metal().m_60953_(s -> 7), null, 1.0F));

    public static final RegistryObject<Block> DATA_FLOOR = BLOCKS.register("data_floor",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_).m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Single-float call instead of the two-float pair, plus a constant 15, the highest constant
     * used in this class.
     */
    public static final RegistryObject<Block> CEILING_PANEL = BLOCKS.register("ceiling_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60978_(0.6F)
                    .m_60918_(SoundType.f_56744_).m_60953_(s -> 15)));
    /**
     * RotatedPillarBlock adds an axis property to its states, so one registered block covers all
     * three orientations.
     */
    public static final RegistryObject<Block> CABLE_BUNDLE = BLOCKS.register("cable_bundle",
            () -> new net.minecraft.world.level.block.RotatedPillarBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283927_).m_60978_(1.0F)
                            .m_60918_(SoundType.f_56745_)));
    public static final RegistryObject<Block> CORRUPTED = BLOCKS.register("corrupted",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283931_).m_60978_(1.5F)
                    .m_60918_(SoundType.f_154654_).m_60953_(s -> 5)));

    /**
     * Built and passed through BlockSetType.m_272115_ in a static initializer, so it exists as
     * soon as ModBlocks loads. The constructor receives the name thisisunreal_lab, a boolean, a
     * SoundType and eight SoundEvents. LAB_DOOR's supplier reads this field only when the registry
     * event fires, long after it is set.
     */
    public static final net.minecraft.world.level.block.state.properties.BlockSetType LAB =
            net.minecraft.world.level.block.state.properties.BlockSetType.m_272115_(
                    new net.minecraft.world.level.block.state.properties.BlockSetType("thisisunreal_lab",
                            true, SoundType.f_56743_,
                            net.minecraft.sounds.SoundEvents.f_12055_, net.minecraft.sounds.SoundEvents.f_12056_,
                            net.minecraft.sounds.SoundEvents.f_12011_, net.minecraft.sounds.SoundEvents.f_12012_,
                            net.minecraft.sounds.SoundEvents.f_12066_, net.minecraft.sounds.SoundEvents.f_12067_,
                            net.minecraft.sounds.SoundEvents.f_12443_, net.minecraft.sounds.SoundEvents.f_12444_));

    /**
     * DoorBlock takes LAB as its second argument. PushReaction.DESTROY makes a piston break the
     * door rather than move it.
     */
    public static final RegistryObject<Block> LAB_DOOR = BLOCKS.register("lab_door",
            () -> new net.minecraft.world.level.block.DoorBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283811_).m_60978_(3.0F)
                            .m_60955_().m_278166_(net.minecraft.world.level.material.PushReaction.DESTROY),
                    LAB));
    public static final RegistryObject<Block> SCREEN = BLOCKS.register("screen",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56744_).m_60953_(s -> 2)));
    public static final RegistryObject<Block> COMPUTER = BLOCKS.register("computer",
            () -> new DataBlock(metal().m_60953_(s -> 3),
                    () -> net.minecraft.sounds.SoundEvents.f_11737_, 1.2F));
    public static final RegistryObject<Block> USB_PORT = BLOCKS.register("usb_port",
            () -> new UsbPortBlock(metal()));
    /**
     * The per-state lambda reads DrivePedestalBlock.OPEN: an open state gives 4 and a closed one
     * gives 12. It runs against DrivePedestalBlock's own states, so that class must define OPEN or
     * the lookup throws.
     */
    public static final RegistryObject<Block> DRIVE_PEDESTAL = BLOCKS.register("drive_pedestal",
            () -> new DrivePedestalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_).m_60955_()
                    .m_60953_(s -> s.m_61143_(DrivePedestalBlock.OPEN) ? 4 : 12)));

    /**
     * Equivalent to fixed(MapColor.f_283913_, SoundType.f_56742_) followed by a constant lambda
     * returning 4. Many entries below repeat the fixed() chain inline like this and differ only in
     * color, sound and that constant.
     */
    public static final RegistryObject<Block> RED_OBSIDIAN = BLOCKS.register("red_obsidian",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 4)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> WHITE_PANEL = BLOCKS.register("white_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 13)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> BLACK_PANEL = BLOCKS.register("black_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> DREAM_STONE = BLOCKS.register("dream_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_).m_60953_(s -> 9)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> DREAM_ROCK = BLOCKS.register("dream_rock",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154677_)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> DREAM_LIGHT = BLOCKS.register("dream_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283942_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_154654_).m_60953_(s -> 15)
                    .m_60922_((s, l, p, t) -> false)));
    /**
     * On top of a fixed()-style base, the chain adds two no-argument calls and two three-argument
     * predicates that return false. The anonymous subclass then overrides one shape method.
     */
    public static final RegistryObject<Block> DREAM_SEA = BLOCKS.register("dream_sea",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60910_().m_60955_().m_60953_(s -> 5)
                    .m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false)
                    .m_60922_((s, l, p, t) -> false)) {
                // Thin surface slab near the top of the block
                private static final net.minecraft.world.phys.shapes.VoxelShape SKIN =
                        Block.m_49796_(0.0, 14.0, 0.0, 16.0, 14.5, 16.0);
                // Ignores state, level, position and context, so every DREAM_SEA block reports the
                // same shape. With x and z spanning 0 to 16 it covers the whole footprint, and it
                // is only 0.5 thick, between 14.0 and 14.5 on the vertical axis.
                @Override
                public net.minecraft.world.phys.shapes.VoxelShape m_5940_(
                        net.minecraft.world.level.block.state.BlockState s,
                        net.minecraft.world.level.BlockGetter l,
                        net.minecraft.core.BlockPos p,
                        net.minecraft.world.phys.shapes.CollisionContext c) {
                    return SKIN;
                }
            });
    /**
     * The lambda reads RedSwitchBlock.LIT: true gives 12 and false gives 3, so the value follows
     * the switch state without a separate block.
     */
    public static final RegistryObject<Block> RED_SWITCH = BLOCKS.register("red_switch",
            () -> new RedSwitchBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> s.m_61143_(RedSwitchBlock.LIT) ? 12 : 3)
                    .m_60922_((s, l, p, t) -> false)));
    /**
     * KEY_SLOT and RED_GRATE are the plain fixed() chain written inline with the same color and
     * sound, so they differ only by name.
     */
    public static final RegistryObject<Block> KEY_SLOT = BLOCKS.register("key_slot",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> RED_GRATE = BLOCKS.register("red_grate",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_)
                    .m_60922_((s, l, p, t) -> false)));

    /**
     * The four blocks from here to ZERO_CORE repeat the inline fixed() chain, each with its own
     * color, sound and constant: 2, 7, 10 and 15.
     */
    public static final RegistryObject<Block> CIRCUIT_FLOOR = BLOCKS.register("circuit_floor",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 2)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> FIBER_WALL = BLOCKS.register("fiber_wall",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 7)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> POWER_CELL = BLOCKS.register("power_cell",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 10)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> ZERO_CORE = BLOCKS.register("zero_core",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_).m_60953_(s -> 15)
                    .m_60922_((s, l, p, t) -> false)));
    /**
     * The lambda reads MainCableBlock.LIVE: true gives 6 and false gives 0.
     */
    public static final RegistryObject<Block> MAIN_CABLE = BLOCKS.register("main_cable",
            () -> new MainCableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56745_)
                    .m_60953_(s -> s.m_61143_(MainCableBlock.LIVE) ? 6 : 0)
                    .m_60922_((s, l, p, t) -> false)));

    /**
     * glitch() builds exactly the fixed() chain with one shared color and sound, so these four
     * blocks differ only by registry name.
     */
    public static final RegistryObject<Block> GLITCH_MISSING = glitch("glitch_missing");
    public static final RegistryObject<Block> GLITCH_NOISE   = glitch("glitch_noise");
    public static final RegistryObject<Block> GLITCH_GRASS   = glitch("glitch_grass");
    public static final RegistryObject<Block> GLITCH_STONE   = glitch("glitch_stone");

    /**
     * GlassBlock gets the fixed() properties plus one no-argument call and three three-argument
     * predicates. Each predicate ignores its state, level and position and always returns false.
     */
    public static final RegistryObject<Block> LAB_GLASS = BLOCKS.register("lab_glass",
            () -> new GlassBlock(fixed(MapColor.f_283869_, SoundType.f_56744_)
                    .m_60955_().m_60924_((s, l, p) -> false)
                    .m_60960_((s, l, p) -> false)
                    .m_60971_((s, l, p) -> false)));
    public static final RegistryObject<Block> HAZARD_FLOOR = BLOCKS.register("hazard_floor",
            () -> new Block(fixed(MapColor.f_283832_, SoundType.f_56743_)));
    public static final RegistryObject<Block> CONCRETE_PANEL = BLOCKS.register("concrete_panel",
            () -> new Block(fixed(MapColor.f_283947_, SoundType.f_56742_)));
    public static final RegistryObject<Block> RED_PANEL = BLOCKS.register("red_panel",
            () -> new Block(fixed(MapColor.f_283913_, SoundType.f_56742_).m_60953_(s -> 6)));
    public static final RegistryObject<Block> WALLPAPER = BLOCKS.register("wallpaper",
            () -> new Block(fixed(MapColor.f_283761_, SoundType.f_56745_)));
    public static final RegistryObject<Block> DAMP_CARPET = BLOCKS.register("damp_carpet",
            () -> new Block(fixed(MapColor.f_283762_, SoundType.f_56745_)));
    /**
     * Takes its properties from fixed() rather than metal() yet still goes through DataBlock, with
     * constant 15 and the largest float in this class, 2.0.
     */
    public static final RegistryObject<Block> FLUORESCENT = BLOCKS.register("fluorescent",
            () -> new DataBlock(fixed(MapColor.f_283811_, SoundType.f_56744_)
                    .m_60953_(s -> 15), () -> net.minecraft.sounds.SoundEvents.f_11737_, 2.0F));
    /**
     * Calling m_284180_ after metal() replaces the color metal() set, because the builder keeps
     * the last value given. metal()'s other settings stay in place.
     */
    public static final RegistryObject<Block> ARCHIVE_SHELF = BLOCKS.register("archive_shelf",
            () -> new Block(metal().m_284180_(MapColor.f_283818_)));
    public static final RegistryObject<Block> CRATE = BLOCKS.register("crate",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60978_(1.5F)
                    .m_60918_(SoundType.f_56743_).m_60955_()));

    /**
     * Chair and Low are nested classes of ShapedBlock. Both entries add the no-argument m_60955_
     * call that also appears on the door, pedestal, crate and cases.
     */
    public static final RegistryObject<Block> OFFICE_CHAIR = BLOCKS.register("office_chair",
            () -> new ShapedBlock.Chair(metal().m_60978_(1.5F).m_60955_()));
    public static final RegistryObject<Block> MATTRESS = BLOCKS.register("mattress",
            () -> new ShapedBlock.Low(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_).m_60978_(0.8F)
                    .m_60918_(SoundType.f_56745_).m_60955_()));
    /**
     * CodeNoteBlock uses the single-float call with 0.5, the smallest value passed to it here,
     * plus a constant 3.
     */
    public static final RegistryObject<Block> CODE_NOTE = BLOCKS.register("code_note",
            () -> new CodeNoteBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60978_(0.5F)
                    .m_60918_(SoundType.f_56745_).m_60955_().m_60953_(s -> 3)));

    /**
     * Issues the two-float call again with 2.5 and 6.0, replacing metal()'s 3.5 and 6.0 for this
     * block only, since metal() returns a new builder on every call.
     */
    public static final RegistryObject<Block> PC_CASE = BLOCKS.register("pc_case",
            () -> new PcCaseBlock(metal().m_60913_(2.5F, 6.0F).m_60955_().m_60953_(s -> 4)));

    public static final RegistryObject<Block> REMOTE_TERMINAL = BLOCKS.register("remote_terminal",
            () -> new RemoteTerminalBlock(metal().m_60953_(s -> 8)));

    /**
     * WEAPON is read as an integer: 0 gives 2 and any positive value gives 7. The check is > 0, so
     * a negative value would also give 2.
     */
    public static final RegistryObject<Block> WEAPON_CASE = BLOCKS.register("weapon_case",
            () -> new WeaponCaseBlock(metal().m_60913_(3.0F, 6.0F).m_60955_()
                    .m_60953_(s -> s.m_61143_(WeaponCaseBlock.WEAPON) > 0 ? 7 : 2)));
    /**
     * Replaces metal()'s pair with -1.0 and 3,600,000, matching fixed(). It keeps metal()'s
     * trailing no-argument call and sets no four-argument predicate.
     */
    public static final RegistryObject<Block> TELEPORT_SOCKET = BLOCKS.register("teleport_socket",
            () -> new TeleportSocketBlock(metal().m_60913_(-1.0F, 3_600_000.0F).m_60953_(s -> 9)));

    /**
     * Inline fixed() chain with a constant of 7. The entries after it pass a constant lambda
     * returning 0, which still installs a function where plain fixed() sets none.
     */
    public static final RegistryObject<Block> BLUE_TERMINAL = BLOCKS.register("blue_terminal",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 7)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> POOL_TILE = BLOCKS.register("pool_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> BROKEN_TILE = BLOCKS.register("broken_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> BLUE_STRIPE = BLOCKS.register("blue_stripe",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> RUST_WALL = BLOCKS.register("rust_wall",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> DEEP_CONCRETE = BLOCKS.register("deep_concrete",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));

    /**
     * STATIC_SCREEN through EXIT_SIGN repeat the inline fixed() chain with nonzero constants of 6,
     * 5, 11 and 6.
     */
    public static final RegistryObject<Block> STATIC_SCREEN = BLOCKS.register("static_screen",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_).m_60953_(s -> 6)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> ERROR_PANEL = BLOCKS.register("error_panel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_).m_60953_(s -> 5)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> FLICKER_LIGHT = BLOCKS.register("flicker_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56744_).m_60953_(s -> 11)
                    .m_60922_((s, l, p, t) -> false)));
    public static final RegistryObject<Block> EXIT_SIGN = BLOCKS.register("exit_sign",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56743_).m_60953_(s -> 6)
                    .m_60922_((s, l, p, t) -> false)));

    /**
     * Same inline chain as the zero-constant tiles above, with its own map color.
     */
    public static final RegistryObject<Block> NULL_BLOCK = BLOCKS.register("null_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_().m_60918_(SoundType.f_56742_).m_60953_(s -> 0)
                    .m_60922_((s, l, p, t) -> false)));

    /**
     * Registers under the given name and returns the handle so it can initialize a static field.
     * It is called only from field initializers, which run after BLOCKS is set. Each supplier call
     * builds a new Block from new Properties.
     */
    private static RegistryObject<Block> glitch(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283931_).m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_().m_60918_(SoundType.f_56742_)
                .m_60922_((s, l, p, t) -> false)));
    }

    // Unbreakable properties on which no mob may spawn
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties fixed(
            MapColor color, SoundType sound) {
        // Returns a new builder on every call, so callers can chain further settings, as RED_PANEL
        // and LAB_GLASS do, without affecting other blocks.
        return BlockBehaviour.Properties.m_284310_().m_284180_(color)
                .m_60913_(-1.0F, 3_600_000.0F).m_222994_().m_60918_(sound)
                .m_60922_((s, l, p, t) -> false);
    }

    /**
     * Private so the class is used only through its static members.
     */
    private ModBlocks() {}

    /**
     * Base for machine-like blocks: map color f_283927_, the pair 3.5 and 6.0, and a trailing
     * no-argument call. Each call returns a fresh builder, so callers can override these values
     * for one block only, as ARCHIVE_SHELF, PC_CASE and TELEPORT_SOCKET do.
     */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                .m_60913_(3.5F, 6.0F).m_60918_(SoundType.f_56743_).m_60999_();
    }

    /**
     * Unlike fixed(), this chain sets no four-argument predicate, uses its own sound and adds a
     * constant 3.
     */
    private static RegistryObject<Block> flesh(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_).m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_().m_60918_(SoundType.f_56750_)
                .m_60953_(s -> 3)));
    }

    /**
     * Must be called with the mod event bus during mod setup. It subscribes the deferred register,
     * so every supplier above runs when the block registry event fires. Until then the
     * RegistryObject fields hold no block.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
