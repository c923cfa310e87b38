/*
 * Plays scripted client-side scenes chosen by incoming story packets. accept() picks a part and
 * resets a nanosecond clock, and every later query measures milliseconds from that clock: the
 * camera pose, lid openness, black screens, the closing cubes and the timed sound cues. Each
 * render tick runs the cues that are due, pins the player's look to the scripted view and ends the
 * part when its time is up. Input, clicks, the hand and the HUD are cancelled while held() is
 * true. All state is static and is cleared again by kind-7 packets and on logout.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.CamPacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side scripted scenes.
 *
 * WAKE, HOME and BRIDGE: the view lies on the ground behind closed eyelids,
 * then gets up in stages while the lids open.
 *
 * FINAL: the view turns toward the stand, the space around the player
 * closes in, the hit lands, the camera drops and the screen goes black.
 *
 * While a scene is live, movement, clicks, the hand and the HUD are held.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HollowScene {

    private HollowScene() {
    }

    /**
     * NONE means no scene is running; every timed query checks against it.
     */
    private enum Part {NONE, WAKE, HOME, FINAL, BRIDGE}

    /**
     * Current part, written by accept(), begin(), onFrame() and onLogout(), and read by nearly
     * every other method.
     */
    private static Part part = Part.NONE;
    /**
     * System.nanoTime() at which the part began; ms() counts from here.
     */
    private static long start;
    /**
     * Ground point the scripted camera is built on, and where the final hit sounds play.
     */
    private static Vec3 feet = Vec3.f_82478_;
    /**
     * Yaw in degrees that the player ends up facing once the getting-up stages are done.
     */
    private static float facing;

    // ---- creature + world state ----
    private static int nextCue;
    /**
     * Entity id of the glitch creature; it() looks it up again each time so the sounds follow it.
     */
    private static int creatureId = -1;
    /**
     * When and from where the glitch began (nanos, -1 = not yet).
     */
    @Nullable
    private static Vec3 glitchFrom;
    /**
     * Stays -1 until a kind-5 packet arrives, so gone() and glitchSeconds() return 0 before then.
     */
    private static long glitchAt = -1L;
    private static final int COLUMNS = 48;
    /**
     * Radius growth rate in blocks/second.
     */
    private static final float WAVE = 34f;
    /**
     * Set only by kind 5: the final camera blends its yaw from turnFrom to turnTo and its pitch
     * from pitchFrom.
     */
    private static float turnFrom, turnTo, pitchFrom;
    /**
     * Pitch the final camera is lowered to.
     */
    private static final float LOOK_DOWN_TO = 62f;
    /**
     * Length of the turn when the final scene is joined partway (ms).
     */
    private static final float CAUGHT_TURN = 280f;
    /**
     * Milliseconds of the final scene already skipped.
     */
    private static int skip;
    /**
     * The box the closing cubes fill, in world coordinates; null when there
     * is none.
     */
    @Nullable
    private static AABB shut;
    /**
     * Set by the 8430 ms final cue; it keeps the screen black and input held after the scene until
     * onFrame clears it past 23430 ms.
     */
    private static boolean blackAfter;

    /**
     * onFrame stops at the first cue that is not yet due, so each list must be in ascending time
     * order, as all four builders are.
     */
    private static List<Cue> cues = List.of();

    /**
     * A sound or effect action to run once the scene clock passes at milliseconds.
     */
    private record Cue(int at, Runnable action) {
    }

    // =====================================================================
    // Lifecycle
    // =====================================================================

    public static void accept(StoryPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Kinds 2, 6 and 8 start the wake, home and bridge parts, 3 and 4 go to the pig, 5 starts
        // the final scene and 7 stops everything; any other kind is ignored.
        switch (packet.kind())
        {
            case 2 -> {
                // A fresh wake clears the renderer, the pig and any glitch and shut box left from
                // before.
                HollowRenderer.clear();
                HollowPig.clear();
                glitchFrom = null;
                glitchAt = -1L;
                shut = null;
                begin(Part.WAKE, packet.p(), packet.f());
            }
            case 3, 4 -> HollowPig.accept(packet);
            case 5 -> {
                // The final scene: a carries the creature id, p and q the corners of the shut box,
                // f the yaw to turn to and b the milliseconds already past.
                creatureId = packet.a();
                Entity creature = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(creatureId);
                LocalPlayer player = mc.f_91074_;
                // The glitch starts one block above the creature, or at the player, or at the
                // world origin when neither exists.
                glitchFrom = creature != null ? creature.m_20182_().m_82520_(0, 1, 0)
                        : (player != null ? player.m_20182_() : Vec3.f_82478_);
                glitchAt = System.nanoTime();
                // Equal corners mean there is no box, so closing() returns an empty list.
                shut = packet.p().equals(packet.q()) ? null
                        : new AABB(packet.p(), packet.q());
                // Where the player IS when the screen goes: look stays continuous
                turnFrom = player == null ? packet.f() : player.m_146908_();
                pitchFrom = player == null ? 0 : player.m_146909_();
                // ...and turns the short way to the given facing
                turnTo = turnFrom + Mth.m_14177_(packet.f() - turnFrom);

                // The turn goes the short way, so turning from 350 to a facing of 10 ends at 370,
                // not at 10. feet keeps its old value when there is no player.
                if (player != null) feet = player.m_20182_();
                facing = packet.f();
                part = Part.FINAL;
                skip = packet.b();
                // The clock is moved back by skip, so with b = 2000 ms() starts at 2000 and the
                // camera and cubes join the scene partway.
                start = System.nanoTime() - skip * 1_000_000L;
                cues = finalCues();
                nextCue = 0;
                // When joining late, the 0 ms cue (glitch sounds and camera hold) still runs once
                // now. The loop then steps past every cue before skip, cue 0 included, so it does
                // not run twice; with skip 2000 the 80–640 and 1400 ms cues are dropped.
                if (skip > 0) {
                    cues.get(0).action().run();
                    while (nextCue < cues.size() && cues.get(nextCue).at() < skip)
                        nextCue++;
                }
                WireHand.reset();


            }
            case 6 -> {
                // Home clears the same glitch state as wake and also ends any running bridge
                // scene.
                HollowPig.clear();
                glitchFrom = null;
                glitchAt = -1L;
                shut = null;
                BridgeScene.end();
                begin(Part.HOME, packet.p(), packet.f());
            }
            case 7 -> {
                // Stop: ends the bridge, clears blackAfter and empties the cue list so onFrame
                // runs nothing more.
                BridgeScene.end();
                part = Part.NONE;
                blackAfter = false;
                HollowPig.clear();
                glitchFrom = null;
                glitchAt = -1L;
                shut = null;
                cues = List.of();
            }
            case 8 -> {
                HollowPig.clear();
                glitchFrom = null;
                glitchAt = -1L;
                shut = null;
                // Bridge runs both this class's timeline (lids, getting up, sounds) and
                // BridgeScene's own.
                begin(Part.BRIDGE, packet.p(), packet.f());
                BridgeScene.begin(packet.p(), packet.f());
            }
        }
    }

    /**
     * Shared start for WAKE, HOME and BRIDGE; kind 5 sets up the final scene itself.
     */
    private static void begin(Part which, Vec3 at, float yaw) {
        part = which;
        start = System.nanoTime();
        feet = at;
        facing = yaw;
        blackAfter = false;
        // Any part that is not WAKE or HOME gets the bridge cues; begin is only called with those
        // three.
        cues = which == Part.WAKE ? wakeCues() : which == Part.HOME ? homeCues() : bridgeCues();
        nextCue = 0;

        Minecraft mc = Minecraft.m_91087_();
        // The player's yaw is set to the scene facing and the pitch to 0, so the look is already
        // level when the lock in onFrame takes over.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_146922_(yaw);
            mc.f_91074_.m_146926_(0);
        }
    }

    /**
     * Fractional milliseconds since start, e.g. 1.5 s after begin gives 1500.0.
     */
    static float ms() {
        return (System.nanoTime() - start) / 1_000_000f;
    }

    /**
     * Always 1.
     */
    static float lantern() {
        return 1.0f;
    }

    /**
     * Light from the scripted pig, if any.
     */
    @Nullable
    static Vec3 sceneLight() {
        return HollowPig.light();
    }

    static float sceneStrength() {
        return HollowPig.strength();
    }

    static boolean sceneLightsThings() {
        return HollowPig.lightsThings();
    }

    static float gone() {
        // Ramps from 0 to 1 over 600 ms after the glitch starts, so 300 ms in it is 0.5.
        if (glitchAt < 0) return 0f;
        return Mth.m_14036_((System.nanoTime() - glitchAt) / 600_000_000f, 0f, 1f);
    }

    @Nullable
    static Vec3 glitchOrigin() {
        return glitchFrom;
    }

    /**
     * Grows without limit at WAVE blocks a second: 0.5 s after the glitch starts the radius is 17
     * blocks.
     */
    static float glitchRadius() {
        return glitchSeconds() * WAVE;
    }

    /**
     * Seconds since the glitch started (0 before).
     */
    static float glitchSeconds() {
        return glitchAt < 0 ? 0f : (System.nanoTime() - glitchAt) / 1_000_000_000f;
    }

    static boolean ending() {
        return part == Part.FINAL;
    }

    /**
     * Whether a scripted pig is present.
     */
    static boolean somethingThere() {
        return HollowPig.present();
    }

    /**
     * True while other sounds should be kept quiet.
     */
    static boolean quietNow() {
        // Once a glitch has begun, gone() stays above 0 until a packet or logout resets glitchAt,
        // so sounds stay quiet after the final part ends.
        return part == Part.FINAL || blackAfter || HollowPig.silent() || gone() > 0f;
    }

    // =====================================================================
    // The closing world
    // =====================================================================

    static float finalMs() {
        // -1 marks "not in the final scene", because a real value is never negative.
        return part == Part.FINAL ? ms() : -1f;
    }

    static Vec3 finalFeet() {
        return feet;
    }

    static float finalFacing() {
        return facing;
    }

    /**
     * The cubes closing the shut box during the final scene, each as
     * {minX, minY, minZ, maxX, maxY, maxZ} and staggered per cube; empty
     * otherwise.
     */
    static List<float[]> closing() {
        // The box is read into a local once so the whole frame uses the same box.
        AABB box = shut;
        if (part != Part.FINAL || box == null) return List.of();

        float t = ms();
        List<float[]> cubes = new ArrayList<>();

        // Walls slide in from both sides along the longer horizontal axis;
        // the top row drops in from above.
        boolean acrossX = box.m_82362_() > box.m_82385_()
                || (box.m_82362_() == box.m_82385_() && box.m_82362_() > 1);
        // Corners are rounded to whole blocks, and the max is taken less one so the loops run over
        // block indices inclusively; a box from 2.0 to 5.0 covers blocks 2, 3 and 4.
        int x0 = (int) Math.round(box.f_82288_);
        int y0 = (int) Math.round(box.f_82289_);
        int z0 = (int) Math.round(box.f_82290_);
        int x1 = (int) Math.round(box.f_82291_) - 1;
        int y1 = (int) Math.round(box.f_82292_) - 1;
        int z1 = (int) Math.round(box.f_82293_) - 1;
        // acA..acB is the run of blocks along the axis the walls close across, and mid is its
        // centre.
        int acA = acrossX ? x0 : z0, acB = acrossX ? x1 : z1;
        float mid = (acA + acB) / 2f;

        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    int ac = acrossX ? x : z;
                    // A fixed hash of the position gives each cube its own delay of 0–330 ms and
                    // travel time of 130–250 ms, with no randomness from frame to frame.
                    float cubeYaw = (x * 7 + y * 13 + z * 3) * 0.618f;
                    float delay = (cubeYaw - (float) Math.floor(cubeYaw)) * 330f;
                    float len = 130f + 120f * fract(cubeYaw * 3.3f);
                    // Example: the cube at (0,0,0) has no delay and a length of 130, so at t = 65
                    // k is 0.5, which the stepping leaves at 4/8.
                    float k = Mth.m_14036_((t - delay) / len, 0f, 1f);
                    k = (float) Math.floor(k * 8f) / 8f;    // moves in eight steps

                    float dx = 0, dy = 0, dz = 0;
                    // The top row, when the run is wider than one block, starts 1.05 blocks above
                    // its place. Blocks on or below mid start outside the low face and the rest
                    // outside the high face, each by its distance to that face plus 1.02: an edge
                    // cube at k = 0.5 sits 0.51 out.
                    if (y == y1 && (acB - acA) > 0) {
                        dy = (1f - k) * 1.05f;                       // roof: straight down
                    } else if (ac <= mid) {
                        float off = (1f - k) * (ac - acA + 1.02f);   // low side
                        if (acrossX) dx = -off;
                        else dz = -off;
                    } else {
                        float off = (1f - k) * (acB - ac + 1.02f);
                        if (acrossX) dx = off;
                        else dz = off;
                    }
                    // With a run only one block wide the cubes stack down instead: at k = 0, with
                    // two blocks above it, the bottom cube starts 3.05 blocks up, and it lands
                    // last.
                    if ((acB - acA) == 0) {
                        dy = (1f - k) * (y1 - y + 1.05f);            // 1-block run: strict stack
                        dz = 0;
                        dx = 0;
                    }
                    // Each entry is the cube's unit box shifted by its current offset, so it
                    // reaches its own block when k hits 1.
                    cubes.add(new float[]{
                            x + dx, y + dy, z + dz, x + 1 + dx, y + 1 + dy, z + 1 + dz});
                }
            }
        }
        return cubes;
    }

    /**
     * Fractional part, always in [0, 1), e.g. fract(-0.3) = 0.7.
     */
    private static float fract(float x) {
        return x - (float) Math.floor(x);
    }

    // =====================================================================
    // Camera
    // =====================================================================

    /**
     * Whether the scene currently drives the camera.
     */
    public static boolean movesView() {
        // The final scene drives the view until it is stopped; the other parts only until upAt(),
        // the same time getUp() finishes standing.
        return part != Part.NONE && (part == Part.FINAL || ms() < upAt());
    }

    private static float upAt() {
        // 9800 ms for wake and bridge, 8000 ms for home, matching the up values passed in cam().
        return (part == Part.WAKE || part == Part.BRIDGE) ? 9800f : 8000f;
    }


    /**
     * One camera pose; the roll goes out through onAngles.
     */
    private record Cam(Vec3 pos, float yaw, float pitch, float roll) {
    }

    private static Cam cam(float partialTick) {
        float t = ms();
        if (part == Part.FINAL) return finalCam(t, partialTick);
        boolean home = part == Part.HOME;
        // Lying ends at 6400 ms (home 4600 ms), and standing up takes the 3400 ms after that in
        // every part.
        return getUp(t, home ? 4600f : 6400f, home ? 8000f : 9800f);
    }

    public static Vec3 position(float partialTick) {
        return cam(partialTick).pos();
    }

    public static float yaw(float partialTick) {
        return cam(partialTick).yaw();
    }

    public static float pitch(float partialTick) {
        return cam(partialTick).pitch();
    }

    private static Cam getUp(float t, float stand, float up) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player the eye height is taken as 1.62 blocks.
        float eye = mc.f_91074_ == null ? 1.62f : mc.f_91074_.m_20192_();

        // The lying pose
        float lieYaw = facing + 75f;
        float liePitch = -78f;
        float lieRoll = 12f;
        // Home lies on its side: roll 78 and nearly level pitch, instead of lying face up.
        if (part == Part.HOME) {
            lieYaw = facing + 90f;
            liePitch = -6f;
            lieRoll = 78f; // sideways
        }

        // Breathing: the view sways slightly while lying
        float breath = Mth.m_14031_(t * 0.0021f);
        // While lying, the eye is 0.2 blocks above feet, bobbing ±0.012 blocks and ±1.5° of pitch
        // with the breath, while the yaw drifts ±2°.
        if (t < stand) {
            return new Cam(feet.m_82520_(0, 0.20 + breath * 0.012, 0),
                    lieYaw + Mth.m_14031_(t * 0.0007f) * 2f, liePitch + breath * 1.5f, lieRoll);
        }

        // k is the 0..1 progress of getting up; for wake, t = 8100 gives k = 0.5.
        float k = Mth.m_14036_((t - stand) / (up - stand), 0f, 1f);
        // Getting up in three overlapping stages
        float f1 = smooth(Mth.m_14036_(k / 0.28f, 0f, 1f));
        // The stages cover k 0–0.28, 0.28–0.58 and 0.58–0.94, so the pose is final from k = 0.94
        // on, about 3196 ms after standing starts.
        float f2 = smooth(Mth.m_14036_((k - 0.28f) / 0.30f, 0f, 1f));
        float f3 = smooth(Mth.m_14036_((k - 0.58f) / 0.36f, 0f, 1f));

        // Each value goes through up to four poses, one stage at a time; the eye rises 0.20 → 0.45
        // → 0.95 → full eye height.
        float zEye = Mth.m_14179_(f3, Mth.m_14179_(f2, Mth.m_14179_(f1, 0.20f, 0.45f), 0.95f), eye);
        float zPitch = Mth.m_14179_(f3, Mth.m_14179_(f2, Mth.m_14179_(f1, liePitch, 38f), 14f), 0f);
        // The yaw skips the second stage, turning to facing + 25 in the first stage and to facing
        // in the last.
        float zYaw = Mth.m_14179_(f3, Mth.m_14179_(f1, lieYaw, facing + 25f), facing);
        float zRoll = Mth.m_14179_(f3, Mth.m_14179_(f2, Mth.m_14179_(f1, lieRoll, -9f), 4f), 0f);

        // A small sideways sway during the last stage
        float sway = Mth.m_14031_(f3 * 3.1415927f) * 0.07f;
        // A horizontal vector at right angles to facing; the sway moves the eye up to 0.07 blocks
        // along it, most in the middle of the last stage.
        float r = facing * 0.017453292f;
        Vec3 right = new Vec3(-Mth.m_14089_(r), 0, -Mth.m_14031_(r));

        return new Cam(feet.m_82549_(right.m_82490_(sway)).m_82520_(0, zEye, 0), zYaw, zPitch, zRoll);
    }

    /**
     * The final camera: turns toward the given facing, looks down, shakes on
     * the hit at 7s, then drops from 8.15s.
     */
    private static Cam finalCam(float t, float partialTick) {
        // The player's eye, or standing eye height above the feet without one
        Minecraft mc = Minecraft.m_91087_();
        // Unlike getUp, the final camera starts from the live eye position.
        Vec3 eye = mc.f_91074_ == null ? feet.m_82520_(0, 1.62, 0)
                : mc.f_91074_.m_20299_(partialTick);

        // The turn; shorter when the scene is joined partway
        float turn = skip > 0 ? smooth(Mth.m_14036_((t - skip) / CAUGHT_TURN, 0f, 1f))
                : smooth(Mth.m_14036_((t - 900f) / 1700f, 0f, 1f));
        // Played in full, the turn runs from 900 to 2600 ms; joined late, it runs over the 280 ms
        // after skip.
        float yaw = Mth.m_14179_(turn, turnFrom, turnTo);
        float pitch = Mth.m_14179_(turn, pitchFrom, 0f);
        // Looking down runs 5100–6400 ms in full, or from skip + 280 until the 7000 ms hit when
        // joined late, e.g. 3280–7000 for skip 3000.
        float down = skip > 0 ? smooth(Mth.m_14036_((t - skip - CAUGHT_TURN) / (7000 - skip - CAUGHT_TURN), 0f, 1f))
                : smooth(Mth.m_14036_((t - 5100f) / 1300f, 0f, 1f));
        pitch = Mth.m_14179_(down, pitch, LOOK_DOWN_TO);
        float roll = 0;

        // The hit: a hard flinch decaying to a faint tremor
        if (t >= 7000f) {
            // At 160 ms after the hit decay is about 0.37 and shake about 0.53; the shake never
            // falls below a quarter of its strength.
            float decay = (float) java.lang.Math.exp(-(t - 7000f) / 160f);
            float shake = 0.25f + 0.75f * decay;
            pitch += Mth.m_14031_(t * 0.09f) * 2.5f * shake + 4.0f * decay;
            yaw += Mth.m_14089_(t * 0.077f) * 1.8f * shake;
            roll = Mth.m_14031_(t * 0.061f) * 2.0f * shake;
        }

        // The drop, right before the screen goes black
        Vec3 pos = eye;
        if (t >= 8150f) {
            // k is squared so the fall speeds up: at 8290 k is 0.25, the eye is 0.8 blocks lower
            // and the pitch 23.75° less, and at 8430 it is 3.2 blocks and 95°.
            float k = Mth.m_14036_((t - 8150f) / 280f, 0f, 1f);
            k = k * k;
            pos = pos.m_82520_(0, -3.1999999999999997 * k, 0);
            pitch -= 95f * k;
            roll += 10f * k;
        }

        return new Cam(pos, yaw, pitch, roll);
    }

    /**
     * The scene sets the camera roll while it drives the view.
     */
    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        // Only the roll is set here; the position, yaw and pitch are public for other code to
        // read.
        if (!movesView()) return;
        event.setRoll(cam((float) event.getPartialTick()).roll());
    }

    @SubscribeEvent
    public static void onFrame(TickEvent.RenderTickEvent event) {
        // Runs once per frame at the start of the render tick.
        if (event.phase != TickEvent.Phase.START || part == Part.NONE) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        float t = ms();

        // Run every cue that is due
        while (nextCue < cues.size() && cues.get(nextCue).at() <= t)
            cues.get(nextCue++).action().run();

        // The black hold lasts 15 s past the 8430 ms cue that starts it; then the scene ends. The
        // early return skips the look lock, since the part is now NONE.
        if (blackAfter && part == Part.FINAL && t > 23430f) {
            part = Part.NONE;
            blackAfter = false;

            return;
        }

        // Cues still run without a player; only the look lock needs one.
        if (player == null) return;

        if (part == Part.FINAL) {
            // The pitch is clamped to ±90 because the view's own pitch can pass that during the
            // drop.
            Cam view = finalCam(t, event.renderTickTime);
            // Until the drop the player follows the camera; after it the
            // final look is held.
            lock(player, t < 8150f ? view.yaw() : turnTo,
                    t < 8150f ? Mth.m_14036_(view.pitch(), -90, 90) : LOOK_DOWN_TO);
        } else if (t < upAt()) {
            // Look held straight ahead until up
            lock(player, facing, 0);

        } else {
            // Past upAt the scene ends, which also stops movesView() and, unless the bridge is
            // active, held().
            part = Part.NONE;

        }
    }

    /**
     * Forces the player's look, including previous-tick and body rotations.
     */
    private static void lock(LocalPlayer player, float yaw, float pitch) {
        // Setting the current and previous rotations together leaves no gap between them for the
        // view to blend across within a tick; the head and body are set to the same yaw.
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.m_5616_(yaw);
        player.f_20886_ = yaw;
        player.f_20883_ = yaw;
        player.f_20884_ = yaw;
    }

    /**
     * Like movesView(), but also true during the black hold and while the bridge scene is active.
     */
    private static boolean held() {
        return part != Part.NONE && (part == Part.FINAL || ms() < upAt())
                || blackAfter || BridgeScene.active();
    }

    // =====================================================================
    // Input held during scenes
    // =====================================================================

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        // Both movement values are zeroed and all six flags cleared, so the player neither moves
        // nor jumps.
        if (!held()) return;
        event.getInput().f_108567_ = 0; // no walking...
        event.getInput().f_108566_ = 0;
        event.getInput().f_108571_ = false;
        event.getInput().f_108570_ = false;
        event.getInput().f_108569_ = false;
        event.getInput().f_108568_ = false;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        // Cancels the attack, use and pick-block key actions and their swing.
        if (!held()) return;
        event.setCanceled(true);
        event.setSwingHand(false); // no swing either
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        // The hand is not drawn while held.
        if (held()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Chat stays up during the bridge scene...
        if (BridgeScene.active()
                && event.getOverlay().id().equals(VanillaGuiOverlay.CHAT_PANEL.id()))
            return;

        if (held()) event.setCanceled(true); // ...the rest of the HUD doesn't
    }

    @SubscribeEvent
    public static void onScreen(ScreenEvent.Render.Post event) {
        // Also blacks out the level-loading and progress screens, so a world change during a black
        // stretch shows no frame.
        if (!(event.getScreen() instanceof ReceivingLevelScreen) && !(event.getScreen() instanceof ProgressScreen)) return;
        if (black()) fillBlack(event.getGuiGraphics(), 1000);
    }

    static boolean black() {
        // blackAfter wins over the part, so the hold stays black after the final timeline is over.
        if (blackAfter) return true;
        float t = ms();
        return switch (part) {
            // The opening black lasts exactly as long as lids() waits before opening: 2600 ms, or
            // 1700 ms for home.
            case WAKE, BRIDGE -> t < 2600f;
            case HOME -> t < 1700f;
            case FINAL ->
            // Black after the drop
                    t >= 8430f;
            case NONE -> false;
        };
    }

    /**
     * The lids' journey, ms → openness: shut, cracking open, shut again,
     * cracking again, clenching, open for good.
     */
    private static float lids(float t, float open) {
        // Eased interpolation between keyframes. Example: 600 ms in lies in the first segment, k =
        // 0.667, eased to 0.741, so openness is 0.163.
        if (t < open) return 0f;
        float l = t - open; // lid-local ms
        float[][] keys = {
                {0, 0}, {900, 0.22f},    // first crack
                {1300, 0.22f}, {1500, 0.03f},   // shut again
                {1800, 0.03f}, {2600, 0.50f},   // second crack
                {3100, 0.50f}, {3250, 0.08f},  // clench
                {3400, 0.10f}, {4300, 1.00f}    // open at last
        };
        // Finds the first keyframe later than l and eases from the one before it; past 4300 ms the
        // lids stay fully open.
        for (int i = 1; i < keys.length; i++) {
            if (l < keys[i][0]) {
                float k = (l - keys[i - 1][0]) / (keys[i][0] - keys[i - 1][0]);
                return Mth.m_14179_(smooth(k), keys[i - 1][1], keys[i][1]);
            }
        }
        return 1f;
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        GuiGraphics g = event.getGuiGraphics();
        // A full black frame ends drawing here, so no lids are drawn over it.
        if (black()) {
            fillBlack(g, 1150);
            return;
        }

        // Eyelids only in WAKE, HOME and BRIDGE
        if (part != Part.WAKE && part != Part.HOME && part != Part.BRIDGE) return;
        float t = ms();
        // Lids start opening as the opening black ends.
        float open = lids(t, part == Part.HOME ? 1700f : 2600f);
        if (open >= 0.999f) return; // already open

        int w = g.m_280182_(), h = g.m_280206_();
        float cy = h / 2f;
        // A half-height of 1.2 screen heights at full openness, so the slit passes the screen
        // edges before open reaches 1.
        float slit = open * h * 1.2f;

        // Per column: black above and below a slit that is widest in the
        // middle of the screen, with feathered edges.
        int feather = Math.max(6, h / 14);
        // Lids are drawn at depth 950, below the 1150 of the full black fill.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 950);
        for (int i = 0; i < COLUMNS; i++) {
            // Integer division splits the width into 48 strips with no gaps; widths can differ by
            // a pixel.
            int x0 = i * w / COLUMNS, x1 = (i + 1) * w / COLUMNS;
            float nx = ((x0 + x1) / 2f - w / 2f) / (w / 2f);
            // Edge columns get sqrt(0.2) ≈ 0.45 of the centre's height: with h = 480 and open =
            // 0.5 the centre reaches 288 px from middle, past the screen, and the edges about 129
            // px.
            float edge = slit * (float) java.lang.Math.sqrt(java.lang.Math.max(0f, 1f - nx * nx * 0.8f));
            int top = (int) (cy - edge), bot = (int) (cy + edge);

            // The solid part is skipped when the slit already reaches past that edge of the
            // screen.
            if (top > 0) g.m_280509_(x0, 0, x1, top, 0xFF000000);
            // The feather fades from black at the slit edge to clear, max(6, h/14) pixels into the
            // slit, e.g. 34 px at h = 480.
            g.m_280024_(x0, top, x1, top + feather, 0xFF000000, 0);
            if (bot < h) g.m_280509_(x0, bot, x1, h, 0xFF000000);
            g.m_280024_(x0, bot - feather, x1, bot, 0, 0xFF000000);

        }
        g.m_280168_().m_85849_();
    }

    /**
     * Fills the whole GUI black at the given depth.
     */
    private static void fillBlack(GuiGraphics g, int depth) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, depth);
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), 0xFF000000);
        g.m_280168_().m_85849_();
    }

    // =====================================================================
    // Timeline
    // =====================================================================

    private static List<Cue> wakeCues() {
        // Times are ms from begin; near() plays each one half a block above the player.
        List<Cue> list = new ArrayList<>();
        list.add(new Cue(300, () -> near(SoundEvents.f_11908_, 0.5f, 0.7f)));
        list.add(new Cue(1000, () -> near(ModSounds.RINGING.get(), 0.35f, 1f)));

        list.add(new Cue(6500, () -> near(SoundEvents.f_11678_, 0.8f, 0.6f)));
        list.add(new Cue(7400, () -> near(SoundEvents.f_144107_, 0.7f, 0.5f)));
        list.add(new Cue(8500, () -> near(SoundEvents.f_144107_, 0.6f, 0.7f)));
        list.add(new Cue(9200, () -> near(SoundEvents.f_144107_, 0.6f, 0.8f)));
        return list;
    }

    private static List<Cue> bridgeCues() {
        List<Cue> list = new ArrayList<>();
        list.add(new Cue(1000, () -> near(ModSounds.RINGING.get(), 0.3f, 1.2f)));
        list.add(new Cue(6500, () -> near(SoundEvents.f_11678_, 0.8f, 0.6f)));
        list.add(new Cue(7400, () -> near(SoundEvents.f_12638_, 0.7f, 0.6f)));
        list.add(new Cue(8500, () -> near(SoundEvents.f_12638_, 0.6f, 0.8f)));
        return list;
    }

    private static List<Cue> homeCues() {
        List<Cue> list = new ArrayList<>();
        list.add(new Cue(400, () -> near(ModSounds.RINGING.get(), 0.3f, 1f)));
        list.add(new Cue(4700, () -> near(SoundEvents.f_11678_, 0.8f, 0.6f)));
        list.add(new Cue(5900, () -> near(SoundEvents.f_12638_, 0.6f, 0.7f)));
        list.add(new Cue(6900, () -> near(SoundEvents.f_12638_, 0.6f, 0.8f)));
        return list;
    }

    private static List<Cue> finalCues() {
        List<Cue> list = new ArrayList<>();

        // The glitch starts: sounds at the creature, and the camera hold
        list.add(new Cue(0, () -> {
            // Cue 0 of the final scene: all glitch sounds come from the creature or, failing that,
            // from the glitch origin.
            at(it(), SoundEvents.f_215769_, 3.5f, 0.7f);
            at(it(), SoundEvents.f_215750_, 2.2f, 0.45f);
            at(it(), SoundEvents.f_11850_, 2.0f, 0.4f);
            at(it(), SoundEvents.f_11922_, 1.4f, 0.45f);
            at(it(), ModSounds.GLITCH_NOISE.get(), 0.8f, 0.7f);
            // Hands a kind-7 camera packet to HoldCam.
            HoldCam.accept(CamPacket.of(7, 0, Vec3.f_82478_, Vec3.f_82478_, 0));
        }));
        // Five knocks at the shut box's centre while it closes; shut is read when the cue fires,
        // so nothing plays if there is no box.
        for (int at : new int[]{80, 230, 390, 520, 640}) {
            list.add(new Cue(at, () -> {
                Vec3 middle = shut == null ? null : shut.m_82399_();
                if (middle == null) return;
                play(middle, SoundEvents.f_144106_, 2.0f, 0.5f);
                play(middle, SoundEvents.f_12312_, 1.2f, 0.45f);
            }));
        }
        // Irregular glitch pulses between 1400 and 5100 ms: the gaps are 520 plus (at * 37) % 400,
        // giving cues at 1400, 2120, 2680, 3360, 4200 and 4920.
        for (int at = 1400; at < 5100; at += 520 + (at * 37) % 400) {
            final int when = at;
            list.add(new Cue(when, () -> {
                // when % 7 varies the pitch per pulse; 1400 % 7 = 0 gives 0.6.
                at(it(), SoundEvents.f_215774_, 1.6f, 0.6f + (when % 7) * 0.04f);
                at(it(), ModSounds.GLITCH_NOISE.get(), 0.35f, 0.6f + (when % 7) * 0.08f);
            }));
        }

        // The hit
        list.add(new Cue(7000, () -> {
            // The hit lands at the same 7000 ms where finalCam starts the shake.
            Fx.blow(1.0f);
            Vec3 foot = feet.m_82520_(0, 0.2, 0);
            play(foot, ModSounds.WIRE_GRAB.get(), 2.6f, 1.0f);
            play(foot, ModSounds.LUNGE_HIT.get(), 1.6f, 0.8f);
            play(foot, ModSounds.BONE_CRACK.get(), 1.0f, 0.6f);
        }));

        list.add(new Cue(7350, () -> play(feet, ModSounds.WIRE_CREAK.get(), 1.5f, 1.0f)));
        list.add(new Cue(7750, () -> play(feet, ModSounds.WIRE_CREAK.get(), 1.7f, 0.85f)));

        // Screen effect as the drop starts
        list.add(new Cue(8150, () -> {
            // Starts at 8150 along with the camera drop and lasts 1500 ms.
            Fx.Look look = new Fx.Look();
            look.radial = 1.6f;
            look.chroma = 3.0f;
            look.glitch = 0.4f;
            look.vignette = 1.0f;

            Fx.hit(look, 1500f);

            play(feet, ModSounds.WIRE_GRAB.get(), 2.2f, 0.7f);
            play(feet, SoundEvents.f_12323_, 1.0f, 0.8f);
        }));

        // Stop all sounds and go black
        list.add(new Cue(8430, () -> {
            // At 8430, the end of the drop, all sounds stop and the black hold begins.
            Minecraft.m_91087_().m_91106_().m_120405_();
            blackAfter = true;

        }));
        return list;
    }

    @Nullable
    private static Entity it() {
        // Null when there is no level or the entity is not found.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? null : level.m_6815_(creatureId);
    }

    private static void at(@Nullable Entity e, SoundEvent sound, float volume, float pitch) {
        // Plays 1.5 blocks above the creature or at glitchFrom; with neither it stays silent.
        Vec3 where = e != null ? e.m_20182_().m_82520_(0, 1.5, 0) : glitchFrom;
        if (where != null) play(where, sound, volume, pitch);
    }

    private static void near(SoundEvent sound, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) play(mc.f_91074_.m_20182_().m_82520_(0, 0.5, 0), sound, volume, pitch);
    }

    private static void play(Vec3 at, SoundEvent sound, float volume, float pitch) {
        // Nothing plays without a level; sounds go out on the hostile channel.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Sounds.keep(at, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private static float smooth(float x) {
        // Eases 0..1 with zero slope at both ends: 0.25 → 0.156, 0.5 → 0.5.
        return x * x * (3 - 2 * x);
    }

    /**
     * Resets the scene state on logout so nothing carries into the next
     * world; NONE also releases the held input.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears blackAfter too, so a black hold cannot carry into the next world.
        part = Part.NONE;
        blackAfter = false;
        glitchFrom = null;
        glitchAt = -1L;
        shut = null;
        cues = List.of();
    }
}
