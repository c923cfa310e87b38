/*
 * Stages a scripted escape inside its own dimension, driven by a per-player state machine held in
 * RUNS. The machine moves forward in three ways: by tick counts and player positions in
 * onPlayerTick, by marks the client sends back through mark(), and by right-clicks on particular
 * blocks in onUse. build() lays out two separate sites with block writes. The first, around
 * ORIGIN, holds the capsule hall, the narrow corridor and the lab. The second, around ROOM, holds
 * the white room, the corridors, the stair and the red hall. wake() and afterTheBridge() are the
 * two ways in, and each builds first when the red floor tile at ORIGIN is missing; StoryData stage
 * numbers record progress so that onLogin can resume, and send() reports each event to the client
 * as an EV_ code.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.block.CapsuleBlock;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The facility dimension: the wake-up run through the capsule hall and the
 * narrow corridor, then the white room, the stair down and the red hall.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Facility {

    /**
     * Every handler compares this key against the player's current dimension, so story logic
     * pauses while the player is elsewhere. Their RUNS entry is kept until logout or until the
     * sequence ends.
     */
    public static final ResourceKey<Level> FACILITY =
            ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("facility"));

    // ---- geometry ----------------------------------------------------------

    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /** Main hall length along X. */
    public static final int HALL_L = 100;
    /** Capsule rows, Z. */
    public static final int ROW_N = -3, ROW_S = 2;
    /** Capsules every N blocks, starting at X=FIRST. */
    public static final int EVERY = 3, FIRST = 3, LAST = 96;
    /** Z of the player's starting capsule. */
    public static final int YOURS_Z = -1;

    /** The narrow corridor. */
    public static final int NARROW_X0 = 98, NARROW_X1 = 100, NARROW_Z0 = 3, NARROW_Z1 = 69;
    /** Two rooms across the corridor. */
    public static final int ROOM1_Z0 = 25, ROOM1_Z1 = 33, ROOM2_Z0 = 45, ROOM2_Z1 = 53;
    /**
     * Both rooms span x 94 to 104, which straddles the corridor interior at x 98 to 100. narrow()
     * has to cut the corridor's pass-through back open at each room's two end walls.
     */
    public static final int ROOMS_X0 = 94, ROOMS_X1 = 104;
    /** The door into the lab. */
    public static final int DOOR_Z = 69;
    /** The lab. */
    public static final int LAB_Z1 = 82, LAB_X0 = 91, LAB_X1 = 107;
    /**
     * Each row holds x, z and body yaw. The x and z values fall inside the lab's bounds relative
     * to ORIGIN (x 91 to 107, z 69 to 82).
     */
    public static final double[][] LAB_PEOPLE = {
            /* x,      z,    bodyYaw */
            {94.6, 74.5, 90}, {94.6, 78.5, 90},
            {104.4, 74.5, 270}, {104.4, 78.5, 270},
            {98.5, 79.0, 0}, {101.5, 79.0, 0},
            {100.0, 75.5, 10}, {103.5, 76.5, 330},
    };

    // ---- the white room and below ------------------------------------------

    /** Origin of the white room and everything built past it. */
    public static final BlockPos ROOM = ORIGIN.m_7918_(-300, 0, 0);

    /** The white room, then the white corridor up to WHITE_TO and the blue one up to BLUE_TO. */
    public static final int ROOM_L = 8, ROOM_HALF = 4;
    /**
     * These are x offsets from ROOM. The white corridor runs from the room's east wall at x 9 to x
     * 43, and the blue one from 43 to 77. The shared wall column at 43 and the blue end wall at 77
     * are opened by the hollowing loop in room().
     */
    public static final int WHITE_TO = 43, BLUE_TO = 77;
    /**
     * DOORS_X1 is also the x of the iron door that onUse recognises as the way down. down() places
     * its own iron door at DOWN_X0 - 1, which is the same column.
     */
    public static final int DOORS_X0 = 78, DOORS_X1 = 86;
    /**
     * The office box itself spans z from OFFICE_Z0 - 1 = -15 to -ROOM_HALF = -4. Its south wall is
     * therefore the door room's north wall.
     */
    public static final int OFFICE_Z0 = -14, OFFICE_Z1 = -6;
    /**
     * The stair's step i sits at x = DOWN_X0 + 3 + i with its floor at y = -i - 1. The last step,
     * i = 19, is at x 109 with floor y -20, which is exactly BIG_FLOOR just west of the red hall
     * at BIG_X0 = 110.
     */
    public static final int DOWN_X0 = 87, STEPS = 20;
    /** The red emergency hall. */
    public static final int BIG_X0 = 110, BIG_L = 28, BIG_HALF = 14, BIG_FLOOR = -20, BIG_H = 13;
    /**
     * The key panel sits in the red hall's north wall at z = -BIG_HALF (-14). The keyhole goes on
     * the hall's east wall x 138 at z 5, just outside the breakable stretch z -3 to 3.
     */
    public static final int KEY_X = 119, KEY_Z = -14, KEYHOLE_Z = 5;
    /** The wall that breaks open once the key is turned. */
    public static final int WALL_HALF = 3, WALL_H = 5;
    /** Containment capsule placed beyond the breached wall. */
    public static final int BIG_CAPSULE_X = 140, BIG_CAPSULE_Z0 = -1, BIG_CAPSULE_Z1 = 0, BIG_CAPSULE_H = 4;

    /**
     * Event codes sent to the client through send(), listed in the order the story emits them.
     * EV_HERE is sent first on every entry or resume.
     */
    public static final int EV_HERE = 0;
    public static final int EV_WAKE = 1;
    public static final int EV_OPEN = 2;
    public static final int EV_RUN = 3;
    public static final int EV_DOOR = 4;
    public static final int EV_PUNCH = 5;
    public static final int EV_ROOM = 6;
    public static final int EV_HOOK = 7;
    public static final int EV_LEFT = 8;
    public static final int EV_SEARCH = 9;
    public static final int EV_SEARCHED = 10;
    public static final int EV_HALL = 11;
    public static final int EV_KEY = 12;
    public static final int EV_WALL = 13;
    public static final int EV_FREED = 14;

    /** Marks the client sends back. */
    public static final int MARK_HOOK   = 701;
    /**
     * mark() accepts each mark only in its matching step and after a minimum tick count. A mark
     * that arrives early or in the wrong step is ignored.
     */
    public static final int MARK_SEARCH = 702;

    private static final int OPEN_AT = 130;      // capsule opens after the wake
    /**
     * Counted from the start of AWAKE, because next() resets ticks. The alarm sounds 500 ticks
     * after the capsule opens, or 630 after the wake.
     */
    private static final int ALARM_AFTER = 500;
    /**
     * TURN_AT, PUNCH_AT and GONE_AT are ticks within the DOOR step. They give the order turn at
     * 18, wind-up at 29, hit at 32, ringing at 43, blackout at 72 and leaving at 110.
     */
    private static final int TURN_AT = 18;
    private static final int PUNCH_AT = 32;
    private static final int GONE_AT = 110;
    /**
     * Ticks within DOWN before the search sound and EV_SEARCH. It is also the earliest tick at
     * which MARK_SEARCH is accepted.
     */
    private static final int DOWN_AT = 22;
    private static final int READY_AT = 90;
    /**
     * Ticks within FREED before toTheCore() runs. This leaves room for the dialogue lines at ticks
     * 30 and 90.
     */
    private static final int GO_AFTER = 150;
    /**
     * Largest allowed drop, in blocks of along() distance, between the furthest point reached and
     * the current position during RUN.
     */
    private static final double BACK = 6.0;
    /**
     * Update flags passed to every block write in the builders. capsule() and door() pass 2, and
     * the chest and office desks pass 3.
     */
    private static final int FLAGS = 18;

    /**
     * Transitions run in declaration order. WAKE to AWAKE to RUN to DOOR ends the first part by
     * removing the run. afterTheBridge starts again at ROOM, then DOWN (hook mark), FREE (search
     * mark), HALL (position), KEY (key panel), OPENING (keyhole), OPEN (tick 28) and FREED
     * (glass).
     */
    private enum Step {WAKE, AWAKE, RUN, DOOR, ROOM, DOWN, FREE, HALL, KEY, OPENING, OPEN, FREED}

    /**
     * Mutable progress for one player. It is created fresh on each entry point and looked up by
     * UUID on every tick, mark and right-click.
     */
    private static final class Run {
        Step step;
        /**
         * Ticks since the current step began. next() zeroes it, and onPlayerTick increments it
         * before the switch, so the first tick of a step sees 1.
         */
        int ticks;
        /**
         * Largest along() value reached during RUN. It starts at 0.0 and is reset to 0.0 when the
         * player is sent back.
         */
        double furthest;

        Run(Step s) {
            this.step = s;
        }
    }

    /**
     * One entry per player UUID. Entries are added by wake, afterTheBridge, onLogin and testHall,
     * and removed on logout, on leaving after the punch, in toTheCore and in test. put() replaces
     * any earlier run for the same player.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private Facility() {
    }

    /**
     * All hall, corridor and lab coordinates in the builders and checks are offsets from ORIGIN.
     */
    private static BlockPos at(int x, int y, int z) {
        return ORIGIN.m_7918_(x, y, z);
    }

    /**
     * Moves every stack of the document item out of the office chest into the player's inventory.
     * It is called from onUse only when the way-down door actually opens.
     */
    private static void papers(ServerLevel level, ServerPlayer player) {
        // The position matches the chest room() places at DOORS_X1 - 1, 1, -7. If that block holds
        // no chest entity, nothing happens.
        if (!(level.m_7702_(room(85, 1, -7)) instanceof ChestBlockEntity chest)) return;
        boolean moved = false;
        // Walks every slot rather than stopping at the first match, so several document stacks all
        // move.
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack s = chest.m_8020_(i);
            if (!s.m_150930_(ModItems.DOCUMENT.get())) continue;
            // The stack is copied before its slot is emptied, so the copy stays valid after the
            // chest slot is cleared.
            ItemStack copy = s.m_41777_();
            chest.m_6836_(i, ItemStack.f_41583_);
            // If the inventory cannot take the copy, it is dropped at the player instead of lost.
            if (!player.m_150109_().m_36054_(copy)) player.m_36176_(copy, false);
            moved = true;
        }
        // The message and sound play only when at least one stack moved, so an already emptied
        // chest stays silent.
        if (moved) {
            player.m_5661_(Component.m_237115_("facility.thisisunreal.papers_moved"), false);
            player.m_6330_(SoundEvents.f_11713_, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Offsets from ROOM, which lies 300 blocks west of ORIGIN. Every white-room, stair and
     * red-hall coordinate goes through this.
     */
    private static BlockPos room(int x, int y, int z) {
        return ROOM.m_7918_(x, y, z);
    }

    /**
     * Every event uses the same packet shape. Only the event code changes, and ORIGIN and ROOM
     * always travel along as the two anchor positions.
     */
    private static void send(ServerPlayer player, int event) {
        ArgNetwork.toPlayer(player,
                StoryPacket.of(30, event, 0, Vec3.m_82528_(ORIGIN), Vec3.m_82528_(ROOM), 0.0F));
    }

    /**
     * Zeroing ticks here is what makes every tick constant count from the moment its step was
     * entered.
     */
    private static void next(Run run, Step step) {
        run.step = step;
        run.ticks = 0;
    }

    // ---- entry points ------------------------------------------------------

    /**
     * Put the player in their capsule, building the facility first if it is
     * not there yet.
     */
    public static void wake(ServerPlayer player) {
        // If the facility dimension is not available, wake does nothing and no run is created.
        ServerLevel level = player.f_8924_.m_129880_(FACILITY);
        if (level == null) return;
        // The hall box lays red tile as its floor at the ORIGIN-relative position (0, 0, 0). Any
        // other block there is taken to mean the facility has never been built.
        if (!level.m_8055_(at(0, 0, 0)).m_60713_(ModBlocks.RED_TILE.get())) {
            build(level);
        }
        // Re-placed closed even when the facility already existed, because an earlier run leaves
        // this capsule open.
        capsule(level, at(0, 1, YOURS_Z), Direction.EAST, false);

        // A new WAKE run replaces whatever run the player had, so replaying starts the timings
        // from zero.
        Run run = new Run(Step.WAKE);
        RUNS.put(player.m_20148_(), run);
        player.m_8127_();
        // Puts the player 0.07 above the capsule's lower block, at its centre, with yaw -90 so
        // they face east down the hall.
        player.m_8999_(level, ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1.07,
                ORIGIN.m_123343_() + YOURS_Z + 0.5, -90.0F, 0.0F);
        // Fall distance is cleared so the teleport cannot be followed by fall damage.
        player.f_19789_ = 0.0F;
        // The respawn is set to the overworld dimension with a null position.
        player.m_9158_(Level.f_46428_, null, 0.0F, false, false);

        // Camera mode 3 here is matched by mode 3 on the lab teleport and in afterTheBridge, and
        // by mode 0 when the capsule opens.
        Cam.send(player, 3, Vec3.f_82478_, Vec3.f_82478_, 0);
        // EV_HERE precedes EV_WAKE, the same order afterTheBridge uses with EV_ROOM.
        send(player, EV_HERE);
        send(player, EV_WAKE);
        StoryLog.debug("{} wakes in a capsule", player.m_36316_().getName());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a server-side player counts, so each player's run advances once
        // per server tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Run run = RUNS.get(player.m_20148_());
        // The run is left untouched while the player is outside the facility dimension, so timing
        // resumes where it stopped when they return.
        if (run == null || player.m_9236_().m_46472_() != FACILITY) return;
        ServerLevel level = player.m_284548_();
        // Incremented before the switch, so a check like ticks == 55 fires on the 55th tick after
        // the step began.
        run.ticks++;

        switch (run.step) {
            case WAKE -> {
                // a cough in the capsule
                if (run.ticks == 55 || run.ticks == 95) {
                    player.m_6330_(ModSounds.COUGH.get(), SoundSource.PLAYERS, 1.0F,
                            0.95F + player.m_217043_().m_188501_() * 0.1F);
                }
                // The capsule is rebuilt in its open state, and the step moves to AWAKE. From here
                // ALARM_AFTER counts from zero.
                if (run.ticks == OPEN_AT) {
                    capsule(level, at(0, 1, YOURS_Z), Direction.EAST, true);
                    // The effects are centred on the capsule's lower block and shifted half a
                    // block east. That is its front, since the capsule faces east.
                    Vec3 glass = Vec3.m_82512_(at(0, 1, YOURS_Z)).m_82520_(0.5, 0, 0);
                    level.m_6263_(null, glass.f_82479_, glass.f_82480_, glass.f_82481_,
                            ModSounds.CAPSULE_OPEN.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
                    level.m_8767_(ParticleTypes.f_123796_, glass.f_82479_, glass.f_82480_ + 0.5, glass.f_82481_,
                            25, 0.4, 0.8, 0.4, 0.02);
                    Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
                    send(player, EV_OPEN);
                    next(run, Step.AWAKE);
                }
            }
            case AWAKE -> {
                // After the alarm there is no tick limit in RUN. The step ends only when the
                // player reaches the lab door.
                if (run.ticks == ALARM_AFTER) {
                    send(player, EV_RUN);
                    title(player, Component.m_237115_("facility.thisisunreal.run")
                            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                    next(run, Step.RUN);
                }
            }
            case RUN -> {
                // along() turns the position into one forward distance. For example, local (40, _,
                // 0) gives 40, and local (99, _, 10) in the corridor gives 100 + 7 = 107.
                double along = along(player.m_20182_());
                run.furthest = Math.max(run.furthest, along);
                // no going back: too far back and you are returned to the capsule
                if (run.furthest - along > BACK) {
                    // They land at x 1.5, one block east of the capsule rather than inside it,
                    // facing east again.
                    player.m_8999_(level, ORIGIN.m_123341_() + 1.5, ORIGIN.m_123342_() + 1.07,
                            ORIGIN.m_123343_() + YOURS_Z + 0.5, -90.0F, 0.0F);
                    // Zeroing furthest means the next tick's max() starts from the new, near-zero
                    // position instead of triggering a second return.
                    run.furthest = 0.0;
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6F, 0.6F);
                    player.m_5661_(Component.m_237115_("facility.thisisunreal.not_back")
                            .m_130940_(ChatFormatting.RED), true);
                }
                Vec3 local = player.m_20182_().m_82546_(Vec3.m_82528_(ORIGIN));
                // True once the player is past z 69.9, just beyond the door wall at NARROW_Z1, and
                // within x 97 to 102 around the corridor mouth.
                if (local.f_82481_ > NARROW_Z1 + 0.9 && local.f_82479_ > NARROW_X0 - 1 && local.f_82479_ < NARROW_X1 + 2) {
                    // Places the player in the lab at x 99.5, z 72.2, facing south, about three
                    // blocks past the door.
                    player.m_8999_(level, ORIGIN.m_123341_() + NARROW_X0 + 1.5, ORIGIN.m_123342_() + 1.0,
                            ORIGIN.m_123343_() + NARROW_Z1 + 3.2, 0.0F, 0.0F);
                    Cam.send(player, 3, Vec3.f_82478_, Vec3.f_82478_, 0);
                    send(player, EV_DOOR);
                    next(run, Step.DOOR);
                }
            }
            case DOOR -> {
                if (run.ticks == TURN_AT) {
                    // Snaps the view to yaw 180 and pitch 5 without moving the player, turning
                    // them back toward the door they came through.
                    player.m_8999_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), 180.0F, 5.0F);
                }
                if (run.ticks == PUNCH_AT - 3) {
                    // the wind-up
                    player.m_6330_(ModSounds.THROW_WHOOSH.get(), SoundSource.PLAYERS, 0.9F, 1.6F);
                }
                // All effects for the hit fire on this one tick. Cam is sent mode 5 first, then
                // mode 8 with a start, an end and 11 as its last argument.
                if (run.ticks == PUNCH_AT) {
                    Cam.send(player, 5, Vec3.f_82478_, Vec3.f_82478_, 0);
                    // camera swing from the eyes toward the hit
                    Vec3 eye = player.m_146892_();
                    Cam.send(player, 8, eye, player.m_20182_().m_82520_(0.0, 0.22, 1.1), 11);
                    player.m_6330_(SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.6F);
                    player.m_6330_(ModSounds.BONE_CRACK.get(), SoundSource.PLAYERS, 0.8F, 1.1F);
                    player.m_6330_(ModSounds.LUNGE_HIT.get(), SoundSource.PLAYERS, 1.0F, 0.75F);
                    player.m_6330_(SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.6F);
                    send(player, EV_PUNCH);
                }
                if (run.ticks == PUNCH_AT + 11) {
                    player.m_6330_(SoundEvents.f_12319_, SoundSource.PLAYERS, 1.0F, 0.8F);
                    player.m_6330_(ModSounds.RINGING.get(), SoundSource.MASTER, 0.8F, 1.0F);
                }
                if (run.ticks == PUNCH_AT + 40) {
                    // Fires 40 ticks after the hit, leaving 38 more ticks before GONE_AT.
                    ArgNetwork.toPlayer(player, new BlackoutPacket(30, 120, 0));
                }
                // The run is removed before moving on, so this branch cannot fire twice. Stage 2
                // is saved before handing the player to Hollow.
                if (run.ticks == GONE_AT) {
                    // knocked out: off to the Hollow, or straight back if it does not take them
                    RUNS.remove(player.m_20148_());
                    Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
                    send(player, EV_LEFT);
                    StoryData.setFacility(player, 2);
                    // If Hollow.take returns false, the second part begins at once in the white
                    // room.
                    if (!Hollow.take(player)) afterTheBridge(player);
                }
            }
            case DOWN -> {
                // Ticks are counted from the hook in mark(). At 22 the search sound plays near the
                // white-room capsule, and the client is told to start the search.
                if (run.ticks == DOWN_AT) {
                    level.m_5594_(null, room(4, 1, -1),
                            SoundEvents.f_12319_, SoundSource.HOSTILE, 1.2F, 0.7F);
                    send(player, EV_SEARCH);
                }
            }
            case FREE -> {
                // Measured relative to ROOM, unlike the ORIGIN-relative checks of the first part.
                Vec3 l = player.m_20182_().m_82546_(Vec3.m_82528_(ROOM));
                // down the stair and into the red hall
                if (l.f_82479_ > BIG_X0 + 1 && l.f_82480_ < BIG_FLOOR + 4) {
                    send(player, EV_HALL);
                    next(run, Step.HALL);
                }
            }
            case OPENING -> {
                // The far wall crumbles from its middle outward, one ring every four ticks.
                int k = run.ticks;
                for (int z = -3; z <= 3; z++) {
                    for (int y = 1; y <= 5; y++) {
                        int d = Math.abs(z) + Math.abs(y - 3);
                        if (d * 4 != k - 1) continue;
                        // x is BIG_CAPSULE_X - 2 = 138, the column where down() builds the
                        // breakable wall, from y 1 to 5 and z -3 to 3 above BIG_FLOOR.
                        BlockPos b = room(BIG_CAPSULE_X - 2, BIG_FLOOR + y, z);
                        BlockState was = level.m_8055_(b);
                        // Blocks already air get no particles or sound.
                        if (was.m_60795_()) continue;
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, was),
                                b.m_123341_() + 0.5, b.m_123342_() + 0.5, b.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.1);
                        level.m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
                        level.m_5594_(null, b, SoundEvents.f_144108_, SoundSource.BLOCKS, 1.0F, 0.6F);
                    }
                }
                // The camera shakes on ticks 8, 16 and 24 while the wall comes down.
                if (k % 8 == 0) Cam.shake(player);
                if (k == 28) {
                    send(player, EV_WALL);
                    next(run, Step.OPEN);
                }
            }
            case FREED -> {
                // Both lines are spoken under the same speaker key, and each is started with
                // fresh().
                if (run.ticks == 30) Talks.to(player).fresh()
                        .as("bridge.thisisunreal.name", "facility.thisisunreal.free1").send();
                if (run.ticks == 90) Talks.to(player).fresh()
                        .as("bridge.thisisunreal.name", "facility.thisisunreal.free2").send();
                // This leaves the facility for good. toTheCore removes the run, so the switch will
                // not see FREED again.
                if (run.ticks == GO_AFTER) toTheCore(player);
            }
            default -> {}
        }
    }

    /** Leaves the facility for the Mind. */
    private static void toTheCore(ServerPlayer player) {
        // The run is removed and stage 5 saved before the blackout and Mind.enter, so a tick
        // arriving mid-handoff finds no run.
        RUNS.remove(player.m_20148_());
        StoryData.setFacility(player, 5);
        ArgNetwork.toPlayer(player, new BlackoutPacket(15, 20, 30));
        send(player, EV_LEFT);
        player.m_6330_(SoundEvents.f_12287_, SoundSource.PLAYERS, 0.5F, 1.4F);
        Mind.enter(player);
        StoryLog.debug("{} let him out: and he took them into his head", player.m_36316_().getName());
    }

    /** Progress through the hall and the narrow corridor, as one distance. */
    private static double along(Vec3 at) {
        // Positions south of the corridor mouth (z < 3) count by x alone. Anything further south
        // is the corridor and counts HALL_L plus its z beyond NARROW_Z0, so the two legs form one
        // increasing distance.
        Vec3 local = at.m_82546_(Vec3.m_82528_(ORIGIN));
        if (local.f_82481_ < NARROW_Z0) return local.f_82479_;
        return HALL_L + (local.f_82481_ - NARROW_Z0);
    }

    private static void title(ServerPlayer player, Component text) {
        // Title timings are 3 ticks fade-in, 50 ticks shown and 15 ticks fade-out. They must be
        // sent before the text packet so the text uses them.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(3, 50, 15));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(text));
    }

    /**
     * Back from the bridge: the player wakes in the capsule of the white room,
     * behind a shut door.
     */
    public static void afterTheBridge(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(FACILITY);
        if (level == null) return;
        // Uses the same red-tile test as wake, so arriving here first still builds both sites.
        if (!level.m_8055_(at(0, 0, 0)).m_60713_(ModBlocks.RED_TILE.get())) build(level);
        // Stage 3 is saved at once, so a logout in the white room resumes here through onLogin.
        Run run = new Run(Step.ROOM);
        RUNS.put(player.m_20148_(), run);
        StoryData.setFacility(player, 3);
        // the white room's door starts shut
        door(level, room(ROOM_L + 1, 1, 0), Direction.EAST, false);
        // The player lands in the room's capsule at ROOM, facing east toward the door. room()
        // built that capsule open.
        player.m_8999_(level, ROOM.m_123341_() + 0.5, ROOM.m_123342_() + 1.07,
                ROOM.m_123343_() + 0.5, -90.0F, 0.0F);
        player.f_19789_ = 0.0F;
        Cam.send(player, 3, Vec3.f_82478_, Vec3.f_82478_, 0);
        // BlackoutPacket's three values here differ from those used at the punch and in toTheCore.
        ArgNetwork.toPlayer(player, new BlackoutPacket(0, 10, 40));
        send(player, EV_HERE);
        send(player, EV_ROOM);
        StoryLog.debug("{} is being put back in a capsule", player.m_36316_().getName());
    }

    /** A mark sent back by the client. */
    public static void mark(ServerPlayer player, int id) {
        // Marks from a player with no run are ignored.
        Run run = RUNS.get(player.m_20148_());
        if (run == null) return;
        // Search completes only in DOWN, and only from DOWN_AT on, after the search sound has
        // played.
        if (id == MARK_SEARCH && run.step == Step.DOWN && run.ticks >= DOWN_AT) {
            searched(player, run);
            return;
        }
        // The hook is accepted only in ROOM and only 30 ticks or more after the player woke in the
        // white room. Any other id or state returns here.
        if (id != MARK_HOOK || run.step != Step.ROOM || run.ticks < 30) return;
        ServerLevel level = player.m_284548_();
        // the hit
        player.m_6330_(SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.8F);
        player.m_6330_(SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.7F);
        // The crack is played in the world one block east of and 1.6 above the player's feet, so
        // it is heard from in front of them.
        level.m_6263_(null, player.m_20185_() + 1.0, player.m_20186_() + 1.6, player.m_20189_(),
                ModSounds.BONE_CRACK.get(), SoundSource.HOSTILE, 1.0F, 0.9F);
        Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
        Cam.shake(player);
        send(player, EV_HOOK);
        // The DOWN tick count starts here, so EV_SEARCH follows 22 ticks after the hook.
        next(run, Step.DOWN);
        StoryLog.debug("{} hit him", player.m_36316_().getName());
    }

    private static void searched(ServerPlayer player, Run run) {
        ServerLevel level = player.m_284548_();
        // The pass goes to the inventory, or to the ground if it is full. onUse checks for it on
        // the way-down door.
        ItemStack pass = new ItemStack(ModItems.LAB_PASS.get());
        if (!player.m_150109_().m_36054_(pass)) player.m_36176_(pass, false);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 1.2F);
        // Opening the white-room door here is what lets the player out toward the corridors.
        door(level, room(ROOM_L + 1, 1, 0), Direction.EAST, true);
        level.m_5594_(null, room(ROOM_L + 1, 1, 0),
                SoundEvents.f_12056_, SoundSource.BLOCKS, 1.0F, 0.9F);
        player.m_5661_(Component.m_237115_("facility.thisisunreal.got_pass"), true);
        send(player, EV_SEARCHED);
        title(player, Component.m_237115_("facility.thisisunreal.run_out")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        next(run, Step.FREE);
        // Stage 4 is saved so that onLogin resumes in FREE.
        StoryData.setFacility(player, 4);
        StoryLog.debug("{} has his pass, and runs", player.m_36316_().getName());
    }

    // ---- events ------------------------------------------------------------

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Every attack on a server player inside the facility is cancelled, whatever its source,
        // so the player cannot be hurt there.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == FACILITY) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Only server players inside the facility reach the checks below.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_46472_() != FACILITY) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        Run run = RUNS.get(player.m_20148_());
        // The pass check is done once, up front. The door branch uses it even when the player has
        // no run.
        boolean pass = player.m_150109_().m_36063_(new ItemStack(ModItems.LAB_PASS.get()));

        // Every right-click on the block ironDoor() places, or on an ID panel, is cancelled. That
        // keeps such doors shut unless this branch opens them itself.
        if (state.m_60713_(Blocks.f_50166_) || state.m_60713_(ModBlocks.ID_PANEL.get())) {
            event.setCanceled(true);
            BlockPos door = room(DOORS_X1, 1, 0);
            // Matches the way-down door's lower and upper halves at DOORS_X1 and the ID panel
            // beside it at z 1. Side-room doors lie in ORIGIN space and never match.
            boolean theWayDown = pos.equals(door) || pos.equals(door.m_7494_())
                    || pos.equals(room(DOORS_X1, 2, 1));
            if (theWayDown && pass) {
                BlockState d = level.m_8055_(door);
                // The door only opens if it is that door block and still closed. A second click on
                // an open door does nothing at all, so neither the message nor papers() repeat.
                if (d.m_60713_(Blocks.f_50166_) && !d.m_61143_(DoorBlock.f_52727_)) {
                    // The two halves are written separately with the open flag, the upper one read
                    // back first so its other properties are kept.
                    level.m_7731_(door, d.m_61124_(DoorBlock.f_52727_, true), 3);
                    level.m_7731_(door.m_7494_(),
                            level.m_8055_(door.m_7494_()).m_61124_(DoorBlock.f_52727_, true), 3);
                    level.m_5594_(null, door, SoundEvents.f_12056_, SoundSource.BLOCKS, 1.0F, 0.9F);
                    level.m_5594_(null, door, SoundEvents.f_12211_.m_203334_(), SoundSource.BLOCKS, 0.6F, 1.6F);
                    player.m_5661_(Component.m_237115_("facility.thisisunreal.access"), true);
                    papers(level, player);
                }
            } else {
                player.m_5661_(Component.m_237115_("facility.thisisunreal.locked"), true);
                level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.5F, 1.6F);
            }
            return;
        }
        // The remaining interactions all depend on the current step, so without a run they are
        // skipped.
        if (run == null) return;

        // Taking the key swaps the panel for a black panel, so a second click finds nothing to
        // take. onLogin puts the panel back when a run resumes.
        if (state.m_60713_(ModBlocks.KEY_PANEL.get()) && run.step == Step.HALL) {
            event.setCanceled(true);
            level.m_7731_(pos, ModBlocks.BLACK_PANEL.get().m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 1.0F, 0.7F);
            ItemStack key = new ItemStack(ModItems.RED_KEY.get());
            if (!player.m_150109_().m_36054_(key)) player.m_36176_(key, false);
            send(player, EV_KEY);
            next(run, Step.KEY);
            return;
        }
        if (state.m_60713_(ModBlocks.KEYHOLE.get()) && run.step == Step.KEY) {
            event.setCanceled(true);
            // Without the red key in the inventory, the keyhole shows a hint and the step stays
            // KEY.
            if (!player.m_150109_().m_36063_(new ItemStack(ModItems.RED_KEY.get()))) {
                player.m_5661_(Component.m_237115_("facility.thisisunreal.need_key"), true);
                return;
            }
            // Removes exactly one red key, passing the player's crafting grid along with the
            // inventory.
            player.m_150109_().m_36022_(
                    s -> s.m_150930_(ModItems.RED_KEY.get()), 1, player.f_36095_.m_39730_());
            level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 1.0F, 0.5F);
            level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 0.6F);
            next(run, Step.OPENING);
            return;
        }
        // Matches only glass at the capsule's front column x 140. The capsule's side glass at x
        // 141 and other lab glass are ignored.
        if (state.m_60713_(ModBlocks.LAB_GLASS.get()) && run.step == Step.OPEN
                && pos.m_123341_() == room(BIG_CAPSULE_X, 0, 0).m_123341_()) {
            event.setCanceled(true);
            // break the capsule's front glass
            for (int z = -1; z <= 0; z++) {
                for (int y = 1; y <= 4; y++) {
                    BlockPos g = room(BIG_CAPSULE_X, BIG_FLOOR + y, z);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(g)),
                            g.m_123341_() + 0.5, g.m_123342_() + 0.5, g.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.1);
                    level.m_7731_(g, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // The sounds and particles are centred two blocks above the floor in the capsule. The
            // particles are shifted one block further east, inside it.
            Vec3 c = Vec3.m_82512_(room(BIG_CAPSULE_X, BIG_FLOOR + 2, 0));
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.CAPSULE_OPEN.get(),
                    SoundSource.BLOCKS, 1.5F, 0.8F);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11983_,
                    SoundSource.BLOCKS, 1.0F, 0.8F);
            level.m_8767_(ParticleTypes.f_123796_, c.f_82479_ + 1.0, c.f_82480_, c.f_82481_, 40, 0.6, 1.2, 0.6, 0.02);
            send(player, EV_FREED);
            next(run, Step.FREED);
        }
    }

    // ---- join / leave ------------------------------------------------------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == FACILITY) {
            // Stage 1 or lower, including a player with no saved stage if facility() reports 0,
            // restarts from the capsule hall. Stage 3 restarts in the white room.
            int stage = StoryData.facility(player);
            if (stage <= 1) {
                wake(player);
            } else if (stage == 3) {
                afterTheBridge(player);
            } else {
                send(player, EV_HERE);
                Run run = new Run(Step.FREE);
                RUNS.put(player.m_20148_(), run);
                // the key panel is put back, since the resumed run has to take the key again
                player.m_284548_().m_7731_(room(KEY_X, BIG_FLOOR + 2, -BIG_HALF),
                        ModBlocks.KEY_PANEL.get().m_49966_(), FLAGS);
                // give back a missing pass
                if (!player.m_150109_().m_36063_(new ItemStack(ModItems.LAB_PASS.get()))) {
                    player.m_150109_().m_36054_(new ItemStack(ModItems.LAB_PASS.get()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removed unconditionally, so a returning player always gets a new run from onLogin.
        RUNS.remove(event.getEntity().m_20148_());
    }

    // ---- blocks ------------------------------------------------------------

    private static BlockState black() {
        return ModBlocks.BLACK_PANEL.get().m_49966_();
    }

    private static BlockState red() {
        return ModBlocks.RED_TILE.get().m_49966_();
    }

    /**
     * A capsule is two blocks tall. Both halves share facing and open state and differ only in
     * HALF, and re-placing with a new open value is how the capsule opens.
     */
    private static void capsule(ServerLevel level, BlockPos lower, Direction front, boolean open) {
        BlockState c = ModBlocks.CAPSULE.get().m_49966_()
                .m_61124_(CapsuleBlock.f_54117_, front).m_61124_(CapsuleBlock.OPEN, open);
        level.m_7731_(lower, c.m_61124_(CapsuleBlock.HALF, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(lower.m_7494_(), c.m_61124_(CapsuleBlock.HALF, DoubleBlockHalf.UPPER), 2);
    }

    private static BlockState white() {
        return ModBlocks.WHITE_PANEL.get().m_49966_();
    }

    private static BlockState light(int level) {
        // An invisible light source. The argument is its light level.
        return Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, level);
    }

    /** A block with its direction property set, whatever its concrete class. */
    private static BlockState facing(Supplier<Block> block, Direction d) {
        // Looks through the block's properties for the first direction property that allows d, so
        // capsule-style and terminal-style blocks can both be turned. If none allows d, the
        // default state is returned unrotated.
        BlockState s = block.get().m_49966_();
        for (var p : s.m_61147_()) {
            if (p instanceof DirectionProperty dp && dp.m_6908_().contains(d)) {
                return s.m_61124_(dp, d);
            }
        }
        return s;
    }

    /**
     * Fills the whole inclusive box. The bottom layer is floor, the top layer roof, the four
     * vertical faces wall, and everything inside becomes air. Later boxes and placements overwrite
     * earlier ones, so the order of calls shapes the result.
     */
    private static void box(ServerLevel level, BlockPos from, BlockPos to,
                            BlockState wall, BlockState floor, BlockState roof) {
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++) {
            for (int y = from.m_123342_(); y <= to.m_123342_(); y++) {
                for (int z = from.m_123343_(); z <= to.m_123343_(); z++) {
                    // Shell tests only x and z, so the floor and roof layers take their own state
                    // even on the box's edges.
                    boolean shell = x == from.m_123341_() || x == to.m_123341_()
                            || z == from.m_123343_() || z == to.m_123343_();
                    BlockState s = y == from.m_123342_() ? floor
                            : y == to.m_123342_() ? roof
                            : shell ? wall : Blocks.f_50016_.m_49966_();
                    level.m_7731_(new BlockPos(x, y, z), s, FLAGS);
                }
            }
        }
    }

    /**
     * Places both halves of a lab door with the given facing and open state. Calling it again with
     * open true is how searched() opens the white-room door.
     */
    private static void door(ServerLevel level, BlockPos at, Direction facing, boolean open) {
        BlockState door = ModBlocks.LAB_DOOR.get().m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52727_, open);
        level.m_7731_(at, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(at.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 2);
    }

    /**
     * Only facing and half are set, and the open state stays at the block default. onUse opens the
     * way-down one by rewriting both halves.
     */
    private static void ironDoor(ServerLevel level, BlockPos at, Direction facing) {
        BlockState door = Blocks.f_50166_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing);
        level.m_7731_(at, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(at.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 2);
    }


    /* ================================= build ================================ */

    static void build(ServerLevel level) {
        // Order matters because later boxes overwrite shared walls. lab() must run after narrow()
        // to restore the door at z 69, and room() ends by calling down().
        hall(level);
        narrow(level);
        lab(level);
        room(level);
        StoryLog.debug("The facility is built");
    }

    /** The spine: a long black hall with a row of dead capsules down each side. */
    private static void hall(ServerLevel level) {
        // The outer box spans x -1 to 101 and z -4 to 3. Its interior is x 0 to 100, z -3 to 2 and
        // y 1 to 4, with red floor at y 0.
        box(level, at(-1, 0, -4), at(HALL_L + 1, 5, 3), black(), red(), black());
        for (int x = 1; x <= HALL_L; x++) {
            // Capsules stand at x 3, 6, up to 96, which is 32 per row. The other columns get two
            // black blocks instead.
            boolean capsule = x >= FIRST && x <= LAST && (x - FIRST) % EVERY == 0;
            // Each row pair is {z, sign}. The north row at z -3 faces south and the south row at z
            // 2 faces north, so both face the centre aisle.
            for (int[] row : new int[][]{{ROW_N, +1}, {ROW_S, -1}}) {
                int z = row[0];
                Direction out = row[1] > 0 ? Direction.SOUTH : Direction.NORTH;
                if (capsule) {
                    capsule(level, at(x, 1, z), out, false);
                } else {
                    for (int y = 1; y <= 2; y++) level.m_7731_(at(x, y, z), black(), FLAGS);
                }
                // a terminal over each capsule, cables above
                level.m_7731_(at(x, 3, z), capsule ? facing(ModBlocks.TERMINAL, out) : black(), FLAGS);
                level.m_7731_(at(x, 4, z), ModBlocks.CABLE_BUNDLE.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X), FLAGS);
            }
            // Lamps at x 2, 7, up to 97, on the aisle at z -1 and y 4.
            if (x % 5 == 2) level.m_7731_(at(x, 4, -1), light(7), FLAGS);
        }
        // a wall of screens behind your capsule
        for (int z = ROW_N; z <= ROW_S; z++) {
            for (int y = 1; y <= 4; y++)
                level.m_7731_(at(0, y, z), facing(ModBlocks.SCREEN, Direction.EAST), FLAGS);
        }
        capsule(level, at(0, 1, YOURS_Z), Direction.EAST, false);              // yours
        level.m_7731_(at(0, 3, YOURS_Z), facing(ModBlocks.TERMINAL, Direction.EAST), FLAGS);
        // the opening into the narrow corridor
        for (int x = HALL_L - 2; x <= HALL_L; x++) {
            for (int y = 1; y <= 3; y++) {
                level.m_7731_(at(x, y, 2), Blocks.f_50016_.m_49966_(), FLAGS);
            }
            for (int y = 1; y <= 3; y++) {
                level.m_7731_(at(x, y, 3), Blocks.f_50016_.m_49966_(), FLAGS);
            }
        }
    }

    /** The narrow corridor, its side rooms and the two rooms across it. */
    private static void narrow(ServerLevel level) {
        BlockState wall = ModBlocks.CONCRETE_PANEL.get().m_49966_();
        BlockState crate = ModBlocks.CRATE.get().m_49966_();
        // Spans x 97 to 101 and z 3 to 69, leaving interior x 98 to 100 and y 1 to 3. Its z 3 wall
        // re-closes the mouth that hall() cut, hence the reopening below.
        box(level, at(NARROW_X0 - 1, 0, NARROW_Z0), at(HALL_L + 1, 4, NARROW_Z1), wall, black(), wall);
        // open the mouth toward the hall
        for (int x = HALL_L - 2; x <= HALL_L; x++) {
            for (int y = 1; y <= 3; y++)
                level.m_7731_(at(x, y, NARROW_Z0), Blocks.f_50016_.m_49966_(), FLAGS);
        }
        // Lamps at z 3, 9, up to 63, over the middle lane at x 99.
        for (int z = NARROW_Z0; z < NARROW_Z1; z += 6) {
            level.m_7731_(at(HALL_L - 1, 3, z), light(8), FLAGS);
        }
        // crates in the way: {x offset, z offset, height}
        int[][] things = {{0, 8, 1}, {1, 8, 1}, {2, 14, 1}, {1, 14, 2}, {0, 18, 1}, {1, 18, 1}, {2, 18, 1}, {0, 38, 2}, {2, 40, 1}, {1, 56, 1}, {0, 58, 2}, {1, 58, 2}, {2, 62, 1}};
        for (int[] t : things) {
            for (int y = 1; y <= t[2]; y++)
                level.m_7731_(at(HALL_L - 2 + t[0], y, NARROW_Z0 + t[1]), crate, FLAGS);
        }
        level.m_7731_(at(HALL_L, 1, NARROW_Z0 + 46),
                ModBlocks.CABLE_BUNDLE.get().m_49966_(), FLAGS);
        // vents in the roof, pipes along both walls
        for (int z = NARROW_Z0 + 1; z < NARROW_Z1; z++) {
            if (z % 4 == 0) level.m_7731_(at(HALL_L - 1, 4, z), ModBlocks.VENT.get().m_49966_(), FLAGS);
            // z % 9 < 3 gives three-block pipe runs on the corridor walls at x 97 and 101, with
            // six-block gaps between.
            if (z % 9 < 3) {
                level.m_7731_(at(HALL_L - 3, 3, z), ModBlocks.PIPES.get().m_49966_(), FLAGS);
                level.m_7731_(at(HALL_L + 1, 3, z), ModBlocks.PIPES.get().m_49966_(), FLAGS);
            }
        }

        // Each entry is {z offset from NARROW_Z0, side, kind}. Side -1 builds west of the corridor
        // and +1 east, and kind 0 builds a window room while 1 builds a locked door.
        int[][] off = {{5, +1, 0}, {11, -1, 1}, {17, +1, 1}, {36, -1, 0}, {52, +1, 0}, {60, -1, 1}, {63, +1, 0}};
        for (int[] o : off) side(level, NARROW_Z0 + o[0], o[1], o[2] == 0);

        // the server room
        box(level, at(ROOMS_X0, 0, ROOM1_Z0), at(ROOMS_X1, 5, ROOM1_Z1),
                wall, black(), wall);
        // The rack row at z 29 runs from x 95 to 101, across the corridor's width. Only x 102 and
        // 103 stay open, so the way through bends around it.
        for (int x = ROOMS_X0 + 1; x <= HALL_L + 1; x++) {
            for (int y = 1; y <= 3; y++)
                level.m_7731_(at(x, y, ROOM1_Z0 + 4), facing(ModBlocks.SERVER_RACK, Direction.SOUTH), FLAGS);
        }
        level.m_7731_(at(HALL_L - 4, 4, ROOM1_Z0 + 2), light(10), FLAGS);
        level.m_7731_(at(HALL_L + 2, 4, ROOM1_Z0 + 6), light(10), FLAGS);
        // the white room with a glass wall
        box(level, at(ROOMS_X0, 0, ROOM2_Z0), at(ROOMS_X1, 5, ROOM2_Z1), white(), ModBlocks.DATA_FLOOR.get().m_49966_(), white());
        // The glass wall at z 49 covers x 97 to 103, leaving x 95 and 96 open as the way around
        // it.
        for (int x = HALL_L - 3; x <= HALL_L + 3; x++) {
            for (int y = 1; y <= 4; y++)
                level.m_7731_(at(x, y, ROOM2_Z0 + 4), ModBlocks.LAB_GLASS.get().m_49966_(), FLAGS);
        }

        // desks with computers
        for (int[] d : new int[][]{{ROOMS_X0 + 1, ROOM2_Z0 + 2}, {HALL_L + 3, ROOM2_Z0 + 2}, {HALL_L + 3, ROOM2_Z0 + 6}}) {
            level.m_7731_(at(d[0], 1, d[1]), black(), FLAGS);
            level.m_7731_(at(d[0], 2, d[1]), facing(ModBlocks.COMPUTER, Direction.WEST), FLAGS);
        }
        level.m_7731_(at(HALL_L - 2, 4, ROOM2_Z0 + 2), light(12), FLAGS);
        level.m_7731_(at(HALL_L, 4, ROOM2_Z0 + 6), light(12), FLAGS);
        // Both room boxes put walls across the corridor at their z ends. This loop clears x 98 to
        // 100 there so the corridor runs through.
        for (int[] r : new int[][]{{ROOM1_Z0, ROOM1_Z1}, {ROOM2_Z0, ROOM2_Z1}}) {
            for (int x = HALL_L - 2; x <= HALL_L; x++) {                       // pass-through
                for (int y = 1; y <= 3; y++) {
                    level.m_7731_(at(x, y, r[0]), Blocks.f_50016_.m_49966_(), FLAGS);
                    level.m_7731_(at(x, y, r[1]), Blocks.f_50016_.m_49966_(), FLAGS);
                }
            }
        }

        // The door end: a wall with the lab door in the middle.
        for (int x = HALL_L - 2; x <= HALL_L; x++) {
            for (int y = 1; y <= 3; y++)
                level.m_7731_(at(x, y, NARROW_Z1), wall, FLAGS);
        }
        door(level, at(HALL_L - 1, 1, NARROW_Z1), Direction.SOUTH, false);
    }

    private static void side(ServerLevel level, int z, int side, boolean window) {
        // The room sits flush against the corridor's wall column at x 97 or 101 and extends
        // ROOM_HALF (4) blocks outward, spanning z - 2 to z + 2.
        int wallX = side < 0 ? NARROW_X0 - 1 : NARROW_X1 + 1;
        int roomX0 = side < 0 ? wallX - ROOM_HALF : wallX;
        int roomX1 = side < 0 ? wallX : wallX + ROOM_HALF;
        box(level, at(roomX0, 0, z - ROOM_HALF / 2), at(roomX1, 4, z + ROOM_HALF / 2),
                black(), black(), black());
        // far is the innermost column on the side away from the corridor, where the equipment
        // stands facing back toward it.
        int far = side < 0 ? roomX0 + 1 : roomX1 - 1;
        Direction in = side < 0 ? Direction.EAST : Direction.WEST;
        // Window rooms get a three-wide, two-high glass pane in the shared wall. The others get a
        // concrete patch with an iron door, an ID panel and a warning panel.
        if (window) {
            for (int dz = -1; dz <= 1; dz++)
                for (int y = 1; y <= 2; y++)
                    level.m_7731_(at(wallX, y, z + dz),
                            ModBlocks.LAB_GLASS.get().m_49966_(), FLAGS);
            level.m_7731_(at(far, 1, z - 1), facing(ModBlocks.SERVER_RACK, in), FLAGS);
            level.m_7731_(at(far, 2, z - 1), facing(ModBlocks.SERVER_RACK, in), FLAGS);
            level.m_7731_(at(far, 2, z + 1), ModBlocks.STATIC_SCREEN.get().m_49966_(), FLAGS);
            level.m_7731_(at(far, 1, z), ModBlocks.ERROR_PANEL.get().m_49966_(), FLAGS);
            level.m_7731_(at(far, 1, z + 1), ModBlocks.BLUE_TERMINAL.get().m_49966_(), FLAGS);
        } else {
            for (int dz = -1; dz <= 1; dz++)
                for (int y = 1; y <= 3; y++)
                    level.m_7731_(at(wallX, y, z + dz),
                            ModBlocks.CONCRETE_PANEL.get().m_49966_(), FLAGS);
            ironDoor(level, at(wallX, 1, z), side < 0 ? Direction.WEST : Direction.EAST);
            level.m_7731_(at(wallX, 2, z + 1), facing(ModBlocks.ID_PANEL, side < 0 ? Direction.EAST : Direction.WEST), FLAGS);
            level.m_7731_(at(wallX, 3, z), ModBlocks.WARNING_PANEL.get().m_49966_(), FLAGS);
        }
    }

    /** The lab at the end of the narrow corridor. */
    private static void lab(ServerLevel level) {
        // The box's north wall lies on z 69 and overwrites the door narrow() placed. The door is
        // re-placed at x 99, the same spot.
        box(level, at(LAB_X0, 0, DOOR_Z), at(LAB_X1, 6, LAB_Z1), white(), ModBlocks.DATA_FLOOR.get().m_49966_(), white());
        door(level, at(NARROW_X0 + 1, 1, DOOR_Z), Direction.SOUTH, false);

        // desks along both long walls
        for (int z = 72; z <= 80; z++) {
            for (int[] side : new int[][]{{LAB_X0 + 1, 0}, {LAB_X1 - 1, 1}}) {
                level.m_7731_(at(side[0], 1, z), black(), FLAGS);
                if (z % 2 == 0) level.m_7731_(at(side[0], 2, z), facing(ModBlocks.COMPUTER, side[1] == 0 ? Direction.EAST : Direction.WEST), FLAGS);
            }
        }
        // terminals and screens along the back wall
        for (int x = LAB_X0 + 3; x <= LAB_X1 - 3; x++) {
            level.m_7731_(at(x, 1, 81), black(), FLAGS);
            if (x % 3 == 0) level.m_7731_(at(x, 2, 81), facing(ModBlocks.TERMINAL, Direction.NORTH), FLAGS);
            level.m_7731_(at(x, 3, 82), facing(ModBlocks.SCREEN, Direction.NORTH), FLAGS);
            level.m_7731_(at(x, 4, 82), facing(ModBlocks.SCREEN, Direction.NORTH), FLAGS);
        }
        // glass pillars in the corners
        for (int[] c : new int[][]{{LAB_X0 + 1, 70}, {LAB_X1 - 1, 70},
                {LAB_X0 + 1, 81}, {LAB_X1 - 1, 81}}) {
            level.m_7731_(at(c[0], 1, c[1]), Blocks.f_50386_.m_49966_(), FLAGS);
            for (int y = 2; y <= 4; y++) level.m_7731_(at(c[0], y, c[1]),
                    ModBlocks.LAB_GLASS.get().m_49966_(), FLAGS);
        }
        // Cable runs at y 5 for x 92, 96, 100 and 104, along z 70 to 81.
        for (int x = LAB_X0 + 1; x <= LAB_X1 - 1; x += 4)
            for (int z = 70; z <= 81; z++)
                level.m_7731_(at(x, 5, z), ModBlocks.CABLE_BUNDLE.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z), FLAGS);
        for (int x = LAB_X0 + 3; x <= LAB_X1 - 3; x += 4)
            for (int z = 72; z <= 80; z += 4)
                level.m_7731_(at(x, 5, z), light(15), FLAGS);
    }

    /** The white room, its corridors, the door room and the office. */
    private static void room(ServerLevel level) {
        BlockState wall = white();
        BlockState floor = ModBlocks.DATA_FLOOR.get().m_49966_();
        // Spans x -1 to 9, y 0 to 5 and z -5 to 5, with the room centred on z 0.
        box(level, room(-1, 0, -ROOM_HALF - 1), room(ROOM_L + 1, 5, ROOM_HALF + 1), wall, floor, wall);
        // the capsule they wake in
        capsule(level, room(0, 1, 0), Direction.EAST, true);
        level.m_7731_(room(0, 3, 0), black(), FLAGS);
        level.m_7731_(room(-1, 3, 0), facing(ModBlocks.TERMINAL, Direction.EAST), FLAGS);
        level.m_7731_(room(ROOM_L - 4, 4, 0), light(15), FLAGS);

        // a desk in the corner
        level.m_7731_(room(7, 1, 4), black(), FLAGS);
        level.m_7731_(room(7, 2, 4), facing(ModBlocks.COMPUTER, Direction.NORTH), FLAGS);

        // the long white corridor to the east
        box(level, room(ROOM_L + 1, 0, -2), room(WHITE_TO, 4, 2), wall, wall, wall);
        for (int x = ROOM_L + 4; x < WHITE_TO; x += 6)
            level.m_7731_(room(x, 3, 0), light(13), FLAGS);

        // then a blue corridor
        BlockState bluePanel = ModBlocks.BLUE_PANEL.get().m_49966_();
        box(level, room(WHITE_TO, 0, -2), room(BLUE_TO, 4, 2), bluePanel, bluePanel, bluePanel);
        for (int x = WHITE_TO + 3; x < BLUE_TO; x += 6) level.m_7731_(room(x, 3, 0), light(11), FLAGS);

        // hollow out both corridors
        for (int x = ROOM_L + 2; x <= BLUE_TO; x++) {
            for (int y = 1; y <= 3; y++)
                for (int z = -1; z <= 1; z++)
                    level.m_7731_(room(x, y, z), Blocks.f_50016_.m_49966_(), FLAGS);
        }

        // the white room's door
        door(level, room(ROOM_L + 1, 1, 0), Direction.EAST, false);

        // the door room at the corridors' end: the iron door down, the office to the north
        box(level, room(DOORS_X0, 0, -ROOM_HALF), room(DOORS_X1, 5, ROOM_HALF), wall, ModBlocks.DATA_FLOOR.get().m_49966_(), wall);
        // Opens the door room's west wall at x 78, where the blue corridor, opened to x 77, meets
        // it.
        for (int y = 1; y <= 3; y++)
            for (int z = -1; z <= 1; z++)
                level.m_7731_(room(DOORS_X0, y, z), Blocks.f_50016_.m_49966_(), FLAGS);
        level.m_7731_(room(DOORS_X0 + 4, 4, 0), light(14), FLAGS);
        int mid = DOORS_X0 + 4;
        door(level, room(mid, 1, -ROOM_HALF), Direction.NORTH, false);
        ironDoor(level, room(DOORS_X1, 1, 0), Direction.EAST);
        level.m_7731_(room(DOORS_X1, 2, 1), facing(ModBlocks.ID_PANEL, Direction.WEST), FLAGS);
        level.m_7731_(room(DOORS_X1, 3, 0), ModBlocks.WARNING_PANEL.get().m_49966_(), FLAGS);
        // The office box shares the z -4 wall with the door room and overwrites the door placed
        // above, so the door is placed again right after.
        box(level, room(DOORS_X0, 0, OFFICE_Z0 - 1), room(DOORS_X1, 5, -ROOM_HALF), wall, Blocks.f_50745_.m_49966_(), wall);
        door(level, room(mid, 1, -ROOM_HALF), Direction.NORTH, false);
        level.m_7731_(room(mid, 4, -9), light(13), FLAGS);
        // desks in the office
        for (int[] d : new int[][]{{DOORS_X0 + 2, -9}, {DOORS_X0 + 6, -9}, {DOORS_X0 + 2, -12}, {DOORS_X0 + 6, -12}}) {
            level.m_7731_(room(d[0], 1, d[1]), Blocks.f_50483_.m_49966_(), 3);
            level.m_7731_(room(d[0], 2, d[1]), Blocks.f_50172_.m_49966_(), FLAGS);
            level.m_7731_(room(d[0] + 1, 1, d[1]), Blocks.f_50483_.m_49966_(), 3);
            level.m_7731_(room(d[0] + 1, 2, d[1]), Blocks.f_50172_.m_49966_(), FLAGS);
        }
        // papers() looks for this chest at the same position. It is emptied before the document
        // and a second stack are put into slots 13 and 15.
        BlockPos chest = room(DOORS_X1 - 1, 1, -7);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST), 3);
        if (level.m_7702_(chest) instanceof ChestBlockEntity c) {
            c.m_6211_();
            c.m_6836_(13, DocumentItem.of(1));
            c.m_6836_(15, new ItemStack(Items.f_42516_, 3));
        }
        level.m_7731_(room(DOORS_X0 + 1, 1, OFFICE_Z0), ModBlocks.ARCHIVE_SHELF.get().m_49966_(), FLAGS);
        level.m_7731_(room(DOORS_X0 + 1, 2, OFFICE_Z0), ModBlocks.ARCHIVE_SHELF.get().m_49966_(), FLAGS);
        level.m_7731_(room(DOORS_X1 - 1, 1, OFFICE_Z0), ModBlocks.ARCHIVE_SHELF.get().m_49966_(), FLAGS);
        level.m_7731_(room(DOORS_X1 - 1, 1, OFFICE_Z0 + 1), facing(ModBlocks.OFFICE_CHAIR, Direction.SOUTH), FLAGS);
        down(level);
    }

    /** The stair down along X, and the red hall and exit room at its foot. */
    private static void down(ServerLevel level) {
        BlockState wall = ModBlocks.CONCRETE_PANEL.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // the landing behind the iron door, Z = +-2
        box(level, room(DOWN_X0 - 1, 0, -2), room(DOWN_X0 + 3, 4, 2), wall, black(), wall);
        // For step i, x = 90 + i and y = -i. Each column from y - 1 to y + 5 gets black floor, a
        // concrete ceiling and concrete at z ±2, with air between.
        for (int i = 0; i < STEPS; i++) {
            int x = DOWN_X0 + 3 + i;
            int y = -i;
            for (int z = -2; z <= 2; z++) {
                for (int dy = -1; dy <= 5; dy++) {
                    boolean wall2 = Math.abs(z) == 2;
                    boolean floor = dy == -1;
                    boolean ceiling = dy == 5;
                    level.m_7731_(room(x, y + dy, z),
                            wall2 || ceiling ? wall : floor ? black() : air, FLAGS);
                }
            }
            if (i % 4 == 2)
                level.m_7731_(room(x, y + 3, 0), light(9), FLAGS);   // a dim worklamp
            if (i % 3 == 0)
                level.m_7731_(room(x, y + 2, -2), ModBlocks.PIPES.get().m_49966_(), FLAGS);
        }

        // The iron door to the stair; it opens with the lab pass.
        for (int x = DOWN_X0; x <= DOWN_X0 + 3; x++) {
            for (int y = 1; y <= 3; y++) {
                for (int z = -1; z <= 1; z++) level.m_7731_(room(x, y, z), Blocks.f_50016_.m_49966_(), FLAGS);
            }
        }
        ironDoor(level, room(DOWN_X0 - 1, 1, 0), Direction.EAST);
        level.m_7731_(room(DOWN_X0 - 1, 2, 1), facing(ModBlocks.ID_PANEL, Direction.WEST), FLAGS);
        level.m_7731_(room(DOWN_X0 - 1, 3, 0), ModBlocks.WARNING_PANEL.get().m_49966_(), FLAGS);

        /* ---- the red hall ---- */
        int fy = BIG_FLOOR;
        // Spans x 110 to 138, y -20 to -7 and z -14 to 14, with red floor at BIG_FLOOR.
        box(level, room(BIG_X0, fy, -BIG_HALF), room(BIG_X0 + BIG_L, fy + BIG_H, BIG_HALF),
                black(), red(), black());
        // Opens x 110 at y -19 to -17, matching the air left above the last step, whose floor is
        // at -20.
        for (int y = 1; y <= 3; y++)                                            // opening from the stair
            for (int z = -1; z <= 1; z++)
                level.m_7731_(room(BIG_X0, fy + y, z), Blocks.f_50016_.m_49966_(), FLAGS);

        // Pillars at x 114, 120, 126 and 132 and at z -10, -4 and 8. z 2 is skipped by the |z| <=
        // 2 test to keep the aisle clear, and each lamp sits one block nearer the middle.
        for (int x = BIG_X0 + 4; x <= BIG_X0 + BIG_L - 6; x += 6) {               // pillars off the middle aisle, each with a lamp
            for (int z = -BIG_HALF + 4; z <= BIG_HALF - 4; z += 6) {
                if (Math.abs(z) <= 2) continue;
                for (int y = 1; y < BIG_H; y++) {
                    level.m_7731_(room(x, fy + y, z), black(), FLAGS);
                }
                level.m_7731_(room(x, fy + 3, z + (z > 0 ? -1 : 1)), light(6), FLAGS);
            }
        }
        for (int x = BIG_X0 + 2; x <= BIG_X0 + BIG_L - 2; x += 3) {               // server racks along both walls
            for (int z : new int[]{-BIG_HALF + 1, BIG_HALF - 1}) {
                for (int y = 1; y <= 2; y++)
                    level.m_7731_(room(x, fy + y, z), facing(ModBlocks.SERVER_RACK, z < 0 ? Direction.SOUTH : Direction.NORTH), FLAGS);
            }
        }
        for (int x = BIG_X0 + 1; x < BIG_X0 + BIG_L; x++) {                       // pipes on the walls, vents in the roof
            level.m_7731_(room(x, fy + 6, -BIG_HALF), ModBlocks.PIPES.get().m_49966_(), FLAGS);
            level.m_7731_(room(x, fy + 6, BIG_HALF), ModBlocks.PIPES.get().m_49966_(), FLAGS);
            if (x % 5 == 0) level.m_7731_(room(x, fy + BIG_H, 0), ModBlocks.VENT.get().m_49966_(), FLAGS);
        }
        for (int x = BIG_X0 + 3; x <= BIG_X0 + BIG_L - 3; x += 5) {
            for (int z = -BIG_HALF + 3; z <= BIG_HALF - 3; z += 5) {
                level.m_7731_(room(x, fy + 6, z), light(15), FLAGS);             // lights up high...
                level.m_7731_(room(x, fy + 2, z), light(11), FLAGS);             // ...and near the floor
            }
        }
        // Placed in the hall's north wall, two blocks above the floor. onLogin restores the same
        // position.
        level.m_7731_(room(KEY_X, fy + 2, -BIG_HALF), ModBlocks.KEY_PANEL.get().m_49966_(), FLAGS);

        /* ---- the exit room: a capsule behind a wall, and a keyhole ---- */
        int ex = BIG_X0 + BIG_L;
        // The exit room's west wall reuses x 138, the red hall's east wall. Both are black, so the
        // room stays hidden until the key breaks that wall.
        box(level, room(ex, fy, -4), room(ex + 6, fy + 7, 4),
                black(), red(), black());
        // the wall that the key breaks open
        for (int z = -3; z <= 3; z++)
            for (int y = 1; y <= WALL_H; y++)
                level.m_7731_(room(ex, fy + y, z), black(), FLAGS);
        // the capsule behind the wall: glass front and sides, black back
        int cx = BIG_CAPSULE_X;
        // Covers x 140 to 142 and z -2 to 1. The front at x 140 is glass for z -1 and 0, the back
        // and front corners are black, and the sides at x 141 are glass.
        for (int x = cx; x <= cx + 2; x++) {
            for (int z = BIG_CAPSULE_Z0 - 1; z <= BIG_CAPSULE_Z1 + 1; z++) {
                for (int y = 1; y <= BIG_CAPSULE_H; y++) {
                    boolean front = x == cx;
                    boolean back = x == cx + 2;
                    boolean side = z == BIG_CAPSULE_Z0 - 1 || z == BIG_CAPSULE_Z1 + 1;
                    BlockState st = Blocks.f_50016_.m_49966_();
                    if (front && !side) st = ModBlocks.LAB_GLASS.get().m_49966_();
                    else if (back || side && (front || back)) st = black();
                    else if (side) st = ModBlocks.LAB_GLASS.get().m_49966_();
                    level.m_7731_(room(x, fy + y, z), st, FLAGS);
                }
                level.m_7731_(room(x, fy + 5, z), black(), FLAGS);
                level.m_7731_(room(x, fy, z), red(), FLAGS);
            }
        }
        level.m_7731_(room(cx + 1, fy + 4, BIG_CAPSULE_Z1), light(15), FLAGS);
        for (int z = -2; z <= 2; z += 2) {
            level.m_7731_(room(cx - 1, fy + 5, z), light(15), FLAGS);
            level.m_7731_(room(cx - 1, fy + 1, z + (z < 0 ? -1 : 1)), light(13), FLAGS);
        }
        level.m_7731_(room(cx + 1, fy + 1, BIG_CAPSULE_Z0), light(12), FLAGS);
        for (int z = -4; z <= 4; z++)                                              // a warning strip above the wall
            level.m_7731_(room(ex, fy + 6, z), ModBlocks.WARNING_PANEL.get().m_49966_(), FLAGS);
        // Put on the hall side of x 138 at z 5, outside the stretch OPENING clears, so it survives
        // the breach.
        level.m_7731_(room(ex, fy + 2, KEYHOLE_Z), facing(ModBlocks.KEYHOLE, Direction.WEST), FLAGS);
    }

    /** Dev: rebuild and put the player back in their capsule. */
    public static void test(ServerPlayer player) {
        // The run is dropped first so the rebuild and wake start from nothing. Stage 1 makes a
        // later login also restart at the capsule.
        RUNS.remove(player.m_20148_());
        ServerLevel level = player.f_8924_.m_129880_(FACILITY);
        if (level != null) build(level);
        StoryData.setFacility(player, 1);
        wake(player);
    }

    /** Dev: jump straight to just before the alarm. */
    public static void testRun(ServerPlayer player) {
        test(player);
        Run run = RUNS.get(player.m_20148_());
        if (run != null) {
            // Skips WAKE, putting AWAKE 20 ticks before the alarm. The capsule-opening effects
            // WAKE would have done are repeated by hand below.
            run.step = Step.AWAKE;
            run.ticks = ALARM_AFTER - 20;
            ServerLevel level = player.m_284548_();
            capsule(level, at(0, 1, YOURS_Z), Direction.EAST, true);
            Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            send(player, EV_OPEN);
        }
    }

    /** Dev: start at the entrance of the red hall, with the pass. */
    public static void testHall(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(FACILITY);
        if (level == null) return;
        // Always rebuilds, which also restores the key panel, the breakable wall and the capsule
        // glass.
        build(level);
        StoryData.setFacility(player, 4);
        RUNS.put(player.m_20148_(), new Run(Step.FREE));
        player.m_150109_().m_36054_(new ItemStack(ModItems.LAB_PASS.get()));
        // Lands at x 113.5, one block above the red floor. Both FREE conditions already hold
        // there, so HALL begins on the next tick.
        player.m_8999_(level, ROOM.m_123341_() + BIG_X0 + 3.5,
                ROOM.m_123342_() + BIG_FLOOR + 1, ROOM.m_123343_() + 0.5, -90.0F, 0.0F);
        send(player, EV_HERE);
    }

    /** Dev: straight to the white room. */
    public static void testRoom(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(FACILITY);
        // Builds unconditionally. afterTheBridge's own red-tile test then finds the facility
        // present.
        if (level != null) build(level);
        afterTheBridge(player);
    }
}
