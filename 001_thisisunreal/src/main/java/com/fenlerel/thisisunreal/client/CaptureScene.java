/*
 * Runs the client half of a scripted capture sequence. accept() switches on each story packet's
 * a() code and rewrites shared static state: scene mode, anchor points, paths for the figures, and
 * start times. The tick handlers move the agents, wardens, elder and escorted player, and play
 * ambient sounds. The render handlers draw the figures and wall text and turn the camera, while
 * onGui paints full-screen overlays from the stored start times. All timing uses ms(), and a start
 * time of -1 means that effect is off, while onLogout resets the scene flags and several of those
 * timers.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Captured;
import com.fenlerel.thisisunreal.story.Corridors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the capture story: the agents, the watcher, the wardens and the screen overlays. */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class CaptureScene {
    private CaptureScene() {
    }

    /** Agent skins. */
    private static final ResourceLocation BLUE =
            ThisIsUnreal.id("textures/entity/agent_blue.png");
    private static final ResourceLocation RED =
            ThisIsUnreal.id("textures/entity/agent_red.png");
    private static final ResourceLocation GREEN =
            ThisIsUnreal.id("textures/entity/agent_green.png");

    private static final ResourceLocation WARDEN =
            ThisIsUnreal.id("textures/entity/warden.png");
    private static final ResourceLocation ELDER =
            ThisIsUnreal.id("textures/entity/warden_elder.png");

    /**
     * Speeds in blocks per second; moveTo and walked divide by 20 to get a per-tick step, so 2.3
     * becomes 0.115 blocks a tick and 5.5 becomes 0.275.
     */
    private static final float ESCORT_SPEED = 2.3f;
    private static final float RUN_SPEED = 5.5f;

    /** One walking human, on the watcher model. Held in ground truth and lerped for display. */
    private static final class Agent {
        final String name;
        final ResourceLocation skin;
        /**
         * The position this tick and the one before; at(partial) blends them, so every tick that
         * moves a figure must first copy at into was.
         */
        Vec3 at = Vec3.f_82478_;
        Vec3 was = Vec3.f_82478_;
        float yaw;
        float yawWas;
        /**
         * Total horizontal distance walked, used only as the phase of the leg swing.
         */
        float stride;
        boolean walking;
        /**
         * ms() time of the last strike, or -1 for none; onRender turns it into a 500 ms swing.
         */
        float strikeAt = -1f;
        /**
         * Route followed while fleeing in PANIC mode; null leaves the figure on its other
         * behaviour.
         */
        @Nullable Lead run;

        Agent(String name, ResourceLocation skin) {
            this.name = name;
            this.skin = skin;
        }

        /**
         * Walk toward a target at speed blocks/sec, taking the target's height.
         */
        void moveTo(Vec3 to, float speed) {
            // Saving the old position and yaw first keeps render interpolation smooth, even when
            // the figure ends up not moving.
            was = at;
            yawWas = yaw;
            // Only the horizontal offset counts toward distance, so a target at another height
            // alone never makes the figure walk.
            Vec3 d = to.m_82546_(at).m_82542_(1, 0, 1);
            double far = d.m_82553_();
            double step = speed / 20.0;
            // Within 0.05 blocks the figure counts as arrived and stops, which keeps it from
            // jittering around the exact point.
            walking = far > 0.05;
            if (!walking) {
                return;
            }
            // Takes the whole remaining offset when it fits in one step, else scales it down. At
            // speed 3.68 the step is 0.184, so a target 0.1 away is reached this tick and one 2
            // away is not.
            Vec3 move = far <= step ? d : d.m_82490_(step / far);
            // Height snaps straight to the target's y rather than being interpolated.
            at = new Vec3(at.f_82479_ + move.f_82479_, to.f_82480_, at.f_82481_ + move.f_82481_);
            // Converts the move direction to a yaw. Moving along +z gives atan2 = 90°, so yaw 0;
            // moving along +x gives -90.
            yaw = (float) (Mth.m_14136_(move.f_82481_, move.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
            // Stride grows by the distance actually covered, so swing() speeds up with walking
            // speed.
            stride += (float) move.m_82553_();
        }

        /** Face a point, smoothly. */
        void face(Vec3 point) {
            // Uses the same atan2-minus-90 rule as moveTo but turns at most 18° per call, so a
            // half turn takes ten calls.
            Vec3 d = point.m_82546_(at);
            float target = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
            yaw = Mth.m_14148_(yaw, target, 18f);
        }

        Vec3 at(float partial) {
            // partial is the fraction of the tick already rendered: 0 gives the old position, 1
            // the current one.
            return was.m_165921_(at, partial);
        }

        float swing() {
            // Leg swing of amplitude 0.7 that follows distance walked; it is 0 whenever the last
            // moveTo found the figure arrived.
            return walking ? Mth.m_14031_(stride * 2.6f) * 0.7f : 0f;
        }
    }

    /**
     * Fixed figures with their on-screen tags; onRender draws these two and both guards in exactly
     * this set.
     */
    private static final Agent OBFT = new Agent("OBFT-100", GREEN);
    private static final Agent GSF = new Agent("GSF?2-33", RED);
    /**
     * Indices line up with GUARD_AT rows, which case 13 of accept uses to place each guard.
     */
    private static final Agent[] GUARDS = {

            new Agent("AGT-0417", BLUE), new Agent("AGT-0952", BLUE)};

    /** Each guard's standing spot, in local coordinates (xz). */
    private static final double[][] GUARD_AT = {{170.5, -7.5}, {152.0, 2.2}};

    /** Who is following you, and how. */
    private static final int NONE = 0;
    /**
     * Values of the agents field; onTick picks its movement branch from it and onInput blocks
     * player movement for any value but NONE.
     */
    private static final int ESCORTING = 1;
    private static final int STANDING = 2;
    private static final int PANIC = 3;

    /** Whether the agent scene is running. */
    private static boolean active;

    /** Current agent mode. */
    private static int agents = NONE;

    /**
     * Anchor for local(); case 13 sets it, and every scene point of the agent scenes is an offset
     * from it.
     */
    private static Vec3 origin = Vec3.f_82478_;
    /**
     * The escort route, and along, the distance along it the player is being pulled toward;
     * walked() reads both.
     */
    @Nullable
    private static Lead path;
    private static float along;

    /**
     * While true and path is set, walked() takes over the player's horizontal motion at the start
     * of each tick.
     */
    private static boolean escort;
    private static boolean hardcore;
    private static boolean meltdown;

    /** The rift spot the agents run to. */
    private static Vec3 riftSpot = Vec3.f_82478_;

    /** The watcher figure, and the timers of the screen overlays. */
    private static boolean watcher;
    private static Vec3 watcherAt = Vec3.f_82478_;
    private static Vec3 watcherLook = Vec3.f_82478_;
    /**
     * Start time of the watcher's appearance; onRender flickers it for the first 500 ms after
     * this.
     */
    private static float watcherSince = -1f;
    /**
     * Start time of the grab: the watcher closes in on the player over 450 ms and onGui fades a
     * pale screen in and out over 4.4 s.
     */
    private static float takenAt = -1f;
    /**
     * Red tint: peak strength, start time, and duration in ms.
     */
    private static float redAmount;
    private static float redAt = -1f;
    private static float redFor;
    private static float flashAt = -1f;
    private static float staticAt = -1f;
    /**
     * Start time of a 3.5 s fade up from black.
     */
    private static float outOfBlack = -1f;
    @Nullable
    private static Vec3 arrivedAt;
    @Nullable
    private static Vec3 arrivedLook;
    private static float arrivedSince;
    @Nullable
    private static ResourceKey<Level> arrivedIn;

    /** Forgets the arrival and pry spots. */
    static void leaveWorld() {
        // Only the arrival and pry spots are cleared; the other scene state is left as it is.
        arrivedAt = null;
        arrivedLook = null;
        arrivedIn = null;
        pryAt = null;
        pryStand = null;
    }

    /**
     * True only when an arrival was recorded in the overworld and the client is in the overworld
     * now.
     */
    static boolean outInTheWorld() {
        Minecraft mc = Minecraft.m_91087_();
        return arrivedAt != null
                && arrivedIn == Level.f_46428_
                && mc.f_91073_ != null
                && mc.f_91073_.m_46472_() == Level.f_46428_;
    }

    /**
     * Anchor for the later scenes, which place their points as offsets from it, the same way
     * local() uses origin.
     */
    private static Vec3 white = Vec3.f_82478_;
    /**
     * Typing window in ms() time; typingFrom of -1 means the watcher is not at the board.
     */
    private static float typingFrom = -1f;
    private static float typingTo = -1f;
    /**
     * Wall-clock time of the next key click, so clicks fall at random gaps instead of once per
     * tick.
     */
    private static long nextKey;
    private static boolean hq;
    /**
     * Parallel lists: WARDEN_REST[i] is the yaw warden i turns back to when it stops watching.
     */
    private static final List<Agent> WARDENS = new ArrayList<>();
    private static final List<Float> WARDEN_REST = new ArrayList<>();
    private static final Agent THE_ELDER = new Agent("", ELDER);
    /**
     * Elder timers: wokeAt starts its walk and the wardens' stares, and restedAt starts the
     * staggered end of those stares.
     */
    private static float wokeAt = -1f;
    private static float restedAt = -1f;
    private static float hqAt = -1f;
    /**
     * Remaining elder waypoints, consumed from the front by tickWardens.
     */
    private static final List<Vec3> ELDER_WAY = new ArrayList<>();
    private static float elderSpeed = 1.4f;

    /**
     * Fixed once when the class loads, so ms() counts from then rather than from any scene start.
     */
    private static final long START = System.nanoTime();

    private static float ms() {
        // Nanoseconds to milliseconds as a float; every start time and the -1 "off" value in this
        // class uses this scale.
        return (System.nanoTime() - START) / 1e6f;
    }

    /** A point relative to the scene origin. */
    private static Vec3 local(double x, double y, double z) {
        return origin.m_82520_(x, y, z);
    }

    public static boolean hardcore() {
        return hardcore;
    }

    /**
     * Called with each story packet; a() picks the case, and cases run only their own assignments,
     * so state not named in a case stays as it was.
     */
    public static void accept(StoryPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        // The hall scene sees every packet before this switch does.
        HqScene.accept(packet);

        switch (packet.a()) {

            // Shows the watcher standing still. Clearing lead makes onRender use its plain
            // standing branch, unless a pry spot is set.
            case 0 -> {
                lead = null;
                watcher = true;
                watcherAt = packet.p();
                watcherLook = packet.q();
                watcherSince = ms();
                takenAt = -1f;
            }
            case 1 -> watcher = false;
            // Builds the corridor escort route and starts the pull. along begins at the player's
            // own spot on the route, so the pull does not jump back to its start.
            case 2 -> {
                path = new Lead(List.of(
                        local(134.5, 1, 0.5),
                        local(166.5, 1, 0.5),
                        local(166.5, 1, -6.5),
                        local(169.5, 1, -6.5),
                        local(169.5, 1, -3.5),
                        local(171.4, 1, -0.5)));
                along = you == null ? 0f : path.alongOf(you.m_20182_());
                escort = true;
                agents = ESCORTING;
            }
            case 3 -> {
                escort = false;
                agents = STANDING;
            }
            // Only a b() of exactly 1 turns hardcore on; any other value turns it off.
            case 4 -> hardcore = packet.b() == 1;
            case 5 -> GSF.strikeAt = ms();
            case 6 -> mc.m_91152_(new SecretTerminalScreen());
            case 7 -> {
                meltdown = true;
                nextSiren = 0;
                CorridorScene.meltdown();
            }
            case 8 -> CorridorScene.riftFail(packet.p());
            case 9 -> takenAt = ms();

            case 10 -> {
                redAmount = packet.f();
                redAt = ms();
                // b() counts ticks and becomes ms at 50 each, with at least one tick: b() 20 gives
                // 1000 ms, and b() 0 still gives 50 ms.
                redFor = Math.max(1, packet.b()) * 50f;
            }

            // Ends the agent scene and starts the watcher walking its lead from p() toward the
            // board.
            case 11 -> {

                active = false;

                agents = NONE;
                meltdown = false;
                escort = false;
                hardcore = false;

                watcher = true;
                watcherAt = packet.p();
                watcherLook = packet.q();
                watcherSince = ms();
                lookAt = null;

                white = packet.q();
                typingTo = -1f;
                typingFrom = -1f;
                // The first point is the watcher's own position, so the walk starts where it was
                // placed.
                lead = new Lead(List.of(
                        packet.p(),
                        white.m_82520_(114.5, 1, 0.5),
                        white.m_82520_(114.5, 1, 5.5),
                        white.m_82520_(114.5, 1, 10.2)));
                // Resets the frame clock so the first lead.update after this sees a small time
                // step.
                leadFrame = System.nanoTime();
            }
            // Each guard's run goes from where it stands to a spot 2.4 blocks from riftSpot in x,
            // 2 blocks to either side in z, so the two do not meet.
            case 12 -> {
                riftSpot = packet.p();
                agents = PANIC;
                for (int i = 0; i < GUARDS.length; i++) {
                    GUARDS[i].run = new Lead(List.of(GUARDS[i].at,
                            riftSpot.m_82520_(2.4, 0, i == 0 ? -2.0 : 2.0)));
                }
                // OBFT and GSF go back through the corridor turns before reaching the rift, ending
                // 1.2 blocks to either side in z.
                for (Agent a : new Agent[]{OBFT, GSF}) {
                    double side = a == OBFT ? -1.2 : 1.2;
                    a.run = new Lead(List.of(a.at,
                            local(169.5, 1, -3.5),
                            local(169.5, 1, -6.5),
                            local(166.5, 1, -6.5),
                            local(166.5, 1, -2.5),
                            riftSpot.m_82520_(1.5, 0, side)));
                }
            }

            // Starts the agent scene at origin p(). Every mode and timer is reset first, so a
            // repeat packet restarts the scene.
            case 13 -> {
                hq = false;
                active = true;
                lookAt = null;
                lead = null;
                origin = packet.p();
                agents = NONE;
                meltdown = false;
                escort = false;
                watcher = false;
                takenAt = -1f;

                // The pair start 1.8 ahead of and 1.1 behind the corridor start; setting was as
                // well keeps them from sliding in from old spots.
                Vec3 start = local(134.5, 1, 0.5);
                OBFT.at = OBFT.was = start.m_82520_(1.8, 0, 0);
                GSF.at = GSF.was = start.m_82520_(-1.1, 0, 0);
                GSF.yaw = OBFT.yaw = -90f;
                GSF.run = OBFT.run = null;
                for (int i = 0; i < GUARDS.length; i++) {
                    GUARDS[i].at = GUARDS[i].was = local(GUARD_AT[i][0], 1, GUARD_AT[i][1]);
                    GUARDS[i].run = null;
                }
                // path is not rebuilt here; until case 2 sets one, the ESCORTING branch in onTick
                // leaves the pair standing and facing the player.
                agents = ESCORTING;
            }

            // lookAt set to a point makes onRenderTick turn the camera toward it; any other b()
            // clears it.
            case 14 -> lookAt = packet.b() == 1 ? packet.p() : null;
            case 15 -> {
                typingFrom = ms();
                // Typing lasts b() ticks at 50 ms each, so b() 40 gives 2000 ms of key clicks and
                // hand motion.
                typingTo = typingFrom + packet.b() * 50f;
            }
            case 16 -> mc.m_91152_(new ArchiveScreen());
            case 17 -> {

                white = packet.p();

                typingTo = -1f;
                typingFrom = -1f;
                lead = new Lead(List.of(
                        white.m_82520_(114.5, 1, 10.2),
                        white.m_82520_(114.5, 1, 8.5),
                        white.m_82520_(116.5, 1, 8.5),
                        white.m_82520_(119.5, 1, 8.5),
                        white.m_82520_(141.0, 1, 8.5)));
                // With b() 1 the watcher starts at the end of its route.
                if (packet.b() == 1) {
                    lead.jump(lead.length());
                }
                leadFrame = System.nanoTime();
            }
            // Enters the hall: sets white, turns on the wardens, clears the elder timers and
            // typing, and gives the watcher a new route.
            case 18 -> {
                white = packet.p();
                hq = true;
                hqAt = ms();
                restedAt = wokeAt = -1f;
                typingTo = typingFrom = -1f;
                placeWardens();
                lead = new Lead(List.of(
                        white.m_82520_(141.0, 1, 8.5),
                        white.m_82520_(144.5, 1, 8.5),
                        white.m_82520_(163.5, 1, 8.5),
                        white.m_82520_(172.5, 1, 10.0)));
                if (packet.b() == 1) {
                    lead.jump(lead.length());
                }
                leadFrame = System.nanoTime();
            }
            case 19 -> {
                wokeAt = ms();
                ELDER_WAY.clear();

                ELDER_WAY.add(white.m_82520_(183.5, 1, 12.5));
                ELDER_WAY.add(white.m_82520_(176.5, 1, 12.5));
                ELDER_WAY.add(white.m_82520_(175.5, 1, 9.0));
                elderSpeed = 1.4f;
                // With b() 1 the elder is placed at its stop near 175.5, 8.5, and the waypoints
                // are dropped, so it stays there.
                if (packet.b() == 1) {
                    THE_ELDER.at = THE_ELDER.was = white.m_82520_(175.5, 1, 8.5);
                    ELDER_WAY.clear();
                }
            }
            case 20 -> restedAt = ms();
            // The elder takes a faster route to the gate at 2.2 blocks per second and restedAt
            // starts, so the wardens look away one by one; the watcher walks the gate route beside
            // it.
            case 21 -> {
                double gateX = 172.5;
                double gateZ = -9;
                ELDER_WAY.clear();

                ELDER_WAY.add(white.m_82520_(173.5, 1, 4.0));
                ELDER_WAY.add(white.m_82520_(gateX, 1, gateZ + 5));
                ELDER_WAY.add(white.m_82520_(gateX, 1, gateZ - 3));
                ELDER_WAY.add(white.m_82520_(gateX + 2, 1, gateZ - 7));

                elderSpeed = 2.2f;
                restedAt = ms();
                lead = new Lead(List.of(
                        white.m_82520_(172.5, 1, 10.0),
                        white.m_82520_(171.5, 1, 2.0),
                        white.m_82520_(gateX, 1, gateZ + 4),
                        white.m_82520_(gateX, 1, gateZ - 3),
                        white.m_82520_(gateX - 2, 1, gateZ - 6)))
                        ;
                leadFrame = System.nanoTime();
            }
            case 24, 25 -> {
                // Code 25 with b() 0 does nothing. Code 24 always builds the route, and 25 also
                // jumps to its end.
                if (packet.a() == 25 && packet.b() == 0) {
                    break;
                }
                double elderZ = -19.5;
                double gateX = 172.5;
                double gateZ = -9;
                lead = new Lead(List.of(
                        white.m_82520_(gateX - 2, 1, gateZ - 6),
                        white.m_82520_(156.5, 1, elderZ),
                        white.m_82520_(152.5, 1, elderZ),
                        white.m_82520_(150.5, 1, elderZ),
                        white.m_82520_(141.5, 1, -17.5),
                        white.m_82520_(139.6, 1, -16.2)))
                        .rush();
                if (packet.a() == 25) {
                    lead.jump(lead.length());
                }
                leadFrame = System.nanoTime();
            }

            // Two copies at once with no distance falloff, so the scream is equally loud wherever
            // the player is.
            case 26 -> {
                for (int i = 0; i < 2; i++) {
                    mc.m_91106_().m_120367_(new SimpleSoundInstance(
                            ModSounds.COLOSSUS_SCREAM.get().m_11660_(),
                            SoundSource.HOSTILE, 1.0f, 1.0f,
                            RandomSource.m_216327_(), false, 0,
                            SoundInstance.Attenuation.NONE,
                            0, 0, 0, true));
                }
            }
            case 27 -> {
                double deskX = 137.5;

                // Starts from where the current lead is, if any, so the watcher does not jump. The
                // last three points are 15 blocks lower, taking it down a level.
                lead = new Lead(List.of(
                        lead != null ? lead.at() : white.m_82520_(deskX, 1, -20),
                        white.m_82520_(deskX, 1, -13.5),
                        white.m_82520_(deskX, 1, -14.5),
                        white.m_82520_(deskX, -15.0, -30.0),
                        white.m_82520_(140.5, -15, -23.5),
                        white.m_82520_(140.5, -15, -17.5)))
                        .rush();
                leadFrame = System.nanoTime();
            }
            case 28 -> flashAt = ms();
            case 29 -> {
                arrivedAt = packet.p();
                arrivedLook = packet.q();
                arrivedIn = mc.f_91073_ != null ? mc.f_91073_.m_46472_() : null;
                arrivedSince = ms();
            }
            case 30 -> {
                // When a pry ends (b() 0 while one was active), the watcher gets a one-point lead
                // at the stand spot, so it stays there.
                if (packet.b() == 0 && pryAt != null && pryStand != null) {
                    lead = new Lead(List.of(pryStand));
                }
                pryAt = packet.b() == 1 ? packet.p() : null;
                pryStand = packet.q();
            }
            case 31 -> staticAt = ms();
            // Drops the arrival figure and starts the fade up from black.
            case 32 -> {
                arrivedAt = null;
                outOfBlack = ms();
            }
            default -> {
            }
        }
    }

    @Nullable
    private static Vec3 pryAt;
    @Nullable
    private static Vec3 pryStand;
    private static long nextSiren;
    private static long nextThunder;
    @Nullable
    private static Vec3 lookAt;
    @Nullable
    private static Lead lead;

    /**
     * nanoTime of the last lead update; onRender turns the gap into the step time for lead.update.
     */
    private static long leadFrame;

    /**
     * Does nothing outside the corridors level. In the START phase it only pulls the escorted
     * player; in the END phase it moves every figure and plays the sounds.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        if (you == null || mc.f_91073_ == null || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) {
            return;
        }
        // The pull runs before the player's own movement is processed this tick, so the velocity
        // it sets is used at once.
        if (event.phase == TickEvent.Phase.START) {

            if (escort && path != null) {
                walked(you);
            }
            return;
        }

        if (hq) {
            tickWardens(you);
        }

        // Key clicks come from the board only during the typing window, at random 60–169 ms gaps
        // on the wall clock.
        if (typingFrom >= 0f && ms() < typingTo && System.currentTimeMillis() >= nextKey) {
            nextKey = System.currentTimeMillis() + 60 + you.m_217043_().m_188503_(110);
            Vec3 board = white.m_82520_(114.5, 2.0, 10.95);
            mc.f_91073_.m_7785_(board.f_82479_, board.f_82480_, board.f_82481_,
                    SoundEvents.f_12215_.m_203334_(), SoundSource.BLOCKS,
                    0.35f, 1.6f + you.m_217043_().m_188501_() * 0.4f, false);
        }
        // Everything below concerns the agent scene, which case 11 turns off while the hall and
        // typing above keep running.
        if (!active) {
            return;
        }

        Vec3 shoulder = you.m_20182_();
        switch (agents) {
            case ESCORTING -> {
                // With no route the pair stand still; moveTo with their own position still saves
                // their previous pose for smooth drawing.
                if (path == null) {
                    OBFT.moveTo(OBFT.at, 0);
                    GSF.moveTo(GSF.at, 0);
                    OBFT.face(shoulder);
                    GSF.face(shoulder);
                    break;
                }
                // OBFT aims 1.8 blocks past the player's spot on the route and GSF 1.0 behind it.
                // At 3.68 blocks a second they walk faster than the 2.3 pull and catch up.
                float mine = path.alongOf(you.m_20182_());

                // OBFT walks ahead of you; GSF trails just behind.
                OBFT.moveTo(path.point(mine + 1.8f), ESCORT_SPEED * 1.6f);
                GSF.moveTo(path.point(Math.max(0f, mine - 1.0f)), ESCORT_SPEED * 1.6f);
                if (!GSF.walking) {
                    GSF.face(shoulder);
                }
            }
            case STANDING -> {

                OBFT.moveTo(local(170.0, 1, -2.6), ESCORT_SPEED);
                GSF.moveTo(local(169.8, 1, 1.9), ESCORT_SPEED);
                if (!OBFT.walking) {
                    OBFT.face(shoulder);
                }
                if (!GSF.walking) {
                    GSF.face(shoulder);
                }
            }
            case PANIC -> {

                for (Agent a : new Agent[]{OBFT, GSF}) {
                    if (a.run != null) {
                        // The target point stays 0.575 blocks (5.5 × 0.05 + 0.3) ahead of the
                        // figure's own spot on its route, so it keeps walking along the route.
                        float next = a.run.alongOf(a.at) + RUN_SPEED * 0.05f + 0.3f;
                        a.moveTo(a.run.point(next), RUN_SPEED);
                        if (!a.walking) {
                            a.face(riftSpot.m_82520_(0, 1, 0));
                        }
                    }
                }
            }
            default -> {
            }
        }

        // Outside PANIC the guards stay put and turn toward the player; each still calls moveTo so
        // its previous pose is saved.
        for (Agent g : GUARDS) {
            if (agents == PANIC && g.run != null) {
                g.moveTo(g.run.point(g.run.alongOf(g.at) + RUN_SPEED * 0.05f + 0.3f), RUN_SPEED);
                if (!g.walking) {
                    g.face(riftSpot.m_82520_(0, 1, 0));
                }
            } else {
                g.moveTo(g.at, 0);
                g.face(shoulder);
            }
        }

        // The meltdown is never quiet.
        long now = System.currentTimeMillis();
        // A siren every 3150 ms at the core, plus a second copy near the player so it carries.
        if (meltdown && now >= nextSiren) {
            nextSiren = now + 3150;
            Vec3 core = local(163.5, 8.5, 0.5);
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_, ModSounds.CORE_SIREN.get(), SoundSource.BLOCKS, 4f, 1f, false);
            Sounds.near(ModSounds.CORE_SIREN.get(), SoundSource.BLOCKS, 0.55f, 1.0f);
        }
        if (meltdown && now >= nextThunder) {
            // Thunder at random gaps of 600–2199 ms, with pitch varied per strike.
            nextThunder = now + 600 + you.m_217043_().m_188503_(1600);
            Vec3 core = local(163.5, 8.5, 0.5);
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_12090_, SoundSource.BLOCKS, 1.6f, 1.3f + you.m_217043_().m_188501_() * 0.5f, false);
            mc.f_91073_.m_7785_(core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_12089_, SoundSource.BLOCKS, 2f, 0.7f + you.m_217043_().m_188501_() * 0.4f, false);
        }
    }

    /** Pushes the local player along the escort path at walking pace. */
    private static void walked(LocalPlayer you) {
        // mine is the player's own progress along the route, found from their current position.
        float mine = path.alongOf(you.m_20182_());

        // Only advance the target while the player keeps up.
        if (along - mine < 1.0f) {
            // The target only advances while the player is less than a block behind it, and never
            // passes the route's end.
            along = Math.min(path.length(), along + ESCORT_SPEED / 20f);
        }

        Vec3 target = path.point(along);
        Vec3 d = target.m_82546_(you.m_20182_()).m_82542_(1, 0, 1);
        double far = d.m_82553_();
        // Speed is capped at 1.4 times the escort step, 0.161 blocks a tick, so a lagging player
        // catches up but does not run.
        double step = ESCORT_SPEED / 20f;
        Vec3 move = far <= 0.001 ? Vec3.f_82478_
                : d.m_82490_(Math.min(1.0, step * 1.4 / far));
        // Within 0.02 blocks the push stops, so the player does not shake around the target.
        if (far < 0.02) {
            move = Vec3.f_82478_;
        }
        // Only the horizontal velocity is replaced; vertical motion is kept, so gravity and steps
        // still work.
        you.m_20334_(move.f_82479_, you.m_20184_().f_82480_, move.f_82481_);
        // Sprinting is switched off each tick the pull runs.
        you.m_6858_(false);
    }

    /**
     * Runs once per frame, before rendering, and only while lookAt is set and HoldCam is not
     * moving the view.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.START
                || lookAt == null
                || mc.f_91074_ == null
                || mc.f_91073_ == null
                || mc.f_91073_.m_46472_() != Corridors.CORRIDORS
                || HoldCam.movesView()) {
            return;
        }
        LocalPlayer you = mc.f_91074_;
        Vec3 d = lookAt.m_82546_(you.m_146892_());
        // Yaw and pitch toward lookAt from the eyes, with the same -90 yaw offset the figures use.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * (180f / (float) Math.PI));
        // Turn the view toward lookAt, faster the further off it is.
        float y = Mth.m_14148_(you.m_146908_(), yaw, 3f + Math.abs(Mth.m_14177_(yaw - you.m_146908_())) * 0.08f);
        // The yaw step is 3° plus 8% of the wrapped gap: 90° off turns 10.2° this frame. Pitch
        // uses 2° plus 8% of its gap.
        float p = Mth.m_14121_(you.m_146909_(), pitch, 2f + Math.abs(pitch - you.m_146909_()) * 0.08f);
        you.m_146922_(y);
        you.m_146926_(p);
        // Setting the previous rotation too stops the renderer from blending back toward the old
        // angle.
        you.f_19859_ = y;
        you.f_19860_ = p;
        you.m_5616_(y);
    }

    /**
     * While an agent mode is on, all movement input is cleared, so only walked() moves the player.
     */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!active || agents == NONE) {
            return;
        }
        Input input = event.getInput();
        // Clears both movement amounts, all four direction keys, and the last two input flags.
        input.f_108567_ = 0f;
        input.f_108566_ = 0f;
        input.f_108568_ = input.f_108569_ = input.f_108570_ = input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /**
     * Draws the scene figures after the world's entities. An arrival recorded for the current
     * level replaces every other figure.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || mc.f_91073_ == null
                || mc.f_91074_ == null
                || arrivedAt == null
                || mc.f_91073_.m_46472_() != arrivedIn) {
            // With no arrival in this level, drawing carries on only in the corridors level.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                    || mc.f_91073_ == null
                    || mc.f_91074_ == null
                    || mc.f_91073_.m_46472_() != Corridors.CORRIDORS) {
                return;
            }
        } else {
            Vec3 cam = event.getCamera().m_90583_();
            // The offset runs from the arrival spot to the player, so the figure there faces the
            // player.
            Vec3 d = mc.f_91074_.m_20182_().m_82546_(arrivedAt);
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
            Watcher.draw(event.getPoseStack(),
                    mc.m_91269_().m_110104_(), cam, arrivedAt, yaw, 0f, false, 0f, null, 0f, 1f);
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float partial = event.getPartialTick();
        float t = ms();

        // The agents, each with a name tag.
        if (active && agents != NONE) {
            // Reach point 1.3 blocks above the player's feet, interpolated to this frame.
            Vec3 shoulder = mc.f_91074_.m_20318_(partial).m_82520_(0, 1.3, 0);
            for (Agent a : new Agent[]{OBFT, GSF, GUARDS[0], GUARDS[1]}) {
                // Strike arm curve: sin(π·elapsed/500) rises to 1 at 250 ms and returns to 0 at
                // 500 ms; afterwards it stays 0.
                float strike = a.strikeAt >= 0f && t - a.strikeAt < 500f
                        ? Mth.m_14031_((float) Math.PI * (t - a.strikeAt) / 500f) : 0f;
                // GSF keeps a hand on your shoulder while escorting.
                Vec3 reach = a == GSF && agents == ESCORTING && !a.walking ? shoulder
                        : a == GSF && agents == ESCORTING ? shoulder : null;
                // Position and yaw are blended from last tick to this tick using partial.
                Vec3 at = a.at(partial);
                float yaw = Mth.m_14189_(partial, a.yawWas, a.yaw);
                Watcher.draw(pose, buffers, cam, at, yaw, a.swing(), false, strike, reach, a.skin);
                nameTag(pose, buffers, cam, at.m_82520_(0, 2.05, 0), a.name, mc);
            }
        }

        // The hall: the wardens and the Elder.
        if (hq && !HqScene.demolished()) {
            for (int i = 0; i < WARDENS.size(); i++) {
                Agent w = WARDENS.get(i);
                Watcher.draw(pose, buffers, cam, w.at(partial),
                        Mth.m_14189_(partial, w.yawWas, w.yaw), 0f, false, 0f, null, w.skin);
            }

            // Move to the elder, scale by 1.15, move back: the figure grows about its own
            // position, so its feet stay on the floor.
            Vec3 at = THE_ELDER.at(partial);
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            pose.m_85841_(1.15f, 1.15f, 1.15f);
            pose.m_85837_(-(at.f_82479_ - cam.f_82479_), -(at.f_82480_ - cam.f_82480_), -(at.f_82481_ - cam.f_82481_));
            Watcher.draw(pose, buffers, cam, at,
                    Mth.m_14189_(partial, THE_ELDER.yawWas, THE_ELDER.yaw), THE_ELDER.swing(), false,
                    0f, null, ELDER);
            pose.m_85849_();
            // The status wall is drawn only while the hall is shown and not demolished.
            screenWall(pose, buffers, cam, mc);
        }

        // The watcher prying at a spot, reaching for it.
        if (pryAt != null && pryStand != null) {

            // Hand wobbles around the pry spot on sine waves of different periods, up to 0.25
            // sideways and 0.2 up.
            Vec3 hand = pryAt.m_82520_(
                    Mth.m_14031_(t / 90f) * 0.25,
                    Math.abs(Mth.m_14031_(t / 70f)) * 0.20,
                    Mth.m_14089_(t / 110f) * 0.15);
            Vec3 d = pryAt.m_82546_(pryStand);
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
            float left = 0.3f + 0.2f * Mth.m_14031_(t / 80f + 1.3f);
            Watcher.draw(pose, buffers, cam,
                    pryStand.m_82520_(0, -0.35, 0), yaw, 0, false, left, hand, 0, 1f);
        } else if (watcher && lead != null && HqScene.showcaseAt == null) {
            long now = System.nanoTime();
            // Step time is capped at 0.1 s, so a paused or slow frame does not throw the watcher
            // forward along its lead.
            float seconds = Math.min(0.1f, (now - leadFrame) / 1e9f);
            leadFrame = now;

            // The lead faces the elder only in the standing hall, within 12 s of that line being
            // spoken, and with the elder within 40 blocks.
            lead.face = hq && !HqScene.demolished()
                    && Talk.spoke("captured.thisisunreal.elder", 12000L)
                    && THE_ELDER.at.m_82554_(lead.at()) < 40
                    ? THE_ELDER.at : null;
            // The lead is updated once per frame from the player's position, using the step time
            // measured above.
            lead.update(mc.f_91074_.m_20318_(partial), 3, lead.length(), 6f, seconds);

            // Outside the typing window the lead hurries.
            if (typingFrom < 0f) {
                lead.hurry();
            }
            // While typing, the watcher stands at the board; otherwise it walks its lead.
            if (typingFrom >= 0f) {
                // Keys move only until typingTo; after that the watcher still stands at the board
                // with its hands still, until a new route clears typingFrom.
                boolean keys = t < typingTo;
                Vec3 board = white.m_82520_(114.5, 1.95, 10.95);
                Vec3 hand = keys ? board.m_82520_(
                        Mth.m_14031_(t / 70f) * 0.12,
                        Math.abs(Mth.m_14031_(t / 55f)) * 0.06, 0)
                        : null;
                float left = keys ? 0.25f + 0.12f * Mth.m_14031_(t / 63f + 1.3f) : 0f;
                Watcher.draw(pose, buffers, cam, white.m_82520_(114.5, 1, 10.2),
                        0f, 0f, false, left, hand, 0f, 1f);
                screenText(pose, buffers, cam, t, mc);
            } else {
                Watcher.draw(pose, buffers, cam, lead.at(),
                        lead.yaw(), lead.swing(), false, 0f, null, 0f, 1f);
            }
        } else if (watcher) {

            // Standing watcher. During a grab it moves from its spot toward a point 0.8 blocks
            // short of the player over 450 ms.
            Vec3 at = watcherAt;
            Vec3 reach = null;
            if (takenAt >= 0f) {
                float k = Mth.m_14036_((t - takenAt) / 450f, 0f, 1f);
                Vec3 you = mc.f_91074_.m_20318_(partial);
                Vec3 to = you.m_82546_(at).m_82542_(1, 0, 1);
                // If the player is right above it, no direction exists, so it stays put instead of
                // dividing by zero.
                Vec3 near = to.m_82556_() < 1e-4 ? at : you.m_82546_(to.m_82541_().m_82490_(0.8));

                // Smoothstep easing: k 0.25 gives 0.156 and k 0.5 gives 0.5, so it starts and ends
                // slowly.
                float e = k * k * (3f - 2f * k);
                at = at.m_165921_(near, e);
                reach = mc.f_91074_.m_20299_(partial).m_82520_(0, -0.2, 0);
            }
            // During a grab it faces the player; otherwise it faces the look point from the
            // packet.
            Vec3 d = (takenAt >= 0f ? mc.f_91074_.m_20182_() : watcherLook).m_82546_(at);
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;

            // For its first 500 ms it is hidden in every third 60 ms slot: 60–119 ms, then 240–299
            // ms.
            boolean shown = (t - watcherSince > 500f) || ((int) ((t - watcherSince) / 60f) % 3) != 1;
            if (shown) {
                Watcher.draw(pose, buffers, cam, at, yaw, 0f, false, 0f, reach, 0f, 1f);
            }
        }
    }

    /**
     * Two guards at the centre aisle take indices 0 and 1, which tickWardens uses to tell them
     * apart. Desk wardens follow, row by row.
     */
    private static void placeWardens() {
        WARDENS.clear();
        WARDEN_REST.clear();
        // side -1 and +1 put the guards 1.9 blocks to either side of z 8.5, facing each other (yaw
        // 0 and 180).
        for (int side = -1; side <= 1; side += 2) {
            Agent w = new Agent("", WARDEN);
            w.at = w.was = white.m_82520_(151.5, 1, 8.5 + side * 1.9);
            w.yawWas = w.yaw = side < 0 ? 0f : 180f;
            WARDENS.add(w);
            WARDEN_REST.add(w.yaw);
        }
        for (int deskX : Captured.DESK_ROWS) {
            for (int wz = -5; wz <= 21; wz += 3) {
                // wz runs -5, -2, 1, …, 19 and skips 7 and 10 near the aisle, so each desk row
                // gets seven wardens.
                if (Math.abs(wz - 8) <= 2) {
                    continue;
                }
                Agent d = new Agent("", WARDEN);
                d.at = d.was = white.m_82520_(deskX - 0.5, 1, wz + 0.5);
                d.yawWas = d.yaw = -90f;
                WARDENS.add(d);
                WARDEN_REST.add(-90f);
            }
        }
        // The elder starts at the far end facing yaw 90 and stays there until wokeAt is set.
        THE_ELDER.at = THE_ELDER.was = white.m_82520_(191.5, 1, 8.5);
        THE_ELDER.yawWas = THE_ELDER.yaw = 90f;
    }

    /**
     * Called each END tick while in the hall. Guards turn toward a player within 9 blocks; desk
     * wardens turn only after the elder wakes.
     */
    private static void tickWardens(LocalPlayer you) {
        Vec3 eyes = you.m_20182_();
        float t = ms();

        for (int i = 0; i < WARDENS.size(); i++) {
            Agent w = WARDENS.get(i);
            // Copying the old pose first keeps render interpolation smooth, since these figures
            // never call moveTo.
            w.was = w.at;
            w.yawWas = w.yaw;
            boolean guard = i < 2;
            // Desk warden i stops watching 400 + 120·i ms after restedAt, so index 2 turns away at
            // 640 ms and index 5 at 1000 ms.
            boolean watching = guard
                    ? w.at.m_82554_(eyes) < 9.0
                    : wokeAt >= 0f && (restedAt < 0f || t - restedAt < 400 + i * 120);
            if (watching) {
                Vec3 d = eyes.m_82546_(w.at);
                float target = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180f / (float) Math.PI)) - 90.0f;
                // Guards turn at 9° a tick and desk wardens at 40°, so the desks snap round.
                w.yaw = Mth.m_14148_(w.yaw, target, guard ? 9f : 40f);
            } else {
                // When not watching, each one returns at 6° a tick to the yaw stored in
                // WARDEN_REST.
                w.yaw = Mth.m_14148_(w.yaw, WARDEN_REST.get(i), 6f);
            }
        }

        THE_ELDER.was = THE_ELDER.at;
        THE_ELDER.yawWas = THE_ELDER.yaw;
        if (wokeAt >= 0f) {

            // Reached waypoints (within 0.2) are dropped, but the last one is kept, so the elder
            // comes to rest there.
            while (ELDER_WAY.size() > 1 && THE_ELDER.at.m_82554_(ELDER_WAY.get(0)) < 0.2) {
                ELDER_WAY.remove(0);
            }
            // With no waypoints the elder targets its own spot, which stops it and turns it toward
            // the player.
            Vec3 next = ELDER_WAY.isEmpty() ? THE_ELDER.at : ELDER_WAY.get(0);
            THE_ELDER.moveTo(next, elderSpeed);
            if (!THE_ELDER.walking) {

                THE_ELDER.face(eyes);
            }
        } else {
            // Before waking, walking is forced off, so its legs do not swing.
            THE_ELDER.walking = false;
        }
    }

    /**
     * Status panels on the hall's far wall; the middle one shows the local player.
     */
    private static void screenWall(PoseStack pose, MultiBufferSource.BufferSource buffers,
            Vec3 cam, Minecraft mc) {

        // The wall sits just in front of x = 195 from the anchor. Past 60 blocks on x the wall is
        // skipped.
        double wallX = white.f_82479_ + 195.0 - 0.012;
        if (Math.abs(cam.f_82479_ - wallX) > 60.0) {
            return;
        }
        float t = ms();
        Font font = mc.f_91062_;
        int cols = 7;
        int rows = 3;
        // Tiles span 29 blocks in z from 6 before the anchor, and 8 blocks down from 10 above it:
        // 7 × 3 tiles of about 4.14 × 2.67 blocks.
        double zFrom = white.f_82481_ + 8.0 - 16.0 + 2.0;
        double width = 29.0;
        double top = white.f_82480_ + 10.0;
        double height = 8.0;
        double tileW = width / cols;
        double tileH = height / rows;
        // Toggles every 500 ms and drives the blinking lines.
        boolean blink = (int) (t / 500f) % 2 == 0;
        String you = mc.f_91074_ == null ? "?" : mc.f_91074_.m_36316_().getName();
        // Seconds since entering the hall. The player's figures grow: after 100 s infection shows
        // 38.7 and creatures 224.
        float since = hqAt < 0f ? 0f : (t - hqAt) / 1000f;

        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {

                // The seed depends only on the tile, so each tile's made-up numbers stay the same
                // every frame.
                RandomSource random =
                        RandomSource.m_216335_(c * 31L + r * 977L + 5);

                List<String> lines = new ArrayList<>();
                List<Integer> colours = new ArrayList<>();
                // Tile column 3, row 1 (the middle) shows the local player.
                if (c == cols / 2 && r == 1) {

                    lines.add(tr("captured.thisisunreal.wall.yours"));
                    colours.add(0xFFFFFF);
                    lines.add(you);
                    colours.add(0xFFD45A);
                    lines.add(Component.m_237110_(
                            "captured.thisisunreal.wall.infection",
                            new Object[]{String.format(Locale.ROOT, "%.1f", 37.4f + since * 0.013f)}).getString());
                    colours.add(0xFF3A3A);
                    lines.add(Component.m_237110_(
                            "captured.thisisunreal.wall.creatures",
                            new Object[]{213 + (int) (since / 9f)}).getString());
                    colours.add(0xFF3A3A);
                    lines.add(blink ? tr("captured.thisisunreal.wall.critical") : "");
                    colours.add(0xFF3A3A);
                } else {

                    lines.add(Component.m_237110_(
                            "captured.thisisunreal.wall.world",
                            new Object[]{String.format("%04d", random.m_188503_(10000))}).getString());
                    colours.add(0xCFCFCF);
                    // kind 0 (one in five) shows a lost world, 1–2 a clean one, and 3–4 an
                    // infection of 3 to 63.
                    int kind = random.m_188503_(5);
                    if (kind == 0) {

                        lines.add(tr("captured.thisisunreal.wall.lost"));
                        colours.add(blink ? 0xFF3A3A : 0x701010);
                    } else if (kind <= 2) {

                        lines.add(tr("captured.thisisunreal.wall.clean"));
                        colours.add(0x44FF77);
                    } else {

                        lines.add(Component.m_237110_(
                                "captured.thisisunreal.wall.infection",
                                new Object[]{String.format(Locale.ROOT, "%.1f", 3f + random.m_188501_() * 60f)}).getString());
                        colours.add(0xFFB030);
                    }
                    // The rift count is 2 with a one-in-nine chance, otherwise 1.
                    lines.add(Component.m_237110_(
                            "captured.thisisunreal.wall.rift",
                            new Object[]{1 + (random.m_188503_(9) == 0 ? 1 : 0)}).getString());
                    colours.add(0x8A8A8A);
                }

                pose.m_85836_();
                // Each tile starts 0.25 blocks inside its top corner; rows go down and columns go
                // along z.
                pose.m_85837_(wallX - cam.f_82479_,
                        top - r * tileH - 0.25 - cam.f_82480_,
                        zFrom + c * tileW + 0.25 - cam.f_82481_);
                // Turned -90° about the vertical so the text faces into the hall.
                pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
                float s = (c == cols / 2 && r == 1) ? 0.042f : 0.032f;
                // Negative y scale makes text lines run downward; the middle tile is drawn larger,
                // 0.042 against 0.032.
                pose.m_85841_(s, -s, s);
                for (int i = 0; i < lines.size(); i++) {
                    font.m_271703_(lines.get(i), 0f, i * 10,
                            colours.get(i), false, pose.m_85850_().m_252922_(), buffers,
                            Font.DisplayMode.NORMAL, 0, 0xF000F0);
                }
                pose.m_85849_();
            }
        }
        // Draws the queued text now, so it shows in this pass.
        buffers.m_109911_();
    }

    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    private static void screenText(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, float t, Minecraft mc) {
        String[] lines = {
                "> archive --open --user ???",
                "ACCESS: ROOT",
                "...",
                "LOADING ARCHIVE",
                "[##########] 100%",
                "READY"
        };
        // A new line every 700 ms, starting with one: after 2.1 s four of the six lines show.
        int shown = Math.min(lines.length, 1 + (int) ((t - typingFrom) / 700f));

        Font font = mc.f_91062_;
        pose.m_85836_();

        Vec3 at = white.m_82520_(116.90, 4.85, 11.985);
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);

        // Turned 180° to face the board's viewers; ACCESS lines are gold, the rest green.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f));
        float s = 0.020f;
        pose.m_85841_(s, -s, s);
        for (int i = 0; i < shown; i++) {
            int colour = lines[i].startsWith("ACCESS") ? 0xFFD45A : 0x44FF77;
            font.m_271703_(lines[i], 0f, i * 11, colour, false, pose.m_85850_().m_252922_(),
                    buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        }
        pose.m_85849_();
        buffers.m_109911_();
    }

    private static void nameTag(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, Vec3 at, String name, Minecraft mc) {
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        // Turned to match the camera, so the tag always faces the viewer; the negative x and y
        // scale makes the text read the right way round.
        pose.m_252781_(mc.m_91290_().m_253208_());
        pose.m_85841_(-0.025f, -0.025f, 0.025f);
        float x = -font.m_92895_(name) / 2f;
        // Background alpha comes from the player's text background opacity setting, with 0.25 as
        // the fallback.
        int bg = (int) (mc.f_91066_.m_92141_(0.25f) * 255f) << 24;
        // A faint pass that shows through walls with the background, then a solid pass on top, as
        // normal tags do.
        font.m_271703_(name, x, 0f, 0x20FFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.SEE_THROUGH, bg, 0xF000F0);
        font.m_271703_(name, x, 0f, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
        buffers.m_109911_();
    }

    /**
     * Low priority, so these overlays are drawn after most other GUI drawing.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGui(RenderGuiEvent.Post event) {
        GuiGraphics g = event.getGuiGraphics();
        float t = ms();

        if (redAt >= 0f) {
            // k runs 0 to 1 over redFor; at 1 the tint ends.
            float k = (t - redAt) / redFor;
            if (k >= 1f) {
                redAt = -1f;
            } else {
                // Fades as 1 − k²: at k 0.5 the tint is three quarters of redAmount, and it falls
                // off fastest at the end.
                float alpha = redAmount * (1f - k * k);

                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 900f);
                g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(),
                        (int) (Mth.m_14036_(alpha, 0f, 1f) * 200f) << 24 | 0x8A0000);

                // Darker bands 2 px high along the top and bottom fifth, fainter toward the
                // middle; at 240 px high that is 24 bands at each edge.
                int edge = g.m_280206_() / 5;
                for (int i = 0; i < edge; i += 2) {
                    int shade = (int) (Mth.m_14036_(alpha, 0f, 1f) * 150f * (1f - i / (float) edge)) << 24;
                    g.m_280509_(0, i, g.m_280182_(), i + 2, shade | 0x300000);
                    g.m_280509_(0, g.m_280206_() - i - 2, g.m_280182_(), g.m_280206_() - i, shade | 0x300000);
                }
                g.m_280168_().m_85849_();
            }
        }

        // Static noise overlay.
        if (staticAt >= 0f) {
            // Static builds over 3800 ms and ends at k 1.6, about 6.1 s.
            float k = (t - staticAt) / 3800f;
            if (k > 1.6f) {
                staticAt = -1f;
            } else {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 970f);

                RandomSource random =
                        RandomSource.m_216335_((long) (t / 40f));
                int w = g.m_280182_();
                int h = g.m_280206_();

                // From 40 specks at the start to 940 once k reaches 1.
                int n = (int) (Mth.m_14036_(k, 0f, 1f) * 900f) + 40;
                for (int i = 0; i < n; i++) {
                    int x = random.m_188503_(w);
                    int y = random.m_188503_(h);
                    int s = 1 + random.m_188503_(3);
                    int v = random.m_188503_(256);
                    g.m_280509_(x, y, x + s * (1 + random.m_188503_(6)), y + s,
                            0xFF000000 | v << 16 | v << 8 | v);
                }

                for (int i = 0; i < 3; i++) {
                    int y = random.m_188503_(h);
                    g.m_280509_(0, y, w, y + 1 + random.m_188503_(4), 0x80FFFFFF);
                }

                // A black cover fades in from k 0.9 to 1.05, then stays until the static ends.
                if (k > 0.9f) {
                    int alpha = (int) (Mth.m_14036_((k - 0.9f) / 0.15f, 0f, 1f) * 255f);
                    g.m_280509_(0, 0, w, h, alpha << 24);
                }
                g.m_280168_().m_85849_();
            }
        }

        if (outOfBlack >= 0f) {
            float k = (t - outOfBlack) / 3500f;
            if (k > 1f) {
                outOfBlack = -1f;
            } else {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 970f);
                // Black that starts solid and clears as 1 − k²: half-way through it is still at
                // 75%.
                int alpha = (int) (255f * (1f - k * k));
                g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), alpha << 24);
                g.m_280168_().m_85849_();
            }
        }

        if (flashAt >= 0f) {
            float k = t - flashAt;

            // White flash: ramps up over 300 ms, holds to 1500 ms, fades out by 3000 ms.
            float alpha = k < 300f ? k / 300f : k < 1500f ? 1f : 1f - (k - 1500f) / 1500f;
            if (k > 3000f) {
                flashAt = -1f;
            } else {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 960f);
                g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(),
                        (int) (Mth.m_14036_(alpha, 0f, 1f) * 255f) << 24 | 0xFFFFFF);
                g.m_280168_().m_85849_();
            }
        }

        if (takenAt >= 0f) {
            float k = t - takenAt;
            // Grab screen: clear for 500 ms, ramps up to 1100 ms, holds to 2600 ms, fades out by
            // 4400 ms.
            float alpha = k < 500f ? 0f
                    : k < 1100f ? (k - 500f) / 600f
                    : k < 2600f ? 1f
                    : 1f - (k - 2600f) / 1800f;
            if (k > 4400f) {
                takenAt = -1f;
            } else if (alpha > 0f) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 950f);
                g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(),
                        (int) (Mth.m_14036_(alpha, 0f, 1f) * 255f) << 24 | 0xF4F4F6);
                g.m_280168_().m_85849_();
            }
        }
    }

    /**
     * Clears the scene flags and some timers when leaving a server; the arrival and pry points are
     * cleared, but their look points are not.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        watcher = false;
        meltdown = false;
        hardcore = false;
        escort = false;
        active = false;
        arrivedAt = null;
        flashAt = -1f;
        pryAt = null;
        lookAt = null;
        lead = null;
        hq = false;
        agents = NONE;
        takenAt = -1f;
        redAt = -1f;
    }
}
