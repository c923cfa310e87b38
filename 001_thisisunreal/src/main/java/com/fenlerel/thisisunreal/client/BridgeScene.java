package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BridgeDonePacket;
import com.fenlerel.thisisunreal.network.CamPacket;
import com.fenlerel.thisisunreal.story.Bridges;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The watcher's scene on the bridge. Each step is timed from this client's
 * own clock.
 *
 *   it stands off, then speaks
 *   it walks up to you
 *   it takes your camera and speaks, in pages
 *   your eyes are drawn shut
 *   its last lines show on a black screen, and the server is told it is done
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class BridgeScene {

    private BridgeScene() {}

    /**
     * Order matters: where() and holding() compare ordinals, so HOLDING, SHUTTING and TOLD must
     * stay in this order after COMING, and DONE must stay last.
     */
    private enum Step {
        /** Standing off, silent, before it speaks. */
        RISE,
        /** Speaking before it moves. */
        HELLO,
        /** Walking toward you. */
        COMING,
        /** At your shoulder, speaking: your camera is its to hold. */
        HOLDING,
        /** Your eyes closing. */
        SHUTTING,
        /** Its last lines, on a black screen. */
        TOLD,
        DONE
    }

    /** How far we stand off at the start. */
    private static final double STANDS = 5.0;

    /**
     * Ten point six seconds of silence, counted from begin(), before the first line is said.
     */
    private static final float RISE_MS = 10600f;

    /** How close it stands once it holds you. */
    private static final double HOLDS = 0.95;
    /** How long the walk takes. */
    private static final float COMING_MS = 938.1515f;

    /** Far plane of the bridge's fog. */
    private static final float FOG = 26f;
    /** The same near-white the fog melts into, so far ground is never a step. */
    private static final float[] FOG_COLOUR = {0.90f, 0.90f, 0.92f};
    /**
     * The server is told 13.5 s into TOLD, well after the last line starts at 7.2 s.
     */
    private static final float TOLD_MS = 13500f;
    private static final float SHUTTING_MS = 4100f;
    /**
     * Start times of the told lines in ms from the start of TOLD. They must rise, because the
     * drawing loop stops at the first one not yet due.
     */
    private static final float[] LINES_AT = {600f, 3600f, 7200f};

    /**
     * DONE means idle, and begin() is the only way into the scene.
     */
    private static Step step = Step.DONE;
    private static long stepAt;
    private static Vec3 feet = Vec3.f_82478_;
    private static float facing;
    private static boolean sent;
    /**
     * Negative means the lids have not started closing, and onGui keeps them open until this is
     * set.
     */
    private static float eyesFrom = -1f;

    /**
     * sent and eyesFrom are reset here so a replay neither skips its report nor opens with the
     * lids half shut.
     */
    static void begin(Vec3 at, float yaw) {
        feet = at;
        facing = yaw;
        sent = false;
        eyesFrom = -1f;
        Talk.clear();
        go(Step.RISE);
    }

    /** Whether the scene is playing. */
    static boolean active() {
        return step != Step.DONE;
    }

    /** Ends the scene at once. */
    static void end() {
        step = Step.DONE;
    }

    /**
     * Every step restarts the clock, so ms() always gives the time since the current step began.
     */
    private static void go(Step next) {
        step = next;
        stepAt = System.nanoTime();
    }

    /**
     * Milliseconds as a float: 2,500,000,000 ns since the step began reads as 2500.
     */
    private static float ms() {
        return (System.nanoTime() - stepAt) / 1_000_000f;
    }

    /**
     * This is called right after go(HELLO), and the queued callback moves the scene to COMING once
     * everything queued ahead of it has run.
     */
    private static void talk() {
        Talk.say("bridge.thisisunreal.hello");
        Talk.say("bridge.thisisunreal.window");
        Talk.window("bridge.thisisunreal.page1", "bridge.thisisunreal.page2",
                "bridge.thisisunreal.page3", "bridge.thisisunreal.page4",
                "bridge.thisisunreal.page5");
        Talk.say("bridge.thisisunreal.act");
        Talk.say("bridge.thisisunreal.exist");
        Talk.say("bridge.thisisunreal.place");
        Talk.then(() -> go(Step.COMING));
    }

    /**
     * The queued callbacks run in the order written: SHUTTING after the room pages, the lid start
     * after "endure", and TOLD after "not_now". eyesFrom is taken on the clock of whichever step
     * is running when its callback runs.
     */
    private static void heldTalk() {
        Talk.say("bridge.thisisunreal.save");
        /* Give it the framework. Then it comes for your sight. */
        Talk.pause(1500);
        Talk.window("bridge.thisisunreal.room1", "bridge.thisisunreal.room2");
        Talk.then(() -> go(Step.SHUTTING));
        Talk.say("bridge.thisisunreal.endure");
        Talk.then(() -> eyesFrom = ms());
        Talk.say("bridge.thisisunreal.find");
        Talk.say("bridge.thisisunreal.not_now");
        Talk.then(() -> go(Step.TOLD));
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || step == Step.DONE || mc.f_91074_ == null) return;

        // Only RISE and COMING end on time here. The other steps are left through callbacks queued
        // in talk() and heldTalk().
        float t = ms();
        /* After the last lines, report back once. */
        if (step == Step.TOLD) {
            if (!sent && t >= TOLD_MS) {
                sent = true;
                ArgNetwork.CHANNEL.sendToServer(new BridgeDonePacket());
            }
            /* Give up a further 15 s on, whatever happens. */
            if (t >= TOLD_MS + 15000f) step = Step.DONE;
            return;
        }
        // TOLD is handled above this check, so leaving the bridge during the last lines still
        // sends the report.
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Bridges.BRIDGES) {
            step = Step.DONE;
            return;
        }

        switch (step) {
            case RISE -> {
                if (t >= RISE_MS) {
                    go(Step.HELLO);
                    talk();
                }
            }
            case COMING -> {
                if (t >= COMING_MS) {
                    // The step changes first so that where() below already gives the held distance
                    // for the sounds.
                    go(Step.HOLDING);
                    Vec3 at = where();
                    /* It arrives. */
                    play(at, SoundEvents.f_12314_, 1.3f, 0.6f);
                    play(at, SoundEvents.f_11675_, 1.2f, 0.5f);
                    play(at, SoundEvents.f_12323_, 0.6f, 0.5f);
                    /* Hand the camera over. */
                    HoldCam.accept(CamPacket.of(7, 0, Vec3.f_82478_, Vec3.f_82478_, 0));
                    heldTalk();
                }
            }
            default -> {}
        }
    }

    /** Unit direction along the facing yaw. */
    private static Vec3 forward() {
        float rad = facing * 0.017453292f;
        return new Vec3(-Mth.m_14031_(rad), 0.0, Mth.m_14089_(rad));
    }

    /** Where it stands, on this step, at this moment. */
    private static Vec3 where() {
        // RISE and HELLO keep the full stand-off distance.
        double far = STANDS;
        if (step == Step.COMING) {
            // The fraction is clamped to 0..1, so a late tick never carries it past the end
            // distance.
            far = Mth.m_14139_(Mth.m_14036_(ms() / COMING_MS, 0f, 1f), STANDS, HOLDS);
        } else if (step.ordinal() >= Step.HOLDING.ordinal()) {
            far = HOLDS;
        }
        return feet.m_82549_(forward().m_82490_(far));
    }

    /** From the hold until the end: it holds your camera. */
    private static boolean holding() {
        // This relies on the enum order: only HOLDING, SHUTTING and TOLD pass.
        return step.ordinal() >= Step.HOLDING.ordinal() && step != Step.DONE;
    }

    /** Turns your view to its face every frame while it holds you. */
    @SubscribeEvent
    public static void onFrame(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        if (event.phase != TickEvent.Phase.START || !holding() || you == null) return;

        // The view aims 1.55 above where it stands, at its head.
        Vec3 head = where().m_82520_(0.0, 1.55, 0.0);
        Vec3 off = head.m_82546_(you.m_20299_(event.renderTickTime));
        // Both angles go from radians to degrees with the factor 180/pi.
        float toYaw = (float) (Mth.m_14136_(off.f_82481_, off.f_82479_) * 57.2957763671875) - 90f;
        float toPitch = (float) -(Mth.m_14136_(off.f_82480_,
                Math.sqrt(off.f_82479_ * off.f_82479_ + off.f_82481_ * off.f_82481_)) * 57.2957763671875);
        /* Ease in over the first 250 ms of the hold, then lock. */
        float k = step == Step.HOLDING
                ? Mth.m_14036_(ms() / 250f, 0f, 1f) : 1f;
        // k reaches 1 at 250 ms into HOLDING. In SHUTTING and TOLD it is always 1, so the view is
        // locked.
        you.m_146922_(Mth.m_14189_(k, you.m_146908_(), toYaw));
        you.m_146926_(Mth.m_14179_(k, you.m_146909_(), toPitch));
        you.f_19859_ = you.m_146908_();
        you.f_19860_ = you.m_146909_();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || step == Step.DONE) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Bridges.BRIDGES) return;
        // Nothing is drawn in TOLD, because the black screen covers everything.
        if (step == Step.TOLD) return;

        Vec3 cam = event.getCamera().m_90583_();
        boolean walking = step == Step.COMING && ms() < COMING_MS;
        // At the end of the walk the sine's argument reaches 4.05 × 2.6 = 10.53. The swing never
        // exceeds 0.7 either way.
        float swing = walking
                ? Mth.m_14031_((float) (Mth.m_14036_(ms() / COMING_MS, 0f, 1f) * 4.05) * 2.6f) * 0.7f : 0f;
        Watcher.draw(event.getPoseStack(), mc.m_91269_().m_110104_(),
                cam, where(), facing + 180f, swing, holding(), 0f);
    }

    /** The close of your eyes, and then its words, on your own screen. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGui(RenderGuiEvent.Post event) {
        if (step != Step.SHUTTING && step != Step.TOLD) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();
        float t = ms();

        if (step == Step.SHUTTING) {
            // Until eyesFrom is set, k stays 0 and the lids stay fully open.
            float k = eyesFrom < 0f ? 0f : Mth.m_14036_((t - eyesFrom) / SHUTTING_MS, 0f, 1f);
            /* The lids ease shut over SHUTTING_MS. */
            float open = 1f - smooth(k);
            // This is rounded to the nearest pixel. Fully shut, each lid covers half the screen,
            // for example 240 of 480.
            int lid = (int) ((1f - open) * h / 2f + 0.5f);
            // The edge is at least 8 px tall, and a 480 px high screen gets 48.
            int feather = Math.max(8, h / 10);
            var pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(0f, 0f, 950f);
            g.m_280509_(0, 0, w, lid, 0xFF000000);
            g.m_280509_(0, h - lid, w, h, 0xFF000000);
            /* soft edge on each lid */
            g.m_280024_(0, lid, w, lid + feather, 0xFF000000, 0x00000000);
            g.m_280024_(0, h - lid - feather, w, h - lid, 0x00000000, 0xFF000000);
            pose.m_85849_();
            return;
        }

        /* A black screen, with its last lines typed over it. */
        var pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0f, 0f, 1200f);
        g.m_280509_(0, 0, w, h, 0xFF000000);

        Minecraft mc = Minecraft.m_91087_();
        // Text starts 40 px above the middle. Each wrapped line takes 12 px, with 10 px more after
        // each told line.
        int y = h / 2 - 40;
        for (int i = 0; i < LINES_AT.length && t >= LINES_AT[i]; i++) {
            String text = Component
                    .m_237115_("bridge.thisisunreal.told" + (i + 1)).getString();
            /* Typed out at 30 characters a second. */
            int shown = (int) ((t - LINES_AT[i]) / 1000.0f * 30);
            // min keeps the cut inside the text once typing passes its end.
            String part = text.substring(0, Math.min(text.length(), shown));
            // Lines wrap at 320 px at most, and narrower on small screens to leave 20 px each
            // side.
            for (FormattedText line
                    : mc.f_91062_.m_92865_().m_92432_(part, Math.min(w - 40, 320),
                            Style.f_131099_)) {
                String s = line.getString();
                /* The last line shakes harder. */
                float shake = i == LINES_AT.length - 1 ? 0.6f : 0.3f;
                float ox = Mth.m_14031_(t * 0.05f + i) * shake;
                float oy = Mth.m_14089_(t * 0.043f + i) * shake;
                pose.m_85836_();
                pose.m_252880_(ox, oy, 0f);
                g.m_280137_(mc.f_91062_, s, w / 2, y,
                        i == 1 ? 0xD02020 : 0xE6DADA);
                pose.m_85849_();
                y += 12;
            }
            y += 10;
        }
        pose.m_85849_();
    }

    private static float smooth(float x) {
        // Smoothstep: 0, 0.5 and 1 stay as they are, while 0.25 becomes 0.15625.
        return x * x * (3f - 2f * x);
    }

    /* Near-white fog, close in, on the bridge. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Bridges.BRIDGES) return;
        // These are the same values as the bridges fog in ClientSetup, so keep the two in step.
        event.setRed(FOG_COLOUR[0]);
        event.setGreen(FOG_COLOUR[1]);
        event.setBlue(FOG_COLOUR[2]);
    }

    /**
     * LOWEST priority lets this run after other listeners, so its distances are the ones kept.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Bridges.BRIDGES) return;
        event.setNearPlaneDistance(0f);
        event.setFarPlaneDistance(FOG);
        // Forge uses the changed near and far distances only when this event is cancelled.
        event.setCanceled(true);
    }

    private static void play(Vec3 at, SoundEvent sound, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // The sound comes from one block above its feet.
            Sounds.keep(at.m_82520_(0.0, 1.0, 0.0),
                    sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // This keeps a scene from carrying over into the next session.
        step = Step.DONE;
    }
}
