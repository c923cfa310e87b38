package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.block.MainCableBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * ZERO: the hall at the end of the Deep and the per-player run through it.
 * Cutting the three live cables turns the lights out; timed beats after that
 * (voice, death, void) lead into the finale. Run state is kept per player UUID
 * in RUNS, and every beat the player sees is sent as a story packet.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Zero {

    private Zero() {}

    private static BlockPos at(int x, int y, int z) { return Deep.ORIGIN.m_7918_(x, y, z); }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // Flag 2 sends the change to clients without updating neighbours.
        level.m_7731_(at(x, y, z), state, 2);
    }
    private static BlockState defaultState(Block block) { return block.m_49966_(); }

    // Deep-relative layout. ZERO stands at the core on top of the tiers.
    public static final int FROM = 340;                    // corridor start
    public static final int HALL_X0 = 385, HALL_X1 = 464, HALL_Z0 = -40, HALL_Z1 = 39;
    public static final int FLOOR = -40, TOP = 8;
    public static final int Z_X0 = 393, Z_X1 = 456, Z_Z0 = -32, Z_Z1 = 31;
    public static final int TIERS = 6, TIER_H = 6, TIER_IN = 5;
    public static final double MID_X = 425.0, MID_Z = 0.0;

    /** Z offsets of the three live cables. */
    private static final int[] CABLES = {-14, -5, 9};
    /**
     * This equals HALL_X0, the first air column, so the cables lie on the inside face of the west
     * wall.
     */
    private static final int CABLE_WALL = HALL_X0;
    /** Beats, in ticks after the last cable is cut. */
    private static final int VOICE_AFTER = 40, DIE_AFTER = 250, VOID_AFTER = 345, HOME_AFTER = 685;

    public static final int EV_HERE = 0, EV_CUT = 1, EV_DARK = 2, EV_VOICE = 3, EV_DIE = 4, EV_VOID = 5;

    /** Per-player run state. */
    private static final class Run { int ticks, cut; int darkAt = -1; boolean here, hinted; }
    /**
     * Entries are removed on leaving the Deep, at HOME_AFTER and on logout.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    // ---------------------------------------------------------------- build

    /** One main cable, live or dead, in a run direction. */
    private static BlockState cable(boolean live, MainCableBlock.Run run) {
        // Run here is MainCableBlock.Run, the cable's direction, not the per-player Run.
        return ModBlocks.MAIN_CABLE.get().m_49966_()
                .m_61124_(MainCableBlock.LIVE, live)
                .m_61124_(MainCableBlock.RUN, run);
    }

    /** Lays one cable along the floor from the west wall to the tiers and up
     * the west wall to the ceiling. */
    private static void lay(ServerLevel level, int z, boolean live) {
        // The floor run covers x 385..392 and stops at the tier edge at 393. The wall run then
        // climbs y -38..8.
        for (int x = CABLE_WALL; x < Z_X0; x++)
            set(level, x, FLOOR + 1, z, cable(live, x == CABLE_WALL
                    ? MainCableBlock.Run.CORNER : MainCableBlock.Run.X));
        for (int y = FLOOR + 2; y <= TOP; y++)
            set(level, CABLE_WALL, y, z, cable(live, MainCableBlock.Run.Y));
    }

    static void build(ServerLevel level) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState con = defaultState(ModBlocks.CIRCUIT_FLOOR.get());
        BlockState fib = defaultState(ModBlocks.FIBER_WALL.get());

        // The corridor up to the shell wall, then the hall shell with a door
        // in the wall at x = 384.
        for (int x = FROM; x < HALL_X0 - 1; x++)
            for (int z = -2; z <= 2; z++)
                for (int y = -40; y <= -36; y++) {
                    // The bore is 3 by 3 (z -1..1, y -39..-37) over a concrete floor at -40.
                    boolean inside = Math.abs(z) <= 1 && y > -40 && y < -36;
                    set(level, x, y, z, inside ? air : (y == -40 ? con : fib));
                }
        // The shell is one block thicker than the hall on every side: x 384..465, z -41..40, y
        // -40..9.
        for (int x = 384; x <= HALL_X1 + 1; x++)
            for (int z = HALL_Z0 - 1; z <= HALL_Z1 + 1; z++)
                for (int y = FLOOR; y <= TOP + 1; y++) {
                    boolean inside = x >= HALL_X0 && x <= HALL_X1 && z >= HALL_Z0
                            && z <= HALL_Z1 && y > FLOOR && y <= TOP;
                    // The door cuts the corridor's 3-by-3 bore through the west wall.
                    boolean door = x == 384 && Math.abs(z) <= 1 && y > -40 && y < -36;
                    set(level, x, y, z, (inside || door) ? air : (y == FLOOR ? con : fib));
                }

        // Light blocks under the ceiling on an 8-block grid.
        BlockState light = Blocks.f_152480_.m_49966_()
                .m_61124_(LightBlock.f_153657_, 15);
        // Ceiling lights sit at y 8, every 8 blocks from x 388 and z -37.
        for (int x = HALL_X0 + 3; x <= HALL_X1; x += 8)
            for (int z = HALL_Z0 + 3; z <= HALL_Z1; z += 8)
                set(level, x, TOP, z, light);

        // Light blocks near the floor on a 10-block grid.
        for (int x = HALL_X0 + 2; x <= HALL_X1; x += 10)
            for (int z = HALL_Z0 + 2; z <= HALL_Z1; z += 10)
                set(level, x, FLOOR + 2, z, light);

        // The stepped case: each tier's walls are racks and gear facing out,
        // with power cells at the bottom and black panels at the top; the
        // uncovered part of each tier gets a power cell top over concrete.
        Block[] make = {ModBlocks.GPU_RACK.get(), ModBlocks.SERVER_RACK.get(), ModBlocks.GPU_RACK.get(),
                ModBlocks.COOLING_FAN.get(), ModBlocks.SERVER_RACK.get(), ModBlocks.POWER_CELL.get()};
        for (int k = 0; k < TIERS; k++) {
            // Each tier steps in 5 on every side and up 6. Tier 0 spans x 393..456 and y -39..-34;
            // tier 5 spans x 418..431, z -7..6 and y -9..-4.
            int x0 = Z_X0 + k * TIER_IN;
            int x1 = Z_X1 - k * TIER_IN;
            int z0 = Z_Z0 + k * TIER_IN;
            int z1 = Z_Z1 - k * TIER_IN;
            int y0 = FLOOR + 1 + k * TIER_H;
            int y1 = y0 + TIER_H - 1;
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    // nextIn marks cells under the next tier (x0+5 to x1-5, same on z), which get
                    // no cap. Only the 5-block ring around the next tier is capped, and the top
                    // tier, having no next, is capped across its whole inside.
                    boolean nextIn = k + 1 < TIERS && x > x0 + TIER_IN - 1 && x < x1 - TIER_IN + 1
                            && z > z0 + TIER_IN - 1 && z < z1 - TIER_IN + 1;
                    for (int y = y0; y <= y1; y++) {
                        if (edge) {
                            // Corners take the x direction first, so they face west or east.
                            Direction out = x == x0 ? Direction.WEST : x == x1 ? Direction.EAST
                                    : z == z0 ? Direction.NORTH : Direction.SOUTH;
                            BlockState s;
                            if (y == y0) s = defaultState(ModBlocks.POWER_CELL.get());
                            else if (y == y1) s = defaultState(ModBlocks.BLACK_PANEL.get());
                            else s = defaultState(make[Math.floorMod(x + z + y * 2, make.length)]);
                            // Only blocks that have a horizontal facing are turned.
                            if (s.m_61138_(HorizontalDirectionalBlock.f_54117_))
                                s = s.m_61124_(HorizontalDirectionalBlock.f_54117_, out);
                            set(level, x, y, z, s);
                        } else if (y == y1 && !nextIn) {
                            set(level, x, y, z, defaultState(ModBlocks.POWER_CELL.get()));   // tier top
                        } else if (y == y1 - 1 && !nextIn) {
                            set(level, x, y, z, defaultState(ModBlocks.DEEP_CONCRETE.get())); // under the top
                        }
                    }
                }
        }

        // ZERO's core on top of the tiers, framed in black panels.
        int top = FLOOR + 1 + TIERS * TIER_H;
        // top = -39 + 6 * 6 = -3, one above the top tier's cap at -4. The core fills x 422..427, z
        // -3..2, y -3..2.
        int cx = (int) Math.floor(MID_X);
        int cz = (int) Math.floor(MID_Z);
        for (int x = cx - 3; x <= cx + 2; x++)
            for (int z = cz - 3; z <= cz + 2; z++)
                for (int y = top; y < top + 6; y++) {
                    // The frame is the four vertical edges plus the rim of the bottom and top
                    // layers.
                    boolean frame = (x == cx - 3 || x == cx + 2) && (z == cz - 3 || z == cz + 2)
                            || ((y == top || y == top + 5) && (x == cx - 3 || x == cx + 2 || z == cz - 3 || z == cz + 2));
                    set(level, x, y, z, frame ? defaultState(ModBlocks.BLACK_PANEL.get()) : defaultState(ModBlocks.ZERO_CORE.get()));
                }

        // The three live cables.
        for (int c : CABLES) lay(level, c, true);
    }

    // ----------------------------------------------------------------- run

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        // Leaving the Deep ends the run, and coming back starts one with ticks and cuts at zero.
        if (player.m_9236_().m_46472_() != Deep.DEEP) { RUNS.remove(player.m_20148_()); return; }
        double x = player.m_20185_() - Deep.ORIGIN.m_123341_();
        double y = player.m_20186_() - Deep.ORIGIN.m_123342_();
        double z = player.m_20189_() - Deep.ORIGIN.m_123343_();

        Run run = RUNS.get(player.m_20148_());
        // A run starts only at Deep-relative x >= 336 and y <= -34, near or in the corridor, whose
        // floor is at -40.
        if (run == null) {
            // A run starts once the player is down in the corridor.
            if (x < FROM - 4 || y > FLOOR + 6) return;
            run = new Run(); RUNS.put(player.m_20148_(), run);
        }
        run.ticks++;
        // EV_HERE is sent once per run, on its first tick.
        if (!run.here) { run.here = true; send(player, EV_HERE, 0); }
        // The hint fires on reaching the door column, x 384, within the shell's z range.
        if (!run.hinted && x >= HALL_X0 - 1 && z >= HALL_Z0 - 1 && z <= HALL_Z1 + 1) {
            run.hinted = true;
            ArgNetwork.toPlayer(player, new ObjectivePacket(
                    "zero.thisisunreal.objective", false));
        }

        if (run.darkAt < 0) return; // cables not all cut yet
        // Beats match on equality while ticks grows by one per player tick, so each fires once. At
        // 20 ticks a second the voice comes after 2 s and the return after 34.25 s.
        int since = run.ticks - run.darkAt;
        if (since == VOICE_AFTER) send(player, EV_VOICE, 0);
        if (since == DIE_AFTER) {
            send(player, EV_DIE, 0);
            // Camera kick, static burst and a hurt sound.
            Vec3 eye = player.m_146892_();
            Cam.send(player, 8, eye, player.m_20182_().m_82520_(0, 0.22, 0), 14);
            player.m_6330_(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1.0F, 0.6F);
            player.m_6330_(SoundEvents.f_12319_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        if (since == VOID_AFTER) {
            send(player, EV_VOID, 0);
        }
        if (since == HOME_AFTER) {
            // Removing the run also ends the damage immunity in onAttack. A player still in the
            // Deep within the start bounds begins a new run on a later tick.
            RUNS.remove(player.m_20148_());
            Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            Finale.start(player);
        }
    }

    /** Sends a ZERO story event to the player's client. */
    private static void send(ServerPlayer player, int event, int value) {
        ArgNetwork.toPlayer(player, StoryPacket.of(34, event, value));
    }

    @SubscribeEvent
    public static void onHit(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_46472_() != Deep.DEEP) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.MAIN_CABLE.get())) return;
        // Cables are never mined, live or dead.
        event.setCanceled(true);
        if (!state.m_61143_(MainCableBlock.LIVE)) return;
        Run run = RUNS.get(player.m_20148_());
        // Without a run a hit only blocks mining and cuts nothing.
        if (run == null || run.darkAt >= 0) return; // the lights are already out
        int cz = pos.m_123343_() - Deep.ORIGIN.m_123343_();
        // The whole line at this z is re-laid dead before the hit block is cleared, because the
        // reverse order would put a cable back in the gap. A second hit on the same line finds a
        // dead cable and returns early, so each built line counts once.
        lay(level, cz, false);
        // Remove the hit block and spark where it was.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        level.m_8767_(ParticleTypes.f_123756_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.1);
        level.m_8767_(new DustParticleOptions(new Vector3f(1, 0.75F, 0.2F), 1F),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                40, 0.4, 0.4, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8,
                pos.m_123343_() + 0.5, 10, 0.2, 0.3, 0.2, 0.02);
        level.m_5594_(null, pos, ModSounds.CABLE_CUT.get(), SoundSource.BLOCKS, 1.6F,
                0.9F + level.f_46441_.m_188501_() * 0.2F);
        run.cut++;
        send(player, EV_CUT, run.cut);
        StoryLog.debug("{} cut Zero's cable {} of {}", player.m_36316_().getName(),
                run.cut, CABLES.length);
        if (run.cut >= CABLES.length) {
            // Beats count from here, so the next player tick gives since = 1.
            run.darkAt = run.ticks;
            send(player, EV_DARK, 0);
            ArgNetwork.toPlayer(player, new ObjectivePacket(
                    "zero.thisisunreal.objective", true));
        }
    }

    // ---------------------------------------------------------------- damage

    /** Once the lights are out, the player can't be hurt for the rest of the run. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Run run = RUNS.get(player.m_20148_());
        // Applies from the last cut until the run is removed at HOME_AFTER, on leaving the Deep,
        // or on logout.
        if (run != null && run.darkAt >= 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs live only in memory, so a returning player starts over.
        RUNS.remove(event.getEntity().m_20148_());
    }

    /** Test hook: builds the Deep, resets the run, sets the captured stage to
     * 13 and places the player at the corridor start. */
    public static void test(ServerPlayer player) {
        ServerLevel deep = player.f_8924_.m_129880_(Deep.DEEP);
        // Does nothing when the Deep level isn't loaded.
        if (deep == null) return;
        Deep.build(deep);
        // Clearing the run lets the next tick start a fresh one.
        RUNS.remove(player.m_20148_());
        StoryData.setCaptured(player, 13);
        // The player lands at Deep-relative (341.5, -39, 0.5), centred on the corridor floor,
        // facing east toward the hall with yaw -90, and inside the run-start bounds.
        player.m_8999_(deep, Deep.ORIGIN.m_123341_() + FROM + 1.5,
                Deep.ORIGIN.m_123342_() + FLOOR + 1,
                Deep.ORIGIN.m_123343_() + 0.5, -90, 0);
        player.f_19789_ = 0;
    }
}
