package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.HollowTimeline;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client side of the hollow pig: the light it casts, how its body is shoved and twisted while it
 * is ripped open, the look of the creature that comes out of it, and the sounds and particles on
 * each beat of the rip.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HollowPig {
	// light strength while it only watches
	private static final float WAITING = 1.0F;

	// light strength while it is being ripped, a touch above full
	private static final float TEARING = 1.1F;

	// ms for the light to fade in once it is seen
	private static final float LIGHT_IN = 2500F;

	// the silence window, in ms after the rip starts
	private static final int SILENCE_FROM = 4700;
	private static final int SILENCE_TO = 4900;

	private static final int FILL_STEPS = 7;

	/**
	 * Entity ids from the story packets; -1 means none, and present() tests only the pig's.
	 */
	private static int pigId = -1, creatureId = -1;

	// where the light sits
	@Nullable
	private static Vec3 light;

	/**
	 * System.nanoTime() stamps, or -1 while the event hasn't happened; ms() relies on that sign.
	 */
	private static long sightAt = -1, ripAt = -1;

	/**
	 * Index of the next beat in each timeline that hasn't played yet; onFrame only moves them
	 * forward.
	 */
	private static int nextJerk, nextSkin, nextFill;

	// one-shot audio beats, latched as the clock passes them
	private static boolean squealed, droppedSound, appearedSound, screamed, silenced;

	private static boolean earlySqueal;

	// when the last chase sound and chase step played, in nanoTime
	private static long chaseSoundAt, chaseStepAt;

	private HollowPig() {
	}

	/**
	 * Kind 3 is a sighting: it restarts the fade-in and drops any rip. Kind 4 starts the rip. Any
	 * other kind is ignored.
	 */
	static void accept(StoryPacket packet) {
		if (packet.kind() == 3) {
			pigId = packet.a();
			light = packet.p();
			sightAt = System.nanoTime();
			ripAt = -1;
			creatureId = -1;
		} else if (packet.kind() == 4) {
			pigId = packet.a();
			creatureId = packet.b();
			light = packet.p();
			// A rip with no sighting before it still needs a fade-in start. An earlier sighting
			// keeps its stamp so the light doesn't fade in again.
			if (sightAt < 0)
				sightAt = System.nanoTime();
			ripAt = System.nanoTime();
			// every beat of the rip plays again from the start
			nextJerk = nextSkin = nextFill = 0;
			earlySqueal = silenced = screamed = appearedSound = droppedSound = squealed = false;
		}
	}

	/**
	 * The latches and beat indices aren't reset here. onFrame does nothing while ripAt is -1, and
	 * the next kind 4 packet resets them.
	 */
	static void clear() {
		pigId = creatureId = -1;
		ripAt = sightAt = -1;
		light = null;
	}

	/** ms since a stamped instant, or -1 if it never happened. */
	private static float ms(long since) {
		// A stamp taken 1.5s ago gives 1500.0.
		return since < 0 ? -1 : (System.nanoTime() - since) / 1_000_000F;
	}

	static float rip() {
		return ms(ripAt);
	}

	static boolean present() {
		return pigId >= 0;
	}

	@Nullable
	static Vec3 light() {
		return light;
	}

	/** Smoothstep of x over [0, 1]. */
	private static float smooth(float x) {
		return x * x * (3.0F - 2.0F * x);
	}

	/**
	 * How strongly it's lit. Fades in over 2.5s once seen; while the rip runs it holds a touch above
	 * full, flares on every jerk and dims during the silence, then settles toward 0.25.
	 */
	static float strength() {
		if (light == null)
			return 0F;
		float t = ms(sightAt);
		float f = WAITING * Mth.m_14036_(t / LIGHT_IN, 0, 1);
		float r = rip();
		if (r >= 0) {
			// The rip holds TEARING until 8900ms, then blends to 0.25 over 3s. At 10400ms that is
			// halfway, 0.675. The blend starts where the hold ends, so there is no jump.
			f = r < 8900 ? TEARING : Mth.m_14179_(Mth.m_14036_((r - 7400 - 1500) / 3000F, 0, 1), TEARING, 0.25F);
			// a short flare on every jerk
			for (int at : HollowTimeline.JERKS) {
				float dt = r - at;
				if (dt >= 0 && dt < 260)
					f += 0.45F * (float) Math.exp(-dt / 70F);
			}

			// dimmed during the silence
			if (r > SILENCE_FROM && r < SILENCE_TO)
				f *= 0.35F;
		}

		// random short dips, more frequent once the rip has begun
		float bucket = (float) Math.floor(t / 90F);
		// The same hash value over each 90ms bucket drops about 12% of buckets during the rip and
		// 5% before it.
		float bad = r >= 0 ? 0.88F : 0.95F;
		float shadow = hash(bucket) > bad ? 0.30F : 1F;
		// a slow hum in the brightness
		float hum = 0.9F + 0.1F * Mth.m_14031_(t * 0.013F);
		// The hum swings between 0.8 and 1.0.
		return f * hum * shadow * (1F - HollowScene.gone() * 0.7F);
	}

	/** Whether the light reaches its surroundings right now. */
	static boolean lightsThings() {
		float r = rip();
		return r >= 0 && r < 11_400;
	}

	/** Whether the rip is inside the silence window. */
	static boolean silent() {
		float r = rip();
		return r > SILENCE_FROM && r < SILENCE_TO;
	}

	/** How many skin stages the pig has lost so far; 0 for any other entity. */
	static int flayed(int id) {
		if (id != pigId)
			return 0;
		float r = rip();
		if (r < 0)
			return 0;
		int tier = 0;
		for (int at : HollowTimeline.SKIN)
			if (r >= at)
				tier++;
		return tier;
	}

	/** Pseudo-random value in [0, 1) for n. */
	private static float hash(float n) {
		// The same input always gives the same output, so flicker, shoves and twists are stable
		// from frame to frame.
		float s = Mth.m_14031_(n * 12.9898F) * 43758.5453F;
		return s - (float) Math.floor(s);
	}

	/** Direction and reach of the i-th jerk's shove. */
	private static Vector3f shove(int i) {
		float a = hash(i * 3.1F + 0.7F) * 6.2831855F;
		// About 40% of shoves lift by 0.35; the rest press down by 0.05.
		float up = hash(i * 5.3F + 1.9F) > 0.6F ? 0.35F : -0.05F;
		float far = 0.22F + 0.28F * hash(i * 7.7F + 2.3F);
		// mostly sideways, sometimes lifted
		return new Vector3f(Mth.m_14089_(a) * far, up, Mth.m_14031_(a) * far);
	}

	/** Envelope of a jerk dt ms after it hit. */
	private static float kick(float dt) {
		if (dt < 0)
			return 0F;
		// full by 40ms, then an exponential tail
		if (dt < 40)
			return dt / 40F;
		// Peaks at 1 at 40ms; at 150ms it is e^-1, about 0.37.
		return (float) Math.exp(-(dt - 40F) / 110F);
	}

	/**
	 * The pig's offset in world units, r ms into the rip: a small tremor, a shove on every jerk,
	 * and the drop at 4550ms.
	 */
	static Vec3 shift(float r) {
		if (r < 0)
			return Vec3.f_82478_;
		float x = 0, y = 0, z = 0;

		// the tremor: fades in over 300ms and stops at the drop
		float tremor = r < 4550 ? Mth.m_14036_(r / 300F, 0, 1) : 0F;
		x += Mth.m_14031_(r * 0.091F) * 0.025F * tremor;
		z += Mth.m_14089_(r * 0.077F) * 0.025F * tremor;

		for (int i = 0; i < HollowTimeline.JERKS.length; i++) {
			float k = kick(r - HollowTimeline.JERKS[i]);
			if (k <= 0)
				continue;
			// downward shoves are limited so it never sinks far
			Vector3f d = shove(i);
			x += d.x() * k;
			// The clamp applies per jerk, so each jerk lowers the pig by at most 0.02.
			y += Math.max(d.y() * k, -0.02F);
			z += d.z() * k;
		}

		// the drop: a short hop, then it sinks and stays down
		if (r >= 4550) {
			float t = Mth.m_14036_((r - 4550) / 120F, 0, 1);
			float eased = t;
			// This replaces y, so jerk lifts after the drop are lost while x and z keep them. At
			// 4610ms y is about 0.07. It then settles at -0.13.
			y = -0.13F * eased + 0.18F * (float) Math.exp(-Math.abs(r - 4550 - 60) / 60F) * (1F - eased * 0.5F);
		}
		return new Vec3(x, y, z);
	}

	/** Shoves and twists the pig's pose while it is being ripped. */
	@SubscribeEvent
	public static void onRender(RenderLivingEvent.Pre<?, ?> event) {
		LivingEntity pig = event.getEntity();
		if (pig.m_19879_() != pigId)
			return;
		float r = rip();
		if (r < 0)
			return;

		PoseStack pose = event.getPoseStack();
		float partial = event.getPartialTick();

		Vec3 shift = shift(r);

		// every jerk twists the body about all three axes
		float tilt = 0F, lean = 0F, spin = 0F;
		for (int i = 0; i < HollowTimeline.JERKS.length; i++) {
			float k = kick(r - HollowTimeline.JERKS[i]);
			if (k <= 0)
				continue;
			tilt += (hash(i * 2.2F) - 0.5F) * 80F * k;
			lean += (hash(i * 4.4F) - 0.5F) * 50F * k;
			spin += (hash(i * 6.6F) - 0.5F) * 70F * k;
		}

		if (r >= 4550) {
			// topples onto its side with a small bounce
			float t = Mth.m_14036_((r - 4550) / 120F, 0, 1);
			// This replaces any jerk spin. The bounce dips to -8° at 4770ms and is back to 0 by
			// 4870ms.
			spin = 90F * t + Mth.m_14031_(Mth.m_14036_((r - 4550 - 120) / 200F, 0, 1) * 3.1415927F) * -8F;
			// now and then it twitches
			if (hash((float) Math.floor(r / 700F)) > 0.75F)
				lean += Mth.m_14031_(r * 0.05F) * 4F;

			// shaking while the creature grows
			if (r >= 4900 && r < 7400)
				lean += Mth.m_14031_(r * 0.09F) * 6F;
		}

		float bodyYaw = Mth.m_14189_(partial, pig.f_20884_, pig.f_20883_);

		// rotate about a pivot 0.45 up, in the body's own frame
		pose.m_85837_(shift.f_82479_, shift.f_82480_, shift.f_82481_);
		pose.m_252880_(0, 0.45F, 0);
		pose.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
		pose.m_252781_(Axis.f_252436_.m_252977_(tilt));
		pose.m_252781_(Axis.f_252529_.m_252977_(lean));
		pose.m_252781_(Axis.f_252403_.m_252977_(spin));
		pose.m_252781_(Axis.f_252436_.m_252977_(-(180F - bodyYaw)));
		pose.m_252880_(0, -0.45F, 0);
	}

	record Look(boolean visible, float grow, float poke, float jitterX, float jitterY, boolean ghost, float scream) {

	}

	private static final Look GONE = new Look(false, 0, 0, 0, 0, false, 0);

	/**
	 * The whole visual state of the creature as one answer, all from the time since the rip
	 * started: thrash → hang → grow → scream. Entities other than the creature get the plain look.
	 */
	static Look look(int id) {
		// Only the creature is ever hidden or distorted. Before a rip the creature is GONE.
		if (id != creatureId)
			return new Look(true, 1, 0, 0, 0, false, 0);

		float r = rip();
		if (r < 0)
			return GONE;

		// the thrash: each jerk from 1300ms on pokes it out, later ones further
		float poke = 0;
		for (int at : HollowTimeline.JERKS) {
			if (at < 1300)
				continue;
			float dt = r - at;
			if (dt < 0)
				continue;
			// snaps out in 50ms, then sinks back slowly
			float e = dt < 50 ? dt / 50F : (float) Math.exp(-(dt - 50) / 350F);
			// Commitment rises from 0.45 for a jerk at 1300ms to 1.0 for jerks from 4300ms on. A
			// jerk at 2800ms gives 0.725.
			float commit = 0.45F + 0.55F * Mth.m_14036_((at - 1300) / 3_000F, 0, 1);
			// Max, not a sum, so overlapping jerks never push past the largest one.
			poke = Math.max(poke, e * commit);
		}

		// the hang: from the drop on it stays partly out, swaying a little
		if (r >= 4550)
			poke = Math.max(poke, 0.30F + 0.10F * Mth.m_14031_(r * 0.02F));

		// the growth: seven steps over 2.5s, each with a small overshoot
		float grow = 0;
		if (r >= 4900) {
			// Each step lasts about 357ms. The overshoot fills its first quarter, about 89ms, then
			// holds at the whole step.
			float t = Mth.m_14036_((r - 4900) / 2_500F, 0, 1) * FILL_STEPS;
			float fl = (float) Math.floor(t), f = t - fl;
			f = f < 0.25F ? backOut(f / 0.25F) : 1F;
			// backOut(0) is 0 and backOut(1) is 1. At 7400ms t is 7, which gives exactly 1. The
			// clamp caps the last step's overshoot.
			grow = Mth.m_14036_((fl + f) / FILL_STEPS, 0, 1);
		}

		// random jitter, calmer after 7.4s until the scene fades out
		boolean visible = poke > 0.02F || grow > 0;
		// wild is 0.6 during the rip. From 7.4s it starts at 0.25 and grows with
		// HollowScene.gone().
		float wild = r < 7_400 ? 0.6F : 0.25F + HollowScene.gone() * 0.75F;
		float jitterX = 0, jitterY = 0;
		float jb = (float) Math.floor(r / 70F);
		if (hash(jb + 0.11F) > 0.78F) {
			jitterX = (hash(jb + 0.23F) - 0.5F) * 0.4F * wild;
			jitterY = (hash(jb + 0.37F) - 0.5F) * 0.15F * wild;
		}

		// the glitched frames: now and then it shows as a ghost for a moment
		boolean ghost = hash((float) Math.floor(r / 60F) + 0.91F) > (1F - 0.20F * wild);

		// and then the scream, fading over 1.6s
		float scream = r >= 7_400 ? Math.max(0, 1F - (r - 7_400) / 1_600F) : 0F;
		return new Look(visible, grow, poke, jitterX, jitterY, ghost, scream);
	}

	/** Where the creature's glow sits right now, or null while it isn't visible. */
	@Nullable
	static Vec3 glow() {
		if (creatureId < 0)
			return null;
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		Entity it = level == null ? null : level.m_6815_(creatureId);
		if (it == null)
			return null;
		Look look = look(creatureId);
		if (!look.visible())
			return null;
		return it.m_20318_(Minecraft.m_91087_().getPartialTick()).m_82520_(0, 0.4 + 1.0 * look.grow(), 0);
	}

	/** How bright the creature's glow is, pulsing slightly. */
	static float glowStrength() {
		Look look = look(creatureId);
		float out = Math.max(look.poke() * 0.35F, look.grow());
		return out * (0.8F + 0.2F * Mth.m_14031_(HollowView.seconds() * 7F)) * 0.9F;
	}

	private static float backOut(float k) {
		float c = 2.2F, k1 = k - 1;
		// c sets the overshoot. The curve passes above 1 before ending at exactly 1.
		return 1 + (c + 1) * k1 * k1 * k1 + c * k1 * k1;
	}

	/**
	 * Plays the sounds and particles of each beat of the rip as the client's clock passes it, and
	 * the chase sounds after the scream.
	 */
	@SubscribeEvent
	public static void onFrame(TickEvent.RenderTickEvent event) {
		if (event.phase != TickEvent.Phase.START || ripAt < 0)
			return;
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		// nanoTime keeps running while the game is paused, so beats passed during a pause or a
		// long frame all fire together on the next frame.
		if (level == null || mc.m_91104_())
			return;

		float r = rip();
		Entity pig = level.m_6815_(pigId);
		Entity it = level.m_6815_(creatureId);
		// one anchor: the pig, else the light
		Vec3 at = pig != null ? pig.m_20182_().m_82520_(0, 0.5, 0) : (light != null ? light : Vec3.f_82478_);
		RandomSource random = level.m_213780_();

		// a first squeal right after the rip starts
		if (!earlySqueal && r > 80) {
			earlySqueal = true;
			play(at, SoundEvents.f_12235_, 1.3F, 0.7F);
			play(at, ModSounds.GLITCH_NOISE.get(), 0.4F, 0.6F);
		}

		// then a louder one
		if (!squealed && r > 450) {
			squealed = true;
			play(at, SoundEvents.f_12234_, 1.5F, 0.55F);
		}

		// every jerk: a crack, a squeal and blood
		while (nextJerk < HollowTimeline.JERKS.length && r >= HollowTimeline.JERKS[nextJerk]) {
			int i = nextJerk++;
			play(at, SoundEvents.f_11958_, 1.8F, 0.5F + random.m_188501_() * 0.2F);
			play(at, SoundEvents.f_12235_, 1.4F, 0.4F + random.m_188501_() * 0.4F);
			if (i % 3 == 1)
				play(at, SoundEvents.f_215778_, 1.2F, 0.7F + random.m_188501_() * 0.2F);
			if (i % 2 == 0)
				play(at, SoundEvents.f_12599_, 0.9F, 0.45F);
			blood(level, at, random, 10);
		}

		// every skin stage: tearing sounds, blood and chunks
		while (nextSkin < HollowTimeline.SKIN.length && r >= HollowTimeline.SKIN[nextSkin]) {
			nextSkin++;
			play(at, SoundEvents.f_11964_, 2.0F, 0.5F + random.m_188501_() * 0.15F);
			play(at, SoundEvents.f_12389_, 1.6F, 0.45F + random.m_188501_() * 0.1F);
			blood(level, at, random, 26);
			// chunks flying off the pig
			for (int k = 0; k < 8; k++)
				level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50293_.m_49966_()),
						at.f_82479_, at.f_82480_, at.f_82481_, (random.m_188500_() - 0.5) * 0.5, random.m_188500_() * 0.35,
						(random.m_188500_() - 0.5) * 0.5);
		}

		// the drop
		if (!droppedSound && r >= 4_550.0F) {
			droppedSound = true;
			play(at, SoundEvents.f_11908_, 1.6F, 0.6F);
			play(at, SoundEvents.f_12388_, 1.2F, 0.5F);
			blood(level, at.m_82492_(0, 0.4, 0), random, 20); // blood below it
		}

		// the silence: the music stops
		if (!silenced && r >= SILENCE_FROM) {
			silenced = true;
			mc.m_91106_().m_120405_();
		}

		// the reveal
		if (!appearedSound && r >= 4_900.0F) {
			appearedSound = true;
			Vec3 there = it != null ? it.m_20182_().m_82520_(0, 0.5, 0) : at; // the pig, if the creature isn't loaded
			play(there, SoundEvents.f_215781_, 2.0F, 1.1F);
			play(there, SoundEvents.f_215750_, 1.3F, 0.55F);
			play(there, SoundEvents.f_11964_, 2.0F, 0.45F);
			play(there, ModSounds.GLITCH_NOISE.get(), 0.35F, 0.8F);
			blood(level, there, random, 40);
		}

		// the growth, step by step, each a little higher up the creature
		while (nextFill < FILL_STEPS && r >= 5_600.0F + 1_800.0F * nextFill / FILL_STEPS) {
			nextFill++;
			Vec3 there = it != null ? it.m_20182_().m_82520_(0, 0.5 + 0.25 * nextFill, 0) : at;
			play(there, SoundEvents.f_12388_, 1.6F, 0.4F + random.m_188501_() * 0.2F);
			play(there, ModSounds.BONE_CRACK.get(), 0.9F, 0.55F + random.m_188501_() * 0.3F);
			if (nextFill % 2 == 0)
				play(there, SoundEvents.f_215774_, 1.8F, 0.6F + random.m_188501_() * 0.2F);
			blood(level, there, random, 8);
		}

		// the scream, from where the creature is
		if (!screamed && r >= 7_400.0F) {
			screamed = true;
			Vec3 there = it != null ? it.m_20182_().m_82520_(0, 1.5, 0) : at;
			play(there, SoundEvents.f_215769_, 3.0F, 0.85F);
			play(there, SoundEvents.f_215750_, 2.0F, 0.5F);
			play(there, SoundEvents.f_11850_, 1.6F, 0.45F);
			play(there, ModSounds.GLITCH_NOISE.get(), 0.5F, 0.6F);
		}

		// and then it runs: steps every 250ms, a call every 1.3 to 2.2s, until the scene ends
		if (r > 7_700 && it != null && !HollowScene.ending()) {
			long now = System.nanoTime();
			// chaseStepAt starts at 0, so the first step plays at once.
			if (now - chaseStepAt > 250_000_000L) {
				chaseStepAt = now;
				play(it.m_20182_(), SoundEvents.f_215773_, 2.0F, 0.75F + random.m_188501_() * 0.1F);
			}
			// The extra 0 to 899ms is drawn again every frame.
			if (now - chaseSoundAt > 1_300_000_000L + random.m_188503_(900) * 1_000_000L) {
				chaseSoundAt = now;
				play(it.m_20182_().m_82520_(0, 1.6, 0), SoundEvents.f_215777_, 1.6F, 0.7F + random.m_188501_() * 0.2F);
				play(it.m_20182_().m_82520_(0, 1.6, 0), ModSounds.GLITCH_NOISE.get(), 0.35F, 0.8F + random.m_188501_() * 0.5F);
			}
		}
	}

	private static void blood(ClientLevel level, Vec3 at, RandomSource random, int n) {
		DustParticleOptions gore = new DustParticleOptions(new Vector3f(0.45F, 0.02F, 0.03F), 1.6F);
		for (int k = 0; k < n; k++) {
			// The dust spreads 0.3 to either side and from 0.15 below to 0.35 above the point.
			level.m_7106_(gore, at.f_82479_ + (random.m_188500_() - 0.5) * 0.6, at.f_82480_ + (random.m_188500_() - 0.3) * 0.5,
					at.f_82481_ + (random.m_188500_() - 0.5) * 0.6, 0, 0, 0);
			// Every third particle also throws a chunk, so n=10 gives 4 chunks.
			if (k % 3 == 0)
				level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50451_.m_49966_()),
						at.f_82479_, at.f_82480_, at.f_82481_, (random.m_188500_() - 0.5) * 0.6, random.m_188500_() * 0.4,
						(random.m_188500_() - 0.5) * 0.6);
		}
	}

	/** Plays a positioned hostile sound while a level is loaded. */
	private static void play(Vec3 at, SoundEvent sound, float volume, float pitch) {
		if (Minecraft.m_91087_().f_91073_ != null)
			Sounds.keep(at, sound, SoundSource.HOSTILE, volume, pitch);
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Clears the ids and the light so the next world starts without them.
		clear();
	}
}
