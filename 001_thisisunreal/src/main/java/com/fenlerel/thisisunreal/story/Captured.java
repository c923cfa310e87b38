/*
 * Runs a scripted capture sequence on the server, one per player, held in STATES and advanced each
 * player tick by onPlayerTick, which first runs due Later tasks and then dispatches to homeTick or
 * coreTick according to the current Step. Progress is also stored as an integer stage through
 * StoryData, from 1 at the blackout to 11 once the capsule lands, and resume rebuilds a State from
 * that stage after a logout or restart. Steps change in three ways: tick counts inside coreTick,
 * marks placed in Talks scripts and handled by mark, and player input through onChat, answer and
 * archiveDone. Client effects go out as EV_ events through send, and world edits go through
 * Corridors. From the breach onward, tearTick drives everything from the never-reset clock field:
 * the roof, the colossus, the taking, the demolition and the capsule, ending in away, which drops
 * the state.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.block.WeaponCaseBlock;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The capture sequence: the player is taken back to the core, questioned at the terminal,
 * walked through the white corridor and headquarters, and finally escapes the hangar in a capsule.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Captured {
    public static final String OBFT = "OBFT-100";
    public static final String GSF = "GSF?2-33";
    /**
     * The exact text answer compares against, after trimming, to move SECRET on to BOOM.
     */
    public static final String DETONATE = "24815";
    /**
     * Offset from the capture origin where the escort ends; the player counts as arrived within
     * 0.9 blocks horizontally of it.
     */
    public static final double SPOT_X = 171.4;
    public static final double SPOT_Z = -0.5;
    /**
     * Z offset of the white corridor and everything after it; most later positions are computed
     * relative to s.local(0, 0, WHITE_Z).
     */
    public static final int WHITE_Z = 480;
    public static final int WHITE_LENGTH = 120;
    /**
     * Event codes sent as the second value of a kind-28 StoryPacket through send; the int, the two
     * vectors and the float after them are read per event on the receiving side.
     */
    public static final int EV_WATCHER = 0;
    public static final int EV_WATCHER_GONE = 1;
    public static final int EV_ESCORT = 2;
    public static final int EV_STAND = 3;
    public static final int EV_HARDCORE = 4;
    public static final int EV_STRIKE = 5;
    public static final int EV_SECRET = 6;
    public static final int EV_MELTDOWN = 7;
    public static final int EV_RIFT_FAIL = 8;
    public static final int EV_TAKEN = 9;
    public static final int EV_RED = 10;
    public static final int EV_END = 11;
    public static final int EV_PANIC = 12;
    public static final int EV_BEGIN = 13;
    public static final int EV_LOOK = 14;
    public static final int EV_TYPING = 15;
    public static final int EV_ARCHIVE = 16;
    public static final int EV_ONWARD = 17;
    public static final int EV_HQ = 18;
    public static final int EV_HQ_WAKE = 19;
    public static final int EV_HQ_REST = 20;
    public static final int EV_GATE = 21;
    public static final int EV_DEPART = 22;
    public static final int EV_BREACH = 23;
    public static final int EV_ESCAPE = 24;
    public static final int EV_ARSENAL = 25;
    public static final int EV_SCREAM = 26;
    public static final int EV_DOWN = 27;
    public static final int EV_FLASH = 28;
    public static final int EV_ARRIVE = 29;
    public static final int EV_PRY = 30;
    public static final int EV_STATIC = 31;
    public static final int EV_GONE = 32;
    public static final int EV_RUMBLE = 33;
    public static final int EV_SQUAD = 34;
    public static final int EV_SWAT = 35;
    public static final int HQ_FROM = 143;
    public static final int HALL_FROM = 161;
    public static final int HALL_TO = 195;
    public static final int HALL_MID_Z = 8;
    public static final int HALL_HALF = 16;
    public static final int GATE_X = 172;
    public static final int[] DESK_ROWS = {186, 190};
    public static final double STOP_X = 172.5;
    public static final double STOP_Z = 10.0;
    public static final double ELDER_FROM_X = 191.5;
    public static final double ELDER_TO_X = 175.5;
    public static final int TABLE_X = 179;
    public static final int LAB_X0 = 162;
    public static final int LAB_X1 = 176;
    public static final int LAB_Z1 = 38;
    public static final int MACHINE_X0 = 178;
    public static final int MACHINE_X1 = 194;
    public static final int MACHINE_Z1 = 42;
    public static final int STABILISER_X = 186;
    public static final int STABILISER_Z = 34;
    public static final int HANGAR_X0 = 152;
    public static final int HANGAR_X1 = 192;
    public static final int HANGAR_Z0 = -50;
    public static final int HANGAR_Z1 = -10;
    public static final int HANGAR_TOP = 20;
    public static final int ESCAPE_Z = -20;
    public static final int ESCAPE_FROM = 131;
    public static final int STAIRS_DOWN = 12;
    public static final int ARSENAL_X0 = 134;
    public static final int ARSENAL_X1 = 152;
    public static final int ARSENAL_Z0 = -30;
    public static final int ARSENAL_Z1 = -11;
    public static final int ARSENAL_Y = 0;
    public static final int TELEPORT_X = 145;
    public static final int TELEPORT_Z = -20;
    public static final int[] RIFT_XS = {156, 164, 172, 180, 188};
    public static final int[] LAB_TANKS_X = {165, 169, 173};
    public static final int LAB_TANKS_Z = 34;
    /**
     * Speaker key passed to Talks.as for the headquarters lines, used the same way as OBFT and
     * GSF.
     */
    public static final String ELDER = "captured.thisisunreal.elder";
    public static final double DESK_X = 114.5;
    public static final double DESK_Z = 10.2;
    public static final double HQ_X = 141.0;
    public static final double HQ_Z = 8.5;
    /**
     * Fixed offsets for the meltdown: where the player is thrown at tick 110, where the rift
     * stands from tick 125, and where the watcher appears at tick 230.
     */
    private static final double LAND_X = 160.5;
    private static final double LAND_Z = -4.5;
    private static final double RIFT_X = 157.5;
    private static final double RIFT_Z = 2.5;
    private static final double COMES_X = 161.5;
    private static final double COMES_Z = 1.5;
    /**
     * Ids placed in Talks scripts with mark(...) and dispatched by the public mark method; several
     * of them are guarded by the current Step, so a script that finishes late changes nothing.
     */
    private static final int MARK_SILENT = 501;
    private static final int MARK_HIT = 502;
    private static final int MARK_SLAM = 503;
    private static final int MARK_HIT_AGAIN = 504;
    private static final int MARK_HOPELESS = 505;
    private static final int MARK_WRITE = 506;
    private static final int MARK_LET_IN = 507;
    private static final int MARK_GOODBYE = 520;
    private static final int MARK_REPLY_HIT = 530;
    private static final int MARK_TOLD = 540;
    private static final int MARK_ASK = 541;
    private static final int MARK_HQ_OPEN = 550;
    private static final int MARK_HQ_ASK = 551;
    private static final int MARK_HQ_PASS = 552;
    private static final int MARK_HQ_DONE = 553;
    private static final int MARK_GATE = 554;
    private static final int MARK_BREACH = 555;
    private static final int MARK_ESCAPE = 556;

    /**
     * Declaration order matters: onPlayerTick treats anything before ESCORT as the blackout, and
     * onUse blocks interaction for the ordinals from ESCORT up to, but not including, WHITE.
     */
    private enum Step {
        BLACK,
        ESCORT,
        QUESTIONS,
        WRITE,
        LET_IN,
        SECRET,
        BOOM,
        TAKEN,
        WHITE,
        ARCHIVE,
        ONWARD,
        HQ,
        HQ_TALK,
        HQ_ASK,
        HQ_DONE,
        HQ_GATE,
        HANGAR,
        BREACH,
        ESCAPE,
        ARSENAL
    }

    /**
     * Per-player runtime progress. It lives only in memory, and the persisted stage is what
     * survives a logout.
     */
    private static final class State {
        Step step;
        /**
         * ticks restarts at 0 on every next(...), so it measures time within a step; clock only
         * ever grows and times the hangar events and the Later tasks across steps.
         */
        int ticks;
        /**
         * Stays at the zero position until toCore or resume sets it from Corridors.originOf, so
         * local() is meaningful only after that.
         */
        BlockPos origin = BlockPos.f_121853_;
        Vec3 held = Vec3.f_82478_;
        /**
         * repliedAt is the game time of the last chat reply, for the 120-tick cooldown. nudgedAt
         * does double duty: it is the last reminder time in WRITE, the start of the wait in
         * HQ_ASK, and -1 once the elder has answered.
         */
        long repliedAt;
        long nudgedAt;
        boolean told;
        boolean warned;
        /**
         * Both hold -1 until the rumble starts and the roof breaks; tearTick reads breachAt < 0 as
         * "roof still whole".
         */
        int rumbleAt = -1;
        int breachAt = -1;
        @Nullable
        UUID colossus;
        /**
         * Z offset of the tear line relative to WHITE_Z; breach sets it to -30, and holding
         * recovers it from a surviving colossus.
         */
        int seam;
        /**
         * Starting the bounds inverted (north above south) marks "nothing torn yet"; tear checks
         * for that inversion to seed its first five rows.
         */
        int tornNorth = Integer.MAX_VALUE;
        int tornSouth = Integer.MIN_VALUE;
        /**
         * takeAt is the clock at which the colossus begins taking (-1 when idle); took records the
         * WEAPON value cleared from the case (0 if none); taken unlocks the carbine case in
         * weaponsLocked.
         */
        int takeAt = -1;
        int took;
        boolean taken;
        /**
         * demolishAt is -1 when not scheduled, a clock value once scheduled, and -2 when done, so
         * the >= 0 test stops a second run. rubble holds packed block positions in removal order,
         * and rubbleAt is the next index.
         */
        int demolishAt = -1;
        int rubbleAt;
        @Nullable
        long[] rubble;
        /**
         * cameAt enables escapeTick once demolition ends; downAt and chargeAt stay -1 until the
         * player reaches the shaft and the capsule.
         */
        int cameAt = -1;
        int downAt = -1;
        int chargeAt = -1;
        /**
         * Count of chat replies given, driving the four-way rotation in onChat.
         */
        int replies;
        /**
         * Tasks keyed to an absolute clock value, drained by onPlayerTick.
         */
        final List<Later> later = new ArrayList<>();
        int clock;

        State(Step step) {
            this.step = step;
        }

        /** A point relative to this capture's origin. */
        Vec3 local(double x, double y, double z) {
            // Adds the offsets to the origin block's coordinates; for example, origin (1000, 64,
            // -200) with (134.5, 1, 0.5) gives (1134.5, 65, -199.5).
            return new Vec3(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
        }
    }

    /** A task to run once the state's clock reaches {@code at}. */
    private record Later(int at, Runnable run) {}

    /**
     * Keyed by player UUID; entries are removed on logout, in away and in reset, and recreated by
     * home, testCore or resume.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * SQUAD and ROOF count ticks from rumbleAt; COMES, REACHES, PULLS, TORN and SWATS count from
     * breachAt; ROOF_TICKS is how many ticks the roof takes to break; RUBBLE_A_TICK is how many
     * rubble entries demolishTick clears per tick. SWATS is TORN plus SWATS_AFTER_TORN (283 + 15 =
     * 298).
     */
    private static final int SQUAD = 50;
    private static final int ROOF = 150;
    private static final int ROOF_TICKS = 20;
    private static final int SWATS_AFTER_TORN = 15;
    private static final int COMES = 8;
    private static final int REACHES = 158;
    private static final int PULLS = 213;
    private static final int TORN = 283;
    private static final int SWATS = 298;
    private static final int RUBBLE_A_TICK = 70;

    private static void later(State s, int ticks, Runnable run) {
        // The task fires on the first tick whose incremented clock reaches clock + ticks;
        // scheduled at clock 500 with 5, it runs when onPlayerTick has raised clock to 505.
        s.later.add(new Later(s.clock + ticks, run));
    }

    private Captured() {}

    public static boolean holds(ServerPlayer player) {
        // Stage 1 is only the blackout; from stage 2 the player has been brought to the core, and
        // that is when this returns true.
        return StoryData.captured(player) >= 2;
    }

    /**
     * Starts a capture at stage 1 in the BLACK step with a long blackout; homeTick later moves the
     * player to the core once 70 ticks have passed.
     */
    public static void home(ServerPlayer player) {
        StoryData.setCaptured(player, 1);
        player.m_20331_(true);
        STATES.put(player.m_20148_(), new State(Step.BLACK));
        Cam.send(player, 5, Vec3.f_82478_, Vec3.f_82478_, 0);
        player.m_6330_(SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0f, 0.6f);
        ArgNetwork.toPlayer(player, new BlackoutPacket(1, 100000, 0));
        StoryLog.debug("{} is out of the rift: and they have them", player.m_36316_().getName());
    }

    private static void homeTick(ServerLevel level, ServerPlayer player, State s) {
        // BLACK is the only step reached through homeTick, and it waits 70 ticks of blackout
        // before the move.
        if (s.step == Step.BLACK && s.ticks >= 70) {
            toCore(player, s);
        }
    }

    /**
     * A free standing spot roughly {@code far} blocks in front of the player, trying a few directions
     * and distances; the player's own position if none fits.
     */
    static Vec3 inFront(ServerLevel level, ServerPlayer player, double far) {
        // Flattens the look direction to the horizontal plane; a near-vertical look leaves almost
        // nothing to normalise, so +x is used instead.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1);
        look = look.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : look.m_82541_();
        // The horizontal perpendicular (-z, 0, x), used to fan out to the sides and behind.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        // Six directions (ahead, the two ahead-diagonals, both sides, behind) times three
        // distances (far, three quarters of far, and 1.6); the first spot whose block and the
        // block above have empty collision shapes and whose block below passes the state check
        // wins. With far = 4, ahead is tried at 4, 3 and 1.6 before any diagonal.
        for (Vec3 way : new Vec3[] {look, look.m_82549_(side.m_82490_(0.5)).m_82541_(),
                look.m_82546_(side.m_82490_(0.5)).m_82541_(), side, side.m_82490_(-1), look.m_82490_(-1)}) {
            for (double d : new double[] {far, far * 0.75, 1.6}) {
                Vec3 spot = player.m_20182_().m_82549_(way.m_82490_(d));
                // Taken at the player's own height plus 0.1, so the candidate is level with the
                // block the player's feet are in.
                BlockPos p = BlockPos.m_274561_(spot.f_82479_, player.m_20186_() + 0.1, spot.f_82481_);
                if (level.m_8055_(p).m_60812_(level, p).m_83281_()
                        && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()
                        && level.m_8055_(p.m_7495_()).m_280555_()) {
                    return new Vec3(spot.f_82479_, p.m_123342_(), spot.f_82481_);
                }
            }
        }
        return player.m_20182_();
    }

    /**
     * If Corridors.world is null this returns before changing anything, so the step stays BLACK
     * and homeTick retries on every following tick.
     */
    private static void toCore(ServerPlayer player, State s) {
        ServerLevel level = Corridors.world(player.f_8924_);
        if (level == null) {
            return;
        }
        // Stage 2 is stored before the origin is computed and the player moved, so holds() is
        // already true during the move.
        StoryData.setCaptured(player, 2);

        s.origin = Corridors.originOf(player);
        Corridors.prepareCapture(level, s.origin);
        Vec3 at = s.local(134.5, 1.0, 0.5);
        player.m_8127_();
        // Places the player at origin + (134.5, 1, 0.5) with yaw -90, the start of the escort
        // walk.
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, -90.0f, 10.0f);
        player.m_20331_(true);
        Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
        next(s, Step.ESCORT);
        StoryLog.debug("{} is carried back to the core", player.m_36316_().getName());
    }

    /**
     * Called only while Corridors.inside(player), although ticks advance every tick regardless;
     * branches keyed to an exact ticks value fire only if the player is inside on that very tick.
     */
    private static void coreTick(ServerLevel level, ServerPlayer player, State s) {
        Vec3 core = s.local(163.5, 8.5, 0.5);
        player.m_36324_().m_38705_(20);

        switch (s.step) {
            case ESCORT -> {
                // Client setup sent once on the second tick of the escort, before the blackout
                // fades out.
                if (s.ticks == 2) {
                    Vec3 h = Vec3.m_82528_(Corridors.home(player));
                    ArgNetwork.toPlayer(player, StoryPacket.of(12, 0, 1,
                            Vec3.m_82528_(s.origin), h, 0f));
                    ArgNetwork.toPlayer(player, StoryPacket.of(13, 0, 0));
                    ArgNetwork.toPlayer(player, StoryPacket.of(26, 7, 0));
                    send(player, EV_BEGIN, 0, Vec3.m_82528_(s.origin), Vec3.f_82478_, 0f);
                    ArgNetwork.toPlayer(player, new BlackoutPacket(0, 20, 60));
                }
                if (s.ticks == 40) {
                    send(player, EV_ESCORT, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
                    Talks.to(player).fresh()
                            .pause(1500)
                            .as(GSF, "captured.thisisunreal.walk1")
                            .as(OBFT, "captured.thisisunreal.walk2")
                            .pause(4000)
                            .as(GSF, "captured.thisisunreal.walk3")
                            .pause(3000)
                            .as(OBFT, "captured.thisisunreal.walk4").send();
                }
                // Horizontal distance only; height is ignored, so standing on a block above the
                // spot still counts.
                Vec3 spot = s.local(SPOT_X, 1.0, SPOT_Z);
                boolean there = new Vec3(player.m_20185_() - spot.f_82479_, 0,
                        player.m_20189_() - spot.f_82481_).m_82553_() < 0.9;
                // Waiting for ticks > 40 lets the escort talk start first; after 1000 ticks the
                // player is placed on the spot whether they walked there or not.
                if (s.ticks > 40 && (there || s.ticks > 1000)) {
                    if (!there) {                           // you did not walk: brought anyway
                        player.m_8999_(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, -90f, 0f);
                    }
                    atTheTerminal(level, player, s);
                    next(s, Step.QUESTIONS);
                }
            }
            case QUESTIONS, WRITE, LET_IN, SECRET -> {
                // A repeating sound every 22 ticks while being questioned, silenced once the
                // SECRET step is reached.
                if (s.ticks % 22 == 0 && s.step != Step.SECRET) {
                    player.m_6330_(SoundEvents.f_215762_, SoundSource.HOSTILE, 0.9f, 0.9f);
                }
                // While waiting for the player to write, a reminder every 800 ticks.
                if (s.step == Step.WRITE && level.m_46467_() - s.nudgedAt > 800L) {
                    s.nudgedAt = level.m_46467_();
                    Talks.to(player).whisper("captured.thisisunreal.whisper_again").send();
                }
            }
            case BOOM -> boomTick(level, player, s, core);
            case TAKEN -> {
                if (s.ticks == 30) {
                    toWhite(level, player, s);
                }
            }
            case WHITE -> {
                // The stage 3 to 4 bump makes these fourteen lines play only once; resume from
                // stage 4 or later sets told directly instead of replaying them.
                if (s.ticks == 60 && StoryData.captured(player) == 3) {
                    StoryData.setCaptured(player, 4);
                    Talks to = Talks.to(player).fresh().pause(2500);
                    for (int i = 1; i <= 14; i++) {
                        to.say("captured.thisisunreal.walk_white" + i);
                    }
                    to.mark(MARK_TOLD).send();
                }
                // Position relative to the white corridor's origin; ARCHIVE is entered only after
                // MARK_TOLD, with relative z > 6 and x strictly between 110 and 118.
                Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
                if (s.told && local.f_82481_ > 6 && local.f_82479_ > 110 && local.f_82479_ < 118) {
                    next(s, Step.ARCHIVE);
                    send(player, EV_TYPING, 90, Vec3.f_82478_, Vec3.f_82478_, 0f);
                }
            }
            case ARCHIVE -> {
                if (s.ticks == 90) {
                    Talks.to(player).fresh().say("captured.thisisunreal.archive_ask").mark(MARK_ASK).send();
                }
            }
            case ONWARD -> {
                Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
                // Moves the stage from 5 to 6 once, and the talk's MARK_HQ_OPEN then opens the
                // headquarters and switches to HQ.
                if (StoryData.captured(player) == 5 && local.f_82479_ > 137 && local.f_82481_ > 6) {
                    StoryData.setCaptured(player, 6);
                    Talks.to(player).fresh()
                            .say("captured.thisisunreal.hq_door1")
                            .say("captured.thisisunreal.hq_door2")
                            .pause(1200).mark(MARK_HQ_OPEN).send();
                }
            }
            case HQ -> {
                Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
                // The warning plays once, at relative x 145; passing x 164 sets stage 7 and hands
                // over to HQ_TALK.
                if (!s.warned && local.f_82479_ > 145) {
                    s.warned = true;
                    Talks.to(player).fresh().whisper("captured.thisisunreal.hq_warn").send();
                }
                if (local.f_82479_ > 164) {
                    StoryData.setCaptured(player, 7);
                    send(player, EV_HQ_WAKE, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                    Vec3 hall = s.local(178, 3, WHITE_Z + 8);
                    level.m_6263_(null, hall.f_82479_, hall.f_82480_, hall.f_82481_,
                            SoundEvents.f_11738_, SoundSource.AMBIENT, 3.0f, 0.4f);
                    level.m_6263_(null, hall.f_82479_, hall.f_82480_, hall.f_82481_,
                            (SoundEvent) SoundEvents.f_12209_.m_203334_(), SoundSource.AMBIENT, 3.0f, 0.5f);
                    next(s, Step.HQ_TALK);
                }
            }
            case HQ_TALK -> {
                if (s.ticks == 70) {
                    Talks.to(player).fresh()
                            .as(ELDER, "captured.thisisunreal.hq1")
                            .say("captured.thisisunreal.hq2")
                            .as(ELDER, "captured.thisisunreal.hq3")
                            .as(ELDER, "captured.thisisunreal.hq4")
                            .say("captured.thisisunreal.hq5")
                            .as(ELDER, "captured.thisisunreal.hq6")
                            .pause(2000)
                            .as(ELDER, "captured.thisisunreal.hq7")
                            .mark(MARK_HQ_ASK).send();
                }
            }
            case HQ_ASK -> {
                // No answer in time counts as silence.
                if (level.m_46467_() - s.nudgedAt > 800L) {
                    answerTheElder(player, s, null);
                }
            }
            case HQ_GATE -> {
                Vec3 near = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
                // Relative z below -11 is past the gate into the hangar, which starts the
                // departure talk whose marks hand over the pass and later trigger the breach.
                if (near.f_82481_ < -11) {
                    next(s, Step.HANGAR);
                    StoryData.setCaptured(player, 8);
                    ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
                    send(player, EV_DEPART, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                    Talks.to(player).fresh().pause(1500)
                            .as(ELDER, "captured.thisisunreal.hqa1")
                            .as(ELDER, "captured.thisisunreal.hqa2")
                            .as(ELDER, "captured.thisisunreal.hqa3")
                            .as(ELDER, "captured.thisisunreal.hqa4")
                            .mark(MARK_HQ_PASS)
                            .as(ELDER, "captured.thisisunreal.hqa5")
                            .as(ELDER, "captured.thisisunreal.hqa6")
                            .pause(6000)
                            .mark(MARK_BREACH)
                            .send();
                }
            }
            case HANGAR -> {
                // Fallback for when MARK_BREACH never arrives; breach itself checks for HANGAR, so
                // the two cannot both start it.
                if (s.ticks > 2000) {
                    breach(level, player, s);
                }
            }
            // All three post-breach steps keep tearTick running; only ESCAPE checks the arsenal
            // box (x < 151.5, z between -30 and -11, y above -2) to move on to ARSENAL.
            case BREACH, ESCAPE, ARSENAL -> {
                tearTick(level, player, s);
                Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
                if (s.step == Step.ESCAPE && local.f_82479_ < 151.5 && local.f_82481_ > -30 && local.f_82481_ < -11
                        && local.f_82480_ > -2) {
                    next(s, Step.ARSENAL);
                    StoryData.setCaptured(player, 10);
                    send(player, EV_ARSENAL, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                    ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
                    Talks.to(player).fresh().pause(800)
                            .say("captured.thisisunreal.arsenal1")
                            .pause(1500)
                            .whisper("captured.thisisunreal.hqp_try").send();
                    // The colossus begins taking 50 clock ticks after the player enters the
                    // arsenal; takeTick counts its steps from this value.
                    s.takeAt = s.clock + 50;
                    underTheArsenal(level, player, s);
                    ArgNetwork.toPlayer(player,
                            new ObjectivePacket("captured.thisisunreal.objective_loot", false));
                    StoryLog.debug("{} is in their arsenal", player.m_36316_().getName());
                }
            }
            default -> {
            }
        }
    }

    /**
     * Shuts the booth, turns the hardcore flag on and starts the questioning script, whose marks
     * drive the hits, the slam, the red flash and finally the WRITE step.
     */
    private static void atTheTerminal(ServerLevel level, ServerPlayer player, State s) {
        send(player, EV_STAND, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
        Corridors.shutTheBoothDoor(level, s.origin);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12055_, SoundSource.BLOCKS, 1.5f, 0.6f);
        send(player, EV_HARDCORE, 1, Vec3.f_82478_, Vec3.f_82478_, 0f);
        player.m_213846_(Component.m_237110_("gameMode.changed",
                new Object[] {Component.m_237115_("gameMode.hardcore")}));
        StoryData.setHardcore(player, true);
        Talks.to(player).fresh()
                .pause(1200)
                .as(OBFT, "captured.thisisunreal.q1")
                .as(OBFT, "captured.thisisunreal.q2")
                .as(OBFT, "captured.thisisunreal.q3")
                .pause(4000).mark(MARK_SILENT)
                .as(GSF, "captured.thisisunreal.q4").mark(MARK_HIT)
                .as(OBFT, "captured.thisisunreal.q5")
                .as(OBFT, "captured.thisisunreal.q6")
                .pause(3000)
                .as(GSF, "captured.thisisunreal.q7")
                .as(OBFT, "captured.thisisunreal.q8")
                .as(OBFT, "captured.thisisunreal.q9")
                .as(GSF, "captured.thisisunreal.q10").mark(MARK_SLAM)
                .pause(2000)
                .as(OBFT, "captured.thisisunreal.q11")
                .pause(3500)
                .as(GSF, "captured.thisisunreal.q12").mark(MARK_HIT_AGAIN)
                .as(OBFT, "captured.thisisunreal.q13")
                .pause(3500)
                .mark(MARK_HOPELESS)
                .pause(5000)
                .whisper("captured.thisisunreal.whisper1")
                .whisper("captured.thisisunreal.whisper2")
                .whisper("captured.thisisunreal.whisper3")
                .mark(MARK_WRITE)
                .send();
        StoryLog.debug("{} is at the terminal: the questions", player.m_36316_().getName());
    }

    // ---------------------------------------------------------------------------------------
    //  Marks
    // ---------------------------------------------------------------------------------------

    public static void mark(ServerPlayer player, int id) {
        // Marks for a player with no state are dropped, so a talk that ends after reset or away
        // does nothing.
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        switch (id) {
            // Both scripted hits and the chat reply hit share the same delayed strike.
            case MARK_HIT, MARK_HIT_AGAIN, MARK_REPLY_HIT -> hit(level, player, s);
            case MARK_SLAM -> {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12600_, SoundSource.HOSTILE, 1.2f, 0.8f);
                Cam.shake(player);
            }
            case MARK_HOPELESS -> red(player, 0.25f, 120);
            case MARK_WRITE -> {
                // Starting the reminder timer here means coreTick's WRITE branch waits a full 800
                // ticks before the first whisper.
                next(s, Step.WRITE);
                s.nudgedAt = level.m_46467_();
                ArgNetwork.toPlayer(player, new ObjectivePacket("captured.thisisunreal.objective_write", false));
            }
            case MARK_LET_IN -> {
                next(s, Step.SECRET);
                send(player, EV_SECRET, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
            }
            case MARK_GOODBYE -> {
                // Only meaningful during BOOM; boomTick also calls this at tick 1030, and the
                // guard stops a second transition if the talk's own mark already fired.
                if (s.step != Step.BOOM) {
                    return;
                }
                next(s, Step.TAKEN);
                send(player, EV_TAKEN, 0, s.held, Vec3.f_82478_, 0f);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5f, 0.4f);
            }
            case MARK_TOLD -> s.told = true;
            case MARK_ASK -> {
                if (s.step == Step.ARCHIVE) {
                    send(player, EV_ARCHIVE, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
                }
            }
            case MARK_HQ_OPEN -> {
                // Guarded so that only the talk started on entering ONWARD can open the
                // headquarters.
                if (s.step != Step.ONWARD) {
                    return;
                }
                Corridors.openHeadquarters(level, s.origin);
                level.m_5594_(null, BlockPos.m_274446_(s.local(142, 1, WHITE_Z + 8)),
                        SoundEvents.f_12056_, SoundSource.BLOCKS, 1.2f, 0.6f);
                send(player, EV_HQ, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                next(s, Step.HQ);
            }

            case MARK_HQ_ASK -> {
                if (s.step != Step.HQ_TALK) {
                    return;
                }
                next(s, Step.HQ_ASK);
                s.nudgedAt = level.m_46467_();
                ArgNetwork.toPlayer(player, new ObjectivePacket(
                        "captured.thisisunreal.objective_answer", false));
            }

            case MARK_HQ_PASS -> {
                // Each item is added to the inventory, and the second call is used only when the
                // add reports failure.
                ItemStack pass = new ItemStack(ModItems.SEAM_PASS.get());
                if (!player.m_150109_().m_36054_(pass)) {
                    player.m_36176_(pass, false);
                }
                ItemStack paper = DocumentItem.of(2);
                if (!player.m_150109_().m_36054_(paper)) {
                    player.m_36176_(paper, false);
                }
                player.m_6330_(SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8f, 0.8f);
            }
            case MARK_HQ_DONE -> {
                // Like MARK_GATE below, this acts only while the elder is waiting for an answer,
                // and sets stage 8.
                if (s.step != Step.HQ_ASK) {
                    return;
                }
                next(s, Step.HQ_DONE);
                StoryData.setCaptured(player, 8);
                send(player, EV_HQ_REST, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                ArgNetwork.toPlayer(player, new ObjectivePacket(
                        "captured.thisisunreal.objective_gate", false));
                StoryLog.debug("{} has been given the first base: the gate will open when they are ready",
                        player.m_36316_().getName());
            }

            case MARK_GATE -> {
                // Reached through answerTheElder's script, which ends with this mark; the step
                // check keeps a late or repeated mark from reopening the gate.
                if (s.step != Step.HQ_ASK) {
                    return;
                }
                next(s, Step.HQ_GATE);
                StoryData.setCaptured(player, 8);
                Corridors.openTheGate(level, s.origin);
                Vec3 gate = s.local(172.5, 2, WHITE_Z - 9);
                level.m_6263_(null, gate.f_82479_, gate.f_82480_, gate.f_82481_,
                        SoundEvents.f_12056_, SoundSource.BLOCKS, 2.0f, 0.5f);
                level.m_6263_(null, gate.f_82479_, gate.f_82480_, gate.f_82481_,
                        SoundEvents.f_12312_, SoundSource.BLOCKS, 2.0f, 0.5f);
                send(player, EV_GATE, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                ArgNetwork.toPlayer(player, new ObjectivePacket(
                        "captured.thisisunreal.objective_follow", false));
            }

            case MARK_BREACH -> {
                // The HANGAR check mirrors the one inside breach, so the 2000-tick fallback and
                // this mark cannot both start it.
                if (s.step == Step.HANGAR) {
                    breach(level, player, s);
                }
            }

            case MARK_ESCAPE -> {
                // Comes from the TORN talk in tearTick, which turns the breach into the run for
                // the arsenal.
                if (s.step != Step.BREACH) {
                    return;
                }
                next(s, Step.ESCAPE);
                send(player, EV_ESCAPE, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                ArgNetwork.toPlayer(player, new ObjectivePacket(
                        "captured.thisisunreal.objective_run", false));
            }

            default -> {
            }
        }
    }

    /**
     * The strike event goes out at once, and the effects follow 5 clock ticks later, only if the
     * player is then alive. Health becomes the larger of 5 and current minus 3: 20 goes to 17 and
     * 6 goes to 5, while 4 is raised to 5.
     */
    private static void hit(ServerLevel level, ServerPlayer player, State s) {
        send(player, EV_STRIKE, 1, Vec3.f_82478_, Vec3.f_82478_, 0f);
        later(s, 5, () -> {
            if (!player.m_6084_()) {
                return;
            }
            Cam.send(player, 5, Vec3.f_82478_, Vec3.f_82478_, 0);
            player.m_6330_(SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0f, 0.7f);
            player.m_6330_(SoundEvents.f_12323_, SoundSource.PLAYERS, 1.0f, 0.9f);
            player.m_21153_(Math.max(5.0f, player.m_21223_() - 3.0f));
            red(player, 0.45f, 30);
        });
    }

    // ---------------------------------------------------------------------------------------
    //  Chat
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChat(ServerChatEvent event) {
        // Registered at high priority; the text is lowercased with the root locale so the keyword
        // checks match regardless of case.
        ServerPlayer player = event.getPlayer();
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        String said = event.getRawText().toLowerCase(Locale.ROOT);
        long now = player.m_284548_().m_46467_();

        // During HQ_ASK any chat message is the answer to the elder, and the rest of the handler
        // is skipped.
        if (s.step == Step.HQ_ASK) {
            answerTheElder(player, s, said);
            return;
        }

        // Either keyword anywhere in the message counts, so a longer sentence that contains one is
        // accepted.
        if (s.step == Step.WRITE && (said.contains("знаю") || said.contains("know"))) {
            next(s, Step.LET_IN);
            ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
            Talks.to(player).fresh()
                    .pause(1200)
                    .as(OBFT, "captured.thisisunreal.let1")
                    .as(GSF, "captured.thisisunreal.let2")
                    .as(OBFT, "captured.thisisunreal.let3")
                    .mark(MARK_LET_IN).send();
            StoryLog.debug("{} says they know what to write: let in", player.m_36316_().getName());
            return;
        }
        // Replies are spaced at least 120 game ticks apart; messages sent during the cooldown get
        // no reply.
        if ((s.step == Step.QUESTIONS || s.step == Step.WRITE) && now - s.repliedAt > 120L) {
            s.repliedAt = now;
            // Four replies in rotation; every other one comes with a hit.
            String key = "captured.thisisunreal.reply" + (1 + s.replies++ % 4);
            Talks talk = Talks.to(player).front().pause(900).as(GSF, key);
            if (s.replies % 2 == 1) {
                talk.mark(MARK_REPLY_HIT);
            }
            talk.send();
        }
    }

    // ---------------------------------------------------------------------------------------
    //  The breach
    // ---------------------------------------------------------------------------------------

    private static void breach(ServerLevel level, ServerPlayer player, State s) {
        // Shared by MARK_BREACH, the HANGAR timeout, testTear and testHq; the step guard makes
        // only the first call count.
        if (s.step != Step.HANGAR) {
            return;
        }
        next(s, Step.BREACH);
        // rumbleTick measures from this clock value, and the seam is fixed at -30 for the roof,
        // the colossus and the tear.
        s.rumbleAt = s.clock;
        StoryData.setCaptured(player, 9);
        s.seam = -30;
        player.m_6330_(ModSounds.ROOF_RUMBLE.get(), SoundSource.MASTER, 1.0f, 1.0f);
        Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);

        send(player, EV_RUMBLE, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
        Talks.to(player).fresh()
                .pause(1500).as(ELDER, "captured.thisisunreal.hqb1")
                .pause(1200).say("captured.thisisunreal.hqb_wall").send();
        StoryLog.debug("{}: the hangar's roof is groaning", player.m_36316_().getName());
    }

    private static void rumbleTick(ServerLevel level, ServerPlayer player, State s) {
        // A shake at ticks 10, 30, 50… of every 20, and additionally every 8 ticks after tick 110,
        // so it thickens as ROOF approaches.
        int k = s.clock - s.rumbleAt;
        if (k % 20 == 10 || (k > 110 && k % 8 == 0)) {
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
        if (k == 80) {
            player.m_6330_(ModSounds.ROOF_RUMBLE.get(), SoundSource.MASTER, 1.0f, 0.85f);
        }
        // At SQUAD (50 ticks) the squad radio plays at the gate, using the same gate spot as
        // MARK_GATE.
        if (k == SQUAD) {
            Vec3 gate = s.local(172.5, 2, WHITE_Z - 9);
            level.m_6263_(null, gate.f_82479_, gate.f_82480_, gate.f_82481_,
                    ModSounds.AGENT_RADIO.get(), SoundSource.HOSTILE, 2.0f, 0.8f);
            send(player, EV_SQUAD, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
            Talks.to(player).front()
                    .as(ELDER, "captured.thisisunreal.hqb_squad").send();
        }
        if (k == ROOF) {                     // the roof gives way
            // Setting breachAt makes tearTick stop calling rumbleTick from the next tick and start
            // its own k count.
            s.breachAt = s.clock;
            Vec3 at = stands(s);
            for (int i = 0; i < 3; i++) {
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0f, 0.5f + i * 0.1f);
            }
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    ModSounds.HANGAR_TEAR.get(), SoundSource.BLOCKS, 6.0f, 0.7f);
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
            send(player, EV_BREACH, 0, at, Vec3.f_82478_, 0f);
            StoryLog.debug("{}: the hangar's roof is in", player.m_36316_().getName());
        }
    }

    /**
     * All three follow s.seam, so changing the seam in holding moves the colossus spawn and the
     * head effects with it.
     */
    private static Vec3 stands(State s) {
        return s.local(192.5, 20.0, WHITE_Z + s.seam + 0.5);
    }

    private static Vec3 bodyAt(State s) {
        return s.local(226.5, 64.0, WHITE_Z + s.seam + 0.5);
    }

    private static Vec3 headAt(State s) {
        return bodyAt(s).m_82520_(-15, 50, 0);
    }

    /** Where the player is put back when caught in the wrong place. */
    private static Vec3 byTheGate(State s) {
        // In the arsenal the player is put back inside the arsenal; in every other step, at the
        // hangar side of the gate.
        if (s.step == Step.ARSENAL) {
            return s.local(143.0, 1.0, 460.5);
        }
        return s.local(170.5, 1.0, 466.5);
    }

    private static BlockPos seamAt(State s) {
        return BlockPos.m_274446_(s.local(192.0, 20.0, WHITE_Z + s.seam));
    }

    private static void tearTick(ServerLevel level, ServerPlayer player, State s) {
        // rumbleTick runs only between breach and ROOF; once breachAt is set, the rest of this
        // method takes over.
        if (s.breachAt < 0 && s.rumbleAt >= 0) {
            rumbleTick(level, player, s);
        }
        if (s.breachAt < 0) {
            return;
        }
        int k = s.clock - s.breachAt;
        // w is 2, so each of the first 20 ticks breaks a 2-block strip moving west: k = 0 covers x
        // 190 to 192, and k = 19 covers 152 to 154, which reaches HANGAR_X0.
        if (k < ROOF_TICKS) {
            int w = Mth.m_14167_(2.0f);
            Corridors.breakTheRoof(level, s.origin, 192 - w * (k + 1), 192 - w * k);
            if (k % 4 == 0) {
                Vec3 p = s.local(192 - w * k, 20.0, WHITE_Z + s.seam + 0.5);
                level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ModSounds.HANGAR_TEAR.get(),
                        SoundSource.BLOCKS, 5.0f, 0.6f + level.f_46441_.m_188501_() * 0.3f);
                Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
            }
        }
        // Looked up by UUID every tick; while it is null (before COMES, or if the entity is gone)
        // every branch that needs the colossus is skipped.
        Colossus it = s.colossus != null && level.m_8791_(s.colossus) instanceof Colossus c ? c : null;
        Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
        Vec3 at = stands(s);
        if (k == COMES) {
            // The colossus is spawned once, at COMES (k = 8), with its body east of the hangar and
            // its target at the seam; the UUID is kept for lookup and for reset.
            it = Colossus.come(level, bodyAt(s), seamAt(s));
            s.colossus = it.m_20148_();
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 12, at.f_82481_,
                    SoundEvents.f_215781_, SoundSource.HOSTILE, 5.0f, 0.5f);
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 12, at.f_82481_,
                    (SoundEvent) SoundEvents.f_11689_.m_203334_(), SoundSource.HOSTILE, 5.0f, 0.5f);
        }
        if (k == 98) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11880_, SoundSource.HOSTILE, 5.0f, 0.5f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11738_, SoundSource.HOSTILE, 5.0f, 0.4f);
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
            Talks.to(player).fresh().whisper("captured.thisisunreal.hqb_still")
                    .as(ELDER, "captured.thisisunreal.hqb_fire").send();
        }
        if (k == REACHES && it != null) {
            it.phase(1);
            StoryLog.debug("{}: its hands come; you are at z {}", player.m_36316_().getName(),
                    local.f_82481_);
            // At REACHES a player south of the colossus's south edge plus 3 is too close and is
            // moved back by the gate.
            if (local.f_82481_ < Colossus.southEdge(s.seam, 1.0f) + 3.0) {   // too close to the seam
                Vec3 by = byTheGate(s);
                player.m_8999_(level, by.f_82479_, by.f_82480_, by.f_82481_, 180, -30);
                Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
                Talks.to(player).fresh().whisper("captured.thisisunreal.hqb_pulled").send();
            }
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 6, at.f_82481_,
                    SoundEvents.f_215769_, SoundSource.HOSTILE, 5.0f, 0.4f);
        }
        if (k == 113 && it != null) {
            it.scream();
            send(player, EV_SCREAM, 0, headAt(s), Vec3.f_82478_, 0f);
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
        // (k - 213) % 7 is zero only for k ≡ 3 mod 7, so explosions fall on k = 115, 122, … 248,
        // twenty of them within the 113 to 253 window.
        if (k >= 113 && k <= 253 && (k - PULLS) % 7 == 0) {
            explosion(level, player, s, k);
        }
        if (k == PULLS && it != null) {
            it.phase(2);
            Talks.to(player).fresh().as(ELDER, "captured.thisisunreal.hqb2").send();
        }
        // From PULLS up to k = 288 the tear widens each tick with the colossus's pull; the crash
        // sound every 9 ticks stops at TORN.
        if (it != null && it.phase() >= 2 && k <= 288) {
            tear(level, s, it.pulled(0.0f));
            if (k % 9 == 0 && k < TORN) {
                Vec3 mid = s.local(172.0, 10, WHITE_Z + s.seam + 0.5);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_11913_,
                        SoundSource.BLOCKS, 3.0f, 0.5f);
                if (k % 18 == 0) {
                    Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
                }
            }
        }
        if (k == TORN && it != null) {
            it.phase(3);
            // At TORN, a player whose z is still north of the seam is brought back through
            // byTheGate with a red flash; the talk's MARK_ESCAPE then moves BREACH on to ESCAPE.
            if (local.f_82481_ < s.seam) {          // still on the far side of the seam
                Vec3 back = byTheGate(s);
                player.m_8999_(level, back.f_82479_, back.f_82480_, back.f_82481_, 180, 0);
                Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
                red(player, 0.6f, 30);
            }
            Talks.to(player).fresh().mark(MARK_ESCAPE)
                    .shout("captured.thisisunreal.hqb3").send();
        }
        if (k == SWATS && it != null) {
            Vec3 white = s.local(0, 0, WHITE_Z);
            // Three swat targets relative to the white origin: two across the hangar at z -19.5
            // and one deeper at z -44.5.
            it.swat(BlockPos.m_274446_(white.m_82520_(181.5, 1, -19.5)),
                    BlockPos.m_274446_(white.m_82520_(160.5, 1, -19.5)),
                    BlockPos.m_274446_(white.m_82520_(172.5, 1, -44.5)));
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 6, at.f_82481_,
                    SoundEvents.f_215769_, SoundSource.HOSTILE, 5.0f, 0.5f);
        }
        for (int i = 0; i < 3; i++) {               // each swat, where it lands
            // Colossus.swatAt(i) gives each swat's delay after SWATS; the effects play where
            // it.swatted(i) reports the hit.
            if (k == SWATS + Colossus.swatAt(i) && it != null) {
                Vec3 on = Vec3.m_82539_(it.swatted(i));
                level.m_6263_(null, on.f_82479_, on.f_82480_, on.f_82481_,
                        ModSounds.COLOSSUS_STEP.get(), SoundSource.HOSTILE, 6.0f, 0.9f);
                level.m_6263_(null, on.f_82479_, on.f_82480_, on.f_82481_,
                        ModSounds.HANGAR_TEAR.get(), SoundSource.BLOCKS, 5.0f, 0.8f);
                level.m_6263_(null, on.f_82479_, on.f_82480_, on.f_82481_,
                        SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0f, 0.6f);
                level.m_8767_(ParticleTypes.f_123812_, on.f_82479_, on.f_82480_ + 1, on.f_82481_,
                        1, 0, 0, 0, 0);
                level.m_8767_(ParticleTypes.f_123755_, on.f_82479_, on.f_82480_ + 1, on.f_82481_,
                        40, 5, 1, 5, 0.05);
                Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
                send(player, EV_SWAT, i, on, Vec3.f_82478_, 0f);
            }
        }
        // Taking and demolition run only while the colossus entity exists; escapeTick runs once
        // cameAt is set, even without it.
        if (s.takeAt >= 0 && it != null) {
            takeTick(level, player, s, it);
        }
        if (s.demolishAt >= 0 && s.clock >= s.demolishAt && it != null) {
            demolishTick(level, player, s, it);
        }
        if (s.cameAt >= 0) {
            escapeTick(level, player, s, it);
        }
        // Falling below the floor sends you back, except down the shaft under the arsenal.
        boolean underTheArsenal = local.f_82479_ > 134 && local.f_82479_ < 152
                && local.f_82481_ > -31 && local.f_82481_ < -10 && local.f_82480_ > -17;
        // Relative y below -10 counts as falling out, unless the player is inside the arsenal's x
        // 134 to 152, z -31 to -10 column, which is the way down to the capsule; the fall value is
        // also cleared.
        if (local.f_82480_ < -10 && !underTheArsenal) {
            Vec3 back = byTheGate(s);
            player.m_8999_(level, back.f_82479_, back.f_82480_, back.f_82481_, 180, 0);
            player.f_19789_ = 0;
            red(player, 0.5f, 30);
        }
    }

    /** A random blast on the hangar floor or walls near the seam. */
    private static void explosion(ServerLevel level, ServerPlayer player, State s, int k) {
        RandomSource random = level.f_46441_;
        // Picks one of three surfaces: 0 is the floor (x 155 to 188, y 0), 1 the west wall at x
        // 152, and 2 the east wall at x 192; both walls use y 4 to 17. Z is always within 6 of the
        // seam.
        int where = random.m_188503_(3);
        double x = where == 0 ? 155 + random.m_188503_(34) : where == 1 ? 152.0 : 192.0;
        double y = where == 0 ? 0.0 : 4 + random.m_188503_(14);
        double z = s.seam + random.m_188503_(13) - 6;
        Vec3 at = s.local(x + 0.5, y + 0.5, WHITE_Z + z + 0.5);
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_,
                30, 1.2, 1.2, 1.2, 0.08);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.BLOCKS, 5.0f, 0.6f + random.m_188501_() * 0.3f);
        // Each blast also removes blocks within radius 2 through Corridors.blowOut.
        Corridors.blowOut(level, BlockPos.m_274446_(at), 2);
        if (k % 14 == 0) {
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
    }

    /**
     * X 174.5, high up, with z halfway between the colossus's north and south edges.
     */
    private static Vec3 leanAt(State s) {
        return s.local(174.5, 54.0,
                WHITE_Z + Colossus.northEdge(s.seam, 1f) * 0.5 + Colossus.southEdge(s.seam, 1f) * 0.5);
    }

    private static void takeTick(ServerLevel level, ServerPlayer player, State s, Colossus it) {
        // j counts from takeAt; the stages fall at j = 0 (reach), 45 (arsenal opens), 105 (weapon
        // removed), 135 (the player is told) and after 240 (hand off to demolition).
        int j = s.clock - s.takeAt;
        BlockPos o = s.origin.m_7918_(0, 0, WHITE_Z);
        // The carbine if it is still there, else the blaster, else the carbine's empty case.
        BlockPos carbine = carbineAt(s);
        BlockPos blaster = o.m_7918_(151, 2, -25);
        if (j == 0) {
            // The carbine's case is preferred if it still holds a weapon, then the blaster's; if
            // both are empty, the carbine's case is targeted anyway.
            BlockPos target = gunIn(level, carbine) ? carbine
                    : gunIn(level, blaster) ? blaster : carbine;
            it.take(target, leanAt(s));
            Vec3 h = headAt(s);
            level.m_6263_(null, h.f_82479_, h.f_82480_, h.f_82481_, SoundEvents.f_215769_,
                    SoundSource.HOSTILE, 8.0f, 0.45f);
            Talks.to(player).fresh()
                    .shout("captured.thisisunreal.hqb_take").send();
        }
        if (j == 45) {
            Corridors.openTheArsenal(level, s.origin);
            Vec3 c = Vec3.m_82512_(carbine);
            level.m_6263_(null, c.f_82479_, c.f_82480_ + 6, c.f_82481_, SoundEvents.f_11913_,
                    SoundSource.BLOCKS, 4.0f, 0.5f);
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
        if (j == 105) {                     // the weapon is taken out of the case
            // Reads back whatever target the colossus holds rather than recomputing, so the case
            // chosen at j = 0 is the one emptied.
            BlockPos target = it.target();
            BlockState state = level.m_8055_(target);
            // Only a weapon case still holding a weapon is emptied; otherwise took stays 0 and the
            // j = 135 line reports nothing taken.
            if (state.m_60734_() instanceof WeaponCaseBlock
                    && (Integer) state.m_61143_(WeaponCaseBlock.WEAPON) > 0) {
                s.took = (Integer) state.m_61143_(WeaponCaseBlock.WEAPON);
                s.taken = true;
                level.m_7731_(target, state.m_61124_(WeaponCaseBlock.WEAPON, 0), 3);
                level.m_8767_(ParticleTypes.f_123762_, target.m_123341_() + 0.5,
                        target.m_123342_() + 0.5, target.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.02);
            }
            level.m_6263_(null, target.m_123341_(), target.m_123342_(), target.m_123343_(),
                    SoundEvents.f_11794_, SoundSource.BLOCKS, 2.0f, 0.5f);
        }
        if (j == 135) {
            // took 2 means the carbine was taken, split on whether the blaster is still in its
            // case; took 1 means the blaster; any other value means nothing.
            String said = s.took == 2
                    ? gunIn(level, blaster)
                        ? "captured.thisisunreal.hqb_took_carbine"
                        : "captured.thisisunreal.hqb_took_carbine_had"
                    : s.took == 1
                            ? "captured.thisisunreal.hqb_took_blaster"
                            : "captured.thisisunreal.hqb_took_none";
            // Setting taken here as well unlocks the carbine case even when nothing was removed at
            // j = 105.
            s.taken = true;
            Talks.to(player).fresh()
                    .say(said)
                    .say("captured.thisisunreal.arsenal2")
                    .say("captured.thisisunreal.hqb_sweep").send();
        }
        if (j > 240) {
            s.takeAt = -1;
            // Demolition starts 40 ticks later, and only if it has never been scheduled, so a
            // second pass through here does not push it back.
            if (s.demolishAt == -1) {
                s.demolishAt = s.clock + 40;
            }
        }
    }

    /** Whether the block at {@code p} is a weapon case that still holds a weapon. */
    private static boolean gunIn(ServerLevel level, BlockPos p) {
        BlockState state = level.m_8055_(p);
        return state.m_60734_() instanceof WeaponCaseBlock
                && (Integer) state.m_61143_(WeaponCaseBlock.WEAPON) > 0;
    }

    private static void demolishTick(ServerLevel level, ServerPlayer player, State s,
                                     Colossus it) {
        BlockPos o = s.origin.m_7918_(0, 0, WHITE_Z);
        // The first call builds the whole ordered removal list, and later calls only consume it.
        if (s.rubble == null) {
            if (!Corridors.hasTeleporter(level, s.origin)) {
                Corridors.teleporter(level, s.origin);
            }
            // Every solid block of the base outside the arsenal, ordered east to west and top
            // first, with some noise.
            List<long[]> found = new ArrayList<>();
            RandomSource random = level.f_46441_;
            for (int x = 142; x <= 193; x++) {
                for (int z = -51; z <= 44; z++) {
                    // Keeps columns with x above 152 or z outside -31 to -10, which leaves the
                    // arsenal block standing.
                    if (x > 152 || z < -31 || z > -10) {
                        for (int y = -2; y <= 24; y++) {
                            BlockPos p = o.m_7918_(x, y, z);
                            if (!level.m_8055_(p).m_60795_()) {
                                // Lower keys are removed first: (202 - x) * 64 puts eastern
                                // columns first, and - y * 2 puts higher blocks earlier. For
                                // example, x 193, y 24 gives 528 plus noise, while x 192, y -2
                                // gives 644 plus noise. The noise (0 to 47) plus the height term
                                // spans about 100, more than 64, so neighbouring columns overlap
                                // slightly.
                                long order = (202 - x) * 64 + random.m_188503_(48) - y * 2;
                                found.add(new long[] {order, p.m_121878_()});
                            }
                        }
                    }
                }
            }
            // Sorted by key, then only the packed positions are kept.
            found.sort(Comparator.comparingLong(entry -> entry[0]));
            s.rubble = new long[found.size()];
            for (int i = 0; i < found.size(); i++) {
                s.rubble[i] = found.get(i)[1];
            }
            s.rubbleAt = 0;
            it.phase(5);
            Talks.to(player).fresh().whisper("captured.thisisunreal.hqd_breaking").send();
            StoryLog.debug("{}: the rest of theirs coming down ({} blocks)", player.m_36316_().getName(),
                    found.size());
        }

        RandomSource random = level.f_46441_;
        if (s.clock % 45 == 0) {
            Vec3 h = s.local(137.5, 0.5, 464.0);
            level.m_6263_(null, h.f_82479_, h.f_82480_, h.f_82481_,
                    random.m_188499_() ? SoundEvents.f_12600_ : SoundEvents.f_12011_,
                    SoundSource.BLOCKS, 0.9f, 0.6f + random.m_188501_() * 0.4f);
        }
        // At 70 entries a tick, a list of 7000 blocks takes 100 ticks; entries that are already
        // air still use up a slot.
        int end = Math.min(s.rubble.length, s.rubbleAt + RUBBLE_A_TICK);
        BlockPos front = null;
        while (s.rubbleAt < end) {
            BlockPos p = BlockPos.m_122022_(s.rubble[s.rubbleAt]);
            BlockState there = level.m_8055_(p);
            front = p;
            if (!there.m_60795_()) {
                // About one block in 45 is flung as a moving block through Corridors.fly; the rest
                // are set to air with update flag 2.
                if (random.m_188503_(45) == 0) {
                    Corridors.fly(level, p, there);
                } else {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
            s.rubbleAt++;
        }
        if (front != null) {
            // The colossus follows the demolition front, 34 blocks east and 64 up, with z clamped
            // between origin z - 40 and origin z + 32 so it stays over the base.
            double fz = Mth.m_14045_(front.m_123343_(), o.m_123343_() - 50 + 10, o.m_123343_() + 42 - 10);
            it.walk(new Vec3(front.m_123341_() + 34, o.m_123342_() + 20 + 44, fz), 0.35);
            if (s.clock % 16 == 0) {
                // Two random upcoming entries within the next 300 (capped at the last) are passed
                // to smash in ascending z order.
                BlockPos a = BlockPos.m_122022_(s.rubble[Math.min(s.rubble.length - 1,
                        s.rubbleAt + random.m_188503_(300))]);
                BlockPos b = BlockPos.m_122022_(s.rubble[Math.min(s.rubble.length - 1,
                        s.rubbleAt + random.m_188503_(300))]);
                it.smash(a.m_123343_() < b.m_123343_() ? a : b, a.m_123343_() < b.m_123343_() ? b : a);
            }
            if (s.clock % 9 == 0) {
                Vec3 at = Vec3.m_82512_(front);
                level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_,
                        1, 0, 0, 0, 0);
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_,
                        25, 2.0, 2.0, 2.0, 0.06);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                        SoundSource.BLOCKS, 6.0f, 0.5f + random.m_188501_() * 0.3f);
                if (s.clock % 27 == 0) {
                    Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
                }
            }
        }

        // Setting demolishAt to -2 ends demolition for good, and cameAt turns on escapeTick.
        if (s.rubbleAt >= s.rubble.length) {
            s.demolishAt = -2;
            s.rubble = null;
            it.phase(6);
            it.walk(s.local(168.5, 60.0, 458.5), 0.3);
            s.cameAt = s.clock;
            Talks.to(player).fresh()
                    .pause(2500)
                    .shout("captured.thisisunreal.hqd_bad")
                    .say("captured.thisisunreal.hqd_no_way")
                    .say("captured.thisisunreal.hqd_your_world")
                    .say("captured.thisisunreal.hqd_down").send();
            // 120 ticks later the hatch is set shut and its sounds play; at 180, the pry and down
            // events and the new objective follow.
            later(s, 120, () -> {
                Corridors.hatch(level, s.origin, false);
                Vec3 h1 = s.local(137.5, 0.5, 464.0);
                level.m_6263_(null, h1.f_82479_, h1.f_82480_, h1.f_82481_,
                        SoundEvents.f_12012_, SoundSource.BLOCKS, 1.5f, 0.6f);
                level.m_6263_(null, h1.f_82479_, h1.f_82480_, h1.f_82481_,
                        SoundEvents.f_11794_, SoundSource.BLOCKS, 1.5f, 0.6f);
            });
            later(s, 180, () -> {
                send(player, EV_PRY, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
                send(player, EV_DOWN, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                ArgNetwork.toPlayer(player, new ObjectivePacket(
                        "captured.thisisunreal.objective_down", false));
            });
            StoryLog.debug("{}: theirs is down; it is coming", player.m_36316_().getName());
        }
    }

    private static void underTheArsenal(ServerLevel level, ServerPlayer player, State s) {
        // Builds the teleporter the first time; if one already exists, the hatch is reset instead.
        // The pry event follows 70 ticks later.
        if (!Corridors.hasTeleporter(level, s.origin)) {
            Corridors.teleporter(level, s.origin);
        } else {
            Corridors.hatch(level, s.origin, true);
        }
        later(s, 70, () -> send(player, EV_PRY, 1, s.local(137.5, 0.4, 464.0), s.local(139.6, 1.0, 463.8), 0f));
    }

    private static BlockPos carbineAt(State s) {
        return s.origin.m_7918_(151, 2, 458);
    }

    /** The carbine's case cannot be used until the colossus has taken from the arsenal. */
    public static boolean weaponsLocked(ServerPlayer player, BlockPos pos) {
        State s = STATES.get(player.m_20148_());
        // True only in ESCAPE or ARSENAL, before the colossus has taken, and only for the
        // carbine's exact position.
        return s != null && (s.step == Step.ESCAPE || s.step == Step.ARSENAL) && !s.taken && pos.equals(carbineAt(s));
    }

    private static Vec3 capsuleAt(State s) {
        return s.local(145.5, -15.0, 460.5);
    }

    private static void escapeTick(ServerLevel level, ServerPlayer player, State s, @Nullable Colossus it) {
        Vec3 local = player.m_20182_().m_82546_(s.local(0, 0, WHITE_Z));
        // Below relative y -8 inside the arsenal column counts as having gone down the shaft; this
        // happens once and announces the capsule.
        boolean down = local.f_82480_ < -8.0 && local.f_82479_ > 134.0 && local.f_82479_ < 152.0
                && local.f_82481_ > -31.0 && local.f_82481_ < -10.0;
        if (s.downAt < 0 && down) {
            s.downAt = s.clock;
            ArgNetwork.toPlayer(player, new ObjectivePacket("captured.thisisunreal.objective_capsule", false));
            Talks.to(player).fresh().pause(600).say("captured.thisisunreal.hqt_ready")
                    .say("captured.thisisunreal.hqt_unknown").say("captured.thisisunreal.hqt_capsule").send();
            Vec3 c = capsuleAt(s);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.BLOCKS,
                    2.0f, 0.5f);
        }
        if (s.downAt >= 0 && s.chargeAt < 0) {
            Vec3 c = capsuleAt(s);
            // Within 1.4 blocks on x and z and 2 on y of the capsule counts as in; after 600 ticks
            // down the player is placed there anyway.
            boolean in = Math.abs(player.m_20185_() - c.f_82479_) < 1.4
                    && Math.abs(player.m_20189_() - c.f_82481_) < 1.4 && Math.abs(player.m_20186_() - c.f_82480_) < 2.0;
            if (in || s.clock - s.downAt > 600) {
                if (!in) {
                    player.m_8999_(level, c.f_82479_, c.f_82480_, c.f_82481_, -90.0f, 0.0f);
                }
                s.chargeAt = s.clock;
                ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
                Talks.to(player).fresh().say("captured.thisisunreal.hqt_core").send();
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12288_, SoundSource.BLOCKS,
                        2.0f, 0.6f);
            }
        }
        if (s.chargeAt >= 0) {
            int j = s.clock - s.chargeAt;
            Vec3 c = capsuleAt(s);
            // The charge runs off j: clicks every 4 ticks below 90, a sound at 40, particles and
            // shakes every 10 ticks from 50 to 110, the flash at 115, and departure at 125.
            if (j < 90 && j % 4 == 0) {
                Vec3 key = s.local(140.5, -14.0, 461.5);
                level.m_6263_(null, key.f_82479_, key.f_82480_, key.f_82481_,
                        (SoundEvent) SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.6f,
                        1.4f + level.f_46441_.m_188501_() * 0.4f);
            }
            if (j == 40) {
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11739_, SoundSource.BLOCKS,
                        3.0f, 0.5f);
            }
            if (j > 40 && j < 120 && j % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.8, 1.2, 0.8,
                        0.05);
                Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
            }
            if (j == 115) {
                send(player, EV_FLASH, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
            }
            if (j == 125) {
                away(player, s);
            }
        }
    }

    /** The capsule lands in the overworld, some way from the player's spawn. */
    private static void away(ServerPlayer player, State s) {
        // Lands around the player's respawn point if one is set in the overworld dimension, else
        // around the world's shared spawn.
        ServerLevel world = player.f_8924_.m_129783_();
        BlockPos home = player.m_8961_() != null && player.m_8963_() == Level.f_46428_ ? player.m_8961_()
                : world.m_220360_();
        RandomSource random = player.m_217043_();
        double a = random.m_188500_() * Math.PI * 2.0;
        // Distance 140 to 279 blocks at a random angle; for example, home (0, 64, 0), angle 0 and
        // d 200 give x 200, z 0.
        double d = 140 + random.m_188503_(140);
        int x = home.m_123341_() + (int) (Math.cos(a) * d);
        int z = home.m_123343_() + (int) (Math.sin(a) * d);
        // Chunk coordinates (x >> 4, z >> 4) are fetched so the heightmap below reads the landing
        // column.
        world.m_6325_(x >> 4, z >> 4);
        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos base = new BlockPos(x, y, z);
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Roughly circular: points with dx² + dz² up to 30 to 37 inside the 11 by 11
                // square get a floor block under them and are cleared for 7 blocks upward.
                if (dx * dx + dz * dz <= 30 + random.m_188503_(8)) {
                    world.m_7731_(base.m_7918_(dx, -1, dz), ModBlocks.BLACK_PANEL.get().m_49966_(), 3);
                    for (int h = 0; h <= 6; h++) {
                        world.m_7731_(base.m_7918_(dx, h, dz), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        Corridors.capsule(world, base.m_7495_());
        for (int[] c : new int[][] {{-4, -3}, {4, 3}}) {
            for (int h = 0; h < 3 + random.m_188503_(3); h++) {
                world.m_7731_(base.m_7918_(c[0], h, c[1]), ModBlocks.CABLE_BUNDLE.get().m_49966_(), 3);
            }
        }
        world.m_7731_(base.m_7918_(-4, 0, 1), ModBlocks.BLACK_PANEL.get().m_49966_(), 3);
        player.m_8999_(world, x + 0.5, y, z + 0.5, -90.0f, 0.0f);
        player.f_19789_ = 0.0f;
        StoryData.setCaptured(player, 11);
        StoryData.setHardcore(player, false);
        send(player, EV_HARDCORE, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
        send(player, EV_END, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
        send(player, EV_ARRIVE, 0, new Vec3(x - 3.5, y, z + 1.5), new Vec3(x + 0.5, y, z + 0.5), 0f);
        world.m_6263_(null, x, y, z, SoundEvents.f_12287_, SoundSource.BLOCKS, 0.6f, 1.0f);
        Talks.to(player).fresh().pause(3500).say("captured.thisisunreal.hqt_arrived1").send();
        ArgNetwork.toPlayer(player, new ObjectivePacket("captured.thisisunreal.objective_core", false));
        // The stored stage is 11 by now, so resume will not rebuild a state after this removal.
        STATES.remove(player.m_20148_());
        Rupture.start(player, base);
        StoryLog.debug("{} is out: the capsule came down in the overworld at {}", player.m_36316_().getName(), base);
    }

    /** Widens the torn rows around the seam as far as {@code pulled} reaches. */
    private static void tear(ServerLevel level, State s, float pulled) {
        // The tear reaches 9 * pulled rows north but only 3 * pulled south; with seam -30 and
        // pulled 0.5, north is -36 and south is -27.
        int north = s.seam - 2 - Mth.m_14143_(9.0f * pulled);
        int south = s.seam + 2 + Mth.m_14143_(3.0f * pulled);
        // The inverted bounds from State, or from holding, trigger a first tear of the five rows
        // from seam - 2 to seam + 2.
        if (s.tornSouth < s.tornNorth) {
            s.tornNorth = s.seam - 2;
            s.tornSouth = s.seam + 2;
            for (int z = s.tornNorth; z <= s.tornSouth; z++) {
                Corridors.tearRow(level, s.origin, z);
            }
        }
        int before = s.tornSouth - s.tornNorth;
        // Only rows beyond the current bounds are torn, one at a time outward, so calling every
        // tick with the same pull does no extra work.
        while (s.tornNorth > north) {
            Corridors.tearRow(level, s.origin, --s.tornNorth);
        }
        while (s.tornSouth < south) {
            Corridors.tearRow(level, s.origin, ++s.tornSouth);
        }
        // The sound and the edge particles play only on ticks when the tear actually widened.
        if (s.tornSouth - s.tornNorth > before) {
            RandomSource random = level.f_46441_;
            Vec3 mid = s.local(172.0 + random.m_188503_(21) - 10.0, 10.0, WHITE_Z + s.seam + 0.5);
            level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, ModSounds.HANGAR_TEAR.get(),
                    SoundSource.BLOCKS, 5.0f, 0.55f + random.m_188501_() * 0.35f);
            for (int edge : new int[] {s.tornNorth - 1, s.tornSouth + 1}) {
                for (int i = 0; i < 6; i++) {
                    Vec3 p = s.local(152 + random.m_188503_(41) + 0.5, random.m_188503_(22) - 1,
                            WHITE_Z + edge + 0.5);
                    level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.6, 0.6, 0.2, 0.5);
                    level.m_8767_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.8, 0.8, 0.3, 0.02);
                }
            }
        }
    }

    /** Restores the torn hangar and its colossus when resuming in the arsenal. */
    private static void holding(ServerLevel level, State s) {
        // Any colossus within 90 blocks of the hangar middle is reused and its seam read back;
        // otherwise a new one is spawned at seam -30.
        Vec3 middle = s.local(172.0, 20.0, 450.0);
        Colossus it = level.m_45976_(Colossus.class, new AABB(middle, middle).m_82400_(90.0)).stream()
                .findFirst().orElse(null);
        if (it != null) {
            s.seam = it.seam().m_123343_() - s.origin.m_123343_() - WHITE_Z;
        } else {
            s.seam = -30;
            it = Colossus.come(level, bodyAt(s), seamAt(s));
        }
        Corridors.breakTheRoof(level, s.origin, s.seam);
        it.phase(3);
        s.colossus = it.m_20148_();
        // After the two lines, k = clock - breachAt is TORN + 100 = 383, past every fixed moment
        // up to TORN, so the roof strips, spawn and pull events do not replay.
        s.clock += TORN + 100;                 // a fresh clock would leave breachAt negative, read as unbroken
        s.breachAt = s.clock - TORN - 100;
        s.tornNorth = Integer.MAX_VALUE;
        s.tornSouth = Integer.MIN_VALUE;
        tear(level, s, 1.0f);
    }

    /** The elder's reply to what the player said; {@code said} is null for silence. Answers once. */
    private static void answerTheElder(ServerPlayer player, State s, @Nullable String said) {
        // nudgedAt doubles as the "already answered" flag, so only the first answer or timeout
        // counts.
        if (s.nudgedAt < 0L) {
            return;
        }
        s.nudgedAt = -1L;
        ArgNetwork.toPlayer(player, new ObjectivePacket("", true));
        // Silence gives the silent reply; text containing any of the four listed substrings gives
        // the told reply; anything else gives the other reply.
        String answer = said == null ? "captured.thisisunreal.hq_silent"
                : !said.contains("сказал") && !said.contains("???")
                && !said.contains("велел") && !said.contains("told")
                ? "captured.thisisunreal.hq_other" : "captured.thisisunreal.hq_told";
        Talks to = Talks.to(player).fresh().pause(1500).as(ELDER, answer).pause(1500);
        for (int i = 8; i <= 12; i++) {
            to.as(ELDER, "captured.thisisunreal.hq" + i);
        }
        to.whisper("captured.thisisunreal.hq13").pause(1200).mark(MARK_GATE).send();
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            State s = STATES.get(player.m_20148_());
            // From ESCORT until the white corridor every block interaction is cancelled; in
            // SECRET, clicking one of the four screen, computer, terminal or port blocks sends
            // EV_SECRET again.
            if (s != null && s.step.ordinal() >= Step.ESCORT.ordinal() && s.step.ordinal() < Step.WHITE.ordinal()) {
                event.setCanceled(true);
                BlockState state = player.m_284548_().m_8055_(event.getPos());
                if (s.step == Step.SECRET && (state.m_60713_(ModBlocks.SCREEN.get())
                        || state.m_60713_(ModBlocks.COMPUTER.get())
                        || state.m_60713_(ModBlocks.TERMINAL.get())
                        || state.m_60713_(ModBlocks.USB_PORT.get()))) {
                    send(player, EV_SECRET, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
                }
            }
        }
    }

    public static void archiveDone(ServerPlayer player) {
        State s = STATES.get(player.m_20148_());
        // Does anything only in ARCHIVE; it opens the white room door, sets stage 5 and hands over
        // the folder.
        if (s != null && s.step == Step.ARCHIVE) {
            next(s, Step.ONWARD);
            StoryData.setCaptured(player, 5);
            Corridors.whiteRoomDoor(player.m_284548_(), s.origin, true);
            player.m_284548_()
                    .m_5594_(null, BlockPos.m_274446_(s.local(118.0, 1.0, 488.0)), SoundEvents.f_12056_,
                            SoundSource.BLOCKS, 1.0f, 0.8f);
            Talks.to(player).fresh().pause(800).say("captured.thisisunreal.archive_done").pause(900)
                    .whisper("captured.thisisunreal.archive_gift").send();
            ItemStack folder = DocumentItem.of(5);
            if (!player.m_150109_().m_36054_(folder)) {
                player.m_36176_(folder, false);
            }
            player.m_6330_(SoundEvents.f_11713_, SoundSource.MASTER, 1.0f, 0.9f);
            send(player, EV_ONWARD, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
            StoryLog.debug("{} has been shown the archive: on to the rest of them", player.m_36316_().getName());
        }
    }

    public static void answer(ServerPlayer player, String text) {
        State s = STATES.get(player.m_20148_());
        if (s != null && s.step == Step.SECRET) {
            // Only the exact trimmed DETONATE text in the SECRET step starts the meltdown;
            // anything else is ignored.
            if (!text.trim().equals(DETONATE)) {
                return;
            }
            next(s, Step.BOOM);
            StoryLog.debug("{} typed the core's own end: it goes", player.m_36316_().getName());
        }
    }

    private static void boomTick(ServerLevel level, ServerPlayer player, State s, Vec3 core) {
        level.m_213780_();
        // t counts ticks since BOOM started; the scripted beats fall at 1, 34, 98, 110, 125, 175,
        // 207 and 230.
        int t = s.ticks;
        if (t == 1) {
            send(player, EV_MELTDOWN, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
            ArgNetwork.toPlayer(player, StoryPacket.of(26, 8, 45));
            level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, ModSounds.CORE_MELTDOWN.get(),
                    SoundSource.BLOCKS, 4.0f, 1.0f);
            level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_11736_, SoundSource.BLOCKS,
                    4.0f, 0.3f);
            Talks.to(player).fresh().as(OBFT, "captured.thisisunreal.boom1").send();
        }
        // The meltdown sound repeats every 200 ticks starting at 100, and the shake every 10.
        if (t % 200 == 100) {
            level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, ModSounds.CORE_MELTDOWN.get(),
                    SoundSource.BLOCKS, 4.0f, 0.9f);
        }
        if (t % 10 == 0) {
            Cam.send(player, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
        if (t == 34) {
            smashTheGlass(level, s);
            level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS,
                    4.0f, 0.5f);
            Cam.send(player, 5, Vec3.f_82478_, Vec3.f_82478_, 0);
        }
        if (t == 98) {
            Vec3 land = s.local(LAND_X, 1.0, LAND_Z);
            level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS,
                    4.0f, 0.4f);
            Cam.send(player, 2, player.m_146892_(), land.m_82520_(0.0, 1.0, 0.0), 12);
        }
        if (t == 110) {                 // thrown by the blast
            Vec3 land = s.local(LAND_X, 1.0, LAND_Z);
            Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
            // The player is placed at the landing spot facing the core, and health drops by 4 but
            // not below 4.
            player.m_8999_(level, land.f_82479_, land.f_82480_, land.f_82481_, Cam.yaw(land, core), -50.0f);
            send(player, EV_LOOK, 1, core, Vec3.f_82478_, 0f);
            Cam.send(player, 5, Vec3.f_82478_, Vec3.f_82478_, 0);
            red(player, 0.55f, 40);
            level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_, SoundEvents.f_12319_, SoundSource.PLAYERS,
                    1.5f, 0.7f);
            level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_, ModSounds.BONE_CRACK.get(),
                    SoundSource.PLAYERS, 1.0f, 0.9f);
            player.m_21153_(Math.max(4.0f, player.m_21223_() - 4.0f));
        }
        if (t == 125) {
            send(player, EV_PANIC, 0, s.local(RIFT_X, 1.0, RIFT_Z), Vec3.f_82478_, 0f);
            Talks.to(player).fresh().as(GSF, "captured.thisisunreal.boom2").pause(600)
                    .as(OBFT, "captured.thisisunreal.boom3").send();
        }
        Vec3 rift = s.local(RIFT_X, 1.0, RIFT_Z);
        if (t == 175) {
            send(player, EV_RIFT_FAIL, 0, rift, Vec3.f_82478_, 0f);
            level.m_6263_(null, rift.f_82479_, rift.f_82480_ + 1.0, rift.f_82481_, SoundEvents.f_11860_,
                    SoundSource.BLOCKS, 1.0f, 0.6f);
        }
        if (t == 207) {
            level.m_6263_(null, rift.f_82479_, rift.f_82480_ + 1.0, rift.f_82481_,
                    ModSounds.GLITCH_NOISE.get(), SoundSource.BLOCKS, 2.0f, 0.6f);
            level.m_6263_(null, rift.f_82479_, rift.f_82480_ + 1.0, rift.f_82481_,
                    (SoundEvent) SoundEvents.f_12377_.m_203334_(), SoundSource.BLOCKS, 2.0f, 0.5f);
        }
        if (t == 230) {
            Vec3 at = s.local(COMES_X, 1.0, COMES_Z);
            send(player, EV_WATCHER, 0, at, rift, 0f);
            send(player, EV_LOOK, 1, at.m_82520_(0.0, 1.6, 0.0), Vec3.f_82478_, 0f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11880_, SoundSource.HOSTILE, 2.0f,
                    0.5f);
            Talks.to(player).fresh().pause(1500).say("captured.thisisunreal.end1").say("captured.thisisunreal.end2")
                    .say("captured.thisisunreal.end3").mark(MARK_GOODBYE).send();
        }
        if (t == 1030) {                // in case the talk never reaches its mark
            mark(player, MARK_GOODBYE);
        }
    }

    private static void smashTheGlass(ServerLevel level, State s) {
        // Removes the x 168 column from y 1 to 5 and the top row (y 5) for x 168 to 170, across z
        // -4 to 4, with break particles.
        for (int z = -4; z <= 4; z++) {
            for (int y = 1; y <= 5; y++) {
                for (int dx = 0; dx <= 2; dx++) {
                    if (dx <= 0 || y >= 5) {
                        BlockPos p = s.origin.m_7918_(168 + dx, y, z);
                        BlockState there = level.m_8055_(p);
                        if (!there.m_60795_()) {
                            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, there), p.m_123341_() + 0.5,
                                    p.m_123342_() + 0.5, p.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.2);
                            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
        Vec3 glass = s.local(168.0, 3.0, 0.5);
        level.m_6263_(null, glass.f_82479_, glass.f_82480_, glass.f_82481_, SoundEvents.f_11983_, SoundSource.BLOCKS,
                3.0f, 0.5f);
        level.m_6263_(null, glass.f_82479_, glass.f_82480_, glass.f_82481_, SoundEvents.f_11983_, SoundSource.BLOCKS,
                3.0f, 0.7f);
        level.m_6263_(null, glass.f_82479_, glass.f_82480_, glass.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS,
                1.5f, 0.8f);
    }

    /**
     * Builds the corridor, turns hardcore off, restores full health and sets stage 3, so resume
     * can bring the player back here.
     */
    private static void toWhite(ServerLevel level, ServerPlayer player, State s) {
        Corridors.whiteCorridor(level, s.origin);
        Vec3 at = s.local(4.5, 1.0, 480.5);
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, -90.0f, 0.0f);
        Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
        send(player, EV_HARDCORE, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
        StoryData.setHardcore(player, false);
        send(player, EV_END, 0, s.local(6.5, 1.0, 481.2), s.local(0, 0, WHITE_Z), 0f);
        player.m_21153_(player.m_21233_());
        player.m_20331_(false);
        StoryData.setCaptured(player, 3);
        next(s, Step.WHITE);
        StoryLog.debug("{} is taken out of it: the white corridor", player.m_36316_().getName());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs at the end of each server-side player tick; a player with no state is handed to
        // resume instead.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            State s = STATES.get(player.m_20148_());
            if (s == null) {
                resume(player);
                return;
            }
            s.ticks++;
            s.clock++;
            if (!s.later.isEmpty()) {
                // Iterates a copy because a running task may schedule more with later().
                for (Later l : new ArrayList<>(s.later)) {
                    if (l.at() > s.clock) {
                        continue;
                    }
                    s.later.remove(l);
                    l.run().run();
                }
            }
            ServerLevel level = player.m_284548_();
            // Before ESCORT only homeTick runs; afterwards coreTick runs only while the player is
            // inside the corridors.
            if (s.step.ordinal() < Step.ESCORT.ordinal()) {
                homeTick(level, player, s);
            } else if (Corridors.inside(player)) {
                coreTick(level, player, s);
            }
        }
    }

    /** Rebuilds the state of a player whose capture was interrupted, from the stored stage. */
    private static void resume(ServerPlayer player) {
        // Waits until the player has been in the world 40 ticks, then tries every 20 ticks, or
        // every tick when the stage is 3.
        if (player.f_19797_ >= 40 && (player.f_19797_ % 20 == 0 || StoryData.captured(player) == 3)) {
            int stage = StoryData.captured(player);
            // Stage 0 means no capture and 11 means finished, so neither gets a state.
            if (stage != 0 && stage < 11) {
                State s = new State(Step.BLACK);
                STATES.put(player.m_20148_(), s);
                if (stage >= 3) {
                    s.origin = Corridors.originOf(player);
                    // Stages 7 and 8 restart at the headquarters (6), and stage 9 at the arsenal
                    // (10), since those in-between moments are not rebuilt.
                    if (stage == 7 || stage == 8) {
                        stage = 6;
                        StoryData.setCaptured(player, 6);
                    }
                    if (stage == 9) {
                        stage = 10;
                        StoryData.setCaptured(player, 10);
                    }
                    // Stages 3 and 4 map to WHITE, 5 to ONWARD, 6 to HQ and 10 or more to ARSENAL.
                    next(s, stage >= 10 ? Step.ARSENAL : stage >= 6 ? Step.HQ : stage >= 5 ? Step.ONWARD : Step.WHITE);
                    s.told = stage >= 4;
                    ServerLevel level = Corridors.world(player.f_8924_);
                    if (level != null) {
                        Corridors.whiteCorridor(level, s.origin);
                        if (stage >= 5) {
                            Corridors.whiteRoomDoor(level, s.origin, true);
                        }
                        if (stage >= 6) {
                            Corridors.openHeadquarters(level, s.origin);
                        }
                        if (stage >= 10) {
                            Corridors.openTheGate(level, s.origin);
                            // For the arsenal, the torn hangar and its colossus are restored
                            // first, then taking is scheduled 100 ticks ahead.
                            holding(level, s);
                            s.takeAt = s.clock + 100;
                            underTheArsenal(level, player, s);
                        }
                        if (stage >= 10) {
                            Vec3 at = s.local(143.0, 1.0, 460.5);
                            player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, 90.0f, 0.0f);
                        } else if (!Corridors.inside(player)) {
                            Vec3 at = stage >= 6 ? s.local(145.5, 1.0, 488.5)
                                    : stage >= 5 ? s.local(138.0, 1.0, 488.5) : s.local(4.5, 1.0, 480.5);
                            player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, -90.0f, 0.0f);
                        }
                    }
                    send(player, EV_END, 0, s.local(6.5, 1.0, 481.2), s.local(0, 0, WHITE_Z), 0f);
                    if (stage >= 5) {
                        send(player, EV_ONWARD, 1, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                    }
                    if (stage >= 6) {
                        send(player, EV_HQ, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                    }
                    if (stage >= 10) {
                        send(player, EV_ARSENAL, 1, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
                        ArgNetwork.toPlayer(player, new ObjectivePacket("captured.thisisunreal.objective_loot", false));
                    }
                    return;
                }
                // Stages 1 and 2 go back to the blackout with ticks already at 40, so homeTick
                // sends the player to the core 30 ticks later.
                player.m_20331_(true);
                ArgNetwork.toPlayer(player, new BlackoutPacket(1, 100000, 0));
                s.ticks = 40;
                StoryLog.debug("{} was taken, and left: back to the core", player.m_36316_().getName());
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the in-memory state goes; the stored stage lets resume pick up on the next login.
        STATES.remove(event.getEntity().m_20148_());
    }

    private static void red(ServerPlayer player, float amount, int ticks) {
        send(player, EV_RED, ticks, Vec3.f_82478_, Vec3.f_82478_, amount);
    }

    private static void send(ServerPlayer player, int event, int b, Vec3 p, Vec3 q, float f) {
        // Every EV_ event uses packet kind 28, with the event code first.
        ArgNetwork.toPlayer(player, StoryPacket.of(28, event, b, p, q, f));
    }

    private static void next(State s, Step step) {
        s.step = step;
        // Only ticks restart; clock keeps running so Later tasks and hangar timings are
        // unaffected.
        s.ticks = 0;
    }

    public static void reset(ServerPlayer player) {
        // Discards the colossus if it is still loaded, then clears the stage and the hardcore
        // flag.
        State s = STATES.remove(player.m_20148_());
        if (s != null) {
            for (UUID id : new UUID[] {s.colossus}) {
                if (id != null && player.m_284548_().m_8791_(id) != null) {
                    player.m_284548_().m_8791_(id).m_146870_();
                }
            }
        }
        StoryData.setCaptured(player, 0);
        StoryData.setHardcore(player, false);
        send(player, EV_HARDCORE, 0, Vec3.f_82478_, Vec3.f_82478_, 0f);
        Cam.send(player, 0, Vec3.f_82478_, Vec3.f_82478_, 0);
    }

    public static void testCore(ServerPlayer player) {
        // Starts straight at the core with a fresh BLACK state, skipping the blackout.
        reset(player);
        StoryData.setCoreDone(player, true);
        State s = new State(Step.BLACK);
        STATES.put(player.m_20148_(), s);
        player.m_20331_(true);
        toCore(player, s);
    }

    public static void testSkip(ServerPlayer player, int to) {
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // 0 jumps from the escort to the terminal, 1 fires the write mark, and 2 forces SECRET and
        // gives the detonation code.
        if (to == 0 && s.step == Step.ESCORT) {
            Vec3 spot = s.local(SPOT_X, 1.0, SPOT_Z);
            player.m_8999_(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, -90.0f, 0.0f);
            atTheTerminal(level, player, s);
            next(s, Step.QUESTIONS);
        } else if (to == 1) {
            mark(player, MARK_WRITE);
        } else if (to == 2) {
            next(s, Step.SECRET);
            answer(player, DETONATE);
        }
    }

    public static void testWhite(ServerPlayer player) {
        reset(player);
        StoryData.setCoreDone(player, true);
        StoryData.setCaptured(player, 3);
        STATES.remove(player.m_20148_());
        // Setting the stage and then clearing the state lets the next resume rebuild the white
        // corridor.
        resume(player);
    }

    public static void testArsenal(ServerPlayer player) {
        reset(player);
        StoryData.setCoreDone(player, true);
        StoryData.setCaptured(player, 10);
        resume(player);
    }

    public static void testHeadquarters(ServerPlayer player) {
        reset(player);
        StoryData.setCoreDone(player, true);
        StoryData.setCaptured(player, 6);
        resume(player);
    }

    public static void testHq(ServerPlayer player, int what) {
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        if (what == 0) {
            // what 0 forces the elder's question to be answered with the gate, and 1 starts the
            // breach only from HANGAR.
            next(s, Step.HQ_ASK);
            mark(player, MARK_GATE);
        } else if (what == 1 && s.step == Step.HANGAR) {
            breach(player.m_284548_(), player, s);
        }
    }

    public static void testTear(ServerPlayer player) {
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // Opens the gate, places the player on the hangar side and runs the same breach a real
        // departure would.
        Corridors.openTheGate(level, s.origin);
        send(player, EV_GATE, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
        Vec3 at = s.local(172.5, 1.0, 466.5);
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, 180.0f, -20.0f);
        next(s, Step.HANGAR);
        StoryData.setCaptured(player, 8);
        send(player, EV_DEPART, 0, s.local(0, 0, WHITE_Z), Vec3.f_82478_, 0f);
        breach(level, player, s);
    }

    public static void testOpen(ServerPlayer player) {
        State s = STATES.get(player.m_20148_());
        if (s != null) {
            next(s, Step.ONWARD);
            mark(player, MARK_HQ_OPEN);
        }
    }

    public static void testTold(ServerPlayer player) {
        State s = STATES.get(player.m_20148_());
        if (s != null) {
            s.told = true;
        }
    }

    public static String stepOf(ServerPlayer player) {
        State s = STATES.get(player.m_20148_());
        // A readable "STEP ticks" string, or "none" when there is no state.
        return s == null ? "none" : s.step + " " + s.ticks;
    }
}
