/*
 * Plays the client side of the ending as a timed scene. Numbered steps arriving through accept
 * stamp game-time ticks into static fields and build lists of rifts, monsters, chunk waves,
 * lifting cells and sky clouds. The client tick handler works through those lists in time order,
 * changes blocks in the client's own level, turns and shoves the player and plays sounds. The
 * render, camera, fog and GUI handlers recompute nearly everything they draw each frame from the
 * current time and those stamps. Late in the scene movesView, position, yaw and pitch hand the
 * camera to the boss's grip and throw, and the nested Sky class draws the cracking sky around the
 * player's starting eye; clear resets everything and runs on step 0, step 12 and logout.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The whole ending, client side, driven stage by stage by story packets.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class FinaleScene {

    private FinaleScene() {}

    private static final String[] NAMES = {
            "Sasha_Craft", "miner2009", "Lexa_PvP", "Kirill777", "nastya_bee",
            "Tolik_Creeper", "BlockMaster", "Herobrine", "xXBuilderXx", "CraftKitty",
            "Max_Gamer", "Pixel_Ivan", "Tema2011", "SonyaMC", "NoobSlayer",
            "Redstone_Kid", "Egor_Plays", "Vika_Bee", "ArtemKa", "GoldenPick",
            "frost_byte", "MashaCraft", "Lena_404", "Slava_TNT", "zombie_hunter",
            "Arina_MC", "Kostya_Builds", "Yana_Sky", "Pasha_Pro", "Oleg_Ender",
            "Dima_Miner", "Katya_Cat"
    };

    private static final int CROWD = 64;
    /**
     * Number of ordinary rifts that rifts() places. The boss's own rift is added after them, so
     * the list holds RIFTS + 1 entries and the boss's is always the last one.
     */
    private static final int RIFTS = 44;
    /**
     * Radius in blocks of the disc around the scene centre whose cells glitch() may schedule to
     * lift.
     */
    private static final int NEAR_R = 56;
    /**
     * Caps both how many cells glitch() schedules and how many blocks may float at once. lift()
     * refuses new blocks once FLOATING reaches this size, and nothing removes entries before
     * clear().
     */
    private static final int MAX_FLOATING = 2400;
    /**
     * Ticks the boss takes after the grab step to walk up to its standing spot; the view is taken
     * REACH ticks after that.
     */
    private static final int BOSS_WALK = 120;
    /**
     * Ticks after the boss arrives before the view is taken and the camera starts rising;
     * drawMonster also gives the arm 20 ticks to reach.
     */
    private static final int REACH = 20;
    /**
     * Ticks the camera takes to rise from the player's eye into the boss's hand; glitch() also
     * uses it as the base delay before the first cell lifts.
     */
    private static final int LIFT = 40;
    /**
     * Ticks of the flight after the throw step, used for the arc in position() and the spin in
     * yaw().
     */
    private static final int THROWN = 30;
    /**
     * Requested height of the boss. monster() scales the model to 90 percent of it, so
     * height(boss) comes out at 14.4.
     */
    private static final float BOSS_H = 16;

    /** scene is running */
    private static boolean active;
    /** the spot the scene plays around */
    private static Vec3 at = Vec3.f_82478_;
    /** where he stands */
    private static Vec3 him = Vec3.f_82478_;
    /**
     * Game-time ticks at which each step arrived. clear() sets all of these except startAt to -1,
     * which since() reads as not yet, so each stage test stays false until its packet comes.
     */
    private static long startAt, himAt, takenAt, crowdAt, riftsAt,
            beastsAt, glitchAt, effectsAt, grabAt, throwAt;
    /** when each sky stage started */
    private static final long[] BAM = new long[5];

    /** the player's eye when the grab began */
    private static Vec3 eye0 = Vec3.f_82478_;
    /**
     * The tape-tear and whisper overlays show for a few ticks after tearAt and whisperAt. Starting
     * them at -1000 keeps both hidden until onTick first stamps them, at the ticks held in
     * nextTear and nextWhisper.
     */
    private static long tearAt = -1000, nextTear, whisperAt = -1000, nextWhisper;
    /**
     * Index into WHISPERS of the line currently flashing, picked at random by onTick.
     */
    private static int whisper;
    /** eye0 has been taken */
    private static boolean eyeTaken;
    /**
     * Earliest tick for the next random blast. monsters() sets it 20 ticks ahead, and onTick
     * pushes it on by 6 to 21 ticks after each blast.
     */
    private static long nextBoom;
    /** last boom, for the camera shake */
    private static long boomAt = -1000;
    /** how hard the boom was in the player's face */
    private static float boomPower;

    // -- the crowd -----------------------------------------------------------

    private static final class Runner {
        /**
         * pos and prev are this tick's and last tick's positions, so runnerAt can blend between
         * ticks. target is the spot on its ring the runner steers for, recomputed each tick from
         * the player.
         */
        Vec3 target, prev, pos;
        final String name;
        final ResourceLocation skin;
        /**
         * delay is the ticks after the crowd step before this runner starts moving. vanish is the
         * ticks after the glitch step after which it is neither drawn nor counted.
         */
        final float delay, vanish;
        /**
         * Places the runner: seed / 10 picks its ring and seed % 10 its slot around that ring.
         */
        final int seed;
        final boolean atYou;
        Monster after;
        /**
         * Set by runners() once the runner is within half a block of its target. It gates the
         * melee count and switches between the walking pose and the jumping and striking poses.
         */
        boolean arrived;
        Runner(Vec3 pos, String name, ResourceLocation skin, float delay, float vanish, int seed, boolean atYou) {
            // All three positions start at the same spawn point, so the first interpolation has no
            // jump.
            this.pos = this.prev = this.target = pos;
            this.name = name;
            this.skin = skin;
            this.delay = delay;
            this.vanish = vanish;
            this.seed = seed;
            this.atYou = atYou;
        }
    }

    // -- the rifts -----------------------------------------------------------

    private record Rift(Vec3 base, float h, float w, float openAt, int seed) {}

    /** a creature coming out of a rift. */
    private static final class Monster {
        /**
         * Form, skin and behaviour flags, passed straight to RiftMonsters when drawing.
         */
        RiftMonsters.Look look;
        /**
         * scale converts model units to blocks and speed is blocks walked per tick. appearAt is
         * the tick it starts climbing out. wander is an angle in radians, used for pacing or for a
         * giant's place on its circle.
         */
        float scale, speed, appearAt, wander;
        /**
         * Start and goal of the walk. Only x and z drive the walk; the height is taken from the
         * ground each frame.
         */
        Vec3 from = Vec3.f_82478_, to = Vec3.f_82478_;
        /**
         * Varies the skin choice, the swing phase and the animation for each monster.
         */
        int seed;
        /** huge ones far away, slowly circling */
        boolean giant;
        /** the one whose tear runs along the ground */
        boolean tears;
        /** last smash stage we acted on */
        int lastBlow = Integer.MIN_VALUE;
    }

    /** a block lifted off the ground. */
    private record Floating(BlockPos pos, BlockState state, float at, float up, float spin) {}

    /** a cell due to lift at a given time. */
    private record Change(BlockPos pos, float at) {}

    /**
     * A chunk that is due to be corrupted at game time at.
     */
    private record Wave(ChunkPos chunk, float at) {}

    private static final List<Runner> RUNNERS = new ArrayList<>();
    private static final List<Rift> RIFT_LIST = new ArrayList<>();
    private static final List<Monster> MONSTERS = new ArrayList<>();
    private static final List<Floating> FLOATING = new ArrayList<>();
    /**
     * Cells planned by glitch() with their lift time, kept sorted by time so onTick can stop at
     * the first one still in the future.
     */
    private static final List<Change> CHANGES = new ArrayList<>();
    /**
     * Chunks planned by glitch() with their corruption time, sorted the same way.
     */
    private static final List<Wave> WAVES = new ArrayList<>();
    /** dark boxes hanging in the sky */
    private static final List<float[]> CLOUDS = new ArrayList<>();
    /**
     * Cursors into CHANGES and WAVES. Every entry before a cursor has already been applied, so
     * each planned entry runs exactly once.
     */
    private static int nextChange, nextWave;
    /**
     * The monster that walks to the player and grabs them; null until step 6 has run.
     */
    private static Monster boss;
    /**
     * The giant whose ground tear tear() draws; null until step 6 has run.
     */
    private static Monster tearer;
    /**
     * Start point and flat unit direction of the ground tear, set in monsters().
     */
    private static Vec3 tearFrom = Vec3.f_82478_, tearDir = Vec3.f_82478_;
    /**
     * Length in blocks of the ground tear along tearDir.
     */
    private static final float TEAR_LENGTH = 700;
    /** fake crack animation id, far away from anything real */
    private static final int CRACK_ID = 914000;
    /** when the grey crowd may swing again */
    private static long nextHit;

    /**
     * Current time in ticks including the frame's partial tick, so drawing moves smoothly between
     * ticks. It returns 0 when no level is loaded.
     */
    private static float now(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + partial;
    }

    /**
     * True once a stage stamped at when has begun; a negative stamp means the stage has not
     * happened yet. For example, since(-1, 500) is false and since(480, 500) is true.
     */
    private static boolean since(long when, float t) {
        return when >= 0 && t >= when;
    }

    /**
     * Gives the flat unit direction from the scene centre towards the other figure. When the two
     * share a column, the squared length falls below 1e-4 and +z is used, which avoids normalising
     * a zero vector.
     */
    private static Vec3 forward() {
        Vec3 d = him.m_82546_(at).m_82542_(1, 0, 1);
        return d.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : d.m_82541_();
    }

    /** ground under (x, z), or the fallback if the column is empty */
    private static double ground(double x, double z, double fallback) {
        Minecraft mc = Minecraft.m_91087_();
        // The heightmap gives the first free y above the top motion-blocking block in the column,
        // which is the height feet would stand at.
        int y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                Mth.m_14107_(x), Mth.m_14107_(z));
        // A result within one block of the world's floor means the column holds no blocks, so the
        // caller's fallback height is used instead.
        return y <= mc.f_91073_.m_141937_() + 1 ? fallback : y;
    }

    // -- the packets ---------------------------------------------------------

    public static void accept(StoryPacket packet) {
        // The packet's selector value picks one step, and most steps stamp the current game tick
        // so that everything later is timed from it. Unknown values fall to the empty default and
        // are ignored.
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is no game time to stamp, so the packet is dropped.
        if (mc.f_91073_ == null) return;
        long t = mc.f_91073_.m_46467_();
        switch (packet.a()) {
            case 0 -> {
                // clear() has to come first, so that every old stamp is -1 and every list is empty
                // before the new centre and positions are stored.
                clear();
                active = true;
                at = packet.p();
                him = packet.q();
                startAt = t;
                // the first tape tear and the first whisper
                nextTear = t + 120;
                nextWhisper = t + 300;
                // The sky is placed once, from the centre and the direction towards the other
                // figure, and stays fixed for the rest of the scene.
                Sky.place(at, forward());
                CaptureScene.leaveWorld();
            }
            case 1 -> himAt = t;
            case 2 -> takenAt = t;
            case 3 -> {
                // The sky stage is clamped to 1..4, so BAM[0] is never written. Each later bang
                // plays a little lower: stage 1 at pitch 0.96, stage 3 at 0.88.
                int i = Mth.m_14045_(packet.b(), 1, 4);
                BAM[i] = t;
                near(i == 4 ? ModSounds.SKY_BREAK.get() : ModSounds.SKY_BAM.get(),
                        SoundSource.MASTER, 1f, 1f - i * 0.04f);
                // Only the last bang adds the shatter sound and the finale theme.
                if (i == 4) {
                    near(ModSounds.DIGIT_SHATTER.get(), SoundSource.MASTER, 1f, 0.7f);
                    near(ModSounds.FINALE_THEME.get(), SoundSource.MASTER, 1f, 1f);
                }
            }
            case 4 -> crowd(t);
            case 5 -> rifts(t);
            case 6 -> monsters(t);
            case 7 -> glitch(t);
            case 8 -> {
                Fx.Look fx = new Fx.Look();
                fx.glitch = 1;
                fx.chroma = 3;
                fx.radial = 0.6f;
                fx.red = 0.4f;
                Fx.hit(fx, 7000);
                // effectsAt drives effects(), which ramps the camera roll and the screen noise in
                // over 20 ticks and out again.
                effectsAt = t;
                near(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1f, 0.8f);
                near(ModSounds.GLITCH_SCREAM.get(), SoundSource.MASTER, 0.8f, 0.7f);
            }
            case 9 -> {
                // the boss walks up to the player from where it stands now
                Vec3 from = boss == null ? null : monsterAt(boss, t);
                // grabAt times the walk, the reach, the lift and the view takeover. eyeTaken is
                // reset so that position() captures the player's eye afresh on its first call
                // after this.
                grabAt = t;
                eyeTaken = false;
                // The boss's walk start is replaced by where it stands at this tick, so
                // monsterAt's walk to the player begins without a jump. With no boss yet, only the
                // grab time is stored.
                if (boss != null) boss.from = from;
            }
            case 10 -> {
                // throwAt stops the tape tears, whispers, blasts, smashes and melee. It also
                // starts the flight in position(), the spin in yaw() and the fade to black in
                // onGui().
                throwAt = t;
                Fx.Look l = new Fx.Look();
                l.radial = 1.8f;
                l.chroma = 3;
                l.glitch = 0.5f;
                Fx.hit(l, 1600);
            }
            case 11 -> {
                mc.m_91106_().m_120405_();
                // The credits screen gets a flag that is true only when the packet's second value
                // is 1.
                mc.m_91152_(new CreditsScreen(packet.b() == 1));
            }
            // Step 12 ends the scene and resets all state.
            case 12 -> clear();
            default -> { }
        }
    }

    private static void clear() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Two crack overlays, CRACK_ID and CRACK_ID + 1, may be showing under the player; a
            // progress of -1 removes each one.
            for (int k = 0; k < 2; k++) mc.f_91073_.m_6801_(CRACK_ID + k, BlockPos.f_121853_, -1);
        }
        active = false;
        // -1 marks every stage as not yet happened for since(). startAt is left alone because step
        // 0 sets it right after calling this.
        throwAt = grabAt = effectsAt = glitchAt = beastsAt = riftsAt = crowdAt = takenAt = himAt = -1;
        Arrays.fill(BAM, -1);
        RUNNERS.clear();
        RIFT_LIST.clear();
        MONSTERS.clear();
        FLOATING.clear();
        CHANGES.clear();
        WAVES.clear();
        CLOUDS.clear();
        // The cursors go back to the start so that a new plan is read from its first entry.
        nextWave = nextChange = 0;
        boss = null;
        tearer = null;
        // Resetting eyeTaken makes the next position() call take a fresh eye position.
        eyeTaken = false;
    }

    /** the grey crowd that walks in around the player. */
    private static void crowd(long t) {
        // Only the crowd stamp is recorded here; runners() and attack() act once since(crowdAt)
        // holds.
        crowdAt = t;
        RandomSource.m_216335_(CROWD);
        // one steady pulse for the whole crowd, not a shout per runner
        near(ModSounds.CROWD_STEPS.get(), SoundSource.MASTER, 1f, 0.9f);
    }

    // -- the rifts -----------------------------------------------------------

    /** the ring of rifts that opened around. */
    private static void rifts(long t) {
        riftsAt = t;
        // The fixed seed 5 lays out the same ring of rifts every time around the same centre.
        RandomSource r = RandomSource.m_216335_(5);
        for (int i = 0; i < RIFTS; i++) {
            double angle = r.m_188500_() * 6.2831855F;
            // The first eight rifts stand 16 to 36 blocks out and the rest 30 to 180.
            double dist = i < 8 ? 16 + r.m_188500_() * 20 : 30 + r.m_188500_() * 150;
            double x = at.f_82479_ + Math.cos(angle) * dist;
            double z = at.f_82481_ + Math.sin(angle) * dist;
            // Near rifts are 10 to 22 tall, and farther ones grow with distance: one 100 blocks
            // out is 18 to 58 tall.
            float h = (float) (dist < 40 ? 10 + r.m_188500_() * 12 : 18 + r.m_188500_() * (dist / 2.5));
            // Each base sits one block below the ground, and width is 22 to 37 percent of the
            // height. Rift i opens 3*i ticks after the step plus up to 9 more, so the ring opens
            // in sequence; its seed is its index.
            RIFT_LIST.add(new Rift(
                    new Vec3(x, ground(x, z, at.f_82480_) - 1, z),
                    h, h * (0.22f + r.m_188501_() * 0.15f), t + i * 3 + r.m_188503_(10), i));
        }
        // and the boss's own rift, ahead and off to the side
        Vec3 fwd = forward();
        // The boss's rift sits 26 blocks forward and 9 to the side, using forward turned a quarter
        // turn in the flat plane. It opens 6 ticks after the step, 26 tall and 7 wide, and its
        // seed 999 is a multiple of 3, so rift() gives it white edges.
        Vec3 ahead = at.m_82549_(fwd.m_82490_(26)).m_82520_(fwd.f_82481_ * 9, 0, -fwd.f_82479_ * 9);
        RIFT_LIST.add(new Rift(new Vec3(ahead.f_82479_, ground(ahead.f_82479_, ahead.f_82481_, at.f_82480_) - 1,
                ahead.f_82481_), 26, 7, t + 6, 999));
        near(ModSounds.HANGAR_TEAR.get(), SoundSource.MASTER, 1f, 0.7f);
        near(ModSounds.ROOF_RUMBLE.get(), SoundSource.MASTER, 1f, 0.6f);
    }

    // -- the monsters --------------------------------------------------------

    private static Monster monster(int form, RiftMonsters.Skin skin, boolean glow, boolean shakes,
                                   boolean lags, float height, int seed) {
        // Builds one monster. The scale maps the model's entry in the height table onto 90 percent
        // of the requested height, so a 10-block request stands 9 blocks tall.
        Monster m = new Monster();
        m.look = new RiftMonsters.Look(form, skin, glow, shakes, lags);
        m.scale = height * 0.9f / RiftMonsters.HEIGHT[form];
        m.seed = seed;
        return m;
    }

    /** the beasts coming out of the rifts. */
    private static void monsters(long t) {
        // Needs rifts() to have run first: ordinary monsters pick a rift from RIFT_LIST, and the
        // boss takes the last entry, which is its own rift.
        beastsAt = t;
        // The first random blast may come 20 ticks after the beasts appear.
        nextBoom = t + 20;
        // The fixed seed 13 makes the whole cast the same on every run.
        RandomSource r = RandomSource.m_216335_(13);
        int seed = 1;
        RiftMonsters.Skin[] skins = RiftMonsters.Skin.values();
        // for each group: how many, and the smallest and tallest height
        float[][] sizes = {
                {14, 1.8f, 3.2f},
                {18, 4.0f, 12f},
                {10, 16f, 34f},
                {4, 40f, 70f},
        };
        // Model form for each group, cycled by the monster's index within its group. Groups 0 and
        // 2 use form 0 at position 1 of every four, groups 1 and 3 use form 1 at position 2, and
        // all the others use form 2.
        int[][] forms = {
                {2, 0, 2, 2},
                {2, 2, 1, 2},
                {2, 0, 2, 2},
                {2, 2, 1, 2},
        };
        for (int g = 0; g < sizes.length; g++) {
            float[] c = sizes[g];
            // seed carries on across all four groups, starting at 1, so each of these 46 monsters
            // gets its own.
            for (int i = 0; i < (int) c[0]; i++, seed++) {
                // Skins are dealt round-robin by seed.
                RiftMonsters.Skin skin = skins[seed % skins.length];
                // The height is uniform between the group's smallest and tallest.
                float h = c[1] + r.m_188501_() * (c[2] - c[1]);
                int form = forms[g][i % forms[g].length];
                // Only white-skinned ones may glow, half of them. Red ones always shake, and the
                // others shake one time in five. Half of them lag.
                Monster m = monster(form, skin, skin == RiftMonsters.Skin.WHITE && r.m_188499_(),
                        skin == RiftMonsters.Skin.RED || r.m_188503_(5) == 0,
                        r.m_188499_(), h, seed);
                // The modulus is the list size minus one, which leaves out the boss's rift at the
                // end: with 45 rifts, seed % 44 picks index 0 to 43.
                Rift rift = RIFT_LIST.get(seed % (RIFT_LIST.size() - 1));
                // Starts one block above the rift's base.
                m.from = rift.base.m_82520_(0, 1, 0);
                double a = r.m_188500_() * 6.2831855F;
                // Taller monsters stop farther from the centre: a 10-block one settles 15 to 45
                // blocks out.
                double d = 8 + h * 0.7 + r.m_188500_() * 30;
                m.to = new Vec3(at.f_82479_ + Math.cos(a) * d, 0, at.f_82481_ + Math.sin(a) * d);
                // Form 2 walks slower, and height adds 0.01 per block, so a 10-block form 2 covers
                // 0.15 blocks per tick.
                m.speed = (form == 2 ? 0.05f : 0.16f) + h * 0.01f;
                // Appearances are spread over the first 139 ticks after the step.
                m.appearAt = t + r.m_188503_(140);
                // A random starting angle for pacing once it arrives.
                m.wander = r.m_188501_() * 6.2831855F;
                MONSTERS.add(m);
            }
        }
        // big ones
        for (int i = 0; i < 6; i++, seed++) {
            // Six distant giants. Indices 2 and 5 use form 1 at 90 to 220 blocks tall and the rest
            // form 2 at 170 to 300; index 1 glows and index 3 lags.
            int form = i % 3 == 2 ? 1 : 2;
            Monster m = monster(form, skins[i % skins.length], i == 1,
                    false, i == 3, form == 1 ? 90 + r.m_188501_() * 130 : 170 + r.m_188501_() * 130, seed);
            m.giant = true;
            // The giants are spread a sixth of a turn apart with up to half a radian of jitter,
            // 330 to 460 blocks out. wander stores that angle, so monsterAt can circle each giant
            // from it.
            double a = i * 6.2831855F / 6 + r.m_188500_() * 0.5;
            double d = 330 + r.m_188500_() * 130;
            m.from = new Vec3(at.f_82479_ + Math.cos(a) * d, at.f_82480_, at.f_82481_ + Math.sin(a) * d);
            m.wander = (float) a;
            // They rise one after another, 25 ticks apart, starting 20 ticks after the step.
            m.appearAt = t + 20 + i * 25;
            MONSTERS.add(m);
        }
        // the tearer - far ahead and to the side, its tear runs along the ground
        Vec3 fwd = forward();
        // side is forward turned a quarter turn in the flat plane. The tearer stands 260 blocks
        // ahead and 270 along the negative side.
        Vec3 side = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
        Vec3 feet = at.m_82549_(fwd.m_82490_(260)).m_82549_(side.m_82490_(-270));
        // A 330-block form 3 in black with the fixed seed 950. Because it both tears and is a
        // giant, monsterAt keeps it at its start point.
        tearer = monster(3, RiftMonsters.Skin.BLACK, false, false, false, 330, 950);
        tearer.giant = true;
        tearer.tears = true;
        // Its feet sit four blocks below the height of the scene centre.
        tearer.from = new Vec3(feet.f_82479_, at.f_82480_ - 4, feet.f_82481_);
        tearer.appearAt = t;
        // aimed past the player, to one side
        Vec3 aim = at.m_82549_(side.m_82490_(-90)).m_82546_(tearer.from).m_82542_(1, 0, 1).m_82541_();
        // wander is the angle whose facing vector (-sin, 0, cos) equals aim. The tear starts 78
        // times the tearer's scale along aim from its feet.
        tearer.wander = (float) Math.atan2(-aim.f_82479_, aim.f_82481_);
        tearDir = aim;
        tearFrom = tearer.from.m_82549_(aim.m_82490_(78 * tearer.scale));
        MONSTERS.add(tearer);

        // the boss comes out of the last rift and walks up to the player
        Rift own = RIFT_LIST.get(RIFT_LIST.size() - 1);
        // The boss is form 2 with the split skin, shaking and lagging, seed 777. It appears 30
        // ticks after the step and walks at 0.1 blocks per tick from its rift to 22 blocks ahead
        // of the centre, then paces there until the grab step.
        boss = monster(2, RiftMonsters.Skin.SPLIT, false, true, true, BOSS_H, 777);
        boss.from = own.base.m_82520_(0, 1, 0);
        boss.to = at.m_82549_(forward().m_82490_(22));
        boss.speed = 0.1f;
        boss.appearAt = t + 30;
        MONSTERS.add(boss);

        near(ModSounds.GIANT_ROAR.get(), SoundSource.MASTER, 1f, 0.6f);
    }

    // -- misplaced blocks ----------------------------------------------------

    private static BlockState wrong(BlockState was, RandomSource r) {
        // Blocks of the first checked type become glitch grass two times in three.
        if (was.m_60713_(Blocks.f_50440_) && r.m_188503_(3) > 0) {
            return ModBlocks.GLITCH_GRASS.get().m_49966_();
        }
        // Blocks in the tag, or of the second checked type, become glitch stone two times in
        // three.
        if ((was.m_204336_(BlockTags.f_13061_) || was.m_60713_(Blocks.f_50652_))
                && r.m_188503_(3) > 0) {
            return ModBlocks.GLITCH_STONE.get().m_49966_();
        }
        // Everything else, and the rolls that missed above, take a ten-sided roll: 0-3 give
        // GLITCH_MISSING (40 percent), 4-6 GLITCH_NOISE (30), 7-8 NULL_BLOCK (20) and 9
        // GLITCH_GRASS (10).
        int roll = r.m_188503_(10);
        return roll < 4 ? ModBlocks.GLITCH_MISSING.get().m_49966_()
                : roll < 7 ? ModBlocks.GLITCH_NOISE.get().m_49966_()
                : roll < 9 ? ModBlocks.NULL_BLOCK.get().m_49966_()
                : ModBlocks.GLITCH_GRASS.get().m_49966_();
    }

    private static void glitch(long t) {
        // Plans the whole corruption at once. Chunk waves, lifting cells and clouds all get
        // absolute times, and onTick and solid() then play them out.
        glitchAt = t;
        Minecraft mc = Minecraft.m_91087_();
        ChunkPos centre = new ChunkPos(BlockPos.m_274446_(at));
        // Covers one chunk beyond the distance read from the options, so the wave also reaches
        // chunks at the edge.
        int reach = mc.f_91066_.m_193772_() + 1;
        // a wave of corrupted chunks spreading out from the centre
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // A chunk d chunks from the centre is corrupted 30 + 9*d ticks after the step, so
                // one three chunks out goes at 57 ticks.
                float d = Mth.m_14116_(dx * dx + dz * dz);
                WAVES.add(new Wave(new ChunkPos(centre.f_45578_ + dx, centre.f_45579_ + dz), t + 30 + d * 9));
            }
        }
        // Sorting lets onTick stop at the first wave that is still in the future.
        WAVES.sort((a, b) -> Float.compare(a.at, b.at));

        // the cells that will lift
        List<BlockPos> cells = new ArrayList<>();
        for (int dx = -NEAR_R; dx <= NEAR_R; dx++) {
            for (int dz = -NEAR_R; dz <= NEAR_R; dz++) {
                // Keeps only the disc of radius NEAR_R, roughly 9,800 cells.
                if (dx * dx + dz * dz > NEAR_R * NEAR_R) continue;
                double x = at.f_82479_ + dx;
                double z = at.f_82481_ + dz;
                // not under the player and not under him
                if (Math.hypot(x - at.f_82479_, z - at.f_82481_) < 3.2 ||
                        Math.hypot(x - him.f_82479_, z - him.f_82481_) < 2.5) {
                    continue;
                }
                // y is only a placeholder; lift() looks up the top block of the column when the
                // cell's time comes.
                cells.add(new BlockPos(Mth.m_14107_(x), 0, Mth.m_14107_(z)));
            }
        }
        // A fixed seed gives the same shuffle, and so the same lifted cells, on every run.
        Collections.shuffle(cells, new Random(31));
        // A quarter of the disc is about 2,450 cells, so the cap of 2400 decides the count.
        int floats = Math.min(MAX_FLOATING, cells.size() / 4);
        for (int i = 0; i < floats; i++) {
            BlockPos c = cells.get(i);
            float d = (float) Math.hypot(c.m_123341_() - at.f_82479_, c.m_123343_() - at.f_82481_);
            // Lift time grows with distance: LIFT ticks, plus 4 per block, plus i % 40 of scatter.
            // A cell 20 blocks out at index 85 lifts 40 + 80 + 5 = 125 ticks after the step.
            CHANGES.add(new Change(c, t + LIFT + d * 4 + (i % 40)));
        }
        CHANGES.sort((a, b) -> Float.compare(a.at, b.at));

        // the clouds above
        RandomSource r = RandomSource.m_216335_(17);
        // Sixty clouds, each stored as a float array of x, y, z, width, height, depth and the tick
        // it starts fading in.
        for (int i = 0; i < 60; i++) {
            double a = r.m_188500_() * 6.2831855F;
            double d = 20 + r.m_188500_() * 260;
            // Heights 192 to 197, sizes 10-43 by 3-5 by 8-29, 20 to 280 blocks from the centre,
            // and each appears up to 219 ticks after the step.
            CLOUDS.add(new float[]{
                    (float) (at.f_82479_ + Math.cos(a) * d),
                    192 + r.m_188503_(6),
                    (float) (at.f_82481_ + Math.sin(a) * d),
                    10 + r.m_188503_(34), 3 + r.m_188503_(3), 8 + r.m_188503_(22),
                    t + r.m_188503_(220),
            });
        }
        near(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 1f, 0.6f);
    }

    // -- the ticks -----------------------------------------------------------

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Acts only at the end of each client tick while the scene runs.
        if (event.phase != TickEvent.Phase.END || !active) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        // Skips ticks with no level or player, and ticks while the game is paused.
        if (mc.f_91073_ == null || you == null || mc.m_91104_()) return;
        // Whole-tick time, since partial 0 is passed; the player's own random source supplies the
        // randomness in this handler.
        float t = now(0);
        RandomSource r = you.m_217043_();

        int chunks = 0;
        // At most six chunks are corrupted per tick, because chunks++ < 6 is only tested after a
        // due wave is found. Any backlog drains over the following ticks.
        while (nextWave < WAVES.size() && WAVES.get(nextWave).at <= t && chunks++ < 6) {
            corrupt(mc, WAVES.get(nextWave++).chunk, r);
        }

        // blocks lift off and fly away, one by one
        while (nextChange < CHANGES.size() && CHANGES.get(nextChange).at <= t) {
            Change c = CHANGES.get(nextChange++);
            // Unlike the waves, every due cell is lifted in this same tick; lift() itself stops
            // adding once MAX_FLOATING blocks float.
            lift(mc, c.pos.m_123341_(), c.pos.m_123343_(), t, r);
        }

        // a static tear on the tape every few seconds
        if (t >= nextTear && !since(throwAt, t)) {
            // Stamps a tear and schedules the next one 90 to 229 ticks later; tears stop once the
            // throw has begun.
            tearAt = (long) t;
            nextTear = (long) t + 90 + r.m_188503_(140);
            near(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 0.25f + r.m_188501_() * 0.2f,
                    0.8f + r.m_188501_() * 0.6f);
        }

        if (t >= nextWhisper && !since(throwAt, t)) {
            whisperAt = (long) t;
            // Picks a random whisper and schedules the next one 240 to 499 ticks on.
            whisper = r.m_188503_(WHISPERS.length);
            nextWhisper = (long) t + 240 + r.m_188503_(260);
        }

        // the player's head turns to the breaking sky on its own
        if (since(BAM[1], t) && t - BAM[1] < 22) {
            // For 22 ticks after the first bang the view eases 18 percent of the way towards the
            // crack each tick. Yaw comes from atan2 of the flat direction, shifted by 90 degrees
            // to the game's convention, and pitch comes from the elevation. Copying the new angles
            // into the previous-tick fields stops frame interpolation from swinging back.
            Vec3 dir = Sky.direction();
            float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2958f) - 90;
            float pitch = (float) -(Mth.m_14136_(dir.f_82480_,
                    Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.2958f);
            you.m_146922_(Mth.m_14189_(0.18f, you.m_146908_(), yaw));
            you.m_146926_(Mth.m_14179_(0.18f, you.m_146909_(), pitch));
            you.f_19859_ = you.m_146908_();
            you.f_19860_ = you.m_146909_();
        }

        // the grey crowd hunting the player, once it appears
        if (since(crowdAt, t)) {
            // runners() moves the crowd every tick, even after the throw; only the melee stops
            // then.
            runners(you, t);
            if (!since(throwAt, t)) attack(mc, you, t, r);
        }

        // random blasts around the player
        if (since(beastsAt, t) && !since(throwAt, t) && t >= nextBoom) {
            // Blasts come every 6 to 21 ticks, 12 to 97 blocks from the player in a random
            // direction, on the ground there, with power 2.5 to 5.5.
            nextBoom = (long) t + 6 + r.m_188503_(16);
            double a = r.m_188500_() * 6.2831855F;
            double d = 12 + r.m_188500_() * 85;
            double x = you.m_20185_() + Math.cos(a) * d;
            double z = you.m_20189_() + Math.sin(a) * d;
            boom(mc, new Vec3(x, ground(x, z, at.f_82480_), z), 2.5f + r.m_188501_() * 3, t, r);
        }

        // each beast smashes the floor with a whole arm, the blocks fly up
        if (since(glitchAt, t) && !since(throwAt, t)) {
            for (Monster m : MONSTERS) {
                // Only ordinary monsters that have arrived and stand within 70 blocks of the
                // centre smash; the boss and the giants are skipped.
                if (m == boss || m.giant || t < m.appearAt) continue;
                Vec3 feet = monsterAt(m, t);
                if (!arrived(m, t) || feet.m_82554_(at) > 70) continue;
                // smash() gives a phase angle. Adding about a quarter turn and dividing by pi
                // counts half turns, so blow goes up by one each half swing, and each change is
                // one strike.
                int blow = (int) Math.floor((smash(m, t) + 1.57f) / 3.1415927F);
                if (blow == m.lastBlow) continue;
                boolean first = m.lastBlow == Integer.MIN_VALUE;
                m.lastBlow = blow;
                if (first) continue;  // the first swing seen only sets the count
                // The strike lands ahead of the monster, 22 times its scale along its facing.
                Vec3 hit = feet.m_82549_(facing(m, feet, t).m_82490_(m.scale * 22));
                // Taller monsters tear up more ground: 2 plus a quarter of the height, at most 10
                // tries. A 20-block monster makes 7 tries, scattered up to 5 blocks from the
                // strike.
                int n = 2 + (int) (height(m) / 4);
                for (int i = 0; i < Math.min(n, 10); i++) {
                    double a = r.m_188500_() * 6.2831855F;
                    double d = r.m_188500_() * (1 + height(m) * 0.2);
                    double x = hit.f_82479_ + Math.cos(a) * d;
                    double z = hit.f_82481_ + Math.sin(a) * d;
                    // The same keep-out circles as glitch(): 3.2 blocks around the centre and 2.5
                    // around the other figure stay intact.
                    if (Math.hypot(x - at.f_82479_, z - at.f_82481_) < 3.2
                            || Math.hypot(x - him.f_82479_, z - him.f_82481_) < 2.5) continue;
                    lift(mc, Mth.m_14107_(x), Mth.m_14107_(z), t, r);
                }
                // a rumble where the floor breaks
                if (hit.m_82554_(you.m_20182_()) < 40) {
                    keep(hit.m_82520_(0, 1, 0), ModSounds.ROOF_RUMBLE.get(), SoundSource.HOSTILE, 0.5f, 1.4f);
                }
                // Monsters over 6 blocks always add a blast and smaller ones one time in three;
                // the power is 1.5 plus 0.08 per block of height.
                if (height(m) > 6 || (r.m_188503_(3) == 0)) {
                    boom(mc, new Vec3(hit.f_82479_, ground(hit.f_82479_, hit.f_82481_, at.f_82480_), hit.f_82481_),
                            1.5f + height(m) * 0.08f, t, r);
                }
            }
        }

        // the crowd's steps keep sounding for a while
        if (since(crowdAt, t) && t - crowdAt < 260 && ((long) t) % 40 == 0) {
            // Plays on game ticks divisible by 40 during the first 260 ticks after the crowd step,
            // six or seven times in all.
            near(ModSounds.CROWD_STEPS.get(), SoundSource.MASTER, 0.8f, 0.9f + r.m_188501_() * 0.2f);
        }

        // the beasts keep making noise
        if (since(beastsAt, t) && !since(throwAt, t) && r.m_188503_(70) == 0) {
            // About one roar per 70 ticks, from a random point 14 blocks around the player's eyes
            // and 2 up, played there through keep().
            SoundEvent[] roars = {ModSounds.GIANT_ROAR.get(), ModSounds.COLOSSUS_SCREAM.get(),
                    ModSounds.BEAST_SHRIEK.get(), ModSounds.DEEP_SCREAM.get()};
            double a = r.m_188500_() * 6.2831855F;
            Vec3 p = you.m_146892_().m_82520_(Math.cos(a) * 14, 2, Math.sin(a) * 14);
            keep(p, roars[r.m_188503_(roars.length)], SoundSource.HOSTILE, 1f, 0.6f + r.m_188501_() * 0.4f);
        }

        // static rustles through the glitched world
        if (since(glitchAt, t) && !since(throwAt, t) && r.m_188503_(50) == 0) {
            // About one static rustle per 50 ticks, picking one of two sounds at random.
            near(r.m_188499_() ? ModSounds.GLITCH_NOISE.get() : ModSounds.STATIC_BURST.get(),
                    SoundSource.MASTER, 0.5f, 0.6f + r.m_188501_() * 0.6f);
        }

        // the boss roars as it reaches the player
        if (grabAt >= 0 && Math.abs(t - (grabAt + BOSS_WALK)) < 0.5f) {
            // t is a whole tick here, so the half-tick window matches only the tick the boss
            // finishes its walk, and the roar plays once.
            near(ModSounds.GIANT_ROAR.get(), SoundSource.MASTER, 1f, 0.8f);
        }
    }

    /** swaps the top blocks of a chunk for glitched ones. */
    private static void corrupt(Minecraft mc, ChunkPos chunk, RandomSource r) {
        // Chunks not loaded on this client are skipped, and their wave entry is still consumed, so
        // they are never revisited.
        if (!mc.f_91073_.m_7232_(chunk.f_45578_, chunk.f_45579_)) return;
        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                // Columns within 3.2 blocks of the centre or 2.5 of the other figure are left
                // alone.
                if (Math.hypot(x + 0.5 - at.f_82479_, z + 0.5 - at.f_82481_) < 3.2 ||
                        Math.hypot(x + 0.5 - him.f_82479_, z + 0.5 - him.f_82481_) < 2.5) {
                    continue;
                }
                // Starts at the top block of the column and then goes one block down.
                int y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                for (int d = 0; d < 2; d++, y--) {
                    // The top block changes with a 64 percent chance and the one below with 32.
                    if (r.m_188503_(100) >= (d == 0 ? 64 : 32)) continue;
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = mc.f_91073_.m_8055_(p);
                    // Air and fluid-holding blocks are skipped. So are blocks that fail the state
                    // test taking the level and position, unless they are in the second tag and
                    // win a coin toss.
                    if (s.m_60795_() || !s.m_60819_().m_76178_()
                            || !(s.m_60804_(mc.f_91073_, p) || (s.m_204336_(BlockTags.f_13035_) && r.m_188499_()))) {
                        continue;
                    }
                    // The change is made in the client's own level, so only this player sees it.
                    mc.f_91073_.m_7731_(p, wrong(s, r), 2 | 16);
                }
            }
        }
    }

    /** a blast: particles, a bang, and the ground around it lifts off. */
    private static void boom(Minecraft mc, Vec3 p, float power, float t, RandomSource r) {
        // Power above 3 uses the first of the two particle types for the centre burst, anything
        // else the second.
        if (power > 3) {
            mc.f_91073_.m_7107_(ParticleTypes.f_123812_,
                    p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 0, 0, 0);
        } else {
            mc.f_91073_.m_7107_(ParticleTypes.f_123813_,
                    p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 0, 0, 0);
        }
        // Adds 8 + 3*power more particles, 20 at power 4, in a box about the size of the power;
        // every third one is a different type.
        for (int i = 0; i < 8 + power * 3; i++) {
            mc.f_91073_.m_7107_(
                    i % 3 == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_123755_,
                    p.f_82479_ + (r.m_188500_() - 0.5) * power, p.f_82480_ + 0.5 + r.m_188500_() * power * 0.5,
                    p.f_82481_ + (r.m_188500_() - 0.5) * power,
                    (r.m_188500_() - 0.5) * 0.3, 0.1 + r.m_188500_() * 0.3, (r.m_188500_() - 0.5) * 0.3);
        }
        // The bang plays locally at the blast, louder with power: the volume is 2 + 0.6*power.
        mc.f_91073_.m_7785_(p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 2f + power * 0.6f, 0.6f + r.m_188501_() * 0.3f, false);
        // the ground around the blast lifts off
        int rad = (int) Math.ceil(power);
        // Every cell in the disc of radius power lifts its top block, except a random 30 percent
        // and the keep-out circles.
        for (int dx = -rad; dx <= rad; dx++) {
            for (int dz = -rad; dz <= rad; dz++) {
                if (dx * dx + dz * dz > power * power) continue;
                if (r.m_188503_(10) < 3) continue;
                int x = Mth.m_14107_(p.f_82479_) + dx;
                int z = Mth.m_14107_(p.f_82481_) + dz;
                if (Math.hypot(x + 0.5 - at.f_82479_, z + 0.5 - at.f_82481_) < 3.2
                        || Math.hypot(x + 0.5 - him.f_82479_, z + 0.5 - him.f_82481_) < 2.5) {
                    continue;
                }
                lift(mc, x, z, t, r);
                // Cells inside about 63 percent of the radius are lifted a second time. lift()
                // reads the column again, so this takes the block that is now on top.
                if (dx * dx + dz * dz < power * power * 0.4) lift(mc, x, z, t, r);
            }
        }
        // near blasts shake the camera
        double distToYou = p.m_82554_(mc.f_91074_.m_20182_());
        // Blasts within 40 blocks restart the camera shake. Strength falls off linearly with
        // distance and is scaled by power / 4, capped at 1: 10 blocks away at power 2 gives 0.75 *
        // 0.5 = 0.375.
        if (distToYou < 40) {
            boomAt = (long) t;
            boomPower = (float) (1 - distToYou / 40) * Math.min(1f, power / 4f);
        }
    }

    /** how far from the player a runner stops: ten to a ring */
    private static double ring(Runner u) {
        // Seeds 0-9 stop 0.8 blocks from the player, 10-19 at 1.45, 20-29 at 2.1, and so on, ten
        // to a ring.
        return 0.8 + (u.seed / 10) * 0.65;
    }

    /** the close ones swing at him */
    private static boolean front(Runner u) {
        // True for the first two rings, seeds 0 to 19.
        return ring(u) < 1.5;
    }

    /** the crowd circles the player and closes in, row behind row. */
    private static void runners(LocalPlayer you, float t) {
        for (Runner u : RUNNERS) {
            // Every runner first saves its position as prev, so runnerAt still blends correctly
            // for runners that have not started.
            u.prev = u.pos;
            if (t < crowdAt + u.delay) continue;
            // Ten slots per ring, a tenth of a turn apart, with each ring twisted 0.31 radians
            // more so the rows do not line up.
            double angle = u.seed * 6.2831855F / 10.0F + (u.seed / 10) * 0.31;
            u.target = new Vec3(
                    you.m_20185_() + Math.cos(angle) * ring(u), 0,
                    you.m_20189_() + Math.sin(angle) * ring(u));
            Vec3 delta = new Vec3(u.target.f_82479_ - u.pos.f_82479_, 0, u.target.f_82481_ - u.pos.f_82481_);
            double len = delta.m_82553_();
            // Within half a block counts as arrived. Moves under 0.05 are skipped to avoid jitter,
            // and each step is capped at 0.38 blocks per tick.
            u.arrived = len < 0.5;
            if (len > 0.05) {
                u.pos = u.pos.m_82549_(delta.m_82490_(Math.min(len, 0.38) / len));
            }
        }
    }

    private static boolean there(Runner u, float t) {
        // A runner counts as present until vanish ticks after the glitch step; before that step
        // every runner is present.
        return !since(glitchAt, t) || !(t - glitchAt > u.vanish);
    }

    /** melee from the crowd: faster when there are many; when he is lifted, the blocks under him crack. */
    private static void attack(Minecraft mc, LocalPlayer you, float t, RandomSource r) {
        int atCount = 0;
        for (Runner u : RUNNERS) {
            // Counts front-ring runners standing at the player; those not yet started or already
            // vanished do not count.
            if (u.arrived && front(u) && there(u, t) && t >= crowdAt + u.delay) atCount++;
        }
        if (atCount == 0) {
            // nobody is at him - no cracks
            for (int k = 0; k < 2; k++) mc.f_91073_.m_6801_(CRACK_ID + k, BlockPos.f_121853_, -1);
            return;
        }
        // is he lifted off the ground
        double ground = ground(you.m_20185_() + 1.2, you.m_20189_(), at.f_82480_);
        // Uses the ground 1.2 blocks to the side, or the centre height if that is lower. The
        // player counts as lifted once more than 1.6 blocks above it.
        boolean up = you.m_20186_() > Math.min(ground, at.f_82480_) + 1.6;
        if (!up) {
            // down on the floor - they swing faster the more of them there are
            if (t >= nextHit) {
                // Hits come every 16 - count ticks, never faster than every 5: three runners hit
                // every 13 ticks, eleven or more every 5.
                nextHit = (long) t + Math.max(5, 16 - atCount);
                // Sets both of the player's hurt timers to 8, for the hurt animation.
                you.f_20916_ = 8;
                you.f_20917_ = 8;
                // Shoves the player 0.25 blocks in a random flat direction with a small upward
                // kick.
                Vec3 push = new Vec3(r.m_188500_() - 0.5, 0, r.m_188500_() - 0.5).m_82541_().m_82490_(0.25);
                you.m_5997_(push.f_82479_, 0.08, push.f_82481_);
                near(SoundEvents.f_12323_, SoundSource.MASTER, 0.9f, 0.8f + r.m_188501_() * 0.3f);
                near(SoundEvents.f_12316_, SoundSource.MASTER, 0.8f, 0.8f + r.m_188501_() * 0.3f);
                Fx.Look l = new Fx.Look();
                l.red = 0.35f;
                l.radial = 0.3f;
                Fx.hit(l, 300);
            }
            // While the player stands on the floor, no cracks are shown.
            for (int k = 0; k < 2; k++) mc.f_91073_.m_6801_(CRACK_ID + k, BlockPos.f_121853_, -1);
            return;
        }
        // cracks open in the blocks under him, layer by layer upwards
        int x = Mth.m_14107_(you.m_20185_());
        int z = Mth.m_14107_(you.m_20189_());
        // The crack stage cycles through 0-9, one step every 3 ticks, and the second crack runs 4
        // stages ahead.
        int stage = (int) ((t - crowdAt) / 3) % 10;
        int k = 0;
        // Walks up from one block below the lower of the two ground heights to the player's feet,
        // marking at most two non-air blocks.
        for (int y = Mth.m_14107_(Math.min(ground, at.f_82480_)) - 1;
             y < you.m_20186_() && k < 2; y++) {
            BlockPos p = new BlockPos(x, y, z);
            if (mc.f_91073_.m_8055_(p).m_60795_()) continue;
            mc.f_91073_.m_6801_(CRACK_ID + k, p, (stage + k * 4) % 10);
            // The breaking sound plays every 6 ticks for each crack, offset by 3 ticks between the
            // two.
            if ((long) t % 6 == k * 3) {
                mc.f_91073_.m_245747_(p, mc.f_91073_.m_8055_(p).m_60827_()
                        .m_56778_(), SoundSource.BLOCKS, 0.5f, 0.6f + r.m_188501_() * 0.3f, false);
            }
            k++;
        }
    }

    /** every sound of the scene plays at half volume. */
    private static void near(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // All scene sounds go through here or keep(), so the volume handed to Sounds is always
        // halved.
        Sounds.near(sound, source, volume * 0.5f, pitch);
    }

    /** a sound at a place, half as loud too. */
    private static void keep(Vec3 where, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Sounds.keep(where, sound, source, volume * 0.5f, pitch);
    }

    /** a block tears off the ground and floats up. */
    private static void lift(Minecraft mc, int x, int z, float t, RandomSource r) {
        // Does nothing once MAX_FLOATING blocks float; otherwise it takes the top motion-blocking
        // block of the column.
        if (FLOATING.size() >= MAX_FLOATING) return;
        BlockPos p = new BlockPos(x, mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
        BlockState s = mc.f_91073_.m_8055_(p);
        // Air and fluid-holding blocks stay where they are.
        if (s.m_60795_() || !s.m_60819_().m_76178_()) return;
        // Each floating copy keeps its state and start time, plus a rise of 25 to 80 blocks and a
        // spin rate of -3 to 3; solid() animates it from these values.
        FLOATING.add(new Floating(p, s, t, 25 + r.m_188501_() * 55, (r.m_188501_() - 0.5f) * 6));
        // the ground is ripped out where it stood
        mc.f_91073_.m_7731_(p, Blocks.f_50016_.m_49966_(), 2 | 16);
    }

    // -- positions -----------------------------------------------------------

    /** a runner where he is standing right now. */
    private static Vec3 runnerAt(Runner u, float t, float partial) {
        // partial blends last tick's and this tick's positions, and the height follows the ground
        // at the blended point.
        Vec3 p = u.prev.m_165921_(u.pos, partial);
        double y = ground(p.f_82479_, p.f_82481_, at.f_82480_);
        // the ones behind jump
        double jump = u.arrived && !front(u)
                ? Math.abs(Mth.m_14031_((t + u.seed * 7) * 0.22f)) * 1.15 : 0;
        // Arrived runners behind the front rings bob up to 1.15 blocks, each on its own phase from
        // the seed.
        return new Vec3(p.f_82479_, y + jump, p.f_82481_);
    }

    /**
     * Actual drawn height in blocks, which is 90 percent of the height given to monster().
     */
    private static float height(Monster m) {
        return m.scale * RiftMonsters.HEIGHT[m.look.form()];
    }

    /** distance walked since it climbed out of the ground. */
    private static float walked(Monster m, float t) {
        // Walking starts 30 ticks after appearing, the time monsterAt allows for climbing out. A
        // monster that appeared 100 ticks ago at 0.15 per tick has walked 10.5 blocks.
        return Math.max(0, t - m.appearAt - 30) * m.speed;
    }

    private static boolean arrived(Monster m, float t) {
        // Giants always count as arrived; the others once they have walked the flat distance from
        // start to goal.
        return m.giant || walked(m, t) >= m.to.m_82546_(m.from).m_82542_(1, 0, 1).m_82553_();
    }

    /** where a monster stands - out of the ground, then walking in. */
    private static Vec3 monsterAt(Monster m, float t) {
        // Ticks since the monster appeared; this is negative before then.
        float s = t - m.appearAt;
        if (m.tears) {
            // stays where it came up
            return m.from;
        }
        if (m.giant) {
            // rising out of the ground and slowly circling
            float rise = Mth.m_14036_(s / 140, 0, 1);
            // Giants rise over 140 ticks from a full height below to 8 blocks under the centre.
            // They keep their start distance from the centre and go round it at 0.0003 radians per
            // tick, about 21,000 ticks per turn.
            double angle = m.wander + s * 0.0003;
            double dist = m.from.m_82546_(at).m_82542_(1, 0, 1).m_82553_();
            return new Vec3(at.f_82479_ + Math.cos(angle) * dist,
                    at.f_82480_ - 8 - height(m) * (1 - rise),
                    at.f_82481_ + Math.sin(angle) * dist);
        }
        if (m == boss && grabAt >= 0 && t >= grabAt) {
            // the boss walks up to the player
            Vec3 dir = boss.from.m_82546_(at).m_82542_(1, 0, 1);
            // The boss heads for a spot 7.2 blocks from the centre on the side it came from,
            // taking BOSS_WALK ticks in a straight line with its height taken from the ground. A
            // start on top of the centre falls back to forward().
            dir = dir.m_82556_() < 1e-3 ? forward() : dir.m_82541_();
            Vec3 stand = at.m_82549_(dir.m_82490_(7.2));
            float k = Mth.m_14036_((t - grabAt) / BOSS_WALK, 0, 1);
            Vec3 p = boss.from.m_165921_(stand, k);
            return new Vec3(p.f_82479_, ground(p.f_82479_, p.f_82481_, at.f_82480_), p.f_82481_);
        }
        // The ordinary walk runs straight from start to goal at the monster's speed, in the flat
        // plane.
        Vec3 from = new Vec3(m.from.f_82479_, 0, m.from.f_82481_);
        Vec3 to = new Vec3(m.to.f_82479_, 0, m.to.f_82481_);
        double len = to.m_82554_(from);
        float walked = walked(m, t);
        Vec3 p;
        if (walked < len) {
            p = from.m_165921_(to, walked / len);
        } else {
            // and they do not go away - they pace around where they stopped
            float angle = m.wander + (walked - (float) len) * 0.03f / Math.max(0.3f, height(m) * 0.1f);
            // Arrived monsters circle 2 blocks around the goal. Bigger ones turn slower: the rate
            // is divided by a tenth of the height, but never by less than 0.3.
            p = to.m_82520_(Math.cos(angle) * 2, 0, Math.sin(angle) * 2);
        }
        double y = ground(p.f_82479_, p.f_82481_, at.f_82480_);
        // sink below until they have climbed fully out
        float rise = Mth.m_14036_(s / 30f, 0, 1);
        // rise goes linearly from 0 to 1 over 30 ticks, so at 15 ticks half the height is still
        // under ground.
        return new Vec3(p.f_82479_, y - height(m) * (1 - rise), p.f_82481_);
    }

    private static Vec3 facing(Monster m, Vec3 feet, float t) {
        Vec3 d;
        if (m.tears) {
            // along its tear
            d = tearDir;
        } else if (m.giant) {
            // along the circle they walk
            d = new Vec3(-Math.sin(m.wander), 0, Math.cos(m.wander));
        } else if (m == boss || arrived(m, t)) {
            // The boss and arrived monsters face the centre.
            d = at.m_82546_(feet).m_82542_(1, 0, 1);
        } else {
            // Monsters still walking face along their path.
            d = m.to.m_82546_(m.from).m_82542_(1, 0, 1);
        }
        // A zero direction falls back to +x.
        return d.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : d.m_82541_();
    }

    /**
     * the swing phase of this one's arm; every half turn of it
     * is one blow on the floor.
     */
    private static float smash(Monster m, float t) {
        // The phase in radians grows at 0.12 per tick divided by the square root of a third of the
        // height, never faster than 0.2. A 12-block monster runs at 0.06, one blow every 52 ticks;
        // seed offsets the phase.
        return t * (0.12f / Math.max(0.6f, (float) Math.sqrt(height(m) / 3))) + m.seed;
    }

    private static float yawTo(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        // Angle in the game's yaw convention, where 0 faces +z: a target one block along +x gives
        // atan2(0, 1) = 0, so -90 degrees.
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2958f) - 90;
    }

    // -- what the packets changed in the player's head -----------------------

    /** once the boss's hand has reached him, the scene moves the view. */
    public static boolean movesView() {
        // True from REACH ticks after the boss reaches its spot, while the scene runs and a boss
        // exists. onHand and onInput key off it.
        return active && grabAt >= 0 && boss != null && now(0) >= grabAt + BOSS_WALK + REACH;
    }

    /**
     * The boss's facing at t, recomputing its feet first.
     */
    private static Vec3 bossFacing(float t) {
        Vec3 feet = monsterAt(boss, t);
        return facing(boss, feet, t);
    }

    private static Vec3 bossHead(float t) {
        Vec3 feet = monsterAt(boss, t);
        // Asks RiftMonsters for the world point of the head from the boss's feet, turn and scale.
        return RiftMonsters.toWorld(feet, RiftMonsters.turn(bossFacing(t)),
                boss.scale, RiftMonsters.headStalker());
    }

    /** just in front of the boss's head, where it holds him. */
    private static Vec3 held(float t) {
        // The held point is 3.2 blocks in front of the head and 0.2 below it.
        return bossHead(t).m_82549_(bossFacing(t).m_82490_(3.2)).m_82520_(0, -0.2, 0);
    }

    /** the camera: from where he stood up into the boss's hand, then thrown. */
    public static Vec3 position(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        float t = now(partial);
        if (!eyeTaken) {
            // The first call after the grab stores the player's eye at this frame as eye0. Later
            // calls lerp from it, so the rise starts where the view was.
            eye0 = mc.f_91074_.m_20299_(partial);
            eyeTaken = true;
        }
        // lift ramps from 0 to 1 over LIFT ticks, starting REACH ticks after the boss arrives.
        float lift = Mth.m_14036_((t - grabAt - BOSS_WALK - REACH) / (float) LIFT, 0, 1);
        // Smoothstep: a raw 0.25 becomes 0.156, and 0.5 stays 0.5.
        lift = lift * lift * (3 - 2 * lift);
        Vec3 p = eye0.m_165921_(held(t), lift);

        if (throwAt >= 0 && t >= throwAt) {
            // flying out from the hand on a lob
            float k = Mth.m_14036_((t - throwAt) / THROWN, 0, 1);
            Vec3 out = bossFacing(t);
            // On the throw the camera flies 45 blocks along the boss's facing over THROWN ticks,
            // on an arc of 28 * sin(0.6 * pi * k). The arc is highest at k = 0.83 and still 26.6
            // up at the end.
            p = held(t).m_82549_(out.m_82490_(45 * k)).m_82520_(0, 28 * Mth.m_14031_(k * 3.1415927F * 0.6f), 0);
        }
        // a slight tremble
        return p.m_82520_(Mth.m_14031_(t * 1.7f) * 0.05, Mth.m_14031_(t * 2.3f) * 0.05, 0);
    }

    public static float yaw(float partial) {
        float t = now(partial);
        // Looks from the camera point at the boss's head.
        float base = yawTo(position(partial), bossHead(t));
        // During the flight 720 degrees are added over 30 ticks, which is two full turns.
        if (throwAt >= 0 && t >= throwAt) {
            // spinning as he flies
            base += 720 * Mth.m_14036_((t - throwAt) / THROWN, 0, 1);
        }
        return base;
    }

    public static float pitch(float partial) {
        float t = now(partial);
        Vec3 d = bossHead(t).m_82546_(position(partial));
        // Pitch is the negative elevation angle to the head, in degrees; the throw adds a wobble
        // of up to 60 degrees either way.
        float base = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))
                * 57.2958f);
        if (throwAt >= 0 && t >= throwAt) {
            base += Mth.m_14031_((t - throwAt) * 0.5f) * 60;
        }
        return base;
    }

    // -- events --------------------------------------------------------------

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        // The first-person hand is hidden while the scene moves the view.
        if (movesView()) event.setCanceled(true);
    }

    /** no walking or jumping while the scene holds the view. */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!movesView()) return;
        // Zeroes both movement impulses and clears jump and sneak.
        event.getInput().f_108567_ = 0;
        event.getInput().f_108566_ = 0;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    /** the bangs shake his head. */
    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        // Shake is the largest of several sources, each measured in degrees.
        if (!active) return;
        float t = now((float) event.getPartialTick());
        float shake = 0;
        for (int i = 1; i <= 4; i++) {
            // Each bang shakes for 18 ticks, decaying linearly from 2 degrees, or 3.5 for the last
            // bang.
            if (since(BAM[i], t) && t - BAM[i] < 18) {
                shake = Math.max(shake, (1 - (t - BAM[i]) / 18f) * (i == 4 ? 3.5f : 2f));
            }
        }
        // A constant 0.35 tremor lasts from the beasts' arrival until the throw.
        if (since(beastsAt, t) && !since(throwAt, t)) shake = Math.max(shake, 0.35f);
        // A blast shakes for 12 ticks, starting at up to 3 * boomPower.
        if (t - boomAt < 12) shake = Math.max(shake, (1 - (t - boomAt) / 12f) * 3 * boomPower);
        float fx = effects(t);
        // The glitch effects add up to 2.5.
        shake = Math.max(shake, fx * 2.5f);
        if (shake <= 0) return;
        // Yaw, pitch and roll follow sines at different rates so the shake does not repeat
        // quickly, and roll is four times stronger while the glitch effects run.
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 9.1f) * shake);
        event.setPitch(event.getPitch() + Mth.m_14089_(t * 7.7f) * shake);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 3.3f) * shake * (fx > 0 ? 4 : 1));
    }

    /** strength of the glitch effects: grows, holds a moment, fades. */
    private static float effects(float t) {
        if (!since(effectsAt, t)) return 0;
        float s = t - effectsAt;
        // Worked example: 10 ticks in gives 0.5, 60 ticks gives 1, 120 ticks gives 0.5, and 140
        // ticks or more gives 0.
        if (s < 20) return s / 20;
        if (s < 100) return 1;
        return Math.max(0, 1 - (s - 100) / 40);
    }

    /**
     * Low priority makes this run after handlers at normal priority, so it blends from the colour
     * they leave.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (!active) return;
        float k = redness(now((float) event.getPartialTick()));
        if (k <= 0) return;
        // Each channel is blended by k towards a dark red.
        event.setRed(Mth.m_14179_(k, event.getRed(), 0.45f));
        event.setGreen(Mth.m_14179_(k, event.getGreen(), 0.04f));
        event.setBlue(Mth.m_14179_(k, event.getBlue(), 0.05f));
    }

    /** how red the world has turned. */
    private static float redness(float t) {
        float k = 0;
        // The last bang brings redness up to 0.35 over 60 ticks, the beasts carry it from 0.35 to
        // 0.65 over 200 ticks, and the glitch from 0.65 to 0.85 over the next 200; the largest
        // value applies.
        if (since(BAM[4], t)) k = Math.min(0.35f, (t - BAM[4]) / 60 * 0.35f);
        if (since(beastsAt, t)) k = Math.max(k, Math.min(0.65f, 0.35f + (t - beastsAt) / 200 * 0.3f));
        if (since(glitchAt, t)) k = Math.max(k, Math.min(0.85f, 0.65f + (t - glitchAt) / 200 * 0.2f));
        return k;
    }

    /** the sky, the rifts, the runners and the monsters - all the ending's scenery. */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        // Draws into the main buffer source and ends its own batches.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float t = now(event.getPartialTick());

        // Near scenery is drawn after entities and far scenery after translucent blocks.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            solid(pose, buffers, camera, cam, t, mc);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            // fog pushed far away for the distant things, then put back
            float fogStart = RenderSystem.getShaderFogStart();
            // Fog is pushed far past everything for the distant pass and restored in finally, even
            // if drawing throws.
            float fogEnd = RenderSystem.getShaderFogEnd();
            RenderSystem.setShaderFogStart(100000);
            RenderSystem.setShaderFogEnd(200000);
            try {
                far(pose, buffers, camera, cam, t, mc);
            } finally {
                RenderSystem.setShaderFogStart(fogStart);
                RenderSystem.setShaderFogEnd(fogEnd);
            }
        }
    }

    private static void solid(PoseStack pose, MultiBufferSource.BufferSource buffers,
                              Camera camera, Vec3 cam, float t, Minecraft mc) {
        // him, blinking in, then turning to the sky
        if (since(himAt, t)) {
            // For its first 18 ticks the figure blinks, shown for two ticks and hidden for two,
            // then stays visible.
            boolean shown = t - himAt > 18 || ((int) t / 2) % 2 == 0;
            if (shown) {
                // Its feet follow the ground at its x and z, falling back to its stored height.
                Vec3 h = new Vec3(him.f_82479_, ground(him.f_82479_, him.f_82481_, him.f_82480_), him.f_82481_);
                // Faces the player until the first bang.
                float yaw = yawTo(h, mc.f_91074_.m_20182_());
                // he holds something until the first bang, then turns to the sky
                boolean holding = since(takenAt, t) && !since(BAM[1], t);
                if (since(BAM[1], t)) {
                    Vec3 dir = Sky.direction();
                    // Over 14 ticks it turns from facing the player to facing the crack. The first
                    // posture value is the crack's elevation angle, capped at 0.9 and scaled by
                    // that progress.
                    float k = Mth.m_14036_((t - BAM[1]) / 14f, 0, 1);
                    float toSky = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2958f) - 90;
                    float tilt = (float) Math.atan2(dir.f_82480_,
                            Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_));
                    Watcher.drawPosed(pose, buffers, cam, h, Mth.m_14189_(k, yaw, toSky),
                            new Watcher.Posture(-Math.min(0.9f, tilt) * k, 0, 0, 0, 0, 0,
                                    0.06f, 0, -0.06f, 0, 0), Watcher.skin());
                } else {
                    Watcher.draw(pose, buffers, cam, h, yaw, 0, holding, 0);
                }
                // While holding, a 0.4-tall bright segment is drawn 0.75 ahead of the figure, 0.33
                // to its side and 1.32 up from its feet, placed relative to the camera.
                if (holding) {
                    // (-sin, cos) of the yaw in radians is the game's forward direction for that
                    // yaw.
                    Vec3 f = new Vec3(-Mth.m_14031_(yaw * 0.017453292F), 0, Mth.m_14089_(yaw * 0.017453292F));
                    Vec3 s = new Vec3(f.f_82481_, 0, -f.f_82479_);
                    Vec3 c = h.m_82549_(f.m_82490_(0.75)).m_82549_(s.m_82490_(-0.33)).m_82520_(0, 1.32, 0)
                            .m_82546_(cam);
                    VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
                    RiftMath.beam(out, pose.m_85850_().m_252922_(), c.m_82520_(0, -0.2, 0), c.m_82520_(0, 0.2, 0),
                            0.3f, new float[]{0.95f, 0.94f, 0.9f, 1});
                    // The batch is ended at once, so the segment is flushed before the crowd is
                    // drawn.
                    buffers.m_109912_(RenderType.m_269166_());
                }
            }
        }

        // the crowd
        if (since(crowdAt, t)) {
            for (Runner u : RUNNERS) {
                if (since(glitchAt, t) && t - glitchAt > u.vanish) continue;  // gone already
                // In the 20 ticks before vanishing, a runner is skipped on every third tick by (t
                // + seed), so it flickers out.
                if (since(glitchAt, t) && t - glitchAt > u.vanish - 20 && ((int) t + u.seed) % 3 == 0) continue;
                // The fractional part of t serves as the partial tick.
                Vec3 p = runnerAt(u, t, t - (float) Math.floor(t));
                boolean arrived = u.arrived;
                // Runners still on the way swing their limbs. Arrived ones stand still and strike
                // instead, with a rectified sine phased by seed.
                float swing = arrived ? 0 : Mth.m_14031_((t + u.seed) * 0.9f) * 0.7f;
                Vec3 look = Minecraft.m_91087_().f_91074_.m_20182_();
                // swinging once they are at him
                float strike = arrived ? Math.abs(Mth.m_14031_((t + u.seed * 3) * 0.38f)) : 0;
                Watcher.draw(pose, buffers, cam, p,
                        yawTo(p, new Vec3(look.f_82479_, p.f_82480_, look.f_82481_)),
                        swing, false, strike, null, u.skin);
                // Name tags appear only within 40 blocks of the camera, 2.1 blocks above the feet.
                if (p.m_82554_(cam) < 40) {
                    nameTag(pose, buffers, mc.f_91062_, camera, cam, p.m_82520_(0, 2.1, 0), u.name);
                }
            }
            // Ends all open batches before the floating blocks are drawn.
            buffers.m_109911_();
        }

        // blocks floating up
        if (!FLOATING.isEmpty()) {
            BlockRenderDispatcher blocks = mc.m_91289_();
            for (Floating f : FLOATING) {
                // k eases out over 60 ticks: a linear 0.5 becomes 0.75.
                float k = Mth.m_14036_((t - f.at) / 60f, 0, 1);
                k = 1 - (1 - k) * (1 - k);  // fast off the ground, slowing as it rises
                // The block rises by up, plus a 0.4-block bob phased by spin that fades in with k.
                double y = f.pos.m_123342_() + f.up * k + Mth.m_14031_(t * 0.05f + f.spin) * 0.4 * k;
                pose.m_85836_();
                // The block is moved to its centre relative to the camera so the rotations turn it
                // about its middle, then shifted back half a block for the block renderer.
                pose.m_85837_(f.pos.m_123341_() + 0.5 - cam.f_82479_,
                        y + 0.5 - cam.f_82480_, f.pos.m_123343_() + 0.5 - cam.f_82481_);
                // Angles in degrees are spin times t times k about the vertical axis, then 0.6 of
                // that about the x axis.
                pose.m_252781_(Axis.f_252436_.m_252977_(f.spin * t * k));
                pose.m_252781_(Axis.f_252529_.m_252977_(f.spin * 0.6f * t * k));
                pose.m_85837_(-0.5, -0.5, -0.5);
                // Drawn at full brightness with no overlay, whatever the light where it floats.
                blocks.m_110912_(f.state, pose, buffers, 0xF000F0, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            buffers.m_109911_();
        }

        // the monsters close by; the giants are drawn with the far things
        for (Monster m : MONSTERS) {
            // Giants are drawn in far() instead, where the fog is pushed away.
            if (!m.giant && t >= m.appearAt) drawMonster(pose, buffers, cam, m, t);
        }

        // dark boxes in the sky
        if (!CLOUDS.isEmpty()) {
            VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
            Matrix4f m = pose.m_85850_().m_252922_();
            for (float[] c : CLOUDS) {
                // Each cloud fades in over 60 ticks from its own start time; k <= 0 means it has
                // not started yet.
                float k = Mth.m_14036_((t - c[6]) / 60, 0, 1);
                if (k <= 0) continue;
                // Positions are taken relative to the camera, because the pose's origin is the
                // camera here.
                float x = c[0] - (float) cam.f_82479_;
                float y = c[1] - (float) cam.f_82480_;
                float z = c[2] - (float) cam.f_82481_;
                // A dark translucent box of the stored size, its alpha scaled by k.
                RiftMath.box(out, m, x, y, z, x + c[3], y + c[4], z + c[5],
                        new float[]{0.08f, 0, 0.01f, 0.9f * k});
                // a red glow on their undersides
                RiftMath.box(out, m, x + 1, y - 0.4f, z + 1, x + c[3] - 1, y, z + c[5] - 1,
                        new float[]{0.7f, 0.04f, 0.04f, 0.85f * k});
            }
            buffers.m_109912_(RenderType.m_269166_());
        }
    }

    /** one monster, with what it is doing right now. */
    private static void drawMonster(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                    Vec3 cam, Monster m, float t) {
        Vec3 feet = monsterAt(m, t);
        Vec3 face = facing(m, feet, t);
        RiftMonsters.Doing doing = new RiftMonsters.Doing();
        float walked = walked(m, t);
        // walking while on the way, and always for the giants
        boolean moving = m.giant || !arrived(m, t)
                || (m == boss && grabAt >= 0 && t < grabAt + BOSS_WALK);
        // The walk phase for the animation: giants use 0.6 per tick since appearing, others the
        // distance walked. Dividing by scale keeps the stride in step with size, and form 2 cycles
        // slower.
        doing.walk = (m.giant ? (t - m.appearAt) * 0.6f : walked) / Math.max(0.01f, m.scale)
                * (m.look.form() == 2 ? 0.09f : 0.2f);
        // pace is on only while moving and after the 30-tick climb.
        doing.pace = moving && t - m.appearAt > 30 ? 1 : 0;
        // After the glitch step, arrived ordinary monsters swing with the same phase onTick uses
        // for their strikes, so the ground breaks in time with the arm.
        if (m != boss && !m.giant && arrived(m, t) && since(glitchAt, t)) {
            doing.smash = smash(m, t);
        }
        // half of the giants swing too, slowly
        if (m.giant && m.seed % 2 == 0 && since(glitchAt, t)) {
            // Even-seeded giants swing at 0.4 of the phase; onTick skips giants, so no ground
            // breaks under them.
            doing.smash = smash(m, t) * 0.4f;
        }
        // Once the boss reaches its spot, its arm reaches out over 20 ticks.
        if (m == boss && grabAt >= 0 && t >= grabAt + BOSS_WALK) {
            float turn = RiftMonsters.turn(face);
            float reach = Mth.m_14036_((t - grabAt - BOSS_WALK) / 20f, 0, 1);
            float lift = Mth.m_14036_((t - grabAt - BOSS_WALK - REACH) / (float) LIFT, 0, 1);
            // The hand aims at the eye captured by position(), or at the live eye before that
            // capture. It moves with the camera towards the held point, set back 1.1 along the
            // facing and 0.9 down.
            Vec3 you = eyeTaken ? eye0 : Minecraft.m_91087_().f_91074_.m_146892_();
            Vec3 hand = you.m_165921_(held(t), lift).m_82549_(face.m_82490_(-1.1)).m_82520_(0, -0.9, 0);
            // On the throw the hand swings 4 blocks forward over 6 ticks and 2 up.
            if (throwAt >= 0 && t >= throwAt) {
                hand = held(t).m_82549_(face.m_82490_(4 * Mth.m_14036_((t - throwAt) / 6f, 0, 1)))
                        .m_82520_(0, 2, 0);
            }
            // The target is converted by RiftMonsters.toLocal from the feet, turn and scale.
            doing.reach = RiftMonsters.toLocal(feet, turn, m.scale, hand);
            doing.reachK = reach;
            // The grip closes when the reach is complete and opens 3 ticks after the throw.
            doing.grip = reach >= 1 && (throwAt < 0 || !(t > throwAt + 3l));
            // The boss screams from 70 to 210 ticks after it arrives.
            if (t >= grabAt + BOSS_WALK + 70 && t < grabAt + BOSS_WALK + 210) {
                doing.scream = 0.7f;
            }
        }
        RiftMonsters.draw(pose, buffers, cam, feet, face, m.scale, m.look, doing, t, m.seed);
    }

    private static void far(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera,
                             Vec3 cam, float t, Minecraft mc) {
        // the giants
        for (Monster m : MONSTERS) {
            if (m.giant && t >= m.appearAt) drawMonster(pose, buffers, cam, m, t);
        }
        // the tear along the ground
        if (tearer != null) tear(pose, buffers, cam, t);

        // the breaking sky
        int stage = 0;
        // stage is the highest bang that has happened, or 0 if none, in which case Sky.draw is
        // skipped.
        for (int i = 1; i <= 4; i++) {
            if (since(BAM[i], t)) stage = i;
        }
        if (stage > 0) Sky.draw(pose, buffers, camera, cam, t, stage, BAM, mc.f_91062_);

        // the rifts
        if (since(riftsAt, t)) {
            // All rift mouths are filled in one batch, which is ended before the glowing edges
            // start a second, so the edges draw over the black.
            VertexConsumer black = buffers.m_6299_(RenderType.m_269166_());
            Matrix4f m = pose.m_85850_().m_252922_();
            for (Rift rift : RIFT_LIST) rift(black, m, rift, cam, t, true);
            buffers.m_109912_(RenderType.m_269166_());
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            for (Rift rift : RIFT_LIST) rift(glow, m, rift, cam, t, false);
            buffers.m_109912_(RenderType.m_110502_());
        }

        // a red haze around the camera
        float red = redness(t);
        // A translucent red box of half-size 140 around the camera, starting 28 below it, tints
        // the view; its alpha is 35 percent of redness, about 0.3 at most.
        if (red > 0) {
            VertexConsumer out = buffers.m_6299_(RenderType.m_269166_());
            float R = 140;
            RiftMath.box(out, pose.m_85850_().m_252922_(), -R, -R * 0.2f, -R, R, R, R,
                    new float[]{0.5f, 0.02f, 0.03f, red * 0.35f});
            buffers.m_109912_(RenderType.m_269166_());
        }
    }

    /** the long glowing tear in the ground from the tearer. */
    private static void tear(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t) {
        // open grows from 0.15 to 1 over 200 ticks after the tearer appears, then breathes between
        // 85 and 100 percent.
        float open = Mth.m_14036_((t - tearer.appearAt) / 200, 0.15f, 1)
                * (0.85f + 0.15f * Mth.m_14031_(t / 20 * 0.55f));
        Vec3 side = new Vec3(tearDir.f_82481_, 0, -tearDir.f_82479_);
        Matrix4f m = pose.m_85850_().m_252922_();
        // 70 segments over 700 blocks, 10 blocks each.
        int n = 70;
        Vec3[] left = new Vec3[n + 1];
        Vec3[] right = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            float s = (float) i / n;
            // a ragged line
            double jag = (RiftMath.hash(i, 31, 7) - 0.5) * 9 + Math.sin(s * 17) * 5;
            // Each point lies along the tear, pushed sideways by hashed jitter of up to 4.5 blocks
            // and a sine wave of 5.
            Vec3 c = tearFrom.m_82549_(tearDir.m_82490_(s * TEAR_LENGTH)).m_82549_(side.m_82490_(jag));
            // Raised 0.12 above the ground at each point so it sits just above the surface.
            double y = ground(c.f_82479_, c.f_82481_, at.f_82480_) + 0.12;
            // narrower towards the far end
            float w = 14 * open * (1 - s * 0.75f) * (0.7f + 0.3f * RiftMath.hash(i, 32, 7)) + 0.6f;
            // The half-width shrinks to a quarter at the far end. At the start, with open 1 and a
            // middling hash, it is 14 * 0.85 + 0.6 = 12.5 blocks to each side.
            left[i] = new Vec3(c.f_82479_, y, c.f_82481_).m_82549_(side.m_82490_(-w)).m_82546_(cam);
            right[i] = new Vec3(c.f_82479_, y, c.f_82481_).m_82549_(side.m_82490_(w)).m_82546_(cam);
        }
        // First the black floor of the tear, one quad per segment, ended before the glow batch
        // begins.
        VertexConsumer black = buffers.m_6299_(RenderType.m_269166_());
        for (int i = 0; i < n; i++) {
            Sky.quad(black, m, left[i], right[i], right[i + 1], left[i + 1], 0, 0, 0, 1);
        }
        buffers.m_109912_(RenderType.m_269166_());

        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // flick varies the glow between 60 and 100 percent.
        float flick = 0.8f + 0.2f * Mth.m_14031_(t * 0.7f);
        for (int i = 0; i < n; i++) {
            // the lips of it
            for (Vec3[] e : new Vec3[][]{left, right}) {
                Vec3 a0 = e[i], a1 = e[i + 1];
                // Each lip gets a bright wall 2.2 blocks tall and a faint one 9 blocks tall,
                // rising from the edge.
                Sky.quad(glow, m, a0, a1, a1.m_82520_(0, 2.2, 0), a0.m_82520_(0, 2.2, 0), 1, 0.15f, 0.1f,
                        0.55f * flick);
                // and a fainter, taller glow
                Sky.quad(glow, m, a0, a1, a1.m_82520_(0, 9, 0), a0.m_82520_(0, 9, 0), 1, 0.2f, 0.1f, 0.12f * flick);
            }
            // a faint glow rising out of the middle
            Vec3 c0 = left[i].m_82549_(right[i]).m_82490_(0.5), c1 = left[i + 1].m_82549_(right[i + 1]).m_82490_(0.5);
            // A faint sheet 40 blocks tall rises from the centre line.
            Sky.quad(glow, m, c0, c1, c1.m_82520_(0, 40, 0), c0.m_82520_(0, 40, 0), 0.9f, 0.1f, 0.15f, 0.07f * flick);
        }
        buffers.m_109912_(RenderType.m_110502_());
    }

    private static void rift(VertexConsumer out, Matrix4f m, Rift rift, Vec3 cam, float t, boolean fill) {
        // Opens linearly over 25 ticks from its open time; nothing is drawn before then.
        float open = Mth.m_14036_((t - rift.openAt) / 25, 0, 1);
        if (open <= 0) return;
        Vec3 base = rift.base.m_82546_(cam);
        // The slit is a flat sheet set square to the camera's horizontal direction, so it always
        // faces the viewer. Directly overhead it falls back to the x axis.
        Vec3 toCam = cam.m_82546_(rift.base).m_82542_(1, 0, 1);
        Vec3 side = toCam.m_82556_() < 1e-3 ? new Vec3(1, 0, 0)
                : new Vec3(toCam.f_82481_, 0, -toCam.f_82479_).m_82541_();
        int n = 12;
        float flick = 0.85f + 0.15f * Mth.m_14031_(t * 0.9f + rift.seed);
        // Twelve slices up the height. Width follows a half sine, zero at the bottom and top plus
        // a 0.2 minimum, and each level shifts sideways by hashed jitter of up to 0.4 of the
        // width.
        for (int i = 0; i < n; i++) {
            float y0 = rift.h * open * i / n;
            float y1 = rift.h * open * (i + 1) / n;
            float w0 = rift.w * Mth.m_14031_(3.1415927F * i / n) * open + 0.2f;
            float w1 = rift.w * Mth.m_14031_(3.1415927F * (i + 1) / n) * open + 0.2f;
            float j0 = (RiftMath.hash(rift.seed, i, 1) - 0.5f) * rift.w * 0.8f;
            float j1 = (RiftMath.hash(rift.seed, i + 1, 1) - 0.5f) * rift.w * 0.8f;
            Vec3 l0 = base.m_82549_(side.m_82490_(j0 - w0 / 2)).m_82520_(0, y0, 0);
            Vec3 r0 = base.m_82549_(side.m_82490_(j0 + w0 / 2)).m_82520_(0, y0, 0);
            Vec3 l1 = base.m_82549_(side.m_82490_(j1 - w1 / 2)).m_82520_(0, y1, 0);
            Vec3 r1 = base.m_82549_(side.m_82490_(j1 + w1 / 2)).m_82520_(0, y1, 0);
            // fill picks the pass: the black mouth or the glowing edges.
            if (fill) {
                // the mouth of it - a hole in the world
                Sky.quad(out, m, l0, r0, r1, l1, 0, 0, 0, 1);
                continue;
            }
            // the edge of it - red, or white on some
            float e = 0.6f + rift.w * 0.06f;
            // The edge band width e is 0.6 plus 6 percent of the rift width. Every third seed gets
            // white edges, including the boss rift's 999.
            boolean white = rift.seed % 3 == 0;
            float cr = white ? 0.9f : 1, cg = white ? 0.9f : 0.12f, cb = white ? 1 : 0.2f;
            // Narrow bright bands hug each side, followed by fainter bands four times as wide.
            Sky.quad(out, m, l0.m_82549_(side.m_82490_(-e)), l0, l1, l1.m_82549_(side.m_82490_(-e)), cr, cg, cb,
                    0.85f * flick);
            Sky.quad(out, m, r0, r0.m_82549_(side.m_82490_(e)), r1.m_82549_(side.m_82490_(e)), r1, cr, cg, cb,
                    0.85f * flick);
            // a wider, fainter glow
            Sky.quad(out, m, l0.m_82549_(side.m_82490_(-e * 4)), l0, l1, l1.m_82549_(side.m_82490_(-e * 4)), cr,
                    cg * 0.5f, cb, 0.18f * flick);
            Sky.quad(out, m, r0, r0.m_82549_(side.m_82490_(e * 4)), r1.m_82549_(side.m_82490_(e * 4)), r1, cr,
                    cg * 0.5f, cb, 0.18f * flick);
        }
    }

    // -- the screen ----------------------------------------------------------

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        float t = now(event.getPartialTick());
        int w = g.m_280182_();
        int h = g.m_280206_();

        // fading in from black
        float wake = 1 - (t - startAt) / 40;
        // Fades in from black over 40 ticks: 20 ticks in, the alpha is 127 of 255.
        if (wake > 0) g.m_280509_(0, 0, w, h, ((int) (Mth.m_14036_(wake, 0, 1) * 255)) << 24);

        // The camcorder overlay is drawn first, under the glitch effects.
        arg(g, mc, t, w, h);

        // the glitch effects
        float fx = effects(t);
        if (fx > 0) {
            // Seeded by the time times three, so the noise pattern holds for a third of a tick and
            // then jumps.
            RandomSource r = RandomSource.m_216335_((long) (t * 3));
            int[] colours = {0xFF00FF, 0x00FFFF, 0xFF0000, 0x000000, 0xFFFFFF, 0x00FF40};
            // Up to 40 bars at full effect, each half a screen or more wide and starting up to a
            // quarter screen off the left; alpha scales with effect strength.
            for (int i = 0; i < (int) (40 * fx); i++) {
                int y = r.m_188503_(h);
                int bh = 1 + r.m_188503_(18);
                int x = r.m_188503_(w / 2) - w / 4;
                g.m_280509_(x, y, x + w / 2 + r.m_188503_(w), y + bh,
                        ((int) (fx * (60 + r.m_188503_(150)))) << 24
                                | colours[r.m_188503_(colours.length)]);
            }
            // and the dead pixel snow behind them
            for (int i = 0; i < (int) (700 * fx); i++) {
                // Up to 700 grey specks, two pixels square.
                int x = r.m_188503_(w);
                int y = r.m_188503_(h);
                int c = r.m_188503_(256);
                g.m_280509_(x, y, x + 2, y + 2,
                        ((int) (fx * 200)) << 24 | (c << 16) | (c << 8) | c);
            }
            // now and then a plain red flash
            if (r.m_188503_(4) == 0) {
                // One chance in four per frame of a red flash.
                g.m_280509_(0, 0, w, h, ((int) (fx * 90)) << 24 | 0xB00000);
            }
            // error text scattered over it
            String[] errors = {"ERR 0x0000", "НОЛЬ", "SEGMENT FAULT", "0101010010101", "MEMORY CORRUPT", "?#@!"};
            // Up to six error strings at random places, kept 80 pixels from the right edge.
            for (int i = 0; i < (int) (6 * fx); i++) {
                g.m_280056_(mc.f_91062_, errors[r.m_188503_(errors.length)],
                        r.m_188503_(Math.max(1, w - 80)), r.m_188503_(h),
                        0xFF000000 | colours[r.m_188503_(colours.length)], false);
            }
        }

        if (throwAt >= 0) {
            // fade to black after the throw
            float k = Mth.m_14036_((t - throwAt - 15) / 20, 0, 1);
            // From 15 ticks after the throw, black fades in over 20 ticks and is full at 35.
            if (k > 0) g.m_280509_(0, 0, w, h, ((int) (k * 255)) << 24);
        }
    }

    /** short lines flashed somewhere on the screen. */
    private static final String[] WHISPERS = {
            "ПРОСНИСЬ", "ОН ВИДИТ ТЕБЯ", "0447", "ЭТО НЕ КОНЕЦ",
            "НЕ ОТВОРАЧИВАЙСЯ", "ТЫ БЫЛ ЗДЕСЬ РАНЬШЕ", "КАНАЛ ПЕРЕХВАЧЕН", "НОЛЬ СЛЫШИТ"
    };

    private static void arg(GuiGraphics g, Minecraft mc, float t, int w, int h) {
        // Nothing of the overlay is drawn once the throw has begun.
        if (since(throwAt, t)) return; // no camcorder overlay after the throw

        // scanlines
        for (int y = 0; y < h; y += 3) g.m_280509_(0, y, w, y + 1, 0x0C000000);

        // the camcorder timestamp, from the start of the scene
        float s = (t - startAt) / 20;
        // frames counts ticks within the second at 1.5 per tick, from 0 to 28.
        int frames = (int) ((t - startAt) % 20 * 1.5f);
        // Hours, minutes, seconds and frames at 20 ticks per second: 1234 ticks after the start
        // reads 00:01:01:21.
        String time = String.format("%02d:%02d:%02d:%02d",
                (int) (s / 3600), (int) (s / 60) % 60, (int) s % 60, frames);
        // rec dot blinking
        if (((int) t / 10) % 2 == 0) {
            // The dot shows for 10 ticks and hides for 10.
            g.m_280056_(mc.f_91062_, "●", 8, 8, 0xC0FF2020, false);
        }
        g.m_280056_(mc.f_91062_, "REC  " + time, 18, 8, 0x90D8D8D8, false);
        String obj = "ОБЪЕКТ 0447 // КАНАЛ 03";
        // Right-aligned by the measured text width, 8 pixels from the edge.
        g.m_280056_(mc.f_91062_, obj, w - 8 - mc.f_91062_.m_92895_(obj), 8, 0x80D8D8D8, false);
        g.m_280056_(mc.f_91062_, "05.10.2089", 8, h - 18, 0x70D8D8D8, false);

        // a tape tear now and then
        float tear = t - tearAt;
        // A tear lasts 9 ticks: nearly black for the first 1.5, bars and static throughout, and
        // the message from 2 to 7.
        if (tear >= 0 && tear < 9) {
            // Seeded by the whole tick and tearAt, so the bars hold still within a tick and differ
            // between tears.
            RandomSource r = RandomSource.m_216335_((long) t * 13 + tearAt);
            if (tear < 1.5f) g.m_280509_(0, 0, w, h, 0xD0000000);
            // Horizontal tears of the picture
            for (int i = 0; i < 5; i++) {
                int y = r.m_188503_(h);
                int bh = 2 + r.m_188503_(14);
                int dx = r.m_188503_(30) - 15;
                // Each bar is a pair shifted opposite ways by up to 15 pixels; the second is half
                // as tall and two pixels lower.
                g.m_280509_(dx, y, w + dx, y + bh, 0x30FF0040);
                g.m_280509_(-dx, y + 2, w - dx, y + 2 + bh / 2, 0x3000FFFF);
            }
            // a band of static
            int sy = r.m_188503_(Math.max(1, h - 30));
            int sh = 8 + r.m_188503_(18);
            // 400 specks inside one band 8 to 25 pixels tall.
            for (int i = 0; i < 400; i++) {
                int x = r.m_188503_(w);
                int y = sy + r.m_188503_(sh);
                int c = r.m_188503_(256);
                g.m_280509_(x, y, x + 2, y + 1, 0xB0000000 | (c << 16) | (c << 8) | c);
            }
            if (tear > 2 && tear < 7) {
                String lost = "СИГНАЛ ПОТЕРЯН";
                // Centred with up to 2 pixels of horizontal jitter, 30 pixels above the middle.
                g.m_280056_(mc.f_91062_, lost,
                        w / 2 - mc.f_91062_.m_92895_(lost) / 2 + r.m_188503_(5) - 2,
                        h / 2 - 30, 0xD0FFFFFF, false);
            }
        }

        // a whisper flashing somewhere
        float said = t - whisperAt;
        // A whisper shows for 3 ticks.
        if (said >= 0 && said < 3) {
            // Seeded by whisperAt, so its position stays the same for the whole flash.
            RandomSource r = RandomSource.m_216335_(whisperAt);
            String text = WHISPERS[whisper];
            // Keeps the text inside a 20-pixel margin; Math.max keeps the bound positive on narrow
            // screens.
            int x = 20 + r.m_188503_(Math.max(1, w - 40 - mc.f_91062_.m_92895_(text)));
            int y = 30 + r.m_188503_(Math.max(1, h - 80));
            // shifted copies for a colour fringe
            g.m_280056_(mc.f_91062_, text, x + 1, y, 0x9000FFFF, false);
            g.m_280056_(mc.f_91062_, text, x - 1, y, 0x90FF0040, false);
            g.m_280056_(mc.f_91062_, text, x, y, 0xE0FFFFFF, false);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out clears all state, so nothing carries over into the next world.
        clear();
    }

    // -- the crowd's names ---------------------------------------------------

    private static void nameTag(PoseStack pose, MultiBufferSource buffers, Font font, Camera camera,
                                Vec3 cam, Vec3 at, String name) {
        pose.m_85836_();
        // Moved to the tag's point relative to the camera and turned with the camera's rotation,
        // so it faces the viewer.
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(camera.m_253121_());
        // The negative x and y scale turn the text the right way up and unmirrored; 0.025 makes
        // one font pixel a fortieth of a block.
        pose.m_85841_(-0.025f, -0.025f, 0.025f);
        float x = -font.m_92895_(name) / 2f;
        // Two passes: a faint see-through copy with a dark background shows through walls, then an
        // opaque copy on top where the tag is visible.
        font.m_271703_(name, x, 0, 0x20FFFFFF, false, pose.m_85850_().m_252922_(),
                buffers, Font.DisplayMode.SEE_THROUGH, 0x40000000, 0xF000F0);
        font.m_271703_(name, x, 0, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(),
                buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
    }

    // -- the black sky -------------------------------------------------------

    /** the crack across the sky, placed once and then torn open stage by stage. */
    static final class Sky {

        private Sky() {}

        /** the player's eye at the start; the sky is drawn around it. */
        private static Vec3 anchor = Vec3.f_82478_;
        /** how much bigger it is drawn. */
        private static final float FAR = 2.6f;

        /** set up once, ahead of and above the player. */
        static void place(Vec3 you, Vec3 forward) {
            // anchor is the start eye, and draw() later places the sky relative to it.
            anchor = you.m_82520_(0, 1.6, 0);
            // The crack's centre is 70 blocks ahead along forward and 80 up.
            Vec3 c = you.m_82549_(forward.m_82490_(70)).m_82520_(0, 80, 0);
            // toYou points from that centre to the eye, and right and up complete a frame facing
            // the eye.
            toYou = you.m_82520_(0, 1.6, 0).m_82546_(c).m_82541_();
            Vec3 right = new Vec3(0, 1, 0).m_82537_(toYou).m_82541_();
            Vec3 up = toYou.m_82537_(right).m_82541_();
            // The ends lie 85 blocks to each side of the centre, one 20 above and one 16 below
            // along up, so the line slants and is about 174 blocks long.
            edgeA = c.m_82546_(right.m_82490_(85)).m_82549_(up.m_82490_(20));
            edgeB = c.m_82549_(right.m_82490_(85)).m_82546_(up.m_82490_(16));
            // across lies in the facing plane, square to the line, and is flipped to point upward
            // so its sign is fixed.
            across = toYou.m_82537_(edgeB.m_82546_(edgeA).m_82541_()).m_82541_();
            if (across.f_82480_ < 0) across = across.m_82490_(-1);
        }

        private static Vec3 edgeA = Vec3.f_82478_, edgeB = Vec3.f_82478_, across = Vec3.f_82478_,
                toYou = Vec3.f_82478_;
        /**
         * Number of slices along the line for the hole and the rims.
         */
        private static final int SEGMENTS = 140;
        private static final int BRANCHES = 22;
        /**
         * Number of columns of running digits across the open crack.
         */
        private static final int COLUMNS = 64;

        /** where along the line the crack runs at each stage, from and to. */
        private static final float[][] SPAN = {
                {0, 0}, {0.30f, 0.42f}, {0.27f, 0.68f}, {0.22f, 0.96f}, {0.12f, 1.00f},
        };
        /** the thickest the tear ever is. */
        private static final float WIDE = 13;

        /** fraction along the line -> a point that ripples with noise. */
        private static Vec3 line(float s) {
            // 48 noise cells along the line: s = 0.5 falls at the start of cell 24.
            float k = s * 48;
            int i = (int) Math.floor(k);
            float frac = k - i;
            // The hashes at the two cell ends are blended into ±0.5 and scaled to ±2 blocks; two
            // sines add ±2 and ±0.8 more.
            float zig = Mth.m_14179_(frac, RiftMath.hash(i, 7, 7), RiftMath.hash(i + 1, 7, 7)) - 0.5f;
            double off = zig * 4 + Mth.m_14031_(s * 23) * 2 + Mth.m_14031_(s * 61 + 1) * 0.8;
            // The point on the straight line, pushed along across by that offset.
            return edgeA.m_165921_(edgeB, s).m_82549_(across.m_82490_(off));
        }

        /** the part of the line cracked right now. */
        private static float[] span(float t, int stage, long[] bam) {
            // Each stage grows over 8 ticks from the previous stage's span.
            float grow = Mth.m_14036_((t - bam[stage]) / 8f, 0, 1);
            // Stage 1 grows from a single point at 0.36, the same point middle() returns.
            float[] was = stage == 1 ? new float[]{0.36f, 0.36f} : SPAN[stage - 1];
            float[] s = SPAN[stage];
            return new float[]{Mth.m_14179_(grow, was[0], s[0]), Mth.m_14179_(grow, was[1], s[1])};
        }

        /** how much a tear at s reaches off the line, along "across". */
        private static float width(float s, float[] span, float open) {
            // The width is zero outside the span.
            if (s < span[0] || s > span[1]) return 0;
            float k = (s - span[0]) / (span[1] - span[0]);
            // A sine across the span raised to 0.6 stays fuller near the ends; it is scaled by
            // WIDE and open and by a hash of 75 to 100 percent, so the middle of a fully open span
            // is at most 13 blocks.
            return WIDE * open * (float) Math.pow(Mth.m_14031_(k * 3.1415927F), 0.6)
                    * (0.75f + 0.25f * RiftMath.hash((int) (s * 90), 3, 1));
        }

        static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera,
                         Vec3 cam, float t, int stage, long[] bam, Font font) {
            // everything inside drawn relative to the anchor, scaled up
            pose.m_85836_();
            // Scaling by FAR and shifting by cam - anchor puts a point p at FAR * (p - anchor)
            // from the camera. The sky keeps its place relative to the viewer however they move,
            // 2.6 times farther out: the crack centre, about 105 blocks from the anchor, appears
            // about 273 away.
            pose.m_85841_(FAR, FAR, FAR);
            pose.m_85837_(cam.f_82479_ - anchor.f_82479_, cam.f_82480_ - anchor.f_82480_,
                    cam.f_82481_ - anchor.f_82481_);
            try {
                // try/finally pops the pose even if drawing throws, so the stack stays balanced.
                drawIn(pose, buffers, camera, cam, t, stage, bam, font);
            } finally {
                pose.m_85849_();
            }
        }

        private static void drawIn(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera,
                         Vec3 cam, float t, int stage, long[] bam, Font font) {
            Matrix4f m = pose.m_85850_().m_252922_();
            float[] span = span(t, stage, bam);
            // the crack only opens at the last stage
            float open = stage == 4 ? Mth.m_14036_((t - bam[4]) / 40f, 0, 1) : 0;
            // Smoothstep: 0.25 becomes 0.156, easing the opening in and out.
            open = open * open * (3 - 2 * open);

            // the hole itself
            if (open > 0) {
                // For each slice the hole is a black quad from one rim to the other; slices with
                // no width at either end are skipped.
                VertexConsumer black = buffers.m_6299_(RenderType.m_269166_());
                for (int i = 0; i < SEGMENTS; i++) {
                    float s0 = i / (float) SEGMENTS, s1 = (i + 1) / (float) SEGMENTS;
                    float w0 = width(s0, span, open), w1 = width(s1, span, open);
                    if (w0 <= 0 && w1 <= 0) continue;
                    Vec3 c0 = line(s0).m_82546_(cam), c1 = line(s1).m_82546_(cam);
                    quad(black, m, c0.m_82549_(across.m_82490_(w0)), c1.m_82549_(across.m_82490_(w1)),
                            c1.m_82546_(across.m_82490_(w1)), c0.m_82546_(across.m_82490_(w0)),
                            0, 0, 0.01f, 1);
                }
                buffers.m_109912_(RenderType.m_269166_());
            }

            // the crack textures along the line
            tiles(pose, buffers, cam, span, open, stage, t);

            // One glow batch holds the rims, the flashes and the falling bits, and is ended before
            // the digits are drawn with the font.
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());

            // the glowing rim
            if (open > 0) edges(glow, m, cam, span, open, t, false);

            // a flash for each fresh bang, bigger each stage
            for (int i = 1; i <= stage; i++) {
                // Each bang's flash fades over 10 ticks; stage i's square has a half-size of 30 +
                // 15i blocks at the crack's start point.
                float f = 1 - (t - bam[i]) / 10f;
                if (f <= 0) continue;
                Vec3 c = middle().m_82546_(cam);
                Vec3 rn = new Vec3(0, 1, 0).m_82537_(toYou).m_82541_();
                Vec3 r = rn.m_82490_(30 + i * 15), u = toYou.m_82537_(rn).m_82541_().m_82490_(30 + i * 15);
                quad(glow, m, c.m_82546_(r).m_82546_(u), c.m_82549_(r).m_82546_(u),
                        c.m_82549_(r).m_82549_(u), c.m_82546_(r).m_82549_(u), 0.9f, 0.95f, 1, 0.25f * f);
            }

            // bits falling out of it, once the last stage is open
            if (open > 0) {
                // 90 bits, each at a hashed spot on the lower rim, fall at their own speed, wrap
                // every 70 blocks and fade as they fall.
                float since = t - bam[4];
                Vec3 rn = new Vec3(0, 1, 0).m_82537_(toYou).m_82541_();
                for (int i = 0; i < 90; i++) {
                    float s = span[0] + (span[1] - span[0]) * RiftMath.hash(i, 1, 2);
                    float w = width(s, span, open);
                    // Adding i * 5 staggers them so they do not fall in step.
                    float fall = (since * (0.4f + RiftMath.hash(i, 4, 4) * 0.5f) + i * 5) % 70;
                    Vec3 c = line(s).m_82546_(across.m_82490_(w)).m_82520_(0, -fall, 0).m_82546_(cam);
                    float size = 0.6f + RiftMath.hash(i, 3, 4) * 1.6f;
                    quad(glow, m, c, c.m_82549_(rn.m_82490_(size)),
                            c.m_82549_(rn.m_82490_(size * 0.5)).m_82520_(0, size, 0),
                            c.m_82520_(0, size * 0.7, 0), 0.6f, 0.8f, 1, 0.55f * (1 - fall / 70));
                }
            }
            buffers.m_109912_(RenderType.m_110502_());

            // before it opens, digits leak out of the crack
            if (open <= 0 && stage >= 2) leak(pose, buffers, camera, cam, span, stage, t, font);

            // columns of digits running across the open crack
            if (open > 0.1f) {
                // Each column sits in the middle of its share of the span, and is skipped where
                // the crack is at most 1.4 blocks wide.
                for (int col = 0; col < COLUMNS; col++) {
                    float s = span[0] + (span[1] - span[0]) * (col + 0.5f) / COLUMNS;
                    float w = width(s, span, open) - 0.9f;
                    if (w <= 0.5f) continue;
                    Vec3 c = line(s);
                    float speed = 0.25f + RiftMath.hash(col, 5, 5) * 0.35f;
                    float phase = RiftMath.hash(col, 6, 6) * 30;
                    for (int k = 0; k < 16; k++) {
                        // lead cycles over 26 at the column's speed, so o sweeps from 13 down to
                        // -13 across the crack; digits outside the current half-width are not
                        // drawn.
                        float lead = (t * speed + phase + k * 2) % 26;
                        float o = 13 - lead;
                        if (Math.abs(o) > w) continue;
                        Vec3 p = c.m_82549_(across.m_82490_(o));
                        pose.m_85836_();
                        pose.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_,
                                p.f_82481_ - cam.f_82481_);
                        // Each digit faces the camera, and the flipped 0.2 scale keeps it the
                        // right way up.
                        pose.m_252781_(camera.m_253121_());
                        pose.m_85841_(-0.2f, -0.2f, 0.2f);
                        // The digit's value comes from a hash that changes every 4 ticks.
                        String ch = RiftMath.hash(col, k, (int) (t / 4)) < 0.5f ? "0" : "1";
                        // the leading digit pale, a few red, the rest green
                        int colour = lead < 2 ? 0xFFE8FFE8
                                : RiftMath.hash(col, k, 77) < 0.12f ? 0xFFFF4040 : 0xFF30FF60;
                        font.m_271703_(ch, -3, -4, colour, false, pose.m_85850_().m_252922_(),
                                buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
                        pose.m_85849_();
                    }
                }
                // Ends the font batches.
                buffers.m_109911_();
            }
        }

        /** the glowing lips of the crack. */
        private static void edges(VertexConsumer out, Matrix4f m, Vec3 cam, float[] span, float open,
                                  float t, boolean dark) {
            for (int i = 0; i < SEGMENTS; i++) {
                float s0 = i / (float) SEGMENTS, s1 = (i + 1) / (float) SEGMENTS;
                // Slices outside the span are skipped, and partial ones are clipped to it.
                if (s1 < span[0] || s0 > span[1]) continue;
                s0 = Math.max(s0, span[0]);
                s1 = Math.min(s1, span[1]);
                Vec3 c0 = line(s0).m_82546_(cam), c1 = line(s1).m_82546_(cam);
                float w0 = width(s0, span, open), w1 = width(s1, span, open);
                // both lips once it is open, only one before
                for (int side = -1; side <= 1; side += 2) {
                    if (open <= 0 && side > 0) continue;
                    Vec3 e0 = c0.m_82549_(across.m_82490_(side * w0)), e1 = c1.m_82549_(across.m_82490_(side * w1));
                    if (dark) {
                        strip(out, m, e0, e1, 0.7f, 0.02f, 0.02f, 0.04f, 1);
                    } else {
                        // Brightness varies between 80 and 100 percent, out of phase along the
                        // line.
                        float hot = 0.8f + 0.2f * Mth.m_14031_(t * 0.6f + i);
                        // A near-white core band 0.28 wide.
                        strip(out, m, e0, e1, 0.28f, 0.9f, 0.95f, 1, 0.9f * hot);
                        // a wide soft glow around it
                        strip(out, m, e0, e1, open > 0 ? 3f : 1.6f, open > 0 ? 1f : 0.7f,
                                open > 0 ? 0.35f : 0.8f, open > 0 ? 0.3f : 1,
                                0.16f * hot);
                    }
                }
            }
        }

        /** which block-breaking texture each sky stage uses. */
        private static final int[] STAGE_TEX = {0, 3, 6, 8, 9};
        /** how big each crack tile is drawn. */
        private static final float TILE = 9;

        private static ResourceLocation crackTex(int k) {
            // Picks one of the game's ten block-breaking textures, with the index clamped to 0..9.
            return new ResourceLocation(
                    "minecraft", "textures/block/destroy_stage_" + Mth.m_14045_(k, 0, 9) + ".png");
        }

        /** crack textures along the line, and branches off it. */
        private static void tiles(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam,
                                  float[] span, float open, int stage, float t) {
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            Vec3 along = edgeB.m_82546_(edgeA).m_82541_();
            float length = (float) edgeB.m_82546_(edgeA).m_82553_();
            int tex = STAGE_TEX[stage];
            ResourceLocation main = crackTex(tex);
            VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(main));
            // Tiles are spaced at 70 percent of TILE along the line. A full stage-1 span covers
            // about 21 of the 174 blocks, giving 3 + 1 = 4, so five tiles.
            int count = (int) ((span[1] - span[0]) * length / (TILE * 0.7f)) + 1;
            for (int i = 0; i <= count; i++) {
                float s = span[0] + (span[1] - span[0]) * i / Math.max(1, count);
                float w = width(s, span, open);
                // tiles are bigger towards the middle of the crack
                float edgeK = 1 - Math.abs((s - span[0]) / Math.max(0.001f, span[1] - span[0]) * 2 - 1);
                float size = TILE * (0.55f + 0.6f * edgeK);
                // Before the crack opens, one row sits on the line; once it opens, there is a row
                // on each rim.
                for (int side = open > 0 ? -1 : 0; side <= (open > 0 ? 1 : 0); side += 2) {
                    Vec3 c = line(s).m_82549_(across.m_82490_(side * w)).m_82546_(cam);
                    tile(out, m, n, c, along, size, i * 31 + side);
                }
            }
            buffers.m_109912_(RenderType.m_110473_(main));

            // branches off the sides
            int shown = stage == 1 ? 3 : stage == 2 ? 8 : 22;
            // Branches use a texture three stages less cracked: 3, 8 or 22 branches for stage 1,
            // stage 2 and later stages.
            ResourceLocation less = crackTex(Math.max(0, tex - 3));
            out = buffers.m_6299_(RenderType.m_110473_(less));
            for (int i = 0; i < shown; i++) {
                float s = span[0] + (span[1] - span[0]) * RiftMath.hash(i, 11, 3);
                int side = RiftMath.hash(i, 12, 3) < 0.5f ? -1 : 1;
                float len = 1 + RiftMath.hash(i, 13, 3) * 2;
                // Each branch leaves a rim sideways, tilted along the line by up to 0.8, and is 2
                // or 3 tiles long, spaced 5.4 apart. The tiles shrink by 0.12 of TILE each: 6.12,
                // 5.04, then 3.96.
                Vec3 dir = across.m_82490_(side).m_82549_(along.m_82490_(
                        (RiftMath.hash(i, 14, 3) - 0.5f) * 1.6f)).m_82541_();
                Vec3 p = line(s).m_82549_(across.m_82490_(side * width(s, span, open)));
                for (int k = 1; k <= (int) len + 1; k++) {
                    tile(out, m, n, p.m_82549_(dir.m_82490_(TILE * 0.6f * k)).m_82546_(cam),
                            along, TILE * (0.8f - k * 0.12f), i * 7 + k);
                }
            }
            buffers.m_109912_(RenderType.m_110473_(less));
        }

        /** one textured square. */
        private static void tile(VertexConsumer out, Matrix4f m, Matrix3f n, Vec3 c, Vec3 along,
                                 float size, int seed) {
            // turned by quarter turns and maybe mirrored, so the tiles do not repeat
            int turns = (int) (RiftMath.hash(seed, 1, 1) * 4);
            // Each quarter turn maps right to up and up to minus right; the hash gives zero to
            // three turns.
            Vec3 r = along, u = across;
            for (int k = 0; k < turns; k++) {
                Vec3 nr = u, nu = r.m_82490_(-1);
                r = nr;
                u = nu;
            }
            r = r.m_82490_(size / 2);
            u = u.m_82490_(size / 2);
            // Half the tiles mirror the u coordinate.
            boolean flip = RiftMath.hash(seed, 2, 2) < 0.5f;
            float u0 = flip ? 1 : 0, u1 = flip ? 0 : 1;
            // The corners go round the square, with v at 1 on the down side and 0 on the up side.
            textured(out, m, n, c.m_82546_(r).m_82546_(u), u0, 1);
            textured(out, m, n, c.m_82549_(r).m_82546_(u), u1, 1);
            textured(out, m, n, c.m_82549_(r).m_82549_(u), u1, 0);
            textured(out, m, n, c.m_82546_(r).m_82549_(u), u0, 0);
        }

        private static void textured(VertexConsumer out, Matrix4f m, Matrix3f n, Vec3 p, float u, float v) {
            // A dark tint over the texture, no overlay, full brightness and an upward normal.
            out.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(0.04f, 0.03f, 0.05f, 1)
                    .m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0xF000F0)  // full brightness
                    .m_252939_(n, 0, 1, 0)
                    .m_5752_();
        }

        /** digits leaking out of the crack. */
        private static void leak(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera,
                                 Vec3 cam, float[] span, int stage, float t, Font font) {
            // 14 digits at stage 2 and 30 after that; each is hidden in about 40 percent of 3-tick
            // windows, so they blink.
            int n = stage == 2 ? 14 : 30;
            for (int i = 0; i < n; i++) {
                if (RiftMath.hash(i, (int) (t / 3), 5) < 0.4f) continue;
                float s = span[0] + (span[1] - span[0]) * RiftMath.hash(i, 21, 4);
                // Scattered within 1.5 blocks either side of the line.
                Vec3 p = line(s).m_82549_(across.m_82490_((RiftMath.hash(i, 22, 4) - 0.5f) * 3));
                // hovering just around the crack.
                pose.m_85836_();
                pose.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_);
                pose.m_252781_(camera.m_253121_());
                pose.m_85841_(-0.2f, -0.2f, 0.2f);
                String ch = RiftMath.hash(i, (int) (t / 4), 6) < 0.5f ? "0" : "1";
                font.m_271703_(ch, -3, -4, 0xFF30FF60, false, pose.m_85850_().m_252922_(),
                        buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
                pose.m_85849_();
            }
            buffers.m_109911_();
        }

        private static void strip(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, float width,
                                  float r, float g, float bl, float alpha) {
            Vec3 axis = b.m_82546_(a);
            // Zero-length segments are skipped, since their cross product cannot be normalised.
            if (axis.m_82556_() < 1e-6) return;
            // a flat band facing the player
            Vec3 n = toYou.m_82537_(axis).m_82541_().m_82490_(width / 2);
            // The side vector is toYou crossed with the segment, half the width long, so the band
            // lies flat facing the player's start position.
            quad(out, m, a.m_82549_(n), b.m_82549_(n), b.m_82546_(n), a.m_82546_(n), r, g, bl, alpha);
        }

        static void quad(VertexConsumer out, Matrix4f m, Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3,
                         float red, float green, float blue, float alpha) {
            // Four position-and-colour vertices in order; the caller's render type decides how
            // they are joined.
            out.m_252986_(m, (float) v0.f_82479_, (float) v0.f_82480_, (float) v0.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_5752_();
            out.m_252986_(m, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_5752_();
            out.m_252986_(m, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_5752_();
            out.m_252986_(m, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_5752_();
        }

        /** the point on the line where the crack starts. */
        static Vec3 middle() {
            // The point 0.36 along the straight line from edgeA to edgeB, without the noise.
            return edgeA.m_165921_(edgeB, 0.36);
        }

        static Vec3 direction() {
            // Unit direction from the start eye to that point; onTick turns the player towards it,
            // and solid() turns the figure the same way.
            return middle().m_82546_(anchor).m_82541_();
        }
    }
}
