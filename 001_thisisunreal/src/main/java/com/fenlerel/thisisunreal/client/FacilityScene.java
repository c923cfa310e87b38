/*
 * Client-side staging of a scripted scene inside the facility dimension. Server packets reach
 * accept(), which records the time each story stage began as milliseconds since class load; -1
 * means the stage has not happened. The tick, world-render, GUI, fog and input handlers read those
 * stamps each frame to animate the figures, fill the monitors and wall screens, draw eyelids and
 * blur, play sounds, show objective plates and send the player's actions back as marks. Every
 * handler except onKey and onLogout first checks here(). onLogout clears the stamps and the
 * subject list, so the next packet rebuilds them.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.block.PapersBlock;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.network.TalkMarkPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Facility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * All members are static and driven by Forge's client event bus, so the scene's state lives in
 * these static fields for the whole client session rather than per world.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class FacilityScene {

    /**
     * Read key, bound to G by default; onKey consumes its presses to search the fallen figure or
     * read papers, and the GUI hints show its current binding.
     */
    public static final KeyMapping READ = new KeyMapping(
            "key.thisisunreal.read", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.thisisunreal");

    /**
     * Skin for the lab workers and for the figure at the hook; the two who come through the door
     * use RED_ONE and GREEN_ONE.
     */
    private static final ResourceLocation BLUE =
            ThisIsUnreal.id("textures/entity/agent_blue.png");
    private static final ResourceLocation RED_ONE =
            ThisIsUnreal.id("textures/entity/agent_red.png");
    private static final ResourceLocation GREEN_ONE =
            ThisIsUnreal.id("textures/entity/agent_green.png");

    /** The blood decal under the fallen figure's head. */
    private static final ResourceLocation BLOOD =
            ThisIsUnreal.id("textures/misc/blood_splat.png");

    /** Names shown on the subjects' monitors and name tags. */
    private static final String[] NAMES = {
            "Sasha_Craft", "miner2009", "Lexa_PvP", "Kirill777", "nastya_bee",
            "Tolik_Creeper", "BlockMaster", "Herobrine", "xXBuilderXx", "CraftKitty",
            "Max_Gamer", "Pixel_Ivan", "Tema2011", "SonyaMC", "NoobSlayer",
            "Redstone_Kid", "Egor_Plays", "Vika_Bee", "ArtemKa", "GoldenPick",
            "frost_byte", "MashaCraft", "Lena_404", "Slava_TNT", "zombie_hunter",
            "Arina_MC", "Kostya_Builds", "Yana_Sky", "Pasha_Pro", "Oleg_Ender"
    };

    // Monitor colours.
    private static final int GREEN = 0x44FF77;
    /**
     * Colours are plain RGB; the monitor uses RED for values over its thresholds and for the
     * blinking awake state.
     */
    private static final int RED = 0xFF3A3A;
    private static final int WHITE = 0xE8E8E8;

    /**
     * Set by the first story packet and cleared on logout; here() needs it, so nothing is drawn
     * before the server has sent a stage.
     */
    private static boolean active;

    /** One subject in the rows, positioned relative to the facility origin. */
    record Subject(Vec3 at, float yaw, BlockPos monitor, Direction monitorFacing,
                   String name, String id, int load, int unstable,
                   int calm, int fear, int joy, int grief, boolean awake,
                   ResourceLocation skin) {}

    /**
     * World position the facility layout is measured from, taken from the packet's p(); subject
     * positions, monitors, screens and hallway points are all offsets from it.
     */
    private static Vec3 origin = Vec3.f_82478_;
    /**
     * Corner of the room with the hook, from the packet's q(); the hook figure, its blood spray
     * and the seated man are placed relative to it.
     */
    private static Vec3 room = Vec3.f_82478_;
    /**
     * Built once by subjects() when the first packet arrives, and emptied on logout so a new
     * session builds it again.
     */
    private static final List<Subject> SUBJECTS = new ArrayList<>();

    /**
     * Fixed at class load; ms() measures every stage stamp and animation clock from here, so
     * stamps and "now" are always on the same clock.
     */
    private static final long START = System.nanoTime();

    /**
     * Stage stamps in ms() time; each is -1 until its stage packet arrives, and code tests them
     * with >= 0 or < 0.
     */
    private static float wakeAt = -1f;
    private static float openAt = -1f;
    private static float runAt = -1f;

    private static float doorAt = -1f;
    private static float punchAt = -1f;
    private static float roomAt = -1f;
    private static float hookAt = -1f;
    /**
     * True between stage 9 and either stage 10 or a successful search press; it enables the search
     * plate, the search hint and the search branch in onKey.
     */
    private static boolean canSearch;
    private static float searchedAt = -1f;
    private static float hallAt = -1f;
    private static float keyAt = -1f;
    private static float wallAt = -1f;
    private static float freedAt = -1f;

    /** Whether the landing sound has played yet. */
    private static boolean thudded;

    /** Wall-clock times, in milliseconds, of the next siren and the next footsteps. */
    private static long nextSiren;
    /**
     * Shared by the chase footsteps (every 3800 ms) and the echo after the hook (every 11000 ms);
     * stage 3 sets it and nextSiren to 0 so both fire on the next tick.
     */
    private static long nextSteps;

    private static float chasers = -100f;
    /**
     * Previous AFTER_ENTITIES frame time in nanoseconds; zero until the first frame.
     */
    private static long lastFrame;
    /**
     * Three blur chains, created on first use in wakeBlur; blurW and blurH hold the size they were
     * last resized to, -1 forcing a resize.
     */
    @Nullable private static PostChain[] blur;
    private static int blurW = -1;
    private static int blurH = -1;
    /**
     * Once loading or running the blur throws, this stays true and wakeBlur does nothing for the
     * rest of the session.
     */
    private static boolean blurFailed;
    /**
     * Length in blocks of the hallway's straight run before it turns the corner; along() and
     * alongOf() switch formulas at this distance.
     */
    private static final double HALL_RUN = 98.0;

    private FacilityScene() {}

    /**
     * Float milliseconds since START; the time base for every stamp and animation phase in this
     * class.
     */
    private static float ms() {
        return (System.nanoTime() - START) / 1_000_000f;
    }

    /**
     * True only with an active scene, a loaded level and player, and the level being the
     * Facility.FACILITY dimension.
     */
    static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        return active && mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91073_.m_46472_() == Facility.FACILITY;
    }

    /**
     * Applies one story packet: stores both anchor points, builds the subjects if needed and
     * stamps the stage given by a(). Stages 1, 6 and 8 also clear later stamps so a replayed stage
     * starts clean; unknown codes only update the anchors.
     */
    public static void accept(StoryPacket packet) {
        float t = ms();
        origin = packet.p();
        room = packet.q();
        active = true;
        if (SUBJECTS.isEmpty()) {
            subjects();
        }
        switch (packet.a()) {
            // Waking restarts the story: every later stamp, including openAt, goes back to -1, so
            // the player's monitor shows its pre-wake numbers and the lids and blur play again.
            case 1 -> { wakeAt = t; hookAt = -1f; roomAt = -1f; punchAt = -1f; doorAt = -1f; runAt = -1f; openAt = -1f; chasers = -100f; searchedAt = -1f; hallAt = -1f; keyAt = -1f; wallAt = -1f; freedAt = -1f; }
            case 2 -> openAt = t;
            // Zeroing both timers makes the siren and crowd footsteps sound on the very next tick
            // of the chase.
            case 3 -> { runAt = t; chasers = -100f; nextSteps = 0; nextSiren = 0; }
            case 4 -> doorAt = t;
            case 5 -> { punchAt = t; Fx.blow(1.3f); }
            // Entering the room clears the hook and search state and the earlier chase stamps, so
            // the figure is drawn pushing again and the landing sound can play once more.
            case 6 -> { roomAt = t; searchedAt = -1f; hookAt = -1f; thudded = false; canSearch = false; punchAt = -1f; doorAt = -1f; runAt = -1f; wakeAt = -1f; }
            // The hook fires: a jolt and a spray of red dust from the figure.
            case 7 -> {
                Fx.blow(0.7f);
                hookAt = t;
                Minecraft hm = Minecraft.m_91087_();
                if (hm.f_91073_ != null) {
                    // The spray starts near the hung figure's head height, and its velocities push
                    // it toward +x and -z, the same way the figure staggers in going().
                    Vec3 face = room.m_82520_(1.25, 2.6, 0.45);
                    RandomSource r = RandomSource.m_216327_();
                    // Sixteen dark red dust particles, each with its own random speed.
                    for (int i = 0; i < 16; i++) {
                        hm.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(0.45f, 0.02f, 0.04f), 1.1f),
                                face.f_82479_, face.f_82480_, face.f_82481_, 0.08 + r.m_188500_() * 0.15,
                                r.m_188500_() * 0.1, -0.05 - r.m_188500_() * 0.12);
                    }
                }
            }
            // Clears the chase stamps and every stage after the room, leaving roomAt, hookAt and
            // searchedAt as they are.
            case 8 -> { punchAt = -1f; doorAt = -1f; runAt = -1f; wakeAt = -1f; freedAt = -1f; wallAt = -1f; keyAt = -1f; hallAt = -1f; }
            case 9 -> canSearch = true;
            case 10 -> { canSearch = false; searchedAt = t; }
            case 11 -> hallAt = t;
            case 12 -> keyAt = t;
            case 13 -> wallAt = t;
            case 14 -> freedAt = t;
            default -> {}
        }
    }

    /**
     * Builds two facing rows of seated subjects along the hall, at local z -3 and 2, with x from 3
     * to 96 in steps of 3: 32 per row, 64 in all. Each seed depends only on the index, so every
     * client gets the same names, numbers and skins.
     */
    private static void subjects() {
        SUBJECTS.clear();
        int i = 0;
        for (int row : new int[] {-3, 2}) {
            boolean north = row == -3;
            for (int x = 3; x <= 96; x += 3) {
                // Seed i * 7919 + 13 per subject keeps each subject's numbers stable between
                // sessions.
                RandomSource r = RandomSource.m_216335_(i * 7919L + 13);
                String name = NAMES[i % NAMES.length];
                int calm = 40 + r.m_188503_(40);
                int fear = r.m_188503_(15);
                // The four emotions always sum to 100: calm 40..79, fear 0..14, joy below the
                // remainder, grief the rest. With calm 55 and fear 10, joy is drawn under 35, say
                // 20, and grief is 15. The bound is never below 7, so nextInt never gets zero.
                int joy = r.m_188503_(100 - calm - fear);
                int grief = 100 - calm - fear - joy;
                Vec3 at = new Vec3(x + 0.5, 1.0625, row + 0.5);
                // North-row subjects face yaw 0 with monitors facing south, south-row ones yaw 180
                // with monitors facing north. The id is 100 + i*37 mod 900, always three digits
                // padded to four, for example i = 1 gives "0137". Load falls in 72..97 and
                // unstable in 0..13.
                SUBJECTS.add(new Subject(at, north ? 0f : 180f, new BlockPos(x, 3, row),
                        north ? Direction.SOUTH : Direction.NORTH, name,
                        String.format("%04d", 100 + (i * 37 % 900)), 72 + r.m_188503_(26),
                        r.m_188503_(14), calm, fear, joy, grief, false,
                        DefaultPlayerSkin.m_118627_(
                                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)))));
                // Names repeat every 30 subjects, and the skin comes from a UUID hashed from the
                // name, so subjects with the same name share a skin.
                i++;
            }
        }
    }

    /** The player's own monitor entry. */
    private static Subject you() {
        // Rebuilt on every call. Before openAt is set it shows load 74, unstable 6 and emotions
        // 63/5/0/32; after waking it shows 31, 100 and 4/81/0/15, with awake true. Both emotion
        // sets sum to 100.
        Minecraft mc = Minecraft.m_91087_();
        String name = mc.f_91074_ == null ? "?" : mc.f_91074_.m_36316_().getName();
        return new Subject(Vec3.f_82478_, -90f, new BlockPos(0, 3, -1), Direction.EAST,
                name, "0447", openAt >= 0 ? 31 : 74, openAt >= 0 ? 100 : 6,
                openAt >= 0 ? 4 : 63, openAt >= 0 ? 81 : 5, 0, openAt >= 0 ? 15 : 32,
                openAt >= 0, DefaultPlayerSkin.m_118626_());
    }

    /**
     * Maps a clicked or targeted world block to a monitor by subtracting the floored origin; the
     * player's own monitor at local (0,3,-1) is checked first, then the 64 subjects in order, and
     * null means the block holds no monitor.
     */
    @Nullable
    private static Subject subjectAt(BlockPos worldPos) {
        BlockPos local = worldPos.m_121996_(BlockPos.m_274446_(origin));
        if (local.equals(new BlockPos(0, 3, -1))) return you();
        for (Subject s : SUBJECTS) {
            if (s.monitor().equals(local)) return s;
        }
        return null;
    }

    /** A point a given distance along the hallway, turning the corner after its straight run. */
    private static Vec3 along(double p) {
        // Up to HALL_RUN the point runs east at local z -0.5; past it the hall turns at x 99.5 and
        // runs south, so p = 100 gives local (99.5, 1, 1.5).
        if (p <= HALL_RUN) return origin.m_82520_(1.5 + p, 1, -0.5);
        return origin.m_82520_(99.5, 1, -0.5 + (p - HALL_RUN));
    }

    /** Where along the hallway someone is standing. */
    private static double alongOf(Vec3 at) {
        // Inverse of along(): below local z 2.5 the x offset is clamped to 0..98, beyond it the
        // distance is 98 plus z + 0.5. Local (99.5, 1, 5) gives 103.5, and along(103.5) returns to
        // z 5; points at the corner up to z 2.5 all map to 98.
        Vec3 l = at.m_82546_(origin);
        if (l.f_82481_ < 2.5) return Mth.m_14008_(l.f_82479_ - 1.5, 0, HALL_RUN);
        return HALL_RUN + (l.f_82481_ + 0.5);
    }

    /**
     * Plays the scene's repeating sounds at end of tick, using wall-clock milliseconds for the
     * next-play times.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !here()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        long now = System.currentTimeMillis();
        float t = ms();

        // How far behind the player the crowd's footsteps sound.
        final double gap = 12;
        // During the chase: the siren, and the crowd behind the player.
        if (runAt >= 0 && doorAt < 0) {
            if (now >= nextSiren) {
                nextSiren = now + 3150;
                Sounds.near(ModSounds.CORE_SIREN.get(), SoundSource.BLOCKS, 0.45f, 0.9f);
            }
            if (now >= nextSteps) {
                nextSteps = now + 3800;
                Sounds.keep(along(Math.max(0, alongOf(you.m_20182_()) - gap)),
                        ModSounds.CROWD_STEPS.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
            }
        }
        // A repeating echo, starting three seconds after the hook.
        boolean after = hookAt >= 0 && t - hookAt > 3000;
        if (after && now >= nextSteps) {
            nextSteps = now + 11000;
            Sounds.near(ModSounds.SIM_ECHO.get(), SoundSource.AMBIENT, 0.55f, 1.0f);
        }
    }

    /**
     * Draws the scene in two passes: the wake blur after the level, and every figure, monitor,
     * screen and decal after the entities, flushed together at the end.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (!here()) return;
        Minecraft mc = Minecraft.m_91087_();

        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            wakeBlur(event.getPartialTick());
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float t = ms();
        long frame = System.nanoTime();
        // Time since the last frame, capped at 0.1 s and zero on the first frame.
        float seconds = lastFrame == 0 ? 0 : Math.min(0.1f, (frame - lastFrame) / 1e9f);
        lastFrame = frame;

        LocalPlayer you = mc.f_91074_;
        // Player position interpolated for this frame, so figures turning toward the player do not
        // lag by a tick.
        Vec3 me = you.m_20318_(event.getPartialTick());

        for (int i = 0; i < SUBJECTS.size(); i++) {
            Subject s = SUBJECTS.get(i);
            // Each subject bobs by up to 0.06 blocks on its own phase, 1.7 radians apart, so the
            // rows do not move in step.
            Vec3 at = origin.m_82549_(s.at()).m_82520_(0, Mth.m_14031_(t / 1000f * 0.9f + i * 1.7f) * 0.06, 0);
            // Squared distance against 40 squared: subjects more than 40 blocks from the camera
            // are skipped, along with their tags and monitors.
            if (at.m_82557_(cam) > 40 * 40) continue;
            Watcher.draw(pose, buffers, cam, at, s.yaw(), 0, false, 0, null, s.skin());
            nameTag(pose, buffers, mc.f_91062_, cam, at.m_82520_(0, 2.05, 0), s.name(), mc);
            monitor(pose, buffers, mc.f_91062_, cam, s, t);
        }

        // The player's own, with their own numbers.
        monitor(pose, buffers, mc.f_91062_, cam, you(), t);
        screens(pose, buffers, mc.f_91062_, cam, t);
        lab(pose, buffers, cam, me, t);
        theRoom(pose, buffers, cam, me, t);
        him(pose, buffers, cam, me, t);

        // Ends the batch so everything queued in this pass is drawn now.
        buffers.m_109911_();
    }

    /** The yaw that faces from one point toward another. */
    private static float yawTo(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        // atan2 of the offset, turned to degrees, minus 90, giving the game's yaw in which 0 faces
        // +z: straight +z gives 0, straight +x gives -90.
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.295776f) - 90;
    }

    /** A smooth ramp. */
    private static float ease(float k) {
        // Clamps to 0..1 and applies smoothstep: 0.25 gives 0.15625, 0.5 gives 0.5, and anything
        // past 1 holds at 1.
        k = Mth.m_14036_(k, 0, 1);
        return k * k * (3 - 2 * k);
    }

    /**
     * Seated pose of the lab workers before the door opens; lab() blends it toward STARTLED when
     * the door stage begins.
     */
    private static final Watcher.Posture WORKING = new Watcher.Posture(
            0.45f, 0, 0, -0.08f, 0, -0.85f, 0.1f, -0.75f, -0.1f, 0, 0);

    private static final Watcher.Posture STARTLED = new Watcher.Posture(
            0, 0, 0,  0.05f, 0, -0.25f, 0.25f, -0.2f, -0.25f, 0.1f, -0.05f);

    /** X offset, from the room corner, of the figure at the hook. */
    private static final double HOLDER_X = 1.35;

    // Phase lengths of the fall, in seconds.
    private static final float SNAP   = 0.10f;
    /**
     * Together these time the fall after the hook: the body hits the floor 0.10 + 0.42 + 0.36 =
     * 0.88 s in and stops bouncing at 1.18 s. going() writes the first phase's 0.10 s as a
     * literal.
     */
    private static final float STAGGER = 0.42f;
    private static final float FALL   = 0.36f;
    private static final float SETTLE = 0.30f;

    /** The lab workers, and the two who come through the door. */
    private static void lab(PoseStack pose, MultiBufferSource.BufferSource buffers,
                            Vec3 cam, Vec3 me, float t) {
        // The lab stops drawing 4 s after the blow, and entirely when the door is over 50 blocks
        // from the camera.
        if (punchAt >= 0 && t - punchAt > 4000) return;
        Vec3 door = origin.m_82520_(99.5, 1, 69.5);
        if (door.m_82557_(cam) > 50 * 50) return;

        for (int i = 0; i < Facility.LAB_PEOPLE.length; i++) {
            // Each Facility.LAB_PEOPLE entry gives local x, local z and the yaw the worker faces
            // while at work.
            double[] p = Facility.LAB_PEOPLE[i];
            Vec3 at = origin.m_82520_(p[0], 1, p[1]);
            float work = (float) p[2];

            // Working, arms moving slightly, until the door opens.
            if (doorAt < 0) {
                // Arms sway by up to 0.08 radians, in opposite directions, on a per-person phase
                // 1.9 apart.
                float k = 0.08f * Mth.m_14031_(t / 260f + i * 1.9f);
                var w = new Watcher.Posture(WORKING.headX(), 0, 0, WORKING.lean(), 0,
                        WORKING.rightArmX() + k, 0.1f, WORKING.leftArmX() - k, -0.1f, 0, 0);
                Watcher.drawPosed(pose, buffers, cam, at, work, w, BLUE);
                continue;
            }

            // Each worker reacts 0.04 s after the one before. A negative since clamps to 0 in
            // ease, so later workers keep facing their work for that short delay.
            float since = (t - doorAt) / 1000f - i * 0.04f;
            float toYou = yawTo(at, me);

            // Head turns faster than the body.
            float turn = ease(since / 0.32f);
            // The head reaches the player in 0.14 s and the body in 0.32 s. look is the difference
            // between the two, wrapped to +-180 degrees, converted to radians and clamped to 1.2
            // so the head never turns past the shoulders.
            float head = ease(since / 0.14f);
            float body = Mth.m_14189_(turn, work, toYou);
            float look = Mth.m_14177_(Mth.m_14189_(head, work, toYou) - body)
                    * (float) (Math.PI / 180);
            var now = WORKING.to(STARTLED, ease(since / 0.4f));
            now = new Watcher.Posture(now.headX(), Mth.m_14036_(look, -1.2f, 1.2f), 0,
                    now.lean(), 0, now.rightArmX(), now.rightArmZ(),
                    now.leftArmX(), now.leftArmZ(),
                    // A brief flinch.
                    since < 0.4f ? 0.3f * Mth.m_14031_(since * 8) : 0, 0);
            Watcher.drawPosed(pose, buffers, cam, at, body, now, BLUE);
        }

        // From here on, only once the door stage has begun.
        if (doorAt < 0) return;
        float since = (t - doorAt) / 1000f;

        // The two who come through the door.
        for (int k = 0; k < 2; k++) {
            // Both walk in over 0.85 s from 1.6 blocks north of the door to 1.4 south, one
            // drifting west and one east, the second ending 0.3 blocks behind.
            float in = ease(since / 0.85f);
            Vec3 at = door.m_82520_((k == 0 ? -0.55 : 0.6) * in, 0, -1.6 + 3.0 * in - (k == 1 ? 0.3 : 0));
            float yaw = in < 1 ? 0 : yawTo(at, me);

            var stand = new Watcher.Posture(0.05f, 0, 0, -0.05f, 0, -0.3f, 0.15f, -0.3f, -0.15f, 0, 0);
            var now = stand;
            if (in < 1) {
                float step = Mth.m_14031_(since * 16 + k) * 0.8f;
                now = new Watcher.Posture(0.05f, 0, 0, -0.1f, 0, -step * 0.9f, 0.05f,
                        step * 0.9f, -0.05f, step, -step);
            } else if (k == 0) {
                // Wind up, strike, then back.
                var wound = new Watcher.Posture(0.15f, 0, 0, 0.22f, 0.75f, 1.25f, 0.35f, -0.9f, -0.35f, 0.35f, -0.3f);
                var struck = new Watcher.Posture(-0.1f, 0, 0, -0.4f, -0.7f, -1.62f, -0.05f, 0.5f, -0.2f, -0.45f, 0.5f);
                // Lunge along the flat direction to the player.
                Vec3 toYou = me.m_82546_(at).m_82542_(1, 0, 1).m_82541_();
                // The first one pulls back 0.15 blocks over 1.0–1.48 s, lunges 0.75 forward in
                // 0.11 s, leaving it 0.6 toward the player, and eases back 0.4 over 1.85–2.2 s.
                // After 2.2 s neither branch runs and it stands at its base spot.
                if (since > 1.0f && since < 1.48f) {
                    now = stand.to(wound, ease((since - 1) / 0.48f));
                    at = at.m_82549_(toYou.m_82490_(-0.15 * ease((since - 1) / 0.48f)));
                } else if (since >= 1.48f && since < 2.2f) {
                    float h = ease((since - 1.48f) / 0.11f);
                    float back = ease((since - 1.85f) / 0.35f);
                    now = wound.to(struck, h).to(stand, back);
                    at = at.m_82549_(toYou.m_82490_(-0.15 + 0.75 * h - 0.4 * back));
                }
            } else {
                // The other one stands with arms raised.
                now = new Watcher.Posture(0.05f, 0, 0, -0.05f, 0, -0.9f, 0.4f, -0.9f, -0.4f, 0.1f, -0.1f);
            }
            Watcher.drawPosed(pose, buffers, cam, at, yaw, now, k == 0 ? RED_ONE : GREEN_ONE);
        }
    }

    /**
     * One frame of the fall: feet position, facing yaw, tip angle in degrees from upright (0
     * standing, 90 flat) and body pose.
     */
    private record Going(Vec3 at, float yaw, float fall, Watcher.Posture posture) {}

    /** Where the figure is a given number of seconds after the hook, and how it is posed. */
    private static Going going(Vec3 start, float s) {
        Vec3 stagger = new Vec3(1.45, 0, -0.55);
        Vec3 slip    = new Vec3(0.35, 0, -0.1);
        var held     = new Watcher.Posture(0.1f, 0, 0, -0.1f, 0, -1.45f, 0.1f, -1.45f, -0.1f, 0, 0);
        var snapped  = new Watcher.Posture(-0.2f, 1f, 0.45f, 0.15f, 0.45f, -0.5f, 0.7f, -0.4f, -0.6f, 0, 0);

        if (s < 0.10f) {
            float k = ease(s / 0.10f);
            return new Going(start.m_82549_(stagger.m_82490_(0.08 * k)), 90 + 15 * k, 0, held.to(snapped, k));
        }
        if (s < 0.10f + STAGGER) {
            // Position eases out from 8% to the whole stagger offset (1.45, 0, -0.55), with yaw
            // turning from 105 to 125 while the legs take one full stride cycle.
            float k = (s - 0.10f) / STAGGER;
            float step = Mth.m_14031_(k * 6.2831855f * 1.0f);
            var flailing = new Watcher.Posture(-0.35f, 0.7f, 0.3f,
                    0.15f + 0.25f * k, 0.3f,
                    -1.3f + 0.5f * Mth.m_14031_(k * 11),
                    1.0f, -1.0f - 0.4f * Mth.m_14031_(k * 9 + 1), -1.15f,
                    0.75f * step, -0.75f * step);
            Vec3 at = start.m_82549_(stagger.m_82490_(0.08 + 0.92 * (1 - (1 - k) * (1 - k))));
            return new Going(at, 105 + 20 * k, 0, snapped.to(flailing, ease(k * 3)));
        }
        Vec3 back = start.m_82549_(stagger);
        if (s < 0.10f + STAGGER + FALL) {
            // Squaring k makes the tip angle go 20 to 90 and the slip grow slowly at first, then
            // faster, like a body falling under gravity.
            float k = (s - 0.10f - STAGGER) / FALL;
            float g = k * k; // accelerating fall
            var falling = new Watcher.Posture(-0.5f, 0.6f, 0.2f, 0, 0.2f, -2.6f, 0.6f, -2.4f, -0.6f, -0.45f * g, -0.25f * g);
            return new Going(back.m_82549_(slip.m_82490_(g)), 125, 20 + 70 * g,
                    new Watcher.Posture(-0.35f, 0.7f, 0.3f, 0, 0.3f, -1.3f, 1, -1, -1.15f, 0, 0).to(falling, ease(k * 2)));
        }
        // On the floor, with a short bounce as it settles.
        float k = Mth.m_14036_((s - 0.10f - STAGGER - FALL) / SETTLE, 0, 1);
        // A decaying bounce of a few degrees: at k 0.25 it adds 0.75 * 1 * 4 = 3 degrees of tip,
        // and it is zero by the end of the settle.
        float jolt = (1 - k) * Mth.m_14031_(k * 3.1415927f * 2) * 4;
        var lying = new Watcher.Posture(0.1f, 0.85f, 0.25f, 0, 0.1f, -0.15f, 0.75f,
                -0.25f, -0.6f, 0, 0.12f);
        return new Going(back.m_82549_(slip), 125, 90 + jolt,
                new Watcher.Posture(-0.5f, 0.6f, 0.2f, 0, 0.2f, -2.6f, 0.6f, -2.4f, -0.6f, -0.45f, -0.25f)
                        .to(lying, ease(k)));
    }

    /** The figure at the hook, and its fall once the hook fires. */
    private static void theRoom(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                Vec3 cam, Vec3 me, float t) {
        // Only after the room stage and within 60 blocks of the room.
        if (roomAt < 0 || room.m_82557_(cam) > 60 * 60) return;

        Vec3 start = room.m_82520_(HOLDER_X, 1.0625, 0.5);

        if (hookAt < 0) {
            // Before the hook the figure leans into the hook, pushing in and out by 0.06 on a
            // period of about 2 s.
            float push = Mth.m_14031_(t / 330f) * 0.06f;
            var pushing = new Watcher.Posture(0.15f, 0, 0, -0.12f + push, 0, -1.45f - push,
                    0.15f, -1.45f - push, -0.15f, 0.2f, -0.25f);
            Watcher.drawPosed(pose, buffers, cam, start.m_82520_(push * 0.3, 0, 0), 90, pushing, BLUE);
            return;
        }

        float s = (t - hookAt) / 1000f;
        Going g = going(start, s);

        // The landing sound, once, when the body reaches the floor.
        if (!thudded && s > 0.10f + STAGGER + FALL) {
            thudded = true;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                Sounds.keep(g.at(), SoundEvents.f_12319_, SoundSource.HOSTILE, 1.4f, 0.7f);
                Sounds.keep(g.at(), SoundEvents.f_11677_, SoundSource.HOSTILE, 0.8f, 0.6f);
            }
        }

        // Tip the body over around its feet, across its facing direction.
        float r = g.yaw() * (float) (Math.PI / 180);
        pose.m_85836_();
        pose.m_85837_(g.at().f_82479_ - cam.f_82479_, g.at().f_82480_ - cam.f_82480_, g.at().f_82481_ - cam.f_82481_);
        pose.m_252781_(new Quaternionf().rotationAxis(-g.fall() * (float) (Math.PI / 180),
                Mth.m_14089_(r), 0, Mth.m_14031_(r)));
        pose.m_85837_(-(g.at().f_82479_ - cam.f_82479_), -(g.at().f_82480_ - cam.f_82480_), -(g.at().f_82481_ - cam.f_82481_));
        Watcher.drawPosed(pose, buffers, cam, g.at(), g.yaw(), g.posture(), BLUE);
        pose.m_85849_();

        // The stain spreads from the moment the body lands.
        float down = s - 0.10f - STAGGER - FALL;
        if (down > 0) {
            Vec3 head = head(g);
            float k = Mth.m_14036_(down / 4.0f, 0, 1);
            // The stain sits 0.012 above the floor block under the feet so it is not hidden inside
            // the floor surface.
            decal(pose, buffers, cam, new Vec3(head.f_82479_, Math.floor(g.at().f_82480_) + 0.012, head.f_82481_),
                    0.3f + 1.1f * k * (2 - k), r);
        }
    }

    /** Where the fallen figure's head lies. */
    private static Vec3 head(Going g) {
        // The head lies 1.55 blocks behind the feet along the facing, the side the body tipped
        // toward.
        float r = g.yaw() * (float) (Math.PI / 180);
        Vec3 forward = new Vec3(-Mth.m_14031_(r), 0, Mth.m_14089_(r));
        return g.at().m_82546_(forward.m_82490_(1.55));
    }

    /** Whether the player is looking at the fallen figure from within reach. */
    private static boolean lookingAtHim() {
        // Tests against the final lying position (going at 10 s) whatever the fall's actual time,
        // so the check only gives useful results once the body is down.
        Minecraft mc = Minecraft.m_91087_();
        if (hookAt < 0 || mc.f_91074_ == null) return false;
        Going g = going(room.m_82520_(HOLDER_X, 1.0625, 0.5), 10);
        Vec3 feet = g.at().m_82520_(0, 0.25, 0);
        Vec3 headAt = head(g).m_82520_(0, 0.25, 0);
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 look = mc.f_91074_.m_20252_(1);
        double best = Double.MAX_VALUE;
        // Closest distance from the view ray to points along the body.
        for (int i = 0; i <= 12; i++) {
            Vec3 p = feet.m_165921_(headAt, i / 12.0);
            Vec3 to = p.m_82546_(eye);
            double along = to.m_82526_(look);
            if (along < 0 || along > 4.5) continue;
            best = Math.min(best, to.m_82546_(look.m_82490_(along)).m_82553_());
        }
        return best < 0.55;
    }

    /** The seated man: breathing until freed, then standing and walking up to the player. */
    private static void him(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Vec3 cam, Vec3 me, float t) {
        // Present from the hall or wall stage on, and only within 50 blocks of the seat, 141.72
        // east of and 19 below the room corner.
        if (hallAt < 0 && wallAt < 0) return;
        Vec3 seat = room.m_82520_(141.72, -19, 0);
        if (seat.m_82557_(cam) > 50 * 50) return;

        var sitting = new Watcher.Posture(0.55f, 0, 0, 0, 0, -0.95f, 0.15f, -0.9f, -0.15f, -1.45f, -1.45f);

        if (freedAt < 0) {
            // Seated 0.58 blocks lower, breathing 0.03 up and down with a period of about 5.7 s.
            float breath = Mth.m_14031_(t / 900f) * 0.03f;
            Watcher.drawPosed(pose, buffers, cam, seat.m_82520_(0, -0.58 + breath, 0), 90, sitting, Watcher.skin());
            return;
        }

        float s = (t - freedAt) / 1000f;
        // Standing up slowly.
        if (s < 1.4f) {
            // Over 1.4 s the body rises those 0.58 blocks as the pose blends from sitting to
            // standing.
            float k = ease(s / 1.4f);
            Watcher.drawPosed(pose, buffers, cam, seat.m_82520_(0, -0.58 * (1 - k), 0), 90,
                    sitting.to(Watcher.Posture.STAND, k), Watcher.skin());
            return;
        }

        // Step out of the seat, then walk toward the player and stop a pace short.
        Vec3 out = seat.m_82520_(-1.3, 0, 0);
        Vec3 toYou = new Vec3(me.f_82479_, out.f_82480_, me.f_82481_).m_82546_(out);
        double far = toYou.m_82553_();
        Vec3 stop = far > 1.2 ? out.m_82549_(toYou.m_82490_((far - 1.1) / far)) : out;

        // The walk takes 2.2 s after standing: the first 30% slides him 1.3 blocks west out of the
        // seat, the rest eases him toward the stop point.
        float w = Mth.m_14036_((s - 1.4f) / 2.2f, 0, 1);
        Vec3 at = w < 0.3f ? seat.m_165921_(out, w / 0.3f) : out.m_165921_(stop, ease((w - 0.3f) / 0.7f));
        float yaw = w < 0.3f ? 90 : yawTo(at, me);
        // After 3.9 s, which includes 0.3 s of standing still, he is drawn upright with his head
        // aimed at a point 0.95 above the player's feet.
        if (s > 3.9f) {
            // Standing, looking at the player.
            Watcher.draw(pose, buffers, cam, at, yawTo(at, me), 0, false, 0, me.m_82520_(0, 0.95, 0), Watcher.skin());
            return;
        }
        float step = w < 1 ? Mth.m_14031_(s * 9) * 0.6f : 0;
        var walking = new Watcher.Posture(0.05f, 0, 0, 0, 0, -step * 0.8f, 0.05f, step * 0.8f, -0.05f, step, -step);
        Watcher.drawPosed(pose, buffers, cam, at, yaw, walking, Watcher.skin());
    }

    // ---- decal: the stain --------------------------------------------------

    /** A flat textured quad on the floor. */
    private static void decal(PoseStack pose, MultiBufferSource buffers, Vec3 cam,
                              Vec3 at, float size, float turn) {
        Minecraft mc = Minecraft.m_91087_();
        // Light is sampled half a block above the decal, in the open air over the floor, so the
        // stain takes the room's lighting.
        int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(at.m_82520_(0, 0.5, 0)));
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(BLOOD));
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252961_(turn));
        PoseStack.Pose last = pose.m_85850_();
        float h = size / 2;
        // Each corner row is x, z, u, v; the quad spans size blocks on each side, is turned by
        // turn about the vertical axis and has an upward normal.
        float[][] corners = {{-h, -h, 0, 0}, {-h, h, 0, 1}, {h, h, 1, 1}, {h, -h, 1, 0}};
        for (float[] c : corners) {
            out.m_252986_(last.m_252922_(), c[0], 0, c[1]).m_6122_(255, 255, 255, 255)
                    .m_7421_(c[2], c[3]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(last.m_252943_(), 0, 1, 0)
                    .m_5752_();
        }
        pose.m_85849_();
    }

    // ---- things that want to be read --------------------------------------

    /** World-space name tag, visible through walls. */
    private static void nameTag(PoseStack pose, MultiBufferSource buffers, Font font,
                                Vec3 cam, Vec3 at, String name, Minecraft mc) {
        // Drawn only within 24 blocks; the pose takes the camera's orientation, so the tag always
        // faces the viewer.
        if (at.m_82557_(cam) > 24 * 24) return;
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(mc.m_91290_().m_253208_());
        pose.m_85841_(-0.025f, -0.025f, 0.025f);
        float x = -font.m_92895_(name) / 2f;
        // Drawn twice at full brightness: a faint see-through pass with a dark backdrop shows
        // through walls, then an opaque normal pass shows where the tag is in plain view.
        font.m_271703_(name, x, 0, 0x20FFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.SEE_THROUGH, 0x40000000, 0xF000F0);
        font.m_271703_(name, x, 0, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
    }

    /** Centred lines of text drawn flat on the given face of a block. */
    private static void onFace(PoseStack pose, MultiBufferSource buffers, Font font,
                               Vec3 cam, Vec3 centre, Direction facing, List<Component> lines,
                               int[] colours, float scale) {
        // Drawn only within 20 blocks of the face. The text plane is 0.505 out from the block
        // centre, just past the face, and rotated by the facing's yaw.
        if (centre.m_82557_(cam) > 20 * 20) return;
        Vec3 front = centre.m_82520_(facing.m_122429_() * 0.505, 0, facing.m_122431_() * 0.505);
        pose.m_85836_();
        pose.m_85837_(front.f_82479_ - cam.f_82479_, front.f_82480_ - cam.f_82480_, front.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        pose.m_85841_(scale, -scale, scale);
        // Lines are 10 units apart and centred vertically on the face. colours is indexed by line,
        // so it needs at least as many entries as lines.
        float top = -(lines.size() * 10) / 2f;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            float x = -font.m_92852_(line) / 2f; // centred per line
            font.m_272077_(line, x, top + i * 10, colours[i], false, pose.m_85850_().m_252922_(), buffers,
                    Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
        }
        pose.m_85849_();
    }

    private static void monitor(PoseStack pose, MultiBufferSource buffers, Font font,
                                Vec3 cam, Subject s, float t) {
        // Text goes on the monitor block's centre face. Load above 94 and unstable above 10 turn
        // red, for example load 95–97 on a subject or the player's unstable 100 after waking. An
        // awake status blinks red every 500 ms, and the simulated status stays green.
        Vec3 centre = origin.m_82549_(Vec3.m_82512_(s.monitor()));
        boolean blink = (int) (t / 500f) % 2 == 0;
        List<Component> lines = List.of(
                Component.m_237113_(s.id() + " " + s.name()),
                Component.m_237110_("monitor.thisisunreal.load", s.load()),
                Component.m_237110_("monitor.thisisunreal.unstable", s.unstable()),
                Component.m_237110_("monitor.thisisunreal.emotions",
                        s.calm(), s.fear(), s.joy(), s.grief()),
                Component.m_237115_(s.awake() ? "monitor.thisisunreal.awake" : "monitor.thisisunreal.sim"));
        int state = s.awake() ? (blink ? RED : 0x701010) : 0x2A9A4A;
        onFace(pose, buffers, font, cam, centre, s.monitorFacing(), lines,
                new int[] {WHITE, s.load() > 94 ? RED : GREEN, s.unstable() > 10 ? RED : GREEN, GREEN, state},
                0.0068f);
    }

    /** The two wall screens at the start of the hall. */
    private static void screens(PoseStack pose, MultiBufferSource buffers, Font font,
                                Vec3 cam, float t) {
        // Flashes every 400 ms, and only once the chase has begun.
        boolean alarm = runAt >= 0 && (int) (t / 400f) % 2 == 0;
        // Facing the hallway at the west end.
        List<Component> left = List.of(
                Component.m_237115_("screen.thisisunreal.farm"),
                Component.m_237110_("screen.thisisunreal.objects", SUBJECTS.size(), SUBJECTS.size() + 1),
                Component.m_237110_("screen.thisisunreal.average", 91),
                Component.m_237115_("screen.thisisunreal.output"));
        onFace(pose, buffers, font, cam, origin.m_82520_(0.5, 3, -2.5), Direction.EAST, left,
                new int[] {WHITE, GREEN, GREEN, GREEN}, 0.012f);

        // One reassuring line until waking; after it, two alarm lines whose second changes when
        // the chase starts.
        List<Component> right = openAt < 0
                ? List.of(Component.m_237115_("screen.thisisunreal.ok"))
                : List.of(
                Component.m_237115_("screen.thisisunreal.woke"),
                Component.m_237115_(runAt >= 0 ? "screen.thisisunreal.catch" : "screen.thisisunreal.check"));
        onFace(pose, buffers, font, cam, origin.m_82520_(0.5, 3, 1.5), Direction.EAST, right,
                openAt < 0 ? new int[] {GREEN}
                        : new int[] {alarm ? RED : 0xFF9090, RED}, 0.012f);
    }

    // ---- waking up ---------------------------------------------------------

    /** How far the eyelids are closed, 1 fully shut and 0 open, over a few slow blinks. */
    private static float shut(float s) {
        // Closed for the first second, open by 1.3 s, shut again 1.9–2.1 s, open by 2.4 s, then
        // one quicker blink between 3.6 and 3.95 s.
        if (s < 1.0f) return 1;
        if (s < 1.3f) return 1 - (s - 1) / 0.3f;
        if (s < 1.9f) return 0;
        if (s < 2.1f) return (s - 1.9f) / 0.2f;
        if (s < 2.4f) return 1 - (s - 2.1f) / 0.3f;
        if (s < 3.6f) return 0;
        if (s < 3.75f) return (s - 3.6f) / 0.15f;
        if (s < 3.95f) return 1 - (s - 3.75f) / 0.2f;
        return 0;
    }

    /** Blurred vision while waking: three blur shaders in turn, each weaker than the last. */
    private static void wakeBlur(float partialTick) {
        // && binds tighter than ||: the blur stops with no wake stamp, 500 ms after the eyes open,
        // or after a failure.
        if (wakeAt < 0 || openAt >= 0 && ms() - openAt > 500 || blurFailed) return;
        float s = (ms() - wakeAt) / 1000f;
        // Three blur strengths in turn over the first 6 s after waking: chain 0 until 2.6 s, 1
        // until 4.4 s, 2 until 6.0 s, then none.
        int which = s < 2.6f ? 0 : s < 4.4f ? 1 : s < 6.0f ? 2 : -1;
        if (which < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (blur == null) {
                blur = new PostChain[3];
                for (int i = 0; i < 3; i++) {
                    blur[i] = new PostChain(mc.m_91097_(), mc.m_91098_(),
                            mc.m_91385_(), ThisIsUnreal.id("shaders/post/wake_blur_" + (i + 1) + ".json"));
                }
                // New chains get resized on their first use below.
                blurW = blurH = -1;
            }
            int w = mc.m_91268_().m_85441_(), h = mc.m_91268_().m_85442_();
            // Keep the shader targets the size of the window.
            if (w != blurW || h != blurH) {
                for (PostChain c : blur) c.m_110025_(w, h);
                blurW = w;
                blurH = h;
            }
            blur[which].m_110023_(partialTick);
            // Processing the chain leaves its own target bound, so the game's main target is bound
            // again before rendering continues.
            mc.m_91385_().m_83947_(false);
        } catch (Exception e) {
            // Lose the blur and keep everything else.
            blurFailed = true;
            ThisIsUnreal.LOGGER.warn("The blur of waking would not load: {}", e.toString());
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        if (!here()) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        float t = ms();

        // The blow: a white flash, then a fading red wash.
        if (punchAt >= 0 && t - punchAt < 900) {
            float s = t - punchAt;
            if (s < 90) {
                g.m_280509_(0, 0, w, h, 0xF0FFFFFF);
            } else {
                float k = Math.max(0, 1 - (s - 90) / 810f);
                g.m_280509_(0, 0, w, h, ((int) (k * 0xAA) << 24) | 0x900000);
            }
        }

        // Lids over the whole screen: this is the waking up, not a fade.
        if ((wakeAt >= 0 && openAt < 0) || (wakeAt >= 0 && t - openAt < 300)) {
            float k = shut((t - wakeAt) / 1000f);
            int lid = (int) (k * (h / 2 + 4));
            if (lid > 0) {
                g.m_280509_(0, 0, w, lid, 0xFF000000);
                g.m_280509_(0, h - lid, w, h, 0xFF000000);
                // The lash line, so it reads as blinking rather than a rectangle.
                for (int i = 0; i < 12; i++) {
                    int a = (int) (200 * (1 - i / 12f));
                    g.m_280509_(0, lid + i, w, lid + i + 1, a << 24);
                    g.m_280509_(0, h - lid - i - 1, w, h - lid - i, a << 24);
                }
            }
        }

        // Hints for the terminal or papers under the crosshair.
        HitResult hit = mc.f_91077_;
        // Hints only appear with no screen open. A terminal counts only if subjectAt finds a
        // monitor there, and papers use the read text only when their DOC value is above 0.
        if (hit instanceof BlockHitResult b && hit.m_6662_() == HitResult.Type.BLOCK
                && mc.f_91080_ == null) {
            BlockState state = mc.f_91073_.m_8055_(b.m_82425_());
            Component hint = null;
            if (state.m_60713_(ModBlocks.TERMINAL.get()) && subjectAt(b.m_82425_()) != null) {
                hint = Component.m_237115_("hint.thisisunreal.control");
            } else if (state.m_60713_(ModBlocks.PAPERS.get())) {
                hint = Component.m_237110_(state.m_61143_(PapersBlock.DOC) > 0
                        ? "hint.thisisunreal.read" : "hint.thisisunreal.look", READ.m_90863_());
            }
            if (hint != null) {
                g.m_280653_(mc.f_91062_, hint, w / 2, h / 2 + 14, 0xFFE8E8E8);
            }
        }

        // The objective plate for the current stage.
        Component plate = null;
        if (hookAt >= 0 && canSearch) {
            plate = Component.m_237115_("plate.thisisunreal.search");
        } else if (searchedAt >= 0 && t - searchedAt < 5000 && hallAt < 0) {
            plate = Component.m_237115_("plate.thisisunreal.got_pass");
        } else if (wallAt >= 0 && freedAt < 0) {
            plate = Component.m_237115_("plate.thisisunreal.free");
        } else if (keyAt >= 0 && wallAt < 0) {
            plate = Component.m_237115_("plate.thisisunreal.keyhole");
        } else if (hallAt >= 0 && keyAt < 0) {
            plate = Component.m_237115_("plate.thisisunreal.key");
        }
        if (plate != null) {
            plate(g, mc, plate, t);
        }
        // Uses the same spot under the crosshair as the block hints.
        if (hookAt >= 0 && canSearch && lookingAtHim() && mc.f_91080_ == null) {
            g.m_280653_(mc.f_91062_, Component.m_237110_("hint.thisisunreal.search",
                    READ.m_90863_()), w / 2, h / 2 + 14, 0xFFE8E8E8);
        }

        // A pulsing prompt for the attack key, shortly after entering the room.
        if (roomAt >= 0 && hookAt < 0 && t - roomAt > 1800) {
            // The key label pulses 12% in size and flips between red and white every 250 ms, above
            // a fixed caption.
            float pulse = 1.0f + 0.12f * Mth.m_14031_(t / 120f);
            Component key = mc.f_91066_.f_92096_.m_90863_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2f, h * 0.68f, 0);
            g.m_280168_().m_85841_(2.2f * pulse, 2.2f * pulse, 1);
            g.m_280653_(mc.f_91062_, Component.m_237113_("[ ").m_7220_(key).m_130946_(" ]"), 0, -6,
                    (int) (t / 250f) % 2 == 0 ? 0xFF2A2A : 0xFFFFFF);
            g.m_280168_().m_85849_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2f, h * 0.68f + 22, 0);
            g.m_280168_().m_85841_(1.5f, 1.5f, 1);
            g.m_280653_(mc.f_91062_, Component.m_237115_("hud.thisisunreal.hook"), 0, 0, 0xFFF0E0D0);
            g.m_280168_().m_85849_();
        }
    }

    /** A framed text box at the top of the screen, its edge blinking. */
    private static void plate(GuiGraphics g, Minecraft mc, Component text, float t) {
        // Text wraps at 320 pixels or the screen width minus 40, whichever is less. The box is 10
        // pixels wider than the text on each side, starts 18 pixels down and grows 10 per line.
        List<FormattedCharSequence> lines = mc.f_91062_.m_92923_(text, Math.min(320, g.m_280182_() - 40));
        int width = 0;
        for (FormattedCharSequence l : lines) width = Math.max(width, mc.f_91062_.m_92724_(l));
        int x0 = (g.m_280182_() - width) / 2 - 10, y0 = 18;
        int x1 = x0 + width + 20, y1 = y0 + 10 + lines.size() * 10;
        // The border and the left stripe switch between two reds every 600 ms.
        int edge = (int) (t / 600f) % 2 == 0 ? 0xFFD02030 : 0xFF801018;
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, edge);
        g.m_280509_(x0, y0, x1, y1, 0xEE000808);
        g.m_280509_(x0, y0, x0 + 3, y1, edge);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280649_(mc.f_91062_, lines.get(i), x0 + 10, y0 + 5 + i * 10, 0xFFF0E8E8, false);
        }
    }

    // ---- input -------------------------------------------------------------

    /** In the room, once the prompt shows, attacking sends the hook mark instead. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        // Runs at highest priority even on cancelled events, so an attack in the room after the
        // prompt sends mark 701 and is cancelled before any other handling.
        if (!here() || roomAt < 0 || hookAt >= 0 || !event.isAttack()) return;
        if (ms() - roomAt < 1800) return;
        ArgNetwork.CHANNEL.sendToServer(new TalkMarkPacket(701));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Client side only; a terminal without a monitor falls through to normal block use.
        if (!event.getLevel().m_5776_() || !here()) return;
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(ModBlocks.TERMINAL.get())) return;
        Subject s = subjectAt(event.getPos());
        if (s == null) return;
        Minecraft.m_91087_().m_91152_(new ObjectScreen(s));
        event.setCanceled(true);
    }

    /** Opens the screen for a document, if there is one. */
    public static void read(int doc) {
        // Does nothing for a document number of 0 or less.
        if (doc > 0) Minecraft.m_91087_().m_91152_(new DocumentScreen(doc));
    }

    @SubscribeEvent
    public static void onKey(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drains every queued press. Presses with no world, no player or an open screen are
        // consumed without effect, and paper reading below runs whether or not here() holds.
        while (READ.m_90859_()) {
            if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) continue;
            // Searching the fallen figure takes priority over reading.
            if (here() && canSearch && lookingAtHim()) {
                ArgNetwork.CHANNEL.sendToServer(new TalkMarkPacket(702));
                // Cleared at once so another queued press in the same tick cannot send the search
                // mark twice.
                canSearch = false;
                continue;
            }
            if (!(mc.f_91077_ instanceof BlockHitResult b)) continue;
            if (mc.f_91077_.m_6662_() != HitResult.Type.BLOCK) continue;
            BlockState state = mc.f_91073_.m_8055_(b.m_82425_());
            if (!state.m_60713_(ModBlocks.PAPERS.get())) continue;
            int doc = state.m_61143_(PapersBlock.DOC);
            if (doc > 0) {
                mc.m_91152_(new DocumentScreen(doc));
            } else {
                // Papers with no document show a message in the action bar.
                mc.f_91074_.m_5661_(Component.m_237115_("hint.thisisunreal.unreadable"), true);
            }
        }
    }

    // ---- the picture -------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // Lowest priority, so this colour replaces whatever earlier handlers set.
        if (!here()) return;
        event.setRed(0.035f);
        event.setGreen(0.005f);
        event.setBlue(0.008f);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog event) {
        // Only terrain fog inside the facility. Cancelling the event makes the game use these near
        // and far distances, so the fog closes in 40 blocks away.
        if (!here() || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) return;
        // Short fog: the room and the people, not the level.
        event.setNearPlaneDistance(4);
        event.setFarPlaneDistance(40);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the stamps and the subjects means the next session starts with nothing drawn
        // until a new packet arrives.
        active = false;
        hookAt = -1;
        roomAt = -1;
        punchAt = -1;
        doorAt = -1;
        runAt = -1;
        openAt = -1;
        wakeAt = -1;
        freedAt = -1;
        wallAt = -1;
        keyAt = -1;
        hallAt = -1;
        searchedAt = -1;
        thudded = false;
        canSearch = false;
        SUBJECTS.clear();
    }
}
