/*
 * Builds and runs the space beneath the deep level: the stairs, white tunnel and white room, the
 * garden with the old key, the mine, and the timed red room. Each player in Deep gets a Run in
 * RUNS, created on their first server tick there and dropped when they leave the level or log out.
 * onPlayerTick reads the player's local position to fire the white-room objective, the delayed
 * hint and the red-room countdown. onRightClick sends switch clicks to press, slot clicks to slot
 * and keyhole clicks to open; press needs the Run that the tick made, so switches do nothing until
 * the red timer has started. build lays out every section from one fixed-seed random source, in an
 * order the overlapping pieces depend on.
 */
package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.block.RedSwitchBlock;
import com.fenlerel.thisisunreal.item.DocumentItem;
import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;
import com.fenlerel.thisisunreal.network.ObjectivePacket;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Everything under the deep: stairs down, a white tunnel and a white room with a
 * keyhole wall, a garden with the old key under one of its trees, an old mine, and
 * the red room, where four switches pressed in order give the red key against the
 * clock; the red key in the floor slot opens the shaft down.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class Below {

    private Below() {}

    /** coordinates below are local, from Deep.ORIGIN */
    public static final int CORRIDOR_END = 255;
    /**
     * below() tests this same value, written as the literal 256.
     */
    public static final int STAIRS_X = 256;         // first step down
    /**
     * Columns 256..271, one block lower each: at x 271 (k = 16) the air runs from y -15 to -12 and
     * the floor sits at -16 = LOW, level with the tunnel floor.
     */
    public static final int STEPS = 16;             // 256..271
    /**
     * tunnel() ends here and room() starts on the same column, rewriting it with its tunnel mouth.
     */
    public static final int TUNNEL_TO = 301;        // last tunnel column
    /**
     * LOW (-16) is the floor layer shared by the tunnel, white room, red room, garden and mine
     * corridor; the white room's air is x 302..307, z -3..2, y -15..-12.
     */
    public static final int ROOM_X0 = 302, ROOM_X1 = 307,
                            LOW = -16,
                            ROOM_Z0 = -3, ROOM_Z1 = 2;   // white room

    // ── white room ───────────────────────────────────────────────────────
    private static final int WALL_X = 308;          // keyhole wall
    /**
     * KEY_Y is LOW + 2, the middle of a three-high passage, so the 3x3 that open() clears (y
     * -15..-13, z -1..1) matches the red corridor's air exactly.
     */
    private static final int KEY_Y = -14, KEY_Z = 0; // the keyhole in it
    // ── red room ─────────────────────────────────────────────────────────
    private static final int RED_FROM = 309;        // red corridor starts here
    /**
     * Air inside the red room spans x 331..344, z -7..6 and y -15..-2; red() puts the shell one
     * block outside those bounds on every side, so the ceiling is at y -1.
     */
    private static final int RED_X0 = 331, RED_X1 = 344,
                            RED_Z0 = -7, RED_Z1 = 6,
                            RED_TOP = -2;           // red room inside
    // ── mine ─────────────────────────────────────────────────────────────
    private static final int MINE_X0 = 294, MINE_X1 = 318,
                            MINE_Z0 = 4, MINE_Z1 = 39;

    // ── outside garden ──────────────────────────────────────────────────────
    /** garden trees: local x, z, 1 for birch */
    private static final int[][] TREES = {
        {291, -25, 0}, {298, -30, 1}, {302, -21, 0}, {311, -11, 0},
        {318, -24, 0}, {322, -15, 1}, {292, -8, 0}};
    /** the tree with the old key's chest under it */
    private static final int KEY_TREE = 4;
    /** the pond; the garden's bounds and its sky */
    private static final int POND_X = 297, POND_Z = -14, GARDEN_X0 = 286, GARDEN_X1 = 326,
                             GARDEN_Z0 = -34, GARDEN_Z1 = -4, SKY = -1;
    /**
     * 338, one of the two middle columns of 331..344; the grate, slot, hanging box and shaft are
     * all centred on (CX, CZ).
     */
    private static final int CX = WALL_X + 30;      // centre of the red room
    /**
     * HANG (-9) is LOW + 7, the box's floor layer, so the chest and papers at HANG + 1 stand on it
     * and the ladder's top rung reaches that layer through the hole; the shaft's water ends up at
     * y -41 and -40.
     */
    private static final int CZ = KEY_Z, HANG = -9, SHAFT = 24;         // hanging box floor, shaft depth
    /** the switch bank: local x / level y / z / symbol */
    private static final int[][] SWITCHES = {
            {RED_X0, RED_TOP - 12, RED_Z0 - 1, 3}, {RED_X1, RED_TOP - 12, RED_Z0 - 1, 1},
            {RED_X1, RED_TOP - 12, RED_Z1 + 1, 0}, {RED_X0, RED_TOP - 12, RED_Z1 + 1, 2}};
    /** the pressing order, by symbol */
    private static final int[] ORDER = {0, 1, 2, 3};
    /** note document id / log document id */
    public static final int NOTE = 3, LOG = 4;
    /** lines of doc.3 telegraphed straight to chat — stay in sync with lang */
    public static final int NOTE_LINES = 9;

    /**
     * All of these are in ticks of Run.t, which rises once per server tick, so 20 make a second.
     */
    private static final int HINT_AFTER = 4200,     // 3.5 min in the white room before the hint
            TIME = 6000, WRONG = 400,               // 300s on the clock, a 20s fine
            NOTE_TO_CHAT = 2400;                    // >=2m in red, no doc -> text

    /** StoryPacket event ids */
    public static final int EV_TIMER = 0, EV_STOP = 1, EV_RESET = 2;

    /**
     * One player's progress beneath the deep; it is replaced by a fresh Run whenever the player
     * leaves Deep and comes back.
     */
    private static final class Run {
        /**
         * Ticks since this Run was created; every timestamp below is a value of t.
         */
        int t;
        /**
         * -1 until the player first reaches the white-room area; after that, the tick when they
         * did.
         */
        int toldAt = -1;                            // guessing objective
        /**
         * -1 until the red room is first entered; switches ignore clicks while it stays -1.
         */
        int redAt = -1;                             // timer start
        /**
         * Absolute deadline in t: set to entry + TIME, cut by WRONG on a bad press and pushed out
         * by a fresh TIME on timeout.
         */
        int endAt;
        /**
         * Index into ORDER of the next symbol expected, 0..4; at 4 all further presses are
         * ignored.
         */
        int pressed;                                // ORDER presses so far
        /**
         * One-shot flags: hinted and noteSaid stop repeats, noteTaken stops the inventory scan,
         * and down, set by slot, freezes the clock and the switches.
         */
        boolean hinted, noteTaken, noteSaid, down;
    }
    /** players currently under the deep */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /**
     * Turns a local offset into a world position from Deep.ORIGIN, so the whole layout moves with
     * the origin.
     */
    private static BlockPos at(int x, int y, int z) {
        return Deep.ORIGIN.m_7918_(x, y, z);
    }

    /**
     * Every builder goes through here, so all placements use flag 2; only the blocks broken by
     * slot() and open() are set with flag 3.
     */
    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.m_7731_(at(x, y, z), state, 2);
    }

    private static BlockState defaultState(Block block) {
        return block.m_49966_();
    }

    /**
     * Every story event here goes out tagged 33, with an EV_ id and a value: ticks left for
     * EV_TIMER and EV_RESET, 0 for EV_STOP.
     */
    private static void send(ServerPlayer player, int event, int value) {
        ArgNetwork.toPlayer(player, StoryPacket.of(33, event, value));
    }

    private static boolean has(ServerPlayer player, net.minecraft.world.item.Item item) {
        return player.m_150109_().m_36063_(new ItemStack(item));
    }

    /**
     * Drives all the timed parts of the story: the objective, the hint, the note fallback and the
     * countdown.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases and on both sides; keeping only the server's END phase
        // makes t advance exactly once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Leaving the level discards all progress, so on return the objective, hint and clock fire
        // again from scratch.
        if (player.m_9236_().m_46472_() != Deep.DEEP) {
            RUNS.remove(player.m_20148_());
            return;
        }
        // The Run is created on the first tick in Deep, even above the stairs, so t counts from
        // arrival in the level and not from the white room.
        Run run = RUNS.computeIfAbsent(player.m_20148_(), u -> new Run());
        run.t++;
        ServerLevel level = (ServerLevel) player.m_284548_();
        // Only x and y are taken; no trigger below looks at z.
        double x = player.m_20185_() - Deep.ORIGIN.m_123341_();
        double y = player.m_20186_() - Deep.ORIGIN.m_123342_();

        // the white room: call out the guess when they step in
        if (run.toldAt < 0 && x >= ROOM_X0 && x <= WALL_X && y <= LOW + 4) {
            // The area is x 302..308 with y at most LOW + 4 (-12). Because z is unchecked,
            // standing at those x values on the garden or mine floor (y -15) also counts.
            run.toldAt = run.t;
            ArgNetwork.toPlayer(player, new ObjectivePacket("deep.thisisunreal.guess", false));
            StoryLog.debug("{} is in the white room under the deep", player.m_36316_().getName());
        }
        // ...and if after a while there is no key and the wall still stands, hint at the tree
        if (run.toldAt >= 0 && !run.hinted && run.t - run.toldAt >= HINT_AFTER) {
            // Set before the checks, so the hint is judged exactly once; if the player holds the
            // key or the wall is already open at that moment, it never appears later.
            run.hinted = true;
            // Shows only when both the old key is missing and the block at the keyhole is not air.
            if (!has(player, ModItems.OLD_KEY.get())
                    && !level.m_8055_(at(WALL_X, KEY_Y, KEY_Z)).m_60795_()) {
                // Timing goes first (10 ticks in, 120 shown, 30 out), then the subtitle, then the
                // title.
                player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 120, 30));
                player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                        Component.m_237115_("deep.thisisunreal.hint_tree")));
                player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                        Component.m_237115_("deep.thisisunreal.hint")));
                player.m_6330_(SoundEvents.f_12211_.m_203334_(), SoundSource.MASTER, 0.8F, 0.6F);
            }
        }

        // step into the red room: the clock starts and the lamps reset
        if (run.redAt < 0 && x >= RED_X0 && x <= RED_X1 + 1 && y <= RED_TOP) {
            // Entry means x from 331 to 345, one column past the room's air, and y at or below -2;
            // this fires once per Run.
            run.redAt = run.t;
            // Example: entering at t = 1000 sets the deadline to 7000.
            run.endAt = run.t + TIME;
            run.pressed = 0;
            // The switch lamps are blocks in the level, so any lit ones are turned off here.
            lamps(level, false);
            // The client's timer starts from the full 300 s.
            send(player, EV_TIMER, TIME);
            player.m_6330_(ModSounds.CORE_SIREN.get(), SoundSource.MASTER, 0.5F, 0.8F);
            StoryLog.debug("{} is in the red room: the clock is going", player.m_36316_().getName());
        }
        // red room: the note (or, failing that, just telling), then the countdown
        if (run.redAt >= 0 && !run.down) {
            // Once a second, until found, the main inventory is scanned for a DOCUMENT whose id is
            // NOTE; once seen it counts as taken, even if dropped later.
            if (run.t % 20 == 0 && !run.noteTaken) {
                for (ItemStack s : player.m_150109_().f_35974_) {
                    if (s.m_150930_(ModItems.DOCUMENT.get()) && DocumentItem.doc(s) == NOTE) {
                        run.noteTaken = true;
                    }
                }
            }
            // If two minutes pass in the red room without the note, its title and lines
            // doc.thisisunreal.3.chat1..9 are sent to chat once.
            if (!run.noteTaken && !run.noteSaid && run.t - run.redAt >= NOTE_TO_CHAT) {
                run.noteSaid = true;
                player.m_213846_(Component.m_237115_("doc.thisisunreal.3.title")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                for (int i = 1; i <= NOTE_LINES; i++) {
                    player.m_213846_(Component.m_237115_("doc.thisisunreal.3.chat" + i)
                            .m_130940_(ChatFormatting.GRAY));
                }
                player.m_6330_(SoundEvents.f_11713_, SoundSource.MASTER, 1.0F, 0.8F);
            }
            // Timeout. The clock is not stopped here; it is rearmed for another TIME. Example:
            // deadline 7000 after one fine becomes 6600; at t = 6600 this fires and sets it to
            // 12600.
            if (run.t >= run.endAt) {
                // out of time
                run.pressed = 0;
                lamps(level, false);
                run.endAt = run.t + TIME;
                ArgNetwork.toPlayer(player, new BlackoutPacket(4, 20, 25));
                player.m_6330_(ModSounds.DEEP_SCREAM.get(), SoundSource.MASTER, 1.0F, 0.7F);
                player.m_6330_(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 1.0F, 1.0F);
                // Back to local x 327.5, y -15, z 0.5, in the red corridor 3.5 blocks short of the
                // room, facing +x. redAt stays set, so the entry branch does not fire again.
                player.m_8999_(level, Deep.ORIGIN.m_123341_() + RED_X0 - 3.5,
                        Deep.ORIGIN.m_123342_() + LOW + 1, Deep.ORIGIN.m_123343_() + 0.5,
                        -90.0F, 0.0F);
                player.f_19789_ = 0.0F;
                // EV_RESET with the full TIME tells the client to restart its timer.
                send(player, EV_RESET, TIME);
                StoryLog.debug("{} ran out of time in the red room", player.m_36316_().getName());
            }
        }
    }

    /** set the whole bank of switch lamps at once */
    private static void lamps(ServerLevel level, boolean lit) {
        // Rewrites all four switch blocks with their own symbol and the given lamp state; the only
        // callers pass false. red() calls it after the shell, because the switches sit in the
        // shell's walls and would otherwise be overwritten.
        for (int[] s : SWITCHES) {
            set(level, s[0], s[1], s[2],
                    ModBlocks.RED_SWITCH.get().m_49966_()
                            .m_61124_(RedSwitchBlock.SYMBOL, s[3])
                            .m_61124_(RedSwitchBlock.LIT, lit));
        }
    }

    /**
     * Handles clicks on the red switch, the key slot and the keyhole in Deep; other blocks are
     * left to normal handling.
     */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Client-side entities and other levels are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_46472_() != Deep.DEEP) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_284548_();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);

        // The event comes once per hand; both are cancelled, but only the main hand acts, so one
        // click counts once.
        if (state.m_60713_(ModBlocks.RED_SWITCH.get())) { // red switch
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                press(player, level, pos, state);
            }
            return;
        }
        // The key slot follows the same pattern as the switches.
        if (state.m_60713_(ModBlocks.KEY_SLOT.get())) { // red lock
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                slot(player, level, pos);
            }
            return;
        }
        if (!state.m_60713_(ModBlocks.KEYHOLE.get())) {
            return;
        }
        // Cancelled before the key check, so the keyhole never gets its normal use, even while
        // locked.
        event.setCanceled(true);

        // Without the old key nothing changes: a locked message and a low sound.
        if (!player.m_150109_().m_36063_(new ItemStack(ModItems.OLD_KEY.get()))) {
            player.m_5661_(Component.m_237115_("deep.thisisunreal.locked"), true);
            level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.6F, 0.5F);
            return;
        }
        // Takes one old key out of the inventory before the wall opens.
        player.m_150109_().m_36022_(s -> s.m_150930_(ModItems.OLD_KEY.get()), 1,
                player.f_36095_.m_39730_());
        // open() clears the blocks no matter what they are, so it needs no check that the wall is
        // still there.
        open(level);
        // Marks the guessing objective as done.
        ArgNetwork.toPlayer(player, new ObjectivePacket("deep.thisisunreal.guess", true));
        StoryLog.debug("{} turned the old key: the wall is open", player.m_36316_().getName());
    }

    /** one press of the four-switch sequence */
    private static void press(ServerPlayer player, ServerLevel level, BlockPos pos,
                              BlockState state) {
        // Needs a Run with the clock started and the floor not yet open; a switch that is already
        // lit is ignored, so clicking a correct switch again costs nothing.
        Run run = RUNS.get(player.m_20148_());
        if (run == null || run.redAt < 0 || run.down || state.m_61143_(RedSwitchBlock.LIT)) {
            return;
        }
        // Once the sequence is complete, every later press is ignored until a wrong press or a
        // timeout resets it.
        if (run.pressed >= ORDER.length) {
            return;
        }
        // Symbols come from SWITCHES (3, 1, 0, 2 at the four corners), so ORDER 0,1,2,3 means
        // (344, z 7), then (344, z -8), then (331, z 7), then (331, z -8).
        int sign = state.m_61143_(RedSwitchBlock.SYMBOL);
        if (sign == ORDER[run.pressed]) {
            // Example: after one correct press, pressed = 1; the switch showing 1 moves it to 2,
            // and any other unlit switch goes to the else branch.
            run.pressed++;
            level.m_7731_(pos, state.m_61124_(RedSwitchBlock.LIT, true), 2);
            level.m_5594_(null, pos, SoundEvents.f_12444_, SoundSource.BLOCKS, 1.0F, 0.6F);
            // Pitch climbs with progress: 0.7, 0.9, 1.1 and 1.3 for presses one to four.
            level.m_5594_(null, pos, SoundEvents.f_12210_.m_203334_(), SoundSource.BLOCKS, 1.0F,
                    0.5F + run.pressed * 0.2F);
            // The fourth correct press gives the red key; the clock keeps running until the key
            // goes into the slot.
            if (run.pressed == ORDER.length) {
                ItemStack key = new ItemStack(ModItems.RED_KEY.get());
                // If the first inventory call reports failure, the key goes through the second
                // call instead, so it is not lost.
                if (!player.m_150109_().m_36054_(key)) {
                    player.m_36176_(key, false);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12012_, SoundSource.BLOCKS, 1.0F, 0.5F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.BLOCKS, 1.0F, 0.8F);
                player.m_5661_(Component.m_237115_("deep.thisisunreal.reset_ok"), true);
                StoryLog.debug("{} pressed the four switches in order: the key", player.m_36316_().getName());
            }
        } else {
            // A wrong symbol costs all progress and 400 ticks (20 s) off the deadline.
            run.pressed = 0;
            lamps(level, false);
            run.endAt -= WRONG;
            // The client is told the ticks left, floored at 0. If the fine pushes the deadline
            // below t (for example 300 left minus 400), the next tick's timeout check fires.
            send(player, EV_TIMER, Math.max(0, run.endAt - run.t));
            level.m_5594_(null, pos, SoundEvents.f_12169_.m_203334_(), SoundSource.BLOCKS, 1.5F, 0.5F);
            player.m_6330_(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 0.8F, 0.7F);
            player.m_5661_(Component.m_237115_("deep.thisisunreal.reset_wrong"), true);
        }
    }

    /** red key in the slot: stop the clock and open the floor */
    private static void slot(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // The Run may be null; the slot still works, and only the red key is checked, not the
        // clock.
        Run run = RUNS.get(player.m_20148_());
        if (!has(player, ModItems.RED_KEY.get())) {
            player.m_5661_(Component.m_237115_("deep.thisisunreal.slot_empty"), true);
            return;
        }
        // Takes one red key before the floor breaks.
        player.m_150109_().m_36022_(s -> s.m_150930_(ModItems.RED_KEY.get()), 1,
                player.f_36095_.m_39730_());

        // the way down: the floor around the slot breaks away
        level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 1.0F, 0.4F);
        level.m_5594_(null, pos, SoundEvents.f_11794_, SoundSource.BLOCKS, 1.0F, 0.5F);
        level.m_5594_(null, pos, ModSounds.ROOF_RUMBLE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Breaks the 3x3 of grate and slot at LOW around (CX, CZ), opening the shaft whose inner
        // 3x3 is air down to its water.
        for (int x = CX - 1; x <= CX + 1; x++) {
            for (int z = CZ - 1; z <= CZ + 1; z++) {
                BlockPos p = at(x, LOW, z);
                // The particles take the block state read before the block is replaced, so they
                // match what is breaking.
                level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.f_123794_,
                                level.m_8055_(p)),
                        p.m_123341_() + 0.5, p.m_123342_() + 0.8, p.m_123343_() + 0.5,
                        10, 0.3, 0.2, 0.3, 0.05);
                level.m_7731_(p, defaultState(net.minecraft.world.level.block.Blocks.f_50016_), 3);
            }
        }
        // down stops the countdown and locks the switches for the rest of this Run.
        if (run != null) {
            run.down = true;
        }
        // EV_STOP tells the client to stop its timer.
        send(player, EV_STOP, 0);
        StoryLog.debug("{} put the key in the floor: the way down is open", player.m_36316_().getName());
    }

    /** old key turned in the keyhole: the wall gives way */
    private static void open(ServerLevel level) {
        // Clears x 308, y -15..-13, z -1..1, the keyhole block included, which joins the white
        // room to the red corridor starting at x 309.
        BlockPos key = at(WALL_X, KEY_Y, KEY_Z);
        level.m_5594_(null, key, SoundEvents.f_12011_, SoundSource.BLOCKS, 1.0F, 0.5F);
        level.m_5594_(null, key, SoundEvents.f_12056_, SoundSource.BLOCKS, 1.0F, 0.4F);
        level.m_5594_(null, key, ModSounds.GLITCH_NOISE.get(), SoundSource.BLOCKS, 0.8F, 0.6F);
        for (int z = KEY_Z - 1; z <= KEY_Z + 1; z++) {
            for (int y = KEY_Y - 1; y <= KEY_Y + 1; y++) {
                BlockPos p = at(WALL_X, y, z);
                level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.f_123794_,
                                level.m_8055_(p)),
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                        12, 0.3, 0.3, 0.3, 0.05);
                level.m_7731_(p, defaultState(net.minecraft.world.level.block.Blocks.f_50016_), 3);
            }
        }
    }

    /**
     * With the removal in onPlayerTick, this keeps RUNS limited to players who are currently in
     * Deep.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RUNS.remove(event.getEntity().m_20148_());
    }

    // ── test helper ──────────────────────────────────────────────────────

    /** build, mark the player captured and put them at the start */
    public static void test(ServerPlayer player) {
        // If the Deep level does not exist, nothing happens.
        ServerLevel deep = player.f_8924_.m_129880_(Deep.DEEP);
        if (deep == null) {
            return;
        }
        Deep.build(deep);
        // The Run is dropped so the next tick starts a fresh one from t = 0.
        RUNS.remove(player.m_20148_());
        StoryData.setCaptured(player, 13);
        // Puts the player at local x 202.5 (255 - 52.5), y 1, z 0.5, facing +x toward the stairs.
        player.m_8999_(deep, Deep.ORIGIN.m_123341_() + 255 - 52.5,
                Deep.ORIGIN.m_123342_() + 1, Deep.ORIGIN.m_123343_() + 0.5, -90.0F, 0.0F);
        player.f_19789_ = 0.0F;
    }

    // ── construction ─────────────────────────────────────────────────────

    /** true once the position is past the top of the stairs, under the deep */
    public static boolean below(Vec3 pos) {
        // Only x is compared. Example: local x 255.9 gives false and 256.0 gives true.
        return pos.f_82479_ - Deep.ORIGIN.m_123341_() >= 256.0;
    }

    /** lay out everything under the deep in the deep's own level */
    static void build(ServerLevel level) {
        // A fixed seed means the cracked tiles, garden patches, tree corners, mine lumps and ore
        // come out the same on every build. stairs, garden and mine draw from r in that order, so
        // an extra draw in an earlier section shifts all later ones.
        RandomSource r = RandomSource.m_216335_(0x1000L);
        stairs(level, r);
        tunnel(level);
        // garden must run before room: its rim row at z -4 is where the room's garden-side opening
        // cuts through, and room overwrites it.
        garden(level, r);
        mine(level, r);
        room(level);
        red(level);
        StoryLog.debug("Under the deep is laid out");
    }

    /**
     * Fills each stair column from y -k-1 up to 5, across z -3..3. Air is |z| <= 1 for four layers
     * starting at -k+1, and everything else is tile. Example: x 256 (k = 1) has air at y 0..3 on a
     * tile floor at -1.
     */
    private static void stairs(ServerLevel level, RandomSource r) {
        for (int x = STAIRS_X; x < STAIRS_X + STEPS; x++) {
            int k = x - STAIRS_X + 1;                       // 1..16 down
            for (int z = -3; z <= 3; z++) {
                for (int y = -k - 1; y <= 5; y++) {
                    boolean inside = Math.abs(z) <= 1 && y >= -k + 1 && y <= -k + 4;
                    // A draw is made for every block, air included, so the stream position after
                    // this method depends on the whole volume.
                    BlockState wall = r.m_188503_(6) == 0
                            ? defaultState(ModBlocks.BROKEN_TILE.get())
                            : defaultState(ModBlocks.POOL_TILE.get());
                    set(level, x, y, z, inside
                            ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_() : wall);
                }
            }
        }
    }

    /** white tunnel from the foot of the stairs to the room */
    private static void tunnel(ServerLevel level) {
        // Columns 272..301 across z -2..2 and y -16..-12; the air is three wide (|z| <= 1) and
        // three high (-15..-13), all else is white panel.
        for (int x = STAIRS_X + STEPS; x <= TUNNEL_TO; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = LOW; y <= LOW + 4; y++) {
                    boolean inside = Math.abs(z) <= 1 && y >= LOW + 1 && y <= LOW + 3;
                    set(level, x, y, z, inside
                            ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()
                            : defaultState(ModBlocks.WHITE_PANEL.get()));
                }
            }
        }
    }

    /** the white room, its openings and the keyhole wall */
    private static void room(ServerLevel level) {
        // Solid white block x 301..308, z -4..3, y -16..-11, with air at x 302..307, z -3..2, y
        // -15..-12; x 308 stays solid as the keyhole wall.
        for (int x = TUNNEL_TO; x <= WALL_X; x++) {
            for (int z = ROOM_Z0 - 1; z <= ROOM_Z1 + 1; z++) {
                for (int y = LOW; y <= LOW + 5; y++) {
                    boolean inside = x >= ROOM_X0 && x <= ROOM_X1
                            && z >= ROOM_Z0 && z <= ROOM_Z1
                            && y >= LOW + 1 && y <= LOW + 4;
                    // openings: the tunnel, and the garden and mine sides
                    boolean way = y >= LOW + 1 && y <= LOW + 3
                            && (x == TUNNEL_TO && Math.abs(z) <= 1
                                || (z == ROOM_Z0 - 1 || z == ROOM_Z1 + 1)
                                && x >= ROOM_X0 + 2 && x <= ROOM_X1 - 1);
                    set(level, x, y, z, (inside || way)
                            ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()
                            : defaultState(ModBlocks.WHITE_PANEL.get()));
                }
            }
        }
        // the keyhole in the far wall
        set(level, WALL_X, KEY_Y, KEY_Z, ModBlocks.KEYHOLE.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, net.minecraft.core.Direction.WEST));
    }

    /** the corridor, the red room, the box hanging over the slot and the shaft under it */
    private static void red(ServerLevel level) {
        // Built after room(), starting at x 309 just past the keyhole wall.
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        BlockState wall = defaultState(ModBlocks.RED_PANEL.get());
        BlockState floor = defaultState(ModBlocks.RED_TILE.get());
        BlockState white = defaultState(ModBlocks.WHITE_PANEL.get());

        // tunnel from the keyhole wall into the red room
        for (int x = RED_FROM; x < RED_X0 - 1; x++) {
            // Corridor columns 309..329 across z -2..2 and y -16..-12, with the same
            // three-by-three air as the white tunnel, a red tile floor and red panel walls.
            for (int z = -2; z <= 2; z++) {
                for (int y = LOW; y <= LOW + 4; y++) {
                    boolean inside = Math.abs(z) <= 1 && y >= LOW + 1 && y <= LOW + 3;
                    set(level, x, y, z, inside ? air : (y == LOW ? floor : wall));
                }
            }
        }

        // the red room shell, with its door on the tunnel side
        for (int x = RED_X0 - 1; x <= RED_X1 + 1; x++) {
            // Shell spans x 330..345, z -8..7 and y -16..-1. The door is at x 330 for |z| <= 1 at
            // y -15..-13, matching the corridor's air.
            for (int z = RED_Z0 - 1; z <= RED_Z1 + 1; z++) {
                for (int y = LOW; y <= RED_TOP + 1; y++) {
                    boolean inside = x >= RED_X0 && x <= RED_X1
                            && z >= RED_Z0 && z <= RED_Z1
                            && y > LOW && y <= RED_TOP;
                    boolean door = x == RED_X0 - 1 && Math.abs(z) <= 1
                            && y > LOW && y <= LOW + 3;
                    set(level, x, y, z, (inside || door)
                            ? air : (y == LOW ? floor : wall));
                }
            }
        }

        // dim light blocks under the ceiling
        BlockState light = net.minecraft.world.level.block.Blocks.f_152480_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.LightBlock.f_153657_, 9);
        // Lights at x 332, 336, 340, 344 and z -6, -2, 2, 6 on the top air layer (y -2): sixteen,
        // all at level 9.
        for (int x = RED_X0 + 1; x <= RED_X1; x += 4) {
            for (int z = RED_Z0 + 1; z <= RED_Z1; z += 4) {
                set(level, x, RED_TOP, z, light);
            }
        }

        // a white strip leads to the 3x3 grate with the key slot in the middle
        for (int x = RED_X0; x < CX - 1; x++) {
            set(level, x, LOW, KEY_Z, white);
        }
        // Grate at x 337..339, z -1..1 on the floor; the white strip before it runs x 331..336
        // along z 0 to its west edge.
        for (int x = CX - 1; x <= CX + 1; x++) {
            for (int z = CZ - 1; z <= CZ + 1; z++) {
                set(level, x, LOW, z, defaultState(ModBlocks.RED_GRATE.get()));
            }
        }
        set(level, CX, LOW, CZ, defaultState(ModBlocks.KEY_SLOT.get()));

        // a hollow white box hanging over the slot
        for (int x = CX - 2; x <= CX + 2; x++) {
            // Box shell x 336..340, z -2..2, y -9..-5, with a 3x3x3 hollow at y -8..-6.
            for (int z = CZ - 2; z <= CZ + 2; z++) {
                for (int y = LOW + 7; y <= LOW + 11; y++) {
                    boolean inside = Math.abs(x - CX) <= 1 && Math.abs(z - CZ) <= 1
                            && y > LOW + 7 && y < LOW + 11;
                    set(level, x, y, z, inside ? air : white);
                }
            }
        }
        // posts from the box's corners up to the ceiling, a flickering light between them
        for (int[] c : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
            // Posts rise at the box's four corners from y -4 to -2, between the box roof (-5) and
            // the room's ceiling (-1).
            for (int y = RED_TOP - 2; y <= RED_TOP; y++) {
                set(level, CX + c[0], y, CZ + c[1], defaultState(net.minecraft.world.level.block.Blocks.f_50184_));
            }
        }
        set(level, CX, LOW + 12, CZ, defaultState(ModBlocks.FLICKER_LIGHT.get()));

        // a hole in the box's floor, and a wall behind the ladder
        set(level, CX, LOW + 7, CZ + 1, air);
        // White column at z 2 for y -15..-10, behind the ladder; the hole placed just above it
        // sits at (338, -9, 1) in the box floor.
        for (int y = LOW + 1; y < LOW + 7; y++) {
            set(level, CX, y, CZ + 2, white);
        }

        // the ladder from the red room floor up into the box
        BlockState ladder = net.minecraft.world.level.block.Blocks.f_50155_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.LadderBlock.f_54337_,
                        net.minecraft.core.Direction.NORTH);
        // Ladder at (338, z 1) from y -15 to -8, facing NORTH against the white column. It passes
        // the hole in the box floor and reaches the box's first inner layer.
        for (int y = LOW + 1; y <= HANG + 1; y++) {
            set(level, CX, y, CZ + 1, ladder);
        }

        // the note and the log in a chest inside the box, papers beside it
        BlockPos chestAt = at(CX - 1, HANG + 1, CZ - 1);
        // Chest inside the box at (337, -8, -1), facing south; papers sit on the matching block at
        // x 339.
        level.m_7731_(chestAt, net.minecraft.world.level.block.Blocks.f_50087_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, net.minecraft.core.Direction.SOUTH),
                2);
        // Emptied, then slot 12 gets the note and slot 14 the log; if the block there is not a
        // chest entity, nothing is filled.
        if (level.m_7702_(chestAt) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
            chest.m_6211_();
            chest.m_6836_(12, DocumentItem.of(NOTE));
            chest.m_6836_(14, DocumentItem.of(LOG));
        }
        set(level, CX + 1, HANG + 1, CZ - 1, defaultState(ModBlocks.PAPERS.get()));

        // The switches sit in the shell walls at y -14 (z -8 and 7), so they must be placed after
        // the shell.
        lamps(level, false);

        // the shaft under the slot: water at the bottom, darkness under it
        for (int x = CX - 2; x <= CX + 2; x++) {
            // The shaft block spans x 336..340, z -2..2, y -42..-17. The inner 3x3 is water at y
            // -41 and -40 and air up to the grate, the rim is NULL_BLOCK, and the bottom layer at
            // -42 is all DARKNESS.
            for (int z = CZ - 2; z <= CZ + 2; z++) {
                for (int y = LOW - SHAFT - 2; y < LOW; y++) {
                    boolean inside = Math.abs(x - CX) <= 1 && Math.abs(z - CZ) <= 1
                            && y > LOW - SHAFT - 2;
                    // The cast on air only makes both branches of the nested conditional the same
                    // type for var.
                    var s = inside
                            ? (y <= LOW - SHAFT ? defaultState(net.minecraft.world.level.block.Blocks.f_49990_)
                               : (net.minecraft.world.level.block.state.BlockState) air)
                            : (y == LOW - SHAFT - 2
                                    ? defaultState(ModBlocks.DARKNESS.get())
                                    : defaultState(ModBlocks.NULL_BLOCK.get()));
                    set(level, x, y, z, s);
                }
            }
        }
    }

    /** the garden beside the white room: hills on the rim, a sky, the pond, a field
     *  and the trees, one of them over the old key */
    private static void garden(ServerLevel level, RandomSource r) {
        // The garden fills x 286..326, z -34..-4 and y -20..-1, reaching the white room's side at
        // z -4.
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        BlockState sky = defaultState(net.minecraft.world.level.block.Blocks.f_50545_);
        BlockState hill = defaultState(net.minecraft.world.level.block.Blocks.f_50503_);
        BlockState grass = defaultState(net.minecraft.world.level.block.Blocks.f_50440_);
        BlockState dirt = defaultState(net.minecraft.world.level.block.Blocks.f_50493_);
        BlockState stone = defaultState(net.minecraft.world.level.block.Blocks.f_50069_);

        // Every column is built from scratch; later passes then overwrite parts of it.
        for (int x = GARDEN_X0; x <= GARDEN_X1; x++) {
            for (int z = GARDEN_Z0; z <= GARDEN_Z1; z++) {
                boolean wall = x == GARDEN_X0 || x == GARDEN_X1 || z == GARDEN_Z0 || z == GARDEN_Z1;
                for (int y = LOW - 4; y <= SKY; y++) {
                    BlockState s;
                    // Layers per column: the top row y -1 is the sky block; y -19 and below is
                    // stone; the rest depends on whether the column is on the rim.
                    if (y == SKY) {
                        s = sky;
                    } else if (y <= LOW - 3) {
                        s = stone;
                    } else if (wall) {
                        // Rim height follows x + z, so it changes smoothly around the border. h =
                        // round(1.5 + 1.2 sin + 0.6 sin) lies between 0 and 3 hill blocks above
                        // the dirt at y -16 and below.
                        int along = x + z;
                        int h = (int) Math.round(1.5
                                + 1.2 * Math.sin(along * 0.23)
                                + 0.6 * Math.sin(along * 0.61));
                        s = y <= LOW ? dirt : (y <= LOW + h ? hill : sky);
                    } else {
                        // Inside: grass on the floor layer, dirt beneath it, air up to the sky.
                        s = y == LOW ? grass : (y < LOW ? dirt : air);
                    }
                    set(level, x, y, z, s);
                }
            }
        }
        // a different patch of sky over the key tree
        int[] key = TREES[KEY_TREE];
        // The 3x3 of sky over tree 4 (318, -24) gets a different block.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, key[0] + dx, SKY, key[1] + dz,
                        defaultState(net.minecraft.world.level.block.Blocks.f_220859_));
            }
        }

        // bright light blocks just under the sky
        BlockState light = net.minecraft.world.level.block.Blocks.f_152480_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.LightBlock.f_153657_, 15);
        // Level-15 lights hang one below the sky at x 289, 295, ..., 325 and z -31, -25, ..., -7,
        // thirty-five in all.
        for (int x = GARDEN_X0 + 3; x < GARDEN_X1; x += 6) {
            for (int z = GARDEN_Z0 + 3; z < GARDEN_Z1; z += 6) {
                set(level, x, SKY - 1, z, light);
            }
        }

        // flat patches hanging under the sky, kept away from the key tree
        for (int c = 0, cx, cz; c < 7; c++) {
            // Centres are drawn at least four blocks in from the rim; a centre within five blocks
            // of the key tree on both axes is skipped, not redrawn, so there can be fewer than
            // seven patches.
            cx = GARDEN_X0 + 4 + r.m_188503_(GARDEN_X1 - GARDEN_X0 - 8);
            cz = GARDEN_Z0 + 4 + r.m_188503_(GARDEN_Z1 - GARDEN_Z0 - 8);
            if (Math.abs(cx - key[0]) < 6 && Math.abs(cz - key[1]) < 6) {
                continue;
            }
            // Half-lengths lx and lz give each patch its size; cells outside the ellipse dx²/lx² +
            // dz²/lz² <= 1 are dropped, and a random margin up to 0.3 makes the edge ragged.
            int lx = 3 + r.m_188503_(3), lz = 2 + r.m_188503_(2);
            for (int dx = -lx; dx <= lx; dx++) {
                for (int dz = -lz; dz <= lz; dz++) {
                    double q = (double) (dx * dx) / (lx * lx)
                            + (double) (dz * dz) / (lz * lz);
                    if (q > 1.0 + r.m_188500_() * 0.3) {
                        continue;                            // ragged edge
                    }
                    set(level, cx + dx, SKY - 2, cz + dz,
                            defaultState(net.minecraft.world.level.block.Blocks.f_50041_));
                }
            }
        }
        // a winding path from the room's door into the garden
        for (int z = GARDEN_Z1 - 1; z >= GARDEN_Z1 - 16; z--) {
            // Runs z -5 down to -20 just outside the room's garden opening, swinging around x 305.
            // Example: z -5 gives sin(-1.5) × 1.2 ≈ -1.2, which rounds to -1, so x is 304.
            int px = GARDEN_X0 + 19 + (int) Math.round(Math.sin(z * 0.3) * 1.2);
            set(level, px, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_152481_));
        }

        // the pond: water over sand, reeds at the rim
        for (int dx = -5; dx <= 5; dx++) {
            // Rings by a wobbly distance d from (297, -14): below 2.4 gives two water blocks over
            // sand, below 3.4 one water over sand, below 4.4 sand only.
            for (int dz = -5; dz <= 5; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz) + Math.sin(dx * 1.3 + dz) * 0.3;
                int x = POND_X + dx, z = POND_Z + dz;
                if (d < 2.4) {
                    set(level, x, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_49990_));
                    set(level, x, LOW - 1, z, defaultState(net.minecraft.world.level.block.Blocks.f_49990_));
                    set(level, x, LOW - 2, z, defaultState(net.minecraft.world.level.block.Blocks.f_49992_));
                } else if (d < 3.4) {
                    set(level, x, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_49990_));
                    set(level, x, LOW - 1, z, defaultState(net.minecraft.world.level.block.Blocks.f_49992_));
                } else if (d < 4.4) {
                    set(level, x, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_49992_));
                }
            }
        }
        // Each of the three rim spots gets a base block on the floor and a two-high column above
        // it.
        for (int[] reed : new int[][]{{POND_X + 3, POND_Z - 2}, {POND_X - 4, POND_Z + 1}, {POND_X + 1, POND_Z + 4}}) {
            set(level, reed[0], LOW, reed[1], defaultState(net.minecraft.world.level.block.Blocks.f_49992_));
            for (int y = 1; y <= 2; y++) {
                set(level, reed[0], LOW + y, reed[1],
                        defaultState(net.minecraft.world.level.block.Blocks.f_50130_));
            }
        }

        // two pads on the water
        set(level, POND_X - 1, LOW + 1, POND_Z, defaultState(net.minecraft.world.level.block.Blocks.f_50196_));
        set(level, POND_X + 1, LOW + 1, POND_Z - 1, defaultState(net.minecraft.world.level.block.Blocks.f_50196_));

        // a ripe wheat field with a water row through it
        for (int x = 309; x <= 316; x++) {
            // Field x 309..316, z -33..-28; the z -30 row is water, and the rest is farmland and
            // crop, both with their property set to 7.
            for (int z = -33; z <= -28; z++) {
                if (z == -30) {
                    set(level, x, LOW, z, defaultState(Blocks.f_49990_));
                } else {
                    set(level, x, LOW, z, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7));
                    set(level, x, LOW + 1, z, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7));
                }
            }
        }
        // hay stacks: x, z, height
        BlockState hay = defaultState(Blocks.f_50335_);
        // Entries are local x, z and stack height above the floor.
        for (int[] h : new int[][]{{318, -31, 2}, {319, -31, 1}, {318, -32, 1}, {319, -30, 1}, {307, -27, 1},
                {323, -7, 2}, {324, -7, 1}}) {
            for (int y = 1; y <= h[2]; y++) {
                set(level, h[0], LOW + y, h[1], hay);
            }
        }

        // the trees; the key tree gets the chest
        for (int i = 0; i < TREES.length; i++) {
            // Trees come after the floor, pond, field and path, so they overwrite those; only
            // index KEY_TREE gets the chest.
            tree(level, r, TREES[i][0], TREES[i][1], TREES[i][2] == 1, i == KEY_TREE);
        }
        // grass and flowers on the open turf
        Block[] flowers = {
                net.minecraft.world.level.block.Blocks.f_50111_, net.minecraft.world.level.block.Blocks.f_50112_,
                net.minecraft.world.level.block.Blocks.f_50115_, net.minecraft.world.level.block.Blocks.f_50120_,
                net.minecraft.world.level.block.Blocks.f_50121_};
        // Decoration runs last, only on grass with air above, so trees, the pond, the field, the
        // path and the hay are all skipped.
        for (int x = GARDEN_X0 + 1; x < GARDEN_X1; x++) {
            for (int z = GARDEN_Z0 + 1; z < GARDEN_Z1; z++) {
                if (!level.m_8055_(at(x, LOW, z)).m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)
                        || !level.m_8055_(at(x, LOW + 1, z)).m_60795_()) {
                    continue;
                }
                // A roll under 14 places the first block type and 14..18 a random flower; higher
                // rolls leave the cell bare.
                int roll = r.m_188503_(100);
                if (roll < 14) {
                    set(level, x, LOW + 1, z, defaultState(net.minecraft.world.level.block.Blocks.f_50034_));
                } else if (roll < 19) {
                    set(level, x, LOW + 1, z, defaultState(flowers[r.m_188503_(flowers.length)]));
                }
            }
        }
    }

    /** one tree: log column and a rounded crown; the key tree has the chest under its trunk */
    private static void tree(ServerLevel level, RandomSource r, int x, int z,
                             boolean birch, boolean key) {
        // Birch stands one taller: top is y -10 for birch and -11 otherwise.
        int h = birch ? 6 : 5;
        BlockState log = defaultState(birch
                ? net.minecraft.world.level.block.Blocks.f_50001_ : net.minecraft.world.level.block.Blocks.f_49999_);
        BlockState leaves = (birch
                ? net.minecraft.world.level.block.Blocks.f_50052_ : net.minecraft.world.level.block.Blocks.f_50050_)
                .m_49966_().m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_, true);
        int top = LOW + h;
        // Crown spans top - 2 to top + 1: radius 2 on the lower two layers, 1 on the upper two.
        // The top layer always loses its corners, giving a plus shape, and each corner of the wide
        // layers is dropped at random.
        for (int y = top - 2; y <= top + 1; y++) {
            int rad = y >= top ? 1 : 2;
            for (int dx = -rad; dx <= rad; dx++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    boolean corner = Math.abs(dx) == rad && Math.abs(dz) == rad;
                    if (corner && (rad == 1 ? y == top + 1 : r.m_188503_(2) == 0)) {
                        continue;
                    }
                    set(level, x + dx, y, z + dz, leaves);
                }
            }
        }
        // Logs go in after the leaves, replacing the leaves in the trunk column.
        for (int y = LOW + 1; y <= top; y++) {
            set(level, x, y, z, log);
        }
        set(level, x, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_50493_));
        // The key tree's dirt under the trunk is replaced by a south-facing chest on the floor
        // layer, right under the log.
        if (key) {
            BlockPos p = at(x, LOW, z);
            level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50087_.m_49966_()
                    .m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, net.minecraft.core.Direction.SOUTH),
                    2);
            // Emptied, then slot 13 gets the old key and slot 11 a stack of 32; if the entity is
            // not a chest, it stays empty.
            if (level.m_7702_(p) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
                chest.m_6211_();
                chest.m_6836_(13, new ItemStack(ModItems.OLD_KEY.get()));
                chest.m_6836_(11, new ItemStack(net.minecraft.world.item.Items.f_42000_, 32));
            }
        }
    }

    /** the old mine beside the white room: stone turning to deepslate further in,
     *  a propped corridor, a chamber at its end, and ore */
    private static void mine(ServerLevel level, RandomSource r) {
        // Solid block x 294..318, y -22..-7, z 4..39: z 27 and beyond uses the second stone type,
        // the rest plain stone.
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        int x0 = MINE_X0, x1 = MINE_X1, y0 = -22, y1 = LOW + 9, z0 = MINE_Z0, z1 = MINE_Z1;
        Block[] lumps = {net.minecraft.world.level.block.Blocks.f_50122_, net.minecraft.world.level.block.Blocks.f_50228_, net.minecraft.world.level.block.Blocks.f_50334_, net.minecraft.world.level.block.Blocks.f_49994_, net.minecraft.world.level.block.Blocks.f_50493_};
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    boolean deep = z >= 27;
                    set(level, x, y, z, defaultState(deep
                            ? net.minecraft.world.level.block.Blocks.f_152550_ : net.minecraft.world.level.block.Blocks.f_50069_));
                }
            }
        }
        // 26 lumps of random fill, each a flattened blob of radius about 2. Only cells strictly
        // inside the bounds are written, so the outer shell of the block is never replaced.
        for (int i = 0; i < 26; i++) {
            int cx = x0 + r.m_188503_(x1 - x0);
            int cy = y0 + r.m_188503_(y1 - y0);
            int cz = z0 + r.m_188503_(z1 - z0);
            BlockState s = defaultState(lumps[r.m_188503_(lumps.length)]);
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -2; dz <= 2; dz++)
                        if (dx * dx + dy * dy * 2 + dz * dz <= 4 + r.m_188503_(2)
                                && cx + dx > x0 && cx + dx < x1 && cy + dy > y0 && cy + dy < y1
                                && cz + dz > z0 && cz + dz < z1) {
                            set(level, cx + dx, cy + dy, cz + dz, s);
                        }
        }
        // the corridor from the white room's door
        for (int z = z0; z <= 25; z++) {
            // Corridor x 304..306, three high, from z 4 to 25; it meets the room's mine opening at
            // z 3, and its floor is set back to stone.
            for (int x = ROOM_X0 + 2; x <= ROOM_X1 - 1; x++) {
                for (int y = LOW + 1; y <= LOW + 3; y++) {
                    set(level, x, y, z, air);
                }
            }
            for (int x = ROOM_X0 + 2; x <= ROOM_X1 - 1; x++) {
                set(level, x, LOW, z, defaultState(net.minecraft.world.level.block.Blocks.f_50069_));
            }
        }
        // the chamber at the corridor's end, a wobbly ellipsoid
        int cx = 305, cy = LOW + 3, cz = 32;
        // Chamber centre (305, -13, 32) with half-axes 6.5, 3.6 and 6.0, limited to y -15..-9. The
        // sin/cos term moves the surface by up to ±0.24.
        for (int x = cx - 8; x <= cx + 8; x++) {
            for (int z = cz - 8; z <= cz + 7; z++) {
                for (int y = LOW + 1; y <= LOW + 7; y++) {
                    double dx = (x - cx) / 6.5, dy = (y - cy) / 3.6, dz = (z - cz) / 6.0;
                    double wob = Math.sin(x * 0.9) * 0.12 + Math.cos(z * 0.7 + y) * 0.12;
                    if (dx * dx + dy * dy + dz * dz < 1.0 + wob) {
                        set(level, x, y, z, air);
                    }
                }
            }
        }
        // ore: more where the stone shows, richer further in
        for (int x = x0 + 1; x < x1; x++) {
            // Interior only, and only stone or deepslate, so lumps, air and earlier ore stay as
            // they are.
            for (int z = z0 + 1; z < z1; z++) {
                for (int y = y0 + 1; y < y1; y++) {
                    BlockState s = level.m_8055_(at(x, y, z));
                    if (!s.m_60713_(net.minecraft.world.level.block.Blocks.f_50069_) && !s.m_60713_(net.minecraft.world.level.block.Blocks.f_152550_)) {
                        continue;
                    }
                    // A block counts as exposed when any of its six neighbours is air; hidden
                    // blocks get 0.35 of the odds.
                    boolean shows = false;
                    for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                        if (level.m_8055_(at(x, y, z).m_121945_(d)).m_60795_()) {
                            shows = true;
                        }
                    }
                    double k = shows ? 1.0 : 0.35;
                    boolean deep = s.m_60713_(net.minecraft.world.level.block.Blocks.f_152550_);
                    double roll = r.m_188500_();
                    Block ore = null;
                    // Tiers are tested in order and the first match wins. Example: exposed stone
                    // at z 10 with roll 0.07 fails the z > 16 tier and takes the z > 8 tier (0.07
                    // < 0.1).
                    if (deep && roll < 0.035 * k) {
                        ore = net.minecraft.world.level.block.Blocks.f_152474_;
                    } else if (z > 16 && roll < 0.055 * k) {
                        ore = deep ? net.minecraft.world.level.block.Blocks.f_152467_ : net.minecraft.world.level.block.Blocks.f_49995_;
                    } else if (z > 8 && roll < 0.1 * k) {
                        ore = deep ? net.minecraft.world.level.block.Blocks.f_152468_ : net.minecraft.world.level.block.Blocks.f_49996_;
                    } else if (roll < 0.17 * k) {
                        ore = deep ? net.minecraft.world.level.block.Blocks.f_152469_ : net.minecraft.world.level.block.Blocks.f_49997_;
                    }
                    if (ore != null) {
                        set(level, x, y, z, defaultState(ore));
                    }
                }
            }
        }
        // three of the rarest ore in the chamber's far wall
        for (int[] d : new int[][]{{cx - 1, LOW + 1, cz + 6}, {cx, LOW + 2, cz + 6}, {cx + 1, LOW + 1, cz + 6}}) {
            BlockPos p = at(d[0], d[1], d[2]);
            // Starting at the chamber's far side (z 38), steps south through air up to four times,
            // then places the rarest ore on the first non-air block or after the fourth step.
            for (int i = 0; i < 4 && level.m_8055_(p).m_60795_(); i++, p = p.m_121945_(net.minecraft.core.Direction.SOUTH))
                ;
            level.m_7731_(p, defaultState(net.minecraft.world.level.block.Blocks.f_152474_), 2);
        }
        // supports along the corridor
        for (int z = 8; z <= 23; z += 5) {
            // Supports at z 8, 13, 18, 23: two-high posts at x 304 and 306 and a beam across y
            // -13.
            for (int y = LOW + 1; y <= LOW + 2; y++) {
                set(level, ROOM_X0 + 2, y, z, defaultState(net.minecraft.world.level.block.Blocks.f_50132_));
                set(level, ROOM_X1 - 1, y, z, defaultState(net.minecraft.world.level.block.Blocks.f_50132_));
            }
            for (int x = ROOM_X0 + 2; x <= ROOM_X1 - 1; x++) {
                set(level, x, LOW + 3, z, defaultState(net.minecraft.world.level.block.Blocks.f_50705_));
            }
        }
        // One block type runs along the corridor's centre, x 305, at y -15.
        for (int z = z0; z <= 25; z++) {
            set(level, ROOM_X0 + 3, LOW + 1, z, defaultState(net.minecraft.world.level.block.Blocks.f_50156_));
        }
        // wall torches, alternating sides
        for (int z : new int[]{6, 11, 16, 21}) {
            set(level, z % 10 == 1 ? ROOM_X1 - 1 : ROOM_X0 + 2, LOW + 2, z,
                    net.minecraft.world.level.block.Blocks.f_50082_.m_49966_().m_61124_(net.minecraft.world.level.block.WallTorchBlock.f_58119_,
                            z % 10 == 1 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST));
        }
        // cobwebs
        set(level, ROOM_X1 - 1, LOW + 3, 10, defaultState(net.minecraft.world.level.block.Blocks.f_50033_));
        set(level, ROOM_X0 + 2, LOW + 3, 20, defaultState(net.minecraft.world.level.block.Blocks.f_50033_));
        // torches standing on the chamber floor
        for (int[] t : new int[][]{{cx - 4, cz - 2}, {cx + 4, cz + 1}, {cx, cz + 3}}) {
            // Each torch starts at y -15 and drops while the block is air, stopping at y -19; it
            // goes on top of the first solid block, and none is placed if the drop ends on air.
            BlockPos p = at(t[0], LOW + 1, t[1]);
            while (level.m_8055_(p).m_60795_() && p.m_123342_() > at(0, LOW - 3, 0).m_123342_()) {
                p = p.m_7495_();                            // drop to the floor
            }
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p.m_7494_(), defaultState(net.minecraft.world.level.block.Blocks.f_50081_), 2);
            }
        }
    }
}
