/*
 * Runs one story stage in its own dimension. enter builds the corridor if the desk marker is
 * missing, teleports the player to its start and stores a per-player Run in RUNS. onPlayerTick
 * advances that run each tick. While the player walks it repeats the siren and nags once if they
 * stand idle. Crossing STOP_X locks the camera, and the handler then counts ticks from the stop
 * until GONE_AT hands the player to Vestibule. Login re-enters players found in the dimension,
 * logout drops their run, and attacks on players there are cancelled.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The service corridor: the player walks the hall until {@link #STOP_X}, is held there with the camera locked,
 * and is then sent on to the {@link Vestibule}.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Watched {

    /**
     * Key of the corridor's dimension; the tick, attack and login handlers all compare the
     * player's current dimension against it.
     */
    public static final ResourceKey<Level> WATCH = ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("watch"));

    /**
     * Every layout coordinate and the spawn point are offsets from here; the floor row is y 64 and
     * the player stands at y 65.
     */
    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /**
     * The hallway shell spans x -3..END, and its open interior runs x -2..61, so the door at END -
     * 1 sits just inside the east end wall.
     */
    public static final int END = 62;             // hallway length
    // the side room, relative to ORIGIN
    public static final int ROOM_X0 = 17, ROOM_X1 = 35, ROOM_Z0 = -16, ROOM_Z1 = -3, ROOM_TOP = 6;
    /**
     * Compared against the player's x minus ORIGIN's x, so the trigger fires at x 26 from the
     * start; the desk is centred on it.
     */
    public static final int STOP_X = 26;          // where the walk stops
    public static final int DESK_Z = -13;         // the desk row
    public static final int BACK_AT = 262;
    /**
     * The whisper and blackout fire at 264 ticks, 20 before this; for example, a stop at t = 500
     * moves the player on at t = 784.
     */
    public static final int GONE_AT = 284;        // ticks after the stop until the player is moved on

    // events sent to the client
    public static final int EV_HERE = 0, EV_WATCH = 1, EV_GONE = 2;

    /**
     * Block update flags for every setBlock call: 2 sends the change to clients and 16 skips
     * neighbour shape updates.
     */
    private static final int FLAGS = 18;

    /**
     * t counts ticks since enter, starting at 1 on the first tick; stoppedAt stays -1 while
     * walking; lastX and stillFor detect idling; nagged limits the nag to one.
     */
    private static final class Run { int t; int stoppedAt = -1; double lastX; int stillFor; boolean nagged; }
    /**
     * A player's entry here is what makes the tick handler act; it is removed at GONE_AT or on
     * logout.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private Watched() {}

    private static BlockPos at(int x, int y, int z) { return ORIGIN.m_7918_(x, y, z); }

    /**
     * Every corridor event reaches the client as a StoryPacket carrying the event code, with
     * ORIGIN as its position.
     */
    private static void send(ServerPlayer player, int event) {
        ArgNetwork.toPlayer(player, StoryPacket.of(38, event, 0, Vec3.m_82528_(ORIGIN),
                Vec3.f_82478_, 0.0F));
    }

    // Puts the player at the start of the corridor, building it first if it is missing;
    // falls back to the Vestibule if the dimension does not exist.
    public static void enter(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(WATCH);
        if (level == null) { Vestibule.enter(player); return; }
        // The black panel at the desk's centre marks a finished layout; if it is absent, the whole
        // corridor is rebuilt before entry.
        if (!level.m_8055_(at(STOP_X, 1, DESK_Z)).m_60713_(ModBlocks.BLACK_PANEL.get())) build(level);

        Run run = new Run();
        // Matches the spawn offset of +0.5, so a player who never moves counts as idle from the
        // very first tick.
        run.lastX = 0.5;
        RUNS.put(player.m_20148_(), run);
        player.m_8127_();
        // A yaw of -90 faces +x, straight down the hallway towards STOP_X.
        player.m_8999_(level, ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1, ORIGIN.m_123343_() + 0.5,
                -90.0F, 0.0F);
        player.f_19789_ = 0.0F;

        send(player, EV_HERE);
        ArgNetwork.toPlayer(player, new ObjectivePacket("watch.thisisunreal.run", false));
        player.m_6330_(ModSounds.CORE_SIREN.get(), SoundSource.MASTER, 0.5F, 1.0F);
        StoryLog.debug("{} is in the service corridor", player.m_36316_().getName());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, and only for server players, so t advances once per server
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Run run = RUNS.get(player.m_20148_());
        // A run whose player has left the dimension is ignored but kept.
        if (run == null || player.m_9236_().m_46472_() != WATCH) return;
        int t = ++run.t;
        double x = player.m_20185_() - ORIGIN.m_123341_();

        // Walking phase; it ends on the first tick with x >= STOP_X.
        if (run.stoppedAt < 0) {
            // the siren repeats while walking
            if (t % 63 == 0) player.m_6330_(ModSounds.CORE_SIREN.get(), SoundSource.MASTER, 0.45F, 1.0F);
            // nag once if the player stands still for too long
            if (Math.abs(x - run.lastX) < 0.02) run.stillFor++; else run.stillFor = 0;
            // Because lastX is updated every tick, stillFor counts consecutive ticks with under
            // 0.02 blocks of movement; the nag needs 201 of them.
            run.lastX = x;
            if (run.stillFor > 200 && !run.nagged) {
                run.nagged = true;
                Talks.to(player).fresh().whisper("watch.thisisunreal.nag").send();
            }
            if (x >= STOP_X) {
                // The next tick then sees s = 1.
                run.stoppedAt = t;
                // lock the camera and complete the objective
                Cam.send(player, 3, Vec3.f_82478_, Vec3.f_82478_, 0);
                ArgNetwork.toPlayer(player, new ObjectivePacket("watch.thisisunreal.run", true));
                send(player, EV_WATCH);
                StoryLog.debug("{} stopped: watched", player.m_36316_().getName());
            }
            // Returning here keeps the stop tick from also running the held phase below.
            return;
        }

        int s = t - run.stoppedAt;
        // Fires exactly once, 264 ticks after the stop.
        if (s == 264) {
            Talks.to(player).fresh().whisper("watch.thisisunreal.hold").send();
            ArgNetwork.toPlayer(player, new BlackoutPacket(14, 40, 30));
        }
        if (s == GONE_AT) {
            // The run is removed before Vestibule.enter, so the corridor stops ticking this
            // player.
            RUNS.remove(player.m_20148_());
            send(player, EV_GONE);
            // release the camera and move on
            Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            Vestibule.enter(player);
        }
    }

    // no damage inside the corridor
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Applies to any player in WATCH, whether or not they have a run.
        if (event.getEntity() instanceof ServerPlayer p && p.m_9236_().m_46472_() == WATCH)
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // RUNS is emptied on logout, so a player who logs back in here restarts from the
        // corridor's start.
        if (event.getEntity() instanceof ServerPlayer p && p.m_9236_().m_46472_() == WATCH) enter(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RUNS.remove(event.getEntity().m_20148_());
    }

    // Rebuilds the corridor, then enters it.
    public static void test(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(WATCH);
        // Rebuilds unconditionally; enter then finds the marker and skips its own build. If the
        // dimension is missing, enter falls back to Vestibule.
        if (level != null) build(level);
        enter(player);
    }

    // Lays out the hallway, the side room, the passages beside it and its furniture.
    private static void build(ServerLevel level) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState wall = ModBlocks.CONCRETE_PANEL.get().m_49966_();
        BlockState floor = ModBlocks.DATA_FLOOR.get().m_49966_();
        BlockState black = ModBlocks.DARKNESS.get().m_49966_();

        // the hallway
        for (int x = -3; x <= END; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 4; y++) {
                    // The shell is 5 wide and 5 high; air fills z -1..1 and y 1..3, while x -3 and
                    // x END stay solid end walls.
                    boolean inside = Math.abs(z) <= 1 && y >= 1 && y <= 3 && x > -3 && x < END;
                    level.m_7731_(at(x, y, z), inside ? air
                            : y == 0 ? (x % 9 == 0 ? ModBlocks.HAZARD_FLOOR.get().m_49966_() : floor) : wall, FLAGS);
                }
            }
            // At x 2, 7, 12 …, a red ceiling panel is placed with a level-7 light block beneath
            // it.
            if (x % 5 == 2) {
                level.m_7731_(at(x, 4, 0), ModBlocks.RED_PANEL.get().m_49966_(), FLAGS);
                level.m_7731_(at(x, 3, 0), Blocks.f_152480_.m_49966_()
                        .m_61124_(LightBlock.f_153657_, 7), FLAGS);
            }
            // Pipes are set into the south wall at x 4, 15, 26, 37, 48 and 59.
            if (x % 11 == 4) level.m_7731_(at(x, 2, 2), ModBlocks.PIPES.get().m_49966_(), FLAGS);
        }
        // the door at the far end
        level.m_7731_(at(END - 1, 1, 0),
                Blocks.f_50166_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.WEST), FLAGS);
        // The upper door half needs its own state with HALF set to UPPER, facing the same way as
        // the lower half.
        level.m_7731_(at(END - 1, 2, 0), Blocks.f_50166_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.WEST)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), FLAGS);
        level.m_7731_(at(END - 1, 3, 0), ModBlocks.RED_PANEL.get().m_49966_(), FLAGS);

        // the side room next to the hallway
        for (int x = ROOM_X0 - 1; x <= ROOM_X1 + 1; x++) {
            for (int z = ROOM_Z0 - 1; z <= ROOM_Z1 + 1; z++) {
                for (int y = 0; y <= ROOM_TOP + 1; y++) {
                    // z -2 is the hallway's north wall, so only the layers above its height, y
                    // 5..7, are filled.
                    if (z == ROOM_Z1 + 1 && y <= 4) continue; // leave the hallway wall as it is
                    boolean inside = x >= ROOM_X0 && x <= ROOM_X1
                            && z >= ROOM_Z0 && z <= ROOM_Z1
                            && y >= 1 && y <= ROOM_TOP;
                    // doorways in both side walls
                    boolean way = (x == ROOM_X0 - 1 || x == ROOM_X1 + 1) && z >= -10 && z <= -8 && y >= 1 && y <= 2;
                    level.m_7731_(at(x, y, z), inside || way ? air : black, FLAGS);
                }
            }
        }
        // a passage behind each side doorway
        for (int side = -1; side <= 1; side += 2) {
            // The passages end at x 15 and x 37, against the room walls, and their open interior
            // matches the doorways at z -10..-8, y 1..2.
            int x0 = side < 0 ? 5 : 37;
            int x1 = side < 0 ? 15 : 47;
            for (int x = x0; x <= x1; x++)
                for (int z = -11; z <= -7; z++)
                    for (int y = 0; y <= 3; y++) {
                        boolean inside = z >= -10 && z <= -8 && y >= 1 && y <= 2;
                        level.m_7731_(at(x, y, z), inside ? air : black, FLAGS);
                    }
        }
        // the desk
        for (int x = STOP_X - 4; x <= STOP_X + 5; x++)
            level.m_7731_(at(x, 1, DESK_Z), ModBlocks.BLACK_PANEL.get().m_49966_(), FLAGS);
        // the chair in front of the desk, turned north
        BlockState chair = ModBlocks.OFFICE_CHAIR.get().m_49966_();
        // Any direction property that allows NORTH is set to it; a chair without one keeps its
        // default state.
        for (Property<?> prop : chair.m_61147_())
            if (prop instanceof DirectionProperty dp
                    && dp.m_6908_().contains(Direction.NORTH))
                chair = chair.m_61124_(dp, Direction.NORTH);
        level.m_7731_(at(STOP_X, 1, DESK_Z + 2), chair, FLAGS);
        // One level-4 light hangs above the chair, which sits two blocks south of the desk, and
        // two more hang either side of it at z -12.
        for (int[] l : new int[][]{{STOP_X, 3, DESK_Z + 2}, {22, 3, -12}, {31, 3, -12}})
            level.m_7731_(at(l[0], l[1], l[2]), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 4),
                    FLAGS);

        StoryLog.debug("The service corridor is laid out");
    }
}
