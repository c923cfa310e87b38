/*
 * Runs a scripted, per-player ending on the server. start moves and heals the player, removes this
 * mod's entities and stores a Run in RUNS under the player's UUID; onPlayerTick then advances that
 * run one tick at a time. Stages are chained through anchor ticks (takenAt, brokeAt, riftsAt,
 * grabAt), each set once, so every stage is timed from the one before it, and each beat goes to
 * the client as a StoryPacket event id. The toss, attack, hurt and logout handlers act only while
 * RUNS holds the player, and end removes the entry so later ticks do nothing.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.entity.CapsuleRunner;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Finale {

    // event ids sent to the client in the finale StoryPacket
    public static final int EV_START = 0;
    public static final int EV_HIM = 1;
    public static final int EV_TAKEN = 2;
    public static final int EV_BAM = 3;       // data: hit number 1..4
    public static final int EV_CROWD = 4;
    public static final int EV_RIFTS = 5;
    public static final int EV_BEASTS = 6;
    public static final int EV_GLITCH = 7;
    public static final int EV_EFFECTS = 8;
    public static final int EV_GRAB = 9;
    public static final int EV_THROW = 10;
    public static final int EV_CREDITS = 11;  // data: 1 destructive, 2 safe
    public static final int EV_END = 12;

    /** Ending choice ids passed to mark(): 901 destructive, 902 safe. */
    public static final int MARK_DESTRUCTIVE = 901;
    public static final int MARK_SAFE = 902;
    /**
     * These are the values stored through StoryData.setEnding; end compares the stored value with
     * DESTRUCTIVE to pick credits data 1 or 2.
     */
    public static final int DESTRUCTIVE = 1;
    public static final int SAFE = 2;

    /**
     * Each of these is passed to Talks.as as the speaker of a dialogue line.
     */
    private static final String HIM = "bridge.thisisunreal.name";
    private static final String ZERO = "zero.thisisunreal.name";
    private static final String BEAST = "finale.thisisunreal.beast_name";

    private static final double HIM_AWAY = 3.5; // distance from the player to him on start
    private static final int PILLAR = 7;        // height of the pillar he builds
    private static final int UNDER_WAY = 19;    // captured stage while the finale runs
    /**
     * start writes UNDER_WAY. The tick handler restarts the run when either stage is stored but no
     * Run exists, and end moves the stage on to 20, which ends those restarts.
     */
    private static final int BELOW = 13;        // captured stage that also restarts the finale

    // number of runners spawned around the player
    private static final int CROWD = 64;

    /** A run in flight: every beat is timed off its own tick counter. */
    private static final class Run {
        final List<UUID> crowd = new ArrayList<>();
        /**
         * Counts ticks since start; it is incremented before any beat is checked, so the first
         * handled tick is 1.
         */
        int t;
        Vec3 at = Vec3.f_82478_;      // where the player stands
        Vec3 him = Vec3.f_82478_;
        /**
         * Anchors stay at -1 until their stage begins; each later stage measures its offsets as t
         * minus its anchor.
         */
        int takenAt = -1;
        int brokeAt = -1;
        int riftsAt = -1;
        int grabAt = -1;
        /**
         * Counts attempts, not blocks: it also grows when a position was not replaceable, so the
         * loop stops at PILLAR however many blocks were placed.
         */
        int pillar;               // how many blocks of the pillar stand
        /**
         * Holds only positions that were actually set, so cleanup touches nothing the run did not
         * place.
         */
        final List<BlockPos> placed = new ArrayList<>();
    }

    /**
     * Held only in memory, so a run does not survive a relog; the captured stage in StoryData is
     * what leads onPlayerTick back into start.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private Finale() {
    }

    /**
     * Every finale packet uses 35 as its first value and 0f as its last; only the event, data and
     * the two positions vary.
     */
    private static void send(ServerPlayer p, int event, int data, Vec3 at, Vec3 him) {
        ArgNetwork.toPlayer(p, StoryPacket.of(35, event, data, at, him, 0f));
    }

    private static void send(ServerPlayer p, Run r, int event, int data) {
        send(p, event, data, r.at, r.him);
    }

    public static boolean running(ServerPlayer p) {
        return RUNS.containsKey(p.m_20148_());
    }

    /**
     * Moves the player to the overworld spawn, heals them, clears this mod's
     * entities out of the world and starts the finale run.
     */
    public static void start(ServerPlayer p) {
        // Always uses the level returned here, whatever level the player was in. The player lands
        // on the top motion-blocking, non-leaf block at the centre of the spawn column.
        ServerLevel level = p.f_8924_.m_129783_();
        BlockPos spawn = level.m_220360_();
        int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.m_123341_(), spawn.m_123343_());
        Vec3 at = new Vec3(spawn.m_123341_() + 0.5, gy, spawn.m_123343_() + 0.5);
        float yaw = 0f;
        p.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        p.f_19789_ = 0f;
        p.m_21153_(p.m_21233_());
        p.m_36324_().m_38705_(20);
        // The stage is set before the Run is stored, so if no Run gets stored the tick handler
        // sees the stage and calls start again.
        StoryData.setCaptured(p, UNDER_WAY);

        // clear every entity of this mod out of the world
        List<Entity> ours = new ArrayList<>();
        // Matches are collected first and removed in a second loop, so nothing is removed while
        // the entity list is being iterated; players are always skipped.
        for (var e : level.m_8583_()) {
            if (e == null || e == p || e instanceof ServerPlayer) continue;
            var id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id != null && "thisisunreal".equals(id.m_135827_())) ours.add(e);
        }
        for (var e : ours) e.m_146870_();
        if (!ours.isEmpty()) StoryLog.debug("{} of ours cleared out of the world for the end", ours.size());

        Run r = new Run();
        r.at = at;
        // He stands HIM_AWAY blocks along +z from the player, at that column's ground height. For
        // example, a player at x 10.5, z 20.5 puts him at x 10.5, z 24.0.
        double hx = at.f_82479_, hz = at.f_82481_ + HIM_AWAY;
        r.him = new Vec3(hx, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(hx), Mth.m_14107_(hz)), hz);
        RUNS.put(p.m_20148_(), r);
        send(p, r, EV_START, 0);
        StoryLog.debug("{} died under Zero: and is in their own world", p.m_36316_().getName());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Run r = RUNS.get(p.m_20148_());
        if (r == null) {
            // captured for the finale but no run is active: start it again
            int c = StoryData.captured(p);
            // Checked every 20 ticks once f_19797_ passes 60, and only in the Level.f_46428_
            // dimension.
            if ((c == UNDER_WAY || c == BELOW) && p.f_19797_ > 60
                    && p.f_19797_ % 20 == 0
                    && p.m_9236_().m_46472_() == Level.f_46428_) {
                StoryLog.debug("{}: the end never got through; again", p.m_36316_().getName());
                start(p);
            }
            return;
        }
        ServerLevel level = p.m_284548_();
        int t = ++r.t;

        // ===== opening =====
        if (t == 30) {
            send(p, r, EV_HIM, 0);
            p.m_6330_(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 0.4f, 1.2f);
        }
        if (t == 55) {
            Talks.to(p).fresh().as(HIM, "finale.thisisunreal.what").send();
        }
        if (t == 140) {
            // hand over the document if the player doesn't carry it
            boolean has = false;
            // Only a document whose DocumentItem.doc value is 3 counts. If there is none, a new
            // one goes to the inventory, or is handed over through m_36176_ when m_36054_ returns
            // false.
            for (var s : p.m_150109_().f_35974_)
                if (s.m_150930_(ModItems.DOCUMENT.get()) && DocumentItem.doc(s) == 3) has = true;
            if (!has) {
                ItemStack sos = DocumentItem.of(3);
                if (!p.m_150109_().m_36054_(sos)) p.m_36176_(sos, false);
            }
            // Sent with false here and with true once the document is taken.
            ArgNetwork.toPlayer(p, new ObjectivePacket("finale.thisisunreal.throw", false));
        }

        // Fallback 1200 ticks after the document is offered at t = 140; the guard in taken stops a
        // second trigger.
        if (r.takenAt < 0 && t == 1340) {
            taken(p, r); // if the player never throws it
        }

        // ===== after =====
        if (r.takenAt >= 0) {
            int s = t - r.takenAt;
            if (s == 100) Talks.to(p).as(HIM, "finale.thisisunreal.and").send();
            if (s == 135) Talks.to(p).as(HIM, "finale.thisisunreal.and2").send();

            // four hits; the last one breaks the world
            for (int i = 0; i < 4; i++) {
                // The hits land at s = 230, 275, 320 and 365; the fourth stores brokeAt, which
                // starts the next stage.
                if (s == 230 + i * 45) {
                    send(p, r, EV_BAM, i + 1);
                    if (i == 3) r.brokeAt = t;
                }
            }
        }

        if (r.brokeAt >= 0) {
            int s = t - r.brokeAt;
            if (s == 70) Talks.to(p).as(ZERO, "finale.thisisunreal.revolution").send();
            if (s == 140) {
                send(p, r, EV_CROWD, 0);
                crowd(level, p, r);
            }
            if (s == 165) Talks.to(p).as(HIM, "finale.thisisunreal.what_now").send();

            // give the player blocks to build up with
            if (s == 210) {
                p.m_5661_(Component.m_237115_("finale.thisisunreal.build_up")
                        .m_130940_(ChatFormatting.RED), true);
                ItemStack blocks = new ItemStack(Items.f_42594_, 64);
                if (!p.m_150109_().m_36054_(blocks)) p.m_36176_(blocks, false);
            }
            // place his pillar block by block
            if (s >= 215 && s % 12 == 0 && r.pillar < PILLAR) {
                BlockPos bp = BlockPos.m_274561_(r.him.f_82479_, r.him.f_82480_ + r.pillar, r.him.f_82481_);
                if (level.m_8055_(bp).m_247087_()) {
                    level.m_7731_(bp, Blocks.f_50652_.m_49966_(), 3);
                    r.placed.add(bp);
                    level.m_5594_(null, bp, SoundEvents.f_12447_, SoundSource.BLOCKS, 1f, 1f);
                }
                r.pillar++;
            }

            // rifts open once the player has climbed up
            if (r.riftsAt < 0 && ((s >= 330 && p.m_20186_() >= r.at.f_82480_ + 3)
                    || s >= 720)) { // or after a while anyway
                r.riftsAt = t;
                send(p, r, EV_RIFTS, 0);
            }
        }

        if (r.riftsAt >= 0) {
            int s = t - r.riftsAt;
            if (s == 60) Talks.to(p).as(HIM, "finale.thisisunreal.level5").send();
            if (s == 100) send(p, r, EV_BEASTS, 0);
            if (s == 260) {
                send(p, r, EV_GLITCH, 0);
                // the crowd vanishes one by one at random times
                for (UUID id : r.crowd) {
                    // Each runner gets its own vanish time, at least 220 game ticks ahead plus a
                    // random extra bounded by 320. Runners no longer found by UUID are skipped.
                    if (level.m_8791_(id) instanceof CapsuleRunner c) {
                        c.vanishAt = level.m_46467_() + 220 + level.f_46441_.m_188503_(320);
                    }
                }
            }
            if (s == 320) send(p, r, EV_EFFECTS, 0);
            if (s == 560) {
                r.grabAt = t;
                send(p, r, EV_GRAB, 0);
            }
        }

        // In the final stage, the throw comes 330 ticks after the grab and end runs 40 ticks after
        // the throw.
        if (r.grabAt >= 0) {
            int s = t - r.grabAt;
            if (s == 190) Talks.to(p).as(BEAST, "finale.thisisunreal.all_at_once").send();
            if (s == 330) {
                send(p, r, EV_THROW, 0);
                p.m_6330_(ModSounds.THROW_WHOOSH.get(), SoundSource.MASTER, 0.5f, 0.9f);
            }
            if (s == 370) {
                end(p, r);
            }
        }
    }

    /** Spawns the named runners in a ring around the player, all targeting them. */
    private static void crowd(ServerLevel level, ServerPlayer p, Run r) {
        RandomSource rng = level.f_46441_;
        for (int i = 0; i < CROWD; i++) {
            // Runners are spaced evenly round a circle with a small jitter. For example, i = 16 of
            // 64 gives 16 * 2π / 64 = π/2 before the jitter, at a distance of 40 blocks plus a
            // random extra of up to 22.
            double a = i * (float) (Math.PI * 2) / CROWD + rng.m_188500_() * 0.08;
            double far = 40 + rng.m_188500_() * 22;
            double x = r.at.f_82479_ + Math.cos(a) * far;
            double z = r.at.f_82481_ + Math.sin(a) * far;
            int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(x), Mth.m_14107_(z));
            CapsuleRunner c = ModEntities.CAPSULE_RUNNER.get().m_20615_(level);
            // A null entity is skipped, so fewer than CROWD runners can appear, and only the ones
            // spawned are tracked.
            if (c == null) continue;
            // The first NAMES.length runners use the list as is; later ones add a suffix. For
            // example, i = 33 gives NAMES[1] + "_7", since 33 % 7 + 2 = 7.
            String name = NAMES[i % NAMES.length] + (i >= NAMES.length ? "_" + (i % 7 + 2) : "");
            // face the centre of the ring
            c.m_7678_(x, gy, z, (float) (Math.toDegrees(a) + 90f), 0f);
            c.m_6593_(Component.m_237113_(name));
            c.m_20340_(true);
            // Each runner targets the player, and its UUID is kept so later stages and cleanup can
            // find it.
            c.m_6710_(p);
            level.m_7967_(c);
            r.crowd.add(c.m_20148_());
        }
    }

    /** Takes the document from the player; happens once per run. */
    private static void taken(ServerPlayer p, Run r) {
        // Does nothing after the first call, whether onToss or the t = 1340 fallback set takenAt.
        if (r.takenAt >= 0) return;
        r.takenAt = r.t;
        // The predicate matches only document 3, the same check used when the document was handed
        // over.
        p.m_150109_().m_36022_(s -> s.m_150930_(ModItems.DOCUMENT.get())
                && DocumentItem.doc(s) == 3, 1, p.f_36095_.m_39730_());
        send(p, r, EV_TAKEN, 0);
        ArgNetwork.toPlayer(p, new ObjectivePacket("finale.thisisunreal.throw", true));
        p.m_6330_(SoundEvents.f_11713_, SoundSource.MASTER, 1f, 1f);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        Run r = RUNS.get(p.m_20148_());
        // Ignored before the document is offered at t = 140, after it has been taken, and for any
        // item other than the document.
        if (r == null || r.t < 140 || r.takenAt >= 0) return;
        if (!e.getEntity().m_32055_().m_150930_(ModItems.DOCUMENT.get())) return;
        // This path sets takenAt and sends the same packets and sound as taken, but it does not
        // call taken.
        e.setCanceled(true); // the document is not dropped
        r.takenAt = r.t;
        send(p, r, EV_TAKEN, 0);
        ArgNetwork.toPlayer(p, new ObjectivePacket("finale.thisisunreal.throw", true));
        p.m_6330_(SoundEvents.f_11713_, SoundSource.MASTER, 1f, 1f);
    }

    /** Ends the run: clears the crowd and the pillar, sends the credits and
     *  returns the player to the start. */
    private static void end(ServerPlayer p, Run r) {
        // Removed first, so the tick handler stops the run at once and the damage handlers stop
        // applying.
        RUNS.remove(p.m_20148_());
        for (UUID id : r.crowd) {
            if (p.m_284548_().m_8791_(id) instanceof CapsuleRunner c) c.m_146870_();
        }
        // The credits carry 1 only when the stored ending is DESTRUCTIVE and m_6982_ on the server
        // returns false; otherwise they carry 2.
        boolean smashed = StoryData.ending(p) == DESTRUCTIVE && !p.f_8924_.m_6982_();
        send(p, r, EV_CREDITS, smashed ? 1 : 2);

        // remove his pillar
        ServerLevel level = p.m_284548_();
        for (BlockPos bp : r.placed) {
            // A position is cleared only if it still holds the pillar block, so blocks the player
            // has since changed are left alone.
            if (level.m_8055_(bp).m_60713_(Blocks.f_50652_))
                level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
        }
        p.m_8999_(level, r.at.f_82479_, r.at.f_82480_, r.at.f_82481_, p.m_146908_(), 0f);
        p.f_19789_ = 0f;
        // resend the loaded chunks around the start to the client
        ChunkPos cp = new ChunkPos(BlockPos.m_274446_(r.at));
        // Covers an 11 by 11 square of chunks centred on the start chunk, 5 each way; chunks the
        // source does not return are skipped.
        for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
            LevelChunk lc = level.m_7726_().m_7131_(cp.f_45578_ + dx, cp.f_45579_ + dz);
            if (lc != null) p.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(
                    lc, level.m_5518_(), null, null));
        }
        send(p, r, EV_END, 0);
        // Stage 20 matches neither UNDER_WAY nor BELOW, so the tick handler does not restart the
        // finale.
        StoryData.setCaptured(p, 20);
        StoryLog.debug("{} reached the end of the beta", p.m_36316_().getName());
    }

    /** Records the ending the player chose. */
    public static void mark(ServerPlayer p, int packet) {
        // Any other id is ignored and the stored ending stays as it was.
        if (packet != MARK_DESTRUCTIVE && packet != MARK_SAFE) return;
        StoryData.setEnding(p, packet == MARK_DESTRUCTIVE ? DESTRUCTIVE : SAFE);
        StoryLog.debug("{} chose the {} ending", p.m_36316_().getName(),
                packet == MARK_DESTRUCTIVE ? "destructive" : "safe");
    }

    // ===== the player can't die during the run =====

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        // During a run, only attacks whose source entity is a CapsuleRunner get through; all
        // others are cancelled.
        if (e.getEntity() instanceof ServerPlayer p && RUNS.containsKey(p.m_20148_())
                && !(e.getSource().m_7639_() instanceof CapsuleRunner)) {
            e.setCanceled(true); // only the runners can hit
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        // Caps damage so health stays at least 1. For example, health 5 and damage 8 give min(8,
        // 4) = 4, leaving 1; at health 1 or lower the amount becomes 0.
        if (e.getEntity() instanceof ServerPlayer p && RUNS.containsKey(p.m_20148_())) {
            // never let the damage take the last health point
            e.setAmount(Math.min(e.getAmount(), Math.max(0, p.m_21223_() - 1f)));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // The run is dropped for any entity, but runner and pillar cleanup happen only for a
        // server player. The captured stage stays, so after the next login onPlayerTick starts a
        // new run.
        Run r = RUNS.remove(e.getEntity().m_20148_());
        if (r != null && e.getEntity() instanceof ServerPlayer p) {
            for (UUID id : r.crowd) {
                if (p.m_284548_().m_8791_(id) instanceof CapsuleRunner c) c.m_146870_();
            }
            for (BlockPos bp : r.placed) {
                if (p.m_284548_().m_8055_(bp).m_60713_(Blocks.f_50652_))
                    p.m_284548_().m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /** Restarts the finale for the player. */
    public static void test(ServerPlayer p) {
        // Drops any current run so start begins with a new Run and its tick counter at 0.
        RUNS.remove(p.m_20148_());
        start(p);
    }

    /**
     * Names go to the crowd in order; the list length sets where the suffixed names begin.
     */
    private static final String[] NAMES = {
            "Sasha_Craft", "miner2009", "Lexa_PvP", "Kirill777", "nastya_bee",
            "Tolik_Creeper", "BlockMaster", "Herobrine", "xXBuilderXx", "CraftKitty",
            "Max_Gamer", "Pixel_Ivan", "Tema2011", "SonyaMC", "NoobSlayer",
            "Redstone_Kid", "Egor_Plays", "Vika_Bee", "ArtemKa", "GoldenPick",
            "frost_byte", "MashaCraft", "Lena_404", "Slava_TNT", "zombie_hunter",
            "Arina_MC", "Kostya_Builds", "Yana_Sky", "Pasha_Pro", "Oleg_Ender",
            "Dima_Miner", "Katya_Cat",
    };
}
