package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The simulation: a small walled level built from fixed coordinates. Players are put into it
 * until they fall through its floor, which takes them out to the facility.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Simulation {

    /** The dimension id. */
    public static final ResourceKey<Level> SIMULATION =
            ResourceKey.m_135785_(Registries.f_256858_, ThisIsUnreal.id("simulation"));

    /** Half the playable square, in blocks. */
    public static final int R = 15;
    /** Y of the level you walk on. */
    public static final int GROUND = 64;
    /** Top of the source code floor. */
    public static final int CODE_TOP = GROUND - 40;
    /** Bottom of the source code floor. */
    public static final int CODE_BOTTOM = GROUND - 41;

    /**
     * All at() positions are offsets from ORIGIN. The edge checks measure from the centre of its
     * block, x and z plus 0.5.
     */
    public static final BlockPos ORIGIN = new BlockPos(0, GROUND, 0);

    // Feature footprint, relative to ORIGIN.
    private static final int HOUSE_X0 = -9, HOUSE_X1 = -3, HOUSE_Z0 = -9, HOUSE_Z1 = -4;
    /**
     * The door, the path south of it and the chest column searched in putIn all hang on this:
     * DOOR_X + 2 = -4 = HOUSE_X0 + 5, and HOUSE_Z1 - 1 = -5 = HOUSE_Z0 + 4. Moving the house or
     * the door means keeping both in step.
     */
    private static final int DOOR_X = -6;
    /** Corner of the pond's water. The water is POND by POND, with a one block rim around it. */
    private static final int POND_X = 6, POND_Z = 6, POND = 3;

    /**
     * Block (-6, 65, -2) is on the path in front of the door, inside the area that ground() keeps
     * flat, so the player lands one block above GROUND.
     */
    private static final Vec3 SPAWN = new Vec3(-5.5, GROUND + 1, -1.5);

    /** Ticks after falling out, before the blackout. */
    private static final int FALL_BLACK = 30;
    /** Ticks after falling out, before the player is moved on to the facility. */
    private static final int FALL_WAKE = 55;

    /** setBlock flags: send to clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;

    /**
     * Maps a player to the game time their fall began; being in the map means falling. It is held
     * in memory only and cleared by putIn, out and logout.
     */
    private static final Map<UUID, Long> FALLING = new HashMap<>();

    /** Per player: the last tick a wall message was shown, and how many have been shown. */
    private static final Map<UUID, long[]> WALL = new HashMap<>();

    /** Ticks spent inside before the player is told, once. */
    private static final int TELL_AFTER = 60 * 60 * 1;
    /**
     * This is the first game time a player was seen inside, this login. putIn does not reset it,
     * so re-entries keep counting until logout.
     */
    private static final Map<UUID, Long> SINCE = new HashMap<>();
    /**
     * TOLD and ASKED make their packets once per login, since only logout clears them.
     */
    private static final java.util.Set<UUID> TOLD = new java.util.HashSet<>();
    private static final java.util.Set<UUID> ASKED = new java.util.HashSet<>();

    private Simulation() {}

    public static boolean inside(Player player) {
        return player.m_9236_().m_46472_() == SIMULATION;
    }

    /**
     * Inside means within blocks -R..R, that is -15 to 15. With the centre at 0.5, x = 16.2 gives
     * |15.7| > 15.5, which is past the edge.
     */
    public static boolean pastTheEdge(double x, double z) {
        return Math.abs(x - (ORIGIN.m_123341_() + 0.5)) > R + 0.5
                || Math.abs(z - (ORIGIN.m_123343_() + 0.5)) > R + 0.5;
    }

    // --- Entry ---------------------------------------------------------------------

    public static void putIn(ServerPlayer player) {
        ServerLevel sim = player.f_8924_.m_129880_(SIMULATION);
        // Without the simulation level nothing changes: no stage is set and the player stays put.
        if (sim == null) return;

        // Built the first time, or again whenever the source code floor is missing.
        if (!sim.m_8055_(ORIGIN.m_175288_(CODE_BOTTOM)).m_60713_(ModBlocks.SOURCE_CODE.get())) {
            // A rebuild overwrites everything changed since the last build, chest contents
            // included.
            build(sim);
        }
        // Top the chest's third slot back up to 32 if it has been partly taken.
        for (int y = 60; y <= 70; y++) {
            // Slot 2 is refilled only while it still holds the same item and has fewer than 32. An
            // emptied or swapped slot is left alone.
            if (sim.m_7702_(at(DOOR_X + 2, y, HOUSE_Z1 - 1)) instanceof ChestBlockEntity c
                    && c.m_8020_(2).m_150930_(Items.f_42000_)
                    && c.m_8020_(2).m_41613_() < 32) {
                c.m_6836_(2, new ItemStack(Items.f_42000_, 32));
            }
        }

        StoryData.setSimulation(player, 1);
        // A fall in progress is dropped, so re-entry starts without a pending blackout or exit.
        FALLING.remove(player.m_20148_());

        player.m_8127_();
        player.m_8999_(sim, SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_, 0.0F, 0.0F);
        player.f_19789_ = 0.0F;

        StoryLog.debug("{} is in the simulation", player.m_36316_().getName());
    }

    // --- The drop ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, so the handler runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        // All of this state is server-side; client players are skipped.
        if (!(event.player instanceof ServerPlayer player)) return;

        int stage = StoryData.simulation(player);

        // Until they are out of the simulation, players outside the mod's own levels are
        // blacked out and put (back) in.
        boolean outside = player.m_9236_().m_46472_().m_135782_().m_135827_().equals("thisisunreal");
        // outside is true on any level in the mod's namespace. The counter at exactly 1 only sends
        // a blackout. From 10 on, every fifth value (10, 15, ...) blacks out and puts the player
        // in, which stops once putIn lands them in a mod level.
        if (stage < 2 && !outside && player.f_19797_ == 1) {
            ArgNetwork.toPlayer(player, new BlackoutPacket(0, 70, FALL_BLACK));
        }

        if (stage < 2 && !outside && player.f_19797_ > 6 && player.f_19797_ % 5 == 0) {
            ArgNetwork.toPlayer(player, new BlackoutPacket(0, 40, FALL_BLACK));
            putIn(player);
            // Returns so the rest of the tick doesn't run against the level the player just left.
            return;
        }
        // From here on only stage 1 players standing in the simulation are handled.
        if (stage != 1 || !inside(player)) return;

        ServerLevel sim = player.m_284548_();
        // FALLING, SINCE and WALL times all use this level's game time.
        long now = sim.m_46467_();

        // Once per session, while no ending has been reached.
        if (StoryData.ending(player) == 0 && player.f_19797_ > 20
                && ASKED.add(player.m_20148_())) {
            ArgNetwork.toPlayer(player, StoryPacket.of(37, 0, 0));
        }

        // Once, after TELL_AFTER ticks inside, unless already falling.
        long since = SINCE.computeIfAbsent(player.m_20148_(), __ -> now);
        // TOLD is marked before the falling check. A player already falling when the time comes is
        // never told that login. TELL_AFTER is 3600 ticks, three minutes at 20 ticks a second.
        if (now - since >= TELL_AFTER && TOLD.add(player.m_20148_())
                && !FALLING.containsKey(player.m_20148_())) {
            ArgNetwork.toPlayer(player, StoryPacket.of(36, 0, 0));
        }

        // Close to the wall and above the floor: a rotating message and a glitch, at most every 80 ticks.
        double edge = R + 0.5 - Math.max(Math.abs(player.m_20185_() - (ORIGIN.m_123341_() + 0.5)),
                Math.abs(player.m_20189_() - (ORIGIN.m_123343_() + 0.5)));
        // wall[0] starts at -1000, so the first approach fires at once even at game time 0.
        long[] wall = WALL.computeIfAbsent(player.m_20148_(), __ -> new long[]{-1000, 0});
        // edge is the distance to the nearer wall. At x = 14.9, z = 0.5 it is 15.5 - 14.4 = 1.1,
        // inside the 1.3 band.
        if (edge < 1.3 && player.m_20186_() > CODE_TOP && now - wall[0] > 80) {
            wall[0] = now;
            // n cycles 1, 2, 3, 4, 1 and so on. Keys wall1 to wall4 must all exist.
            int n = (int) (wall[1]++ % 4) + 1;
            player.m_5661_(Component.m_237115_("sim.thisisunreal.wall" + n), true);
            player.m_6330_(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 0.35F,
                    1.4F + player.m_217043_().m_188501_() * 0.3F);
        }

        Long fell = FALLING.get(player.m_20148_());
        // CODE_TOP - 3 is 21, three blocks under the top of the code floor at 24.
        if (fell == null && player.m_20186_() < CODE_TOP - 3) {
            // Below the source code floor: the fall starts.
            FALLING.put(player.m_20148_(), now);
            player.m_6330_(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1F, 1F);
            player.m_6330_(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 1f, .6f);
            StoryLog.debug("{} is falling out of the simulation", player.m_36316_().getName());
            // The tick that starts the fall only sets the timer.
            return;
        }
        if (fell == null) return;

        long t = now - fell;
        // This is an exact match, so the blackout is sent on the single tick where 30 ticks have
        // passed.
        if (t == FALL_BLACK) {
            ArgNetwork.toPlayer(player, new BlackoutPacket(8, 40, 40));
        }
        // out removes the FALLING entry and sets stage 2, so it runs once.
        if (t >= FALL_WAKE) out(player);
    }

    /** Ends the fall: clears the respawn point and hands the player over to the facility. */
    private static void out(ServerPlayer player) {
        FALLING.remove(player.m_20148_());

        // With stage 2, neither the put-back branch nor the fall checks fire again.
        StoryData.setSimulation(player, 2);
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
        Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
        StoryData.setFacility(player, 1);
        Facility.wake(player);
        StoryLog.debug("{} is out of the simulation", player.m_36316_().getName());
    }

    // --- Breaking the source code ----------------------------------------------------

    /** Breaking source code sparks and glitches; the first time, the player is told. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // The event is not cancelled, so the block still breaks.
        if (!event.getState().m_60713_(ModBlocks.SOURCE_CODE.get())) return;

        ServerLevel level = player.m_284548_();
        BlockPos p = event.getPos();
        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.25f, 1.0f, 0.45f), 1.2f),
                p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                30, 0.4, 0.4, 0.4, 0.05);
        level.m_5594_(null, p, ModSounds.GLITCH_NOISE.get(), SoundSource.BLOCKS,
                1.0F, 0.8f + level.f_46441_.m_188501_() * 0.4f);

        // Only once.
        if (BROKE.add(player.m_20148_())) {
            // BROKE is cleared only by test(), not on logout, so this shows once per player per
            // server run.
            player.m_5661_(Component.m_237115_("sim.thisisunreal.breach"), true);
        }
    }

    private static final java.util.Set<UUID> BROKE = new java.util.HashSet<>();

    // --- Cleanup ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // BROKE is kept on logout. SINCE is dropped, so the tell timer restarts next login.
        FALLING.remove(event.getEntity().m_20148_());
        WALL.remove(event.getEntity().m_20148_());
        SINCE.remove(event.getEntity().m_20148_());
        TOLD.remove(event.getEntity().m_20148_());
        ASKED.remove(event.getEntity().m_20148_());
    }

    // --- World generation ------------------------------------------------------------

    private static BlockPos at(int x, int y, int z) {
        // x and z are relative to ORIGIN; y is absolute. at(-4, 65, -5) is (-4, 65, -5).
        return ORIGIN.m_7918_(x, y - GROUND, z);
    }

    /** Surface height at (x, z): flat around the house and the pond, small bumps elsewhere. */
    private static int ground(int x, int z) {
        // Flat where the house and the pond stand.
        if (x >= HOUSE_X0 - 2 && x <= HOUSE_X1 + 2 && z >= HOUSE_Z0 - 2 && z <= HOUSE_Z1 + 3) return GROUND;
        // The flat boxes cover house plus path and spawn (x -11..-1, z -11..-1), and the pond with
        // its rim (x 5..9, z 5..9).
        if (x >= POND_X - 1 && x <= POND_X + POND && z >= POND_Z - 1 && z <= POND_Z + POND) return GROUND;

        // A few fixed waves rather than noise.
        double h = Math.sin(x * 0.37 + 1.3) * 0.9
                + Math.cos(z * 0.29 + 0.4) * 0.8
                + Math.sin((x + z) * 0.21) * 0.6;
        // |h| is at most 2.3, so the surface stays within GROUND ± 2. At (0, 0) h is about 1.60,
        // 1.60 × 0.8 = 1.28 rounds to 1, giving 65.
        return GROUND + (int) Math.round(h * 0.8);
    }

    private static void build(ServerLevel sim) {
        // The fixed seed puts ores, trees and cover in the same places on every rebuild.
        RandomSource random = RandomSource.m_216335_(20_261_005);
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();

        // Shell first, so nothing below has to be trimmed to fit.
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                int top = ground(x, z);
                // For top = 64 this gives code at 23–24, stone 25–60, dirt 61–63, grass 64 and air
                // 65–70. The highest write is GROUND + 2 + 6 = 72.
                for (int y = CODE_BOTTOM; y <= top + 6; y++) {
                    BlockState s;
                    if (y <= CODE_TOP) s = ModBlocks.SOURCE_CODE.get().m_49966_();
                    else if (y < top - 3) s = stone;
                    else if (y < top) s = dirt;
                    else if (y == top) s = Blocks.f_50440_.m_49966_();
                    else s = air;
                    sim.m_7731_(at(x, y, z), s, FLAGS);
                }
            }
        }

        // Ore pockets in the stone.
        for (int i = 0; i < 70; i++) {
            // Centres lie in -14..14. With the ±1 jitter, pockets stay within ±15 and y within
            // 25..58, all in stone.
            int x = random.m_188503_(2 * R - 1) - R + 1;
            int z = random.m_188503_(2 * R - 1) - R + 1;
            int y = CODE_TOP + 2 + random.m_188503_(32);
            // Rolls 0–3 (40%) give a pocket of 4, rolls 4–5 a pocket of 3, and 6–7 and 8–9 pockets
            // of 5.
            int roll = random.m_188503_(10);
            BlockState ore = roll < 4 ? Blocks.f_49997_.m_49966_()
                    : roll < 6 ? Blocks.f_49996_.m_49966_()
                    : roll < 8 ? Blocks.f_49994_.m_49966_()
                    : Blocks.f_50122_.m_49966_();
            int size = roll < 4 ? 4 : roll < 6 ? 3 : 5;
            for (int k = 0; k < size; k++) {
                // Jittered spots can repeat, so a pocket may hold fewer than size blocks.
                BlockPos p = at(x + random.m_188503_(3) - 1, y + random.m_188503_(3) - 1, z + random.m_188503_(3) - 1);
                if (Math.abs(p.m_123341_() - ORIGIN.m_123341_()) <= R && Math.abs(p.m_123343_() - ORIGIN.m_123343_()) <= R
                        && sim.m_8055_(p).m_60713_(Blocks.f_50069_)) {
                    sim.m_7731_(p, ore, FLAGS);
                }
            }
        }

        // These overwrite the terrain, and run before cover, which then skips them because it
        // needs grass below.
        pond(sim);
        house(sim);

        // Vanilla oak trees, placed as configured features.
        int[][] trees = {{8, -9}, {11, -3}, {-12, 6}, {-5, 10}, {3, 12}, {12, 10}, {-12, -12}};
        // If the oak feature is not in the registry, trees are skipped silently.
        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> oak = sim.m_9598_()
                .m_175515_(Registries.f_256911_)
                .m_203636_(TreeFeatures.f_195123_);
        for (int[] tree : trees) {
            BlockPos p = at(tree[0], ground(tree[0], tree[1]) + 1, tree[1]);
            oak.ifPresent(holder -> holder.m_203334_().m_224953_(sim, sim.m_7726_().m_8481_(), random, p));
        }

        // Ground cover.
        BlockState[] flowers = {Blocks.f_50112_.m_49966_(), Blocks.f_50111_.m_49966_(),
                Blocks.f_50121_.m_49966_(), Blocks.f_50120_.m_49966_(),
                Blocks.f_50115_.m_49966_()};
        for (int i = 0; i < 120; i++) {
            int x = random.m_188503_(2 * R + 1) - R;
            int z = random.m_188503_(2 * R + 1) - R;
            BlockPos p = at(x, ground(x, z) + 1, z);
            // Only air over grass takes cover, so tries landing on the house, pond, path or trees
            // are dropped. The 120 is tries, not plants. Every third try is a flower.
            if (sim.m_8055_(p).m_60795_() && sim.m_8055_(p.m_7495_()).m_60713_(Blocks.f_50440_)) {
                sim.m_7731_(p, i % 3 == 0 ? flowers[random.m_188503_(flowers.length)]
                        : Blocks.f_50034_.m_49966_(), FLAGS);
            }
        }

        // Barrier walls on all four sides, from just under the floor up to the build limit.
        BlockState barrier = Blocks.f_50375_.m_49966_();
        // offset -16..16 reaches the corners; those are written twice.
        for (int offset = -R - 1; offset <= R + 1; offset++) {
            // From CODE_BOTTOM - 1 = 22 up to the level's height limit, exclusive.
            for (int y = CODE_BOTTOM - 1; y < sim.m_151558_(); y++) {
                sim.m_7731_(at(offset, y, -R - 1), barrier, FLAGS);
                sim.m_7731_(at(offset, y, R + 1), barrier, FLAGS);
                sim.m_7731_(at(-R - 1, y, offset), barrier, FLAGS);
                sim.m_7731_(at(R + 1, y, offset), barrier, FLAGS);
            }
        }

        StoryLog.debug("The simulation is built");
    }

    private static void pond(ServerLevel sim) {
        BlockState water = Blocks.f_49990_.m_49966_();
        for (int x = POND_X - 1; x <= POND_X + POND; x++) {
            for (int z = POND_Z - 1; z <= POND_Z + POND; z++) {
                // The rim is the ring at 5 and 9. Water fills 6..8, three by three, with a bed
                // block under it.
                boolean rim = x < POND_X || x >= POND_X + POND || z < POND_Z || z >= POND_Z + POND;
                if (rim) {
                    sim.m_7731_(at(x, GROUND, z), Blocks.f_49992_.m_49966_(), FLAGS);
                    continue;
                }
                sim.m_7731_(at(x, GROUND - 1, z), Blocks.f_49992_.m_49966_(), FLAGS);
                // Flag 3 rather than FLAGS, so neighbour updates run for the water.
                sim.m_7731_(at(x, GROUND, z), water, 3);
            }
        }
        // One block on the rim, beside the water.
        sim.m_7731_(at(POND_X + 1, GROUND + 1, POND_Z - 1), Blocks.f_50130_.m_49966_(), FLAGS);
    }

    private static void house(ServerLevel sim) {
        BlockState planks = Blocks.f_50705_.m_49966_();
        BlockState log = Blocks.f_49999_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState glass = Blocks.f_50185_.m_49966_();
        int floor = GROUND;

        // Floor, walls with log corners and windows, and a flat ceiling.
        for (int x = HOUSE_X0; x <= HOUSE_X1; x++) {
            for (int z = HOUSE_Z0; z <= HOUSE_Z1; z++) {
                boolean wallX = x == HOUSE_X0 || x == HOUSE_X1;
                boolean wallZ = z == HOUSE_Z0 || z == HOUSE_Z1;
                sim.m_7731_(at(x, floor, z), planks, FLAGS);
                for (int y = floor + 1; y <= floor + 3; y++) {
                    BlockState s = air;
                    if (wallX && wallZ) s = log;
                    else if (wallX || wallZ) s = (y == floor + 2 && (x + z) % 2 == 0) ? glass : planks;
                    sim.m_7731_(at(x, y, z), s, FLAGS);
                }
                sim.m_7731_(at(x, floor + 4, z), planks, FLAGS);
            }
        }
        // A trim around the ceiling.
        for (int x = HOUSE_X0 - 1; x <= HOUSE_X1 + 1; x++) {
            for (int z = HOUSE_Z0 - 1; z <= HOUSE_Z1 + 1; z++) {
                boolean edge = x == HOUSE_X0 - 1 || x == HOUSE_X1 + 1
                        || z == HOUSE_Z0 - 1 || z == HOUSE_Z1 + 1;
                if (edge) sim.m_7731_(at(x, floor + 4, z), Blocks.f_50398_.m_49966_(), FLAGS);
            }
        }

        // Door on the south wall, in line with the path.
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        sim.m_7731_(at(DOOR_X, floor + 1, HOUSE_Z1), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), FLAGS);
        // The door halves overwrite the wall blocks at floor + 1 and floor + 2.
        sim.m_7731_(at(DOOR_X, floor + 2, HOUSE_Z1), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), FLAGS);

        // Furnishings.
        BlockState bed = Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH);
        // The head is at the smaller z, north of the foot, matching the NORTH facing.
        sim.m_7731_(at(HOUSE_X0 + 1, floor + 1, HOUSE_Z0 + 1),
                bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 1, floor + 1, HOUSE_Z0 + 2),
                bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 5, floor + 1, HOUSE_Z0 + 1), Blocks.f_50091_.m_49966_(), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 4, floor + 1, HOUSE_Z0 + 1),
                Blocks.f_50094_.m_49966_().m_61124_(FurnaceBlock.f_48683_, Direction.SOUTH), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 3, floor + 1, HOUSE_Z0 + 1), Blocks.f_50233_.m_49966_(), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 3, floor + 3, HOUSE_Z0 + 2),
                Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 2, floor + 1, HOUSE_Z0 + 3), Blocks.f_50350_.m_49966_(), FLAGS);
        sim.m_7731_(at(HOUSE_X0 + 3, floor + 1, HOUSE_Z0 + 3), Blocks.f_50350_.m_49966_(), FLAGS);

        // The chest that putIn tops up.
        BlockPos chest = at(HOUSE_X0 + 5, floor + 1, HOUSE_Z0 + 4);
        sim.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST), 3);
        // The chest is filled only if a chest block entity is there right after placement. Slot 2
        // is the one putIn tops up.
        if (sim.m_7702_(chest) instanceof ChestBlockEntity c) {
            c.m_6836_(0, new ItemStack(Items.f_42406_, 5));
            c.m_6836_(1, new ItemStack(Items.f_42410_, 3));
            c.m_6836_(2, new ItemStack(Items.f_42000_, 32));
        }

        // Path leading south from the door.
        for (int z = HOUSE_Z1 + 1; z <= HOUSE_Z1 + 3; z++) {
            // The path covers z -3..-1 at floor height, replacing the grass.
            sim.m_7731_(at(DOOR_X, floor, z), Blocks.f_152481_.m_49966_(), FLAGS);
        }
    }

    /** Resets the story's core flags, rebuilds the map and puts the player back in. */
    public static void test(ServerPlayer player) {
        Captured.reset(player);
        StoryData.setCoreDone(player, false);
        // SINCE, TOLD and ASKED are not reset here, so those stay once per login.
        BROKE.remove(player.m_20148_());
        WALL.remove(player.m_20148_());

        ServerLevel sim = player.f_8924_.m_129880_(SIMULATION);
        // The rebuild is forced even when the code floor is intact.
        if (sim != null) build(sim);
        putIn(player);
    }
}
