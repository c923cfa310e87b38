/*
 * Runs a per-player puzzle in a separate dimension: on entry it rebuilds the terrain if either of
 * two marker blocks is missing, places the player on the middle islet, and tracks progress in a
 * Run stored in a map keyed by player id. Each server tick for a player in that dimension keeps
 * hunger full, records the last solid block stood on, returns fallers to it, and checks the
 * distance to each of five memory points. Taking all five opens a column at the middle that hands
 * the player to Corridors. Death and attacks there are cancelled, login re-enters with fresh
 * progress, and logout drops the Run.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mind dimension: a middle islet with five memory islets around it,
 * joined by stepping stones. Taking all five memories opens the way out at
 * the middle, which leads on to the corridors.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Mind {

    private Mind() {}

    /**
     * Key compared against the player's level key in every handler below; enter() resolves it to a
     * ServerLevel and falls back to Corridors when that gives null.
     */
    public static final ResourceKey<Level> MIND = ResourceKey.m_135785_(
            Registries.f_256858_, ThisIsUnreal.id("mind"));

    /** centre of the middle islet */
    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /** half width of the area cleared around the origin */
    public static final int SEA = 75;
    /** middle islet radius */
    public static final int MIDDLE_R = 6;

    /**
     * Distance in blocks from the origin to each memory islet centre, used by islets() to place
     * them on a circle.
     */
    public static final int OUT = 36;
    /**
     * Radius passed to islet() for each memory islet.
     */
    public static final int ISLET_R = 3;
    /**
     * Depth below the origin layer reached by each islet's centre columns; enter() tests the rock
     * one block above that depth under memory 0 to see whether the world is built.
     */
    private static final int DEEP = 58;

    /** {x, z, height} of each memory islet */
    public static final int[][] MEMORIES = islets();

    /**
     * Greatest distance from a point one block above the player's position to a memory's light
     * point that still counts as taking it.
     */
    private static final double TAKE = 1.9;
    /**
     * Greatest horizontal distance from the middle column's centre at which an opened way carries
     * the player out; height is ignored.
     */
    private static final double THROUGH = 1.6;

    // events sent to the client
    public static final int EV_HERE = 0;   // entered the mind
    public static final int EV_TAKEN = 1;  // memory taken; b is its index
    public static final int EV_WAY = 2;    // way out opened
    public static final int EV_LEFT = 3;   // left the mind

    /**
     * Flag value passed to every block placement in build(), islet() and stones().
     */
    private static final int FLAGS = 18;

    /**
     * Progress of one player in the mind, created by enter() or by the first tick without one, and
     * discarded on leaving or logout.
     */
    private static final class Run {
        /**
         * Ticks since this Run began; the greeting fires once at 50.
         */
        int ticks;
        /**
         * Bit i stands for MEMORIES[i].
         */
        int taken;          // bitmask of taken memories
        boolean wayOpen;
        /**
         * Makes the fall warning play on the first fall only.
         */
        boolean warned;
        /**
         * Feet position to return to after a fall; replaced by start() before first use.
         */
        Vec3 safe = Vec3.f_82478_;
    }

    /**
     * Per-player runs in a plain HashMap, read and written only by this class's handlers and
     * enter().
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /**
     * Spaces the islets 72 degrees apart on a circle of radius OUT and rounds to whole blocks;
     * heights come from the inline table. Worked: i=0 gives {36, 0, 1}; i=1 gives cos 72°×36≈11.1
     * and sin 72°×36≈34.2, so {11, 34, 3}.
     */
    private static int[][] islets() {
        int[][] out = new int[5][];
        for (int i = 0; i < 5; i++) {
            double a = Math.toRadians(i * 72);
            out[i] = new int[]{(int) Math.round(Math.cos(a) * OUT),
                               (int) Math.round(Math.sin(a) * OUT),
                               new int[]{1, 3, 2, 4, 1}[i]};
        }
        return out;
    }

    /**
     * Offsets from ORIGIN, so y arguments are relative to y 64.
     */
    private static BlockPos at(int x, int y, int z) {
        return ORIGIN.m_7918_(x, y, z);
    }

    /**
     * Sends an event code and its argument, with the origin as the position.
     */
    private static void send(ServerPlayer player, int ev, int b) {
        ArgNetwork.toPlayer(player, StoryPacket.of(32, ev, b,
                Vec3.m_82528_(ORIGIN), Vec3.f_82478_, 0));
    }

    // entry

    public static void enter(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(MIND);
        if (level == null) {
            // dimension missing: go on to the corridors instead
            Corridors.enter(player);
            return;
        }

        // Rebuilds only if the middle surface block or the deep rock under memory 0's centre is
        // missing, so an intact world is reused.
        if (!level.m_8055_(at(0, 0, 0)).m_60713_(ModBlocks.DREAM_STONE.get())
                || !level.m_8055_(at(MEMORIES[0][0], -DEEP + 1, MEMORIES[0][1]))
                        .m_60713_(ModBlocks.DREAM_ROCK.get())) {
            build(level);
        }

        // A new Run discards any earlier progress, including taken memories.
        Run run = new Run();
        run.safe = start();
        RUNS.put(player.m_20148_(), run);

        player.m_8127_();
        player.m_8999_(level, run.safe.f_82479_, run.safe.f_82480_, run.safe.f_82481_, -90f, 0f);
        // Clearing fall distance after the teleport keeps the arrival from counting as a fall.
        player.f_19789_ = 0;
        send(player, EV_HERE, 0);
        StoryLog.debug("{} is in his head", player.m_36316_().getName());
    }

    private static Vec3 start() {
        // The middle surface is at y 64, so this stands at y 65, centred on x, at z -3.5, four
        // blocks from the exit column and so outside its 1.6 reach.
        return new Vec3(ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1,
                ORIGIN.m_123343_() - MIDDLE_R + 2.5);
    }

    // every tick in the mind

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only at the end of a server-side tick for players in the mind.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_46472_() != MIND) return;
        Run run = RUNS.get(player.m_20148_());
        // A player in the mind without a Run gets a fresh one here, without being moved.
        if (run == null) {
            run = new Run();
            run.safe = start();
            RUNS.put(player.m_20148_(), run);
            send(player, EV_HERE, 0);
        }
        ServerLevel level = player.m_284548_();
        run.ticks++;

        // keep hunger full
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5f);
        player.m_36324_().m_150378_(0f);

        // greeting shortly after arriving
        if (run.ticks == 50) {
            Talks.to(player).fresh()
                    .as("bridge.thisisunreal.name", "mind.thisisunreal.hello1")
                    .pause(700)
                    .as("bridge.thisisunreal.name", "mind.thisisunreal.hello2")
                    .send();
        }

        // remember the last solid block stood on
        if (player.m_20096_() && player.m_20186_() > ORIGIN.m_123342_() - 0.01) {
            BlockPos under = player.m_20097_();
            if (level.m_8055_(under).m_280296_()) {
                run.safe = new Vec3(under.m_123341_() + 0.5, under.m_123342_() + 1,
                        under.m_123343_() + 0.5);
            }
        }

        // fell off: back to the last safe spot
        if (player.m_20186_() < ORIGIN.m_123342_() - 14) {
            // The saved spot is tested half a block under its feet position, which is the block
            // stood on.
            if (!level.m_8055_(BlockPos.m_274561_(
                    run.safe.f_82479_, run.safe.f_82480_ - 0.5, run.safe.f_82481_)).m_280296_()) {
                run.safe = start();          // the safe spot is no longer solid
            }
            player.m_8999_(level, run.safe.f_82479_, run.safe.f_82480_ + 0.1, run.safe.f_82481_,
                    player.m_146908_(), player.m_146909_());
            // Clearing fall distance and motion lets the player land without damage or carried
            // speed.
            player.f_19789_ = 0;
            player.m_20256_(Vec3.f_82478_);
            level.m_6263_(null, run.safe.f_82479_, run.safe.f_82480_, run.safe.f_82481_,
                    ModSounds.MEMORY.get(), SoundSource.PLAYERS, 0.5f, 0.55f);
            if (!run.warned) {
                run.warned = true;
                Talks.to(player).as("bridge.thisisunreal.name",
                        "mind.thisisunreal.water").send();
            }
        }

        // memories: reaching the light above an islet takes it
        for (int i = 0; i < MEMORIES.length; i++) {
            if ((run.taken & (1 << i)) != 0) continue;
            int[] m = MEMORIES[i];
            // Each memory's light point is 1.6 above its islet surface, centred on the block.
            Vec3 at = new Vec3(ORIGIN.m_123341_() + m[0] + 0.5, ORIGIN.m_123342_() + m[2] + 1.6,
                    ORIGIN.m_123343_() + m[1] + 0.5);
            // Worked: on memory 0 the surface is at y 65, feet at 66, one block up is 67, which is
            // 0.4 from the point at 66.6, so standing within about 1.85 blocks horizontally of the
            // centre takes it.
            if (player.m_20182_().m_82520_(0, 1, 0).m_82554_(at) > TAKE) continue;

            run.taken |= (1 << i);
            // Dialogue keys use how many are taken, not which one, so lines play in the same order
            // whichever islet is reached first.
            int now = Integer.bitCount(run.taken);
            send(player, EV_TAKEN, i);
            player.m_6330_(ModSounds.MEMORY.get(), SoundSource.MASTER, 1f, 1f);
            Talks t = Talks.to(player).fresh().pause(800)
                    .as("bridge.thisisunreal.name", "mind.thisisunreal.memory" + now + "a")
                    .pause(600)
                    .as("bridge.thisisunreal.name", "mind.thisisunreal.memory" + now + "b");

            // The closing lines are added to the same chain before the single send below, so they
            // follow the memory lines.
            if (now == MEMORIES.length) {
                t.pause(1500)
                        .as("bridge.thisisunreal.name", "mind.thisisunreal.done1")
                        .as("bridge.thisisunreal.name", "mind.thisisunreal.done2");
                run.wayOpen = true;
                send(player, EV_WAY, 0);
                level.m_6263_(null, ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 2,
                        ORIGIN.m_123343_() + 0.5, SoundEvents.f_11736_,
                        SoundSource.BLOCKS, 3f, 0.6f);
            }
            t.send();
            StoryLog.debug("{} took up his memory {} ({} of 5)",
                    player.m_36316_().getName(), i, now);
        }
        // once all are taken, the middle of the central islet leads out
        if (run.wayOpen) {
            // Only x and z matter, so passing through the column over the middle at any height
            // counts.
            Vec3 way = new Vec3(ORIGIN.m_123341_() + 0.5, 0, ORIGIN.m_123343_() + 0.5);
            if (new Vec3(player.m_20185_() - way.f_82479_, 0, player.m_20189_() - way.f_82481_)
                    .m_82553_() < THROUGH) {
                // The Run is removed before handing over to Corridors, so mind progress is not
                // kept.
                RUNS.remove(player.m_20148_());
                send(player, EV_LEFT, 0);
                ArgNetwork.toPlayer(player, new BlackoutPacket(10, 15, 30));
                player.m_6330_(SoundEvents.f_12287_,
                        SoundSource.PLAYERS, 0.5f, 1.4f);
                Corridors.enter(player);
                StoryLog.debug("{} is out of his head: on to the core",
                        player.m_36316_().getName());
            }
        }
    }

    // dying here only sends you back to the start
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Cancels death in the mind and resets the player at the start; the Run keeps its taken
        // memories, and only its safe spot moves.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_46472_() != MIND) {
            return;
        }
        event.setCanceled(true);
        // Restores full health and resets the player's state before moving them.
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.m_21219_();
        Run run = RUNS.get(player.m_20148_());
        Vec3 s = start();
        if (run != null) run.safe = s;
        player.m_8999_(player.m_284548_(), s.f_82479_, s.f_82480_, s.f_82481_, -90f, 0f);
        player.f_19789_ = 0;
        player.m_20256_(Vec3.f_82478_);
        ArgNetwork.toPlayer(player, new BlackoutPacket(0, 10, 25));
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Every attack on a player in the mind is cancelled.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == MIND) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Logging in inside the mind goes through enter(), which may rebuild and starts a new Run,
        // so taken memories are lost across logins.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == MIND) {
            enter(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the Run whatever dimension the player is in.
        RUNS.remove(event.getEntity().m_20148_());
    }

    // building the world

    static void build(ServerLevel level) {
        // Clears a 151 by 151 square at y 62 and 63 first, so the islets placed afterwards are not
        // cut by the clearing.
        BlockState air = Blocks.f_50016_.m_49966_();

        // clear two layers just below the origin
        for (int x = -SEA; x <= SEA; x++) {
            for (int z = -SEA; z <= SEA; z++) {
                level.m_7731_(at(x, -2, z), air, FLAGS);
                level.m_7731_(at(x, -1, z), air, FLAGS);
            }
        }

        // the middle
        islet(level, 0, 0, 0, MIDDLE_R);

        // five memories, stepping stones between them
        int[] from = new int[]{MIDDLE_R - 1, 0, 0};
        // The chain starts at the middle islet's rim {5, 0, height 0} and then runs memory to
        // memory, so only memory 0 joins the middle directly; from uses the same {x, z, height}
        // layout.
        for (int i = 0; i < MEMORIES.length; i++) {
            int[] m = MEMORIES[i];
            islet(level, m[0], m[1], m[2], ISLET_R);

            // keep the spot above the islet's centre clear
            level.m_7731_(at(m[0], m[2] + 1, m[1]), Blocks.f_50016_.m_49966_(), FLAGS);

            stones(level, from, m, i);
            from = m;
        }
        StoryLog.debug("His head is laid out");
    }

    /** an island of dream rock topped with dream stone, with dream light dotted along the rim */
    private static void islet(ServerLevel level, int cx, int cz, int lift, int radius) {
        // Each column within radius+0.3 gets rock from its depth up to just under lift and one
        // surface block at lift; depth shrinks toward the rim with a sine wobble, and centre
        // columns under 1.2 from the middle reach DEEP.
        BlockState dream = ModBlocks.DREAM_STONE.get().m_49966_();
        BlockState rock = ModBlocks.DREAM_ROCK.get().m_49966_();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > radius + 0.3) continue;
                // Worked: radius 6, x 3, z 0 gives d 3, t≈0.545, times 26.2≈14.3, sine term
                // sin(5.1)×1.2≈-1.1, rounded to 13 plus one, so rock starts 14 below the origin
                // layer.
                double t = 1.0 - (d / (radius + 0.6));
                int depth = (int) Math.round(t * (3.2 * radius + 7) + Math.sin(x * 1.7 + z * 2.3) * 1.2) + 1;
                if (d < 1.2) depth = DEEP;
                for (int y = -depth; y < lift; y++) {
                    level.m_7731_(at(cx + x, y, cz + z), rock, FLAGS);
                }
                boolean rim = d > radius - 0.8;
                // Java % keeps the sign, but a zero remainder still marks every multiple of three,
                // negative sums included.
                BlockState surface = (rim && ((x + z) % 3 == 0))
                        ? ModBlocks.DREAM_LIGHT.get().m_49966_() : dream;
                level.m_7731_(at(cx + x, lift, cz + z), surface, FLAGS);
            }
        }
    }

    /** stepping stones weaving between two islets, each on a rock pillar */
    private static void stones(ServerLevel level, int[] from, int[] to, int seed) {
        // Places stones about every three blocks between the centres, leaving out both ends,
        // shifted sideways along the unit normal by a sine of up to 2.5 blocks; seed, the islet
        // index, changes the phase of each leg.
        double dx = to[0] - from[0], dz = to[1] - from[1];
        double len = Math.sqrt(dx * dx + dz * dz);
        int steps = (int) (len / 3.0);
        BlockState dream = ModBlocks.DREAM_STONE.get().m_49966_();
        BlockState rock = ModBlocks.DREAM_ROCK.get().m_49966_();
        BlockState glow = ModBlocks.DREAM_LIGHT.get().m_49966_();
        for (int k = 1; k < steps; k++) {
            // Worked: from {5,0,0} to {36,0,1}, len 31 and steps 10; k=1 gives f 0.1, weave≈1.47,
            // x 8.1, z 1.47, y round(0.1+0.49)=1, so a dream stone at (8,1,1) from the origin.
            double f = (double) k / steps;
            double weave = Math.sin(f * Math.PI * 2 + seed) * 2.5;
            double x = from[0] + dx * f - (dz / len) * weave;
            double z = from[1] + dz * f + (dx / len) * weave;
            int y = (int) Math.round(from[2] + (to[2] - from[2]) * f
                    + Math.sin(f * Math.PI * 3 + seed) * 0.6);
            // Heights below the origin layer are clamped to it.
            BlockPos p = at((int) Math.floor(x), Math.max(0, y), (int) Math.floor(z));
            level.m_7731_(p, (k % 4 == 0) ? glow : dream, FLAGS);
            // pillar down to a slightly varying depth
            int down = DEEP - ((k * 7 + seed * 3) % 5);
            // down ranges from 54 to 58; rock fills from that depth up to just under the stone.
            for (int yy = -down; yy < p.m_123342_() - ORIGIN.m_123342_(); yy++) {
                level.m_7731_(new BlockPos(p.m_123341_(), ORIGIN.m_123342_() + yy, p.m_123343_()), rock, FLAGS);
            }
        }
    }

    /**
     * Rebuilds unconditionally, then enters; enter() finds the markers in place and does not build
     * again, and if the dimension is missing it sends the player to Corridors.
     */
    public static void test(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(MIND);
        if (level != null) build(level);
        enter(player);
    }
}
