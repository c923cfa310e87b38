/*
 * Runs the stage inside his head for each player. enter builds the islands when they are missing,
 * stores a fresh Run under the player's UUID and moves the player to the start spot. Each
 * end-of-tick for a player in MIND updates that Run: it records safe footing, returns players who
 * fall too far, and sets a bit for each memory they come near. Once all five bits are set,
 * stepping into the middle sends the player on to Corridors. Death and attacks are cancelled
 * inside MIND, and build, islet and stones lay out the blocks or, with clay set, clear them.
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
 * The stage inside his head: a wide middle island and five memory islets linked by stepping
 * stones. Taking all five memories opens the way out in the middle.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Mind {

	public static final ResourceKey<Level> MIND = ResourceKey.m_135785_(Registries.f_256858_,
			ThisIsUnreal.id("mind"));

	/** Centre of the stage: the wide middle island. */
	public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
	public static final int SEA = 75;

	public static final int MIDDLE_R = 6;
	/**
	 * Horizontal distance from ORIGIN to the centre of each memory islet.
	 */
	public static final int OUT = 24;
	public static final int ISLET_R = 3;

	/** How far the middle of an islet and the rock under the stepping stones reach down. */
	private static final int DEEP = 58;
	/** The memories. */
	public static final int[][] MEMORIES = islets(OUT);
	/** An outer ring of islets that building clears away. */
	private static final int[][] WERE = islets(36);

	/**
	 * Distance at which a memory is taken, measured from one block above the player's feet to a
	 * point 1.6 above the islet's surface.
	 */
	private static final double TAKE = 1.9;
	/**
	 * Horizontal radius around the centre of the origin block that counts as stepping through,
	 * once the way is open.
	 */
	private static final double THROUGH = 1.6;

	/**
	 * Event codes carried in the StoryPacket sent by send.
	 */
	public static final int EV_HERE = 0, EV_TAKEN = 1, EV_WAY = 2, EV_LEFT = 3;
	/**
	 * The same flags value is passed to every block placement in build, islet and stones.
	 */
	private static final int FLAGS = 18;

	/**
	 * Per-player progress: taken is a bitmask with bit i set once memory i is taken, and safe is
	 * where a falling player is put back.
	 */
	private static final class Run {
		int ticks;
		int taken;
		boolean wayOpen;
		boolean warned;
		Vec3 safe = Vec3.f_82478_;
	}

	/**
	 * Keyed by player UUID; entries are replaced by enter, created on tick if absent, and removed
	 * on leaving or logout.
	 */
	private static final Map<UUID, Run> RUNS = new HashMap<>();

	private Mind() {
	}

	/**
	 * Five points on a circle of radius far at 72-degree steps, as {x, z, surface height}; e.g.
	 * i=1 gives cos 72°·24 ≈ 7.4 → 7, sin 72°·24 ≈ 22.8 → 23, height 3.
	 */
	private static int[][] islets(int far) {
		int[][] out = new int[5][];
		for (int i = 0; i < 5; i++) {
			double a = Math.toRadians(i * 72);
			out[i] = new int[] {(int) Math.round(Math.cos(a) * far), (int) Math.round(Math.sin(a) * far), (new int[] {1, 3, 2, 4, 1})[i]};
		}
		return out;
	}

	private static BlockPos at(int x, int y, int z) {
		return ORIGIN.m_7918_(x, y, z);
	}

	private static void send(ServerPlayer player, int event, int value) {
		// Every story event carries ORIGIN as its position.
		ArgNetwork.toPlayer(player, StoryPacket.of(32, event, value, Vec3.m_82528_(ORIGIN), Vec3.f_82478_, 0.0F));
	}

	/**
	 * Without the MIND level the player goes straight on to Corridors.
	 */
	public static void enter(ServerPlayer player) {
		ServerLevel level = player.f_8924_.m_129880_(MIND);
		if (level == null) {
			Corridors.enter(player);
			return;
		}
		// Build the stage only if it is missing; otherwise keep what is built.
		if (!level.m_8055_(at(0, 0, 0)).m_60713_(ModBlocks.DREAM_STONE.get())
				|| !level.m_8055_(at(MEMORIES[0][0], -57, MEMORIES[0][1])).m_60713_(ModBlocks.DREAM_ROCK.get()))
			build(level);
		// A fresh Run replaces any earlier one, so entering again, including on login, starts the
		// memories over.
		Run run = new Run();
		run.safe = start();
		RUNS.put(player.m_20148_(), run);
		player.m_8127_();
		player.m_8999_(level, run.safe.f_82479_, run.safe.f_82480_, run.safe.f_82481_, -90, 0);
		player.f_19789_ = 0;
		send(player, EV_HERE, 0);
		StoryLog.debug("{} is in his head", player.m_36316_().getName());
	}

	/**
	 * Half a block off the origin on x, one block up and 3.5 back on z, which stays inside the
	 * middle island's radius.
	 */
	private static Vec3 start() {
		return new Vec3(ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 1, ORIGIN.m_123343_() - 3.5);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only the END phase on the server side is handled, so the run advances once per tick.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		if (player.m_9236_().m_46472_() != MIND)
			return;
		Run run = RUNS.get(player.m_20148_());
		if (run == null) { // got here some other way: set up as if he just woke
			run = new Run();
			run.safe = start();
			RUNS.put(player.m_20148_(), run);
			send(player, EV_HERE, 0);
		}
		ServerLevel level = player.m_284548_();
		run.ticks++;
		// Food values are reset to fixed numbers every tick spent here.
		player.m_36324_().m_38705_(20);
		player.m_36324_().m_38717_(5F);
		player.m_36324_().m_150378_(0F);
		if (run.ticks == 50) // after a short while, the greeting
			Talks.to(player).fresh()
					.as("bridge.thisisunreal.name", "mind.thisisunreal.hello1")
					.pause(700)
					.as("bridge.thisisunreal.name", "mind.thisisunreal.hello2")
					.send();
		// walked-over land is safe
		if (player.m_20096_() && player.m_20186_() > ORIGIN.m_123342_() - 0.01) {
			// Only ground at or above the stage height counts, so standing on lower rock never
			// becomes the safe spot.
			BlockPos under = player.m_20097_();
			if (level.m_8055_(under).m_280296_())
				run.safe = new Vec3(under.m_123341_() + 0.5, under.m_123342_() + 1, under.m_123343_() + 0.5);
		}
		// fell too far: back to the last safe spot
		if (player.m_20186_() < ORIGIN.m_123342_() - 14) {
			// If the block under the saved spot no longer passes the check, the start spot is used
			// instead; a safe y of 65 tests the block at y 64.
			if (!level.m_8055_(BlockPos.m_274561_(run.safe.f_82479_, run.safe.f_82480_ - 0.5, run.safe.f_82481_)).m_280296_())
				run.safe = start();
			// The player keeps their facing, and the small lift avoids landing inside the block.
			player.m_8999_(level, run.safe.f_82479_, run.safe.f_82480_ + 0.1, run.safe.f_82481_, player.m_146908_(), player.m_146909_());
			player.f_19789_ = 0;
			player.m_20256_(Vec3.f_82478_);
			level.m_6263_(null, run.safe.f_82479_, run.safe.f_82480_, run.safe.f_82481_, ModSounds.MEMORY.get(), SoundSource.PLAYERS, 0.5F, 0.55F);
			// The warning line is spoken only on the first fall of a run.
			if (!run.warned) {
				run.warned = true;
				Talks.to(player).as("bridge.thisisunreal.name", "mind.thisisunreal.water").send();
			}
		}
		// the memories: coming close to one takes it
		for (int i = 0; i < MEMORIES.length; i++) {
			if ((run.taken & (1 << i)) != 0)
				continue;
			int[] m = MEMORIES[i];
			// The take point is 1.6 above the islet's surface, inside the block that build keeps
			// as air; the islet's z comes from m[1] and its height from m[2].
			Vec3 at = new Vec3(ORIGIN.m_123341_() + m[0] + 0.5, ORIGIN.m_123342_() + m[2] + 1.6, ORIGIN.m_123343_() + m[1] + 0.5);
			if (player.m_20182_().m_82520_(0, 1, 0).m_82554_(at) > TAKE)
				continue;
			run.taken |= 1 << i;
			// Dialogue keys follow the count taken, not the islet index: taking islet 3 first
			// plays memory1a and memory1b.
			int took = Integer.bitCount(run.taken);
			send(player, EV_TAKEN, i);
			player.m_6330_(ModSounds.MEMORY.get(), SoundSource.MASTER, 1.0F, 1.0F);
			Talks cb = Talks.to(player).fresh()
					.pause(800)
					.as("bridge.thisisunreal.name", "mind.thisisunreal.memory" + took + "a")
					.pause(600)
					.as("bridge.thisisunreal.name", "mind.thisisunreal.memory" + took + "b");
			// Only the fifth memory opens the way; wayOpen is never cleared while the run lives.
			if (took == MEMORIES.length) { // all taken: the way out opens
				cb.pause(1500)
						.as("bridge.thisisunreal.name", "mind.thisisunreal.done1")
						.as("bridge.thisisunreal.name", "mind.thisisunreal.done2");
				run.wayOpen = true;
				send(player, EV_WAY, 0);
				level.m_6263_(null, ORIGIN.m_123341_() + 0.5, ORIGIN.m_123342_() + 2, ORIGIN.m_123343_() + 0.5,
						SoundEvents.f_11736_, SoundSource.BLOCKS, 3.0F, 0.6F);
			}
			cb.send();
			StoryLog.debug("{} took up his memory {} ({} of 5)", player.m_36316_().getName(), i, took);
		}
		// stepping into the middle once the way is open leads on to the corridors
		if (run.wayOpen) {
			// Height is ignored, so only the horizontal offset from the middle block's centre
			// matters.
			double dx = player.m_20185_() - ORIGIN.m_123341_() - 0.5, dz = player.m_20189_() - ORIGIN.m_123343_() - 0.5;
			if (new Vec3(dx, 0.0, dz).m_82553_() < THROUGH) {
				// Removing the run here means any later return to MIND starts a fresh run.
				RUNS.remove(player.m_20148_());
				send(player, EV_LEFT, 0);
				ArgNetwork.toPlayer(player, new BlackoutPacket(10, 15, 30));
				player.m_6330_(SoundEvents.f_12287_, SoundSource.PLAYERS, 0.5F, 1.4F);
				Corridors.enter(player);
				StoryLog.debug("{} is out of his head: on to the core", player.m_36316_().getName());
			}
		}
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// Instead of dying, the player is healed and set back at the start spot, which also
		// becomes the new safe spot.
		if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == MIND) {
			event.setCanceled(true);
			player.m_21153_(player.m_21233_());
			player.m_20095_();
			player.m_21219_();
			Run run = RUNS.get(player.m_20148_());
			Vec3 s = start();
			if (run != null)
				run.safe = s;
			player.m_8999_(player.m_284548_(), s.f_82479_, s.f_82480_, s.f_82481_, -90, 0);
			player.f_19789_ = 0;
			player.m_20256_(Vec3.f_82478_);
			ArgNetwork.toPlayer(player, new BlackoutPacket(0, 10, 25));
		}
	}

	@SubscribeEvent
	public static void onAttack(LivingAttackEvent event) {
		// Every attack on a player inside MIND is cancelled, whatever its source.
		if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == MIND)
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// A player who logs in already inside MIND is sent through enter, so their progress starts
		// over.
		if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == MIND)
			enter(player);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Runs are dropped on any logout, whatever level the player is in.
		RUNS.remove(event.getEntity().m_20148_());
	}

	// ---- world ----

	/** Clears the area and lays out the stage. */
	static void build(ServerLevel level) {
		// Clears y 62 and 63 over a 151 by 151 square, then the outer ring at radius 36, then lays
		// the middle island and the memories; the ring is cleared before the memories are placed.
		BlockState air = Blocks.f_50016_.m_49966_();
		// clear two layers just below the stage
		for (int x = -75; x <= 75; x++)
			for (int z = -75; z <= 75; z++) {
				level.m_7731_(at(x, -2, z), air, FLAGS);
				level.m_7731_(at(x, -1, z), air, FLAGS);
			}
		// clear the outer ring of islets and the stones between them
		int[] prevW = {5, 0, 0};
		// Each path starts at x 5 on the middle island for the first islet, then runs from the
		// previous islet, so islet 4 has no path back to islet 0.
		for (int i = 0; i < WERE.length; i++) {
			int[] w = WERE[i];
			islet(level, w[0], w[1], w[2], ISLET_R, true);
			// Clears the block above the islet's centre, the block a player reaches when taking a
			// memory there.
			level.m_7731_(at(w[0], w[2] + 1, w[1]), Blocks.f_50016_.m_49966_(), FLAGS);
			stones(level, prevW, w, i, true);
			prevW = w;
		}
		// the wide middle island
		islet(level, 0, 0, 0, MIDDLE_R, false);
		// the memories, linked one after another by stepping stones
		int[] prev = {5, 0, 0};
		for (int i = 0; i < MEMORIES.length; i++) {
			int[] m = MEMORIES[i];
			islet(level, m[0], m[1], m[2], ISLET_R, false);
			level.m_7731_(at(m[0], m[2] + 1, m[1]), Blocks.f_50016_.m_49966_(), FLAGS);
			stones(level, prev, m, i, false);
			prev = m;
		}
		StoryLog.debug("His head is laid out");
	}

	/** A round island of dream rock with a stone top and lights along the rim; with clay set,
	 *  the same shape is cleared to air instead. */
	private static void islet(ServerLevel l, int cx, int cz, int surf, int r, boolean clay) {
		// Columns within r+0.3 are filled; depth shrinks toward the rim with a small sine wobble,
		// e.g. r=3 at x=2, z=0 gives k≈0.556 and depth round(7.38−0.31)+1 = 8.
		BlockState air = Blocks.f_50016_.m_49966_();
		BlockState top = clay ? air : ModBlocks.DREAM_STONE.get().m_49966_();
		BlockState deep = clay ? air : ModBlocks.DREAM_ROCK.get().m_49966_();
		for (int x = -r; x <= r; x++)
			for (int z = -r; z <= r; z++) {
				double dist = Math.sqrt(x * x + z * z), k = dist / (r + 0.6);
				if (dist > r + 0.3)
					continue;
				int depth = (int) Math.round((1.0 - k) * (r * 3.2 + 7) + Math.sin(x * 1.7 + z * 2.3) * 1.2) + 1;
				// The middle columns, within 1.2 of the centre, go down the full DEEP instead.
				if (dist < 1.2) // the middle reaches all the way down
					depth = DEEP;
				for (int y = -depth; y < surf; y++)
					l.m_7731_(at(cx + x, y, cz + z), deep, FLAGS);
				// Rim columns with (x+z) divisible by 3 become lights, including negative sums.
				boolean rim = dist > r - 0.8;
				l.m_7731_(at(cx + x, surf, cz + z),
						clay ? air : rim && (x + z) % 3 == 0 ? ModBlocks.DREAM_LIGHT.get().m_49966_() : top, FLAGS);
			}
	}

	/** A winding little path on outcrops, each step supported by the rock under it. */
	private static void stones(ServerLevel l, int[] from, int[] to, int seed, boolean clay) {
		// Places one step about every three blocks and skips k=0 and k=steps, which fall inside
		// the islands. Each step swings sideways along the perpendicular by up to 2.5. For the
		// first path, from {5,0,0} to {24,0,1}, there are 6 intervals, and k=1 lands at (8,2) with
		// height 1.
		double dx = to[0] - from[0], dz = to[1] - from[1];
		double len = Math.sqrt(dx * dx + dz * dz);
		int steps = (int) (len / 3.0);
		for (int k = 1; k < steps; k++) {
			double t = (double) k / steps;
			double side = Math.sin(t * Math.PI * 2 + seed) * 2.5;
			double x = from[0] + dx * t, z = from[1] + dz * t;
			x += -dz / len * side;
			z += dx / len * side;
			int y = (int) Math.round(from[2] + (to[2] - from[2]) * t + Math.sin(t * Math.PI * 3 + seed) * 0.6);
			// Steps never sit below stage level, even where the sine dips.
			BlockPos p = at((int) Math.floor(x), Math.max(0, y), (int) Math.floor(z));
			BlockState air = Blocks.f_50016_.m_49966_();
			l.m_7731_(p, clay ? air : k % 4 == 0 ? ModBlocks.DREAM_LIGHT.get().m_49966_()
					: ModBlocks.DREAM_STONE.get().m_49966_(), FLAGS);
			// Rock under a step goes down between 54 and 58 blocks, varied by step and seed.
			int depth = DEEP - ((k * 7 + seed * 3) % 5);
			for (int qy = -depth; qy < p.m_123342_() - ORIGIN.m_123342_(); qy++)
				l.m_7731_(new BlockPos(p.m_123341_(), ORIGIN.m_123342_() + qy, p.m_123343_()),
						clay ? air : ModBlocks.DREAM_ROCK.get().m_49966_(), FLAGS);
		}
	}

	/**
	 * Rebuilds the stage unconditionally before entering, so enter's own check finds it in place.
	 */
	public static void test(ServerPlayer player) {
		ServerLevel level = player.f_8924_.m_129880_(MIND);
		if (level != null)
			build(level);
		enter(player);
	}
}
