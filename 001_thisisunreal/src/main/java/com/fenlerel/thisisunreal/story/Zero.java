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
 * Zero's hall in the Deep dimension. Builds the hall, tracks each player's run through it
 * and drives the scripted beats:
 *   here    the player enters the approach
 *   cut     one of the three live cables is severed
 *   dark    all three cables are cut
 *   voice, die, void    timed beats after the hall goes dark, then the finale
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Zero {
    private Zero() {}

    // all coordinates are relative to Deep.ORIGIN
    public static final int FROM = 340; // start of the approach corridor
    public static final int HALL_X0 = 385, HALL_X1 = 464;
    public static final int HALL_Z0 = -40, HALL_Z1 = 39;
    public static final int FLOOR = -40;
    /**
     * TOP works out to 8 (HALL_Z0 is -40), which is 48 above FLOOR. The ceiling shell sits at TOP
     * + 1, and the top lamps and the cable rise reach TOP.
     */
    public static final int TOP = HALL_Z0 + 48;
    // footprint of the stepped structure: concentric tiers, each inset and raised
    public static final int Z_X0 = HALL_X0 + 8, Z_X1 = HALL_X1 - 8, Z_Z0 = HALL_Z0 + 8, Z_Z1 = HALL_Z1 - 8;
    /**
     * With these values tier 5 spans x 418..431 and z -7..6, and its roof is at y -4, so the core
     * starting at y -3 sits directly on it.
     */
    public static final int TIERS = 6, TIER_H = 6, TIER_IN = 5;
    // centre of Zero's core
    public static final double MID_X = 425.0, MID_Z = 0.0;
    // z positions of the three live cables
    private static final int[] CABLES = { -14, -5, 9 };
    /**
     * x 385 is the first air column inside the shell, not the wall itself at 384.
     */
    private static final int CABLE_WALL = HALL_X0; // the cables climb the west wall
    /**
     * These count player ticks after the hall goes dark. At 20 per second the finale starts about
     * 34 seconds after the last cut.
     */
    private static final int VOICE_AFTER = 40, DIE_AFTER = 250, VOID_AFTER = 345, HOME_AFTER = 685;

    public static final int EV_HERE = 0, EV_CUT = 1, EV_DARK = 2, EV_VOICE = 3;
    public static final int EV_DIE = 4, EV_VOID = 5;

    private static final class Run {
        int t, cut;
        /**
         * -1 means the hall is not dark yet; otherwise it is the run's t at the moment of the
         * third cut.
         */
        int darkAt = -1;
        boolean here, hinted;
    }
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private static BlockPos at(int x, int y, int z) { return Deep.ORIGIN.m_7918_(x, y, z); }
    /**
     * Flag 2 sends the change to clients without neighbour updates.
     */
    private static void set(ServerLevel l, int x, int y, int z, BlockState s) { l.m_7731_(at(x, y, z), s, 2); }

    private static void send(ServerPlayer p, int ev, int tag) {
        ArgNetwork.toPlayer(p, StoryPacket.of(34, ev, tag));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END || !(ev.player instanceof ServerPlayer p)) return;
        // Leaving the dimension drops the run, so re-entering starts over with no cuts.
        if (p.m_9236_().m_46472_() != Deep.DEEP) { RUNS.remove(p.m_20148_()); return; }
        double lx = p.m_20185_() - Deep.ORIGIN.m_123341_();
        double ly = p.m_20186_() - Deep.ORIGIN.m_123342_();
        double lz = p.m_20189_() - Deep.ORIGIN.m_123343_();
        Run run = RUNS.get(p.m_20148_());
        if (run == null) {
            // start the run once the player is in the approach near floor height
            if (lx < HALL_X0 - 49 || ly > FLOOR + 6) return;
            run = new Run();
            RUNS.put(p.m_20148_(), run);
        }
        run.t++;

        if (!run.here) {
            run.here = true;
            send(p, EV_HERE, 0);
        }
        // show the objective once the player reaches the hall
        if (!run.hinted && lx >= HALL_X0 - 1 && lz >= HALL_Z0 - 1 && lz <= HALL_Z1 + 1) {
            run.hinted = true;
            ArgNetwork.toPlayer(p, new ObjectivePacket("zero.thisisunreal.hint", false));
        }

        // The beats compare with ==, so each fires exactly once, on the tick it is reached.
        if (run.darkAt < 0) return;
        int since = run.t - run.darkAt;
        if (since == VOICE_AFTER) send(p, EV_VOICE, 0);
        if (since == DIE_AFTER) {
            send(p, EV_DIE, 0);
            // camera shake with static and a hit sound
            Vec3 eye = p.m_146892_();
            Cam.send(p, 8, eye, p.m_20182_().m_82520_(0, 0.22, 0), 14);
            p.m_6330_(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1f, 0.6f);
            p.m_6330_(SoundEvents.f_12319_, SoundSource.PLAYERS, 1f, 0.8f);
        }
        if (since == VOID_AFTER) send(p, EV_VOID, 0);
        if (since == HOME_AFTER) {
            // Removing the run also ends the damage immunity given in onAttack.
            RUNS.remove(p.m_20148_());
            Cam.send(p, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            Finale.start(p);
        }
    }

    @SubscribeEvent
    public static void onHit(PlayerInteractEvent.LeftClickBlock ev) {
        if (!(ev.getEntity() instanceof ServerPlayer p)) return;
        if (p.m_9236_().m_46472_() != Deep.DEEP) return;
        ServerLevel l = p.m_284548_();
        BlockPos b = ev.getPos();
        BlockState s = l.m_8055_(b);
        if (!s.m_60713_(ModBlocks.MAIN_CABLE.get())) return;
        // Every main cable, live or dead, is kept from breaking normally; only live ones go on to
        // count as a cut.
        ev.setCanceled(true);
        if (!s.m_61143_(MainCableBlock.LIVE)) return;
        Run run = RUNS.get(p.m_20148_());
        // No cuts count before the run has started or after dark.
        if (run == null || run.darkAt >= 0) return;

        int cz = b.m_123343_() - Deep.ORIGIN.m_123343_();
        // the whole line of the struck cable goes dead and the struck block breaks away
        for (int x = CABLE_WALL; x < CABLE_WALL + 8; x++) set(l, x, FLOOR + 1, cz, cable(false));
        for (int y = FLOOR + 1; y <= TOP; y++) set(l, CABLE_WALL, y, cz, cable(false));
        // This must come after the line rewrite, which would otherwise put a dead cable back in
        // this spot.
        l.m_7731_(b, Blocks.f_50016_.m_49966_(), 2);
        l.m_8767_(ParticleTypes.f_123756_, b.m_123341_() + .5, b.m_123342_() + .5, b.m_123343_() + .5, 12, .3, .3, .3, .1);
        l.m_8767_(new DustParticleOptions(new Vector3f(1, 0.75f, .2f), 1), b.m_123341_() + .5, b.m_123342_() + .5, b.m_123343_() + .5, 40, .4, .4, .4, .2);
        l.m_8767_(ParticleTypes.f_123755_, b.m_123341_() + .5, b.m_123342_() + .8, b.m_123343_() + .5, 10, .2, .3, .2, .02);
        // The pitch varies between 0.9 and 1.1.
        l.m_5594_(null, b, ModSounds.CABLE_CUT.get(), SoundSource.BLOCKS, 1.6f, .9f + l.f_46441_.m_188501_() * .2f);
        run.cut++;
        send(p, EV_CUT, run.cut);
        StoryLog.debug("{} cut Zero's cable {} of 3", p.m_36316_().getName(), run.cut);
        if (run.cut >= CABLES.length) {
            run.darkAt = run.t;
            send(p, EV_DARK, 0);
            ArgNetwork.toPlayer(p, new ObjectivePacket("zero.thisisunreal.hint", true));
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent ev) {
        // the player can't be hurt once the hall has gone dark
        if (ev.getEntity() instanceof ServerPlayer p && RUNS.containsKey(p.m_20148_()) && RUNS.get(p.m_20148_()).darkAt >= 0)
            ev.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent ev) {
        RUNS.remove(ev.getEntity().m_20148_());
    }

    // dev test

    public static void test(ServerPlayer p) {
        ServerLevel deep = p.f_8924_.m_129880_(Deep.DEEP);
        if (deep == null) return;
        Deep.build(deep);
        // The run is cleared so the next tick starts a fresh one from the corridor.
        RUNS.remove(p.m_20148_());
        StoryData.setCaptured(p, 13);
        // Yaw -90 faces east, down the corridor toward the hall.
        p.m_8999_(deep, Deep.ORIGIN.m_123341_() + FROM + 1.5, Deep.ORIGIN.m_123342_() + FLOOR + 1,
                Deep.ORIGIN.m_123343_() + .5, -90, 0);
        p.f_19789_ = 0;
    }

    // build

    private static BlockState cable(boolean live) {
        return ModBlocks.MAIN_CABLE.get().m_49966_().m_61124_(MainCableBlock.LIVE, live);
    }

    static void build(ServerLevel l) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState floor = ModBlocks.CIRCUIT_FLOOR.get().m_49966_();
        BlockState wall = ModBlocks.FIBER_WALL.get().m_49966_();

        // approach corridor leading east into the hall
        for (int x = 340; x < HALL_X0 - 1; x++) for (int z = -2; z <= 2; z++) for (int y = -40; y <= -36; y++) {
            // This leaves a 3 by 3 opening inside a 5 by 5 section, at the same heights as the
            // doorway cut into the shell.
            boolean opening = Math.abs(z) <= 1 && y > -40 && y < -36;
            set(l, x, y, z, opening ? air : (y == -40 ? floor : wall));
        }
        // the hall shell, with a doorway in the west wall where the corridor meets it
        for (int x = HALL_X0 - 1; x <= HALL_X1 + 1; x++) for (int z = HALL_Z0 - 1; z <= HALL_Z1 + 1; z++)
        for (int y = FLOOR; y <= TOP + 1; y++) {
            // The loop fills the whole volume, interior included, so anything left from an earlier
            // build is cleared.
            boolean inside = x >= HALL_X0 && x <= HALL_X1 && z >= HALL_Z0 && z <= HALL_Z1 && y > FLOOR && y <= TOP;
            boolean door = x == HALL_X0 - 1 && Math.abs(z) <= 1 && y > -40 && y < -36;
            set(l, x, y, z, (inside || door) ? air : (y == FLOOR ? floor : wall));
        }
        // light blocks on a grid under the ceiling and just above the floor
        BlockState lamp = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15);
        // Ceiling lamps fall every 8 blocks from x 388 and z -37. Tiers built afterwards replace
        // any lamp inside their footprint.
        for (int x = HALL_X0 + 3; x <= HALL_X1; x += 8) for (int z = HALL_Z0 + 3; z <= HALL_Z1 + 1; z += 8)
            set(l, x, TOP, z, lamp);
        for (int x = HALL_X0 + 2; x <= HALL_X1; x += 10) for (int z = HALL_Z0 + 2; z <= HALL_Z1 + 1; z += 10)
            set(l, x, FLOOR + 2, z, lamp);

        // blocks cycled through the tier walls
        Block[] collection = { ModBlocks.GPU_RACK.get(), ModBlocks.SERVER_RACK.get(), ModBlocks.GPU_RACK.get(),
                ModBlocks.COOLING_FAN.get(), ModBlocks.SERVER_RACK.get(), ModBlocks.POWER_CELL.get() };
        // concentric tiers, each inset by TIER_IN and raised by TIER_H
        for (int tier = 0; tier < TIERS; tier++) {
            int ax0 = Z_X0 + tier * TIER_IN, ax1 = Z_X1 - tier * TIER_IN;
            int az0 = Z_Z0 + tier * TIER_IN, az1 = Z_Z1 - tier * TIER_IN;
            int base = FLOOR + 1 + tier * TIER_H;
            int roof = base + TIER_H - 1;
            for (int x = ax0; x <= ax1; x++) for (int z = az0; z <= az1; z++) {
                boolean ring = x == ax0 || x == ax1 || z == az0 || z == az1;
                // Inner is the next tier's footprint, which starts TIER_IN further in, and the
                // deck and concrete are skipped there. The top tier has no inner area, so its deck
                // is solid.
                boolean inner = tier + 1 < TIERS && x > ax0 + TIER_IN - 1 && x < ax1 - TIER_IN + 1
                             && z > az0 + TIER_IN - 1 && z < az1 - TIER_IN + 1;
                // floorMod keeps the collection index in 0..5 even for negative z.
                for (int y = base; y <= roof; y++) if (ring) {
                    // directional blocks on the ring face outwards
                    Direction toward = x == ax0 ? Direction.WEST : x == ax1 ? Direction.EAST
                            : z == az0 ? Direction.NORTH : Direction.SOUTH;
                    // power cells at the bottom, cable bundles on top, the collection between
                    BlockState bw = y == base ? st(ModBlocks.POWER_CELL.get())
                            : (y == roof ? st(ModBlocks.CABLE_BUNDLE.get())
                            : st(collection[Math.floorMod(x + z + y * 2, collection.length)]));
                    // At corners the x-facing direction (WEST or EAST) wins over north or south.
                    // Only blocks that have a horizontal facing get one.
                    if (bw.m_61138_(HorizontalDirectionalBlock.f_54117_))
                        bw = bw.m_61124_(HorizontalDirectionalBlock.f_54117_, toward);
                    set(l, x, y, z, bw);
                } else if (y == roof && !inner) {
                    // the tier's deck: mostly power cells, every 4th diagonal a cable bundle
                    set(l, x, y, z, Math.floorMod(x - z, 4) == 0 ? st(ModBlocks.CABLE_BUNDLE.get())
                            : st(ModBlocks.POWER_CELL.get()));
                } else if (y == roof - 1 && !inner) {
                    // concrete layer under the deck
                    set(l, x, y, z, st(ModBlocks.DEEP_CONCRETE.get()));
                }
            }
        }
        // Zero's core: a 6x6x6 cube with black panel edges
        int top = -3, cx = (int) Math.floor(MID_X), cz = (int) Math.floor(MID_Z);
        // x 422..427 and z -3..2 give a block extent of 422.0 to 428.0 and -3.0 to 3.0, centred on
        // MID_X and MID_Z.
        for (int x = cx - 3; x <= cx + 2; x++) for (int z = cz - 3; z <= cz + 2; z++)
        for (int y = top; y < top + 6; y++) {
            // This is true on the four vertical edges and on the rim of the top and bottom layers.
            boolean frame = (x == cx - 3 || x == cx + 2) && (z == cz - 3 || z == cz + 2) || (y == top || y == top + 5) && (x == cx - 3 || x == cx + 2 || z == cz - 3 || z == cz + 2);
            set(l, x, y, z, frame ? st(ModBlocks.BLACK_PANEL.get()) : st(ModBlocks.ZERO_CORE.get()));
        }

        // live cables, placed last so they win over everything else
        for (int c : CABLES) {
            // The floor run covers x 385..392 and stops one short of the tier 0 ring at Z_X0
            // (393).
            for (int x = CABLE_WALL; x < CABLE_WALL + 8; x++) set(l, x, FLOOR + 1, c, cable(true)); // along the floor
            for (int y = FLOOR + 1; y <= TOP; y++) set(l, CABLE_WALL, y, c, cable(true)); // up the wall
        }
    }

    private static BlockState st(Block b) { return b.m_49966_(); }
}
