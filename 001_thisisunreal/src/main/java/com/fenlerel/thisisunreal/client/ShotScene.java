/*
 * Runs a scripted client-side scene in the vestibule dimension: agents walk toward the player, one
 * of them fires, and a camera sequence follows the bullet until it hits the player and the screen
 * fades to black. Story packets passed to accept start the hunt, end it, or fire the shot, and all
 * state lives in static fields that the tick, render and GUI handlers read. Before the shot,
 * onTick moves the agents and onRender draws them between ticks. After the shot, everything is
 * driven by ms(), the wall-clock milliseconds since the shot packet, checked against the FACE,
 * GUN, HIT and END beats. position, yaw and pitch expose the camera pose for that time to their
 * caller, and onLogout clears the state.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Vestibule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The hunt and the shot, client side.
 *
 * Agents walk down the vestibule towards you and stop at a fixed distance.
 * When the shot is triggered the camera leaves your eyes, turns to the
 * shooter, rides alongside the bullet and watches it hit you, then the
 * screen fades to black.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class ShotScene {

    /**
     * One texture per agent slot, picked by agent index in onRender.
     */
    private static final ResourceLocation[] SKINS = {
            ThisIsUnreal.id("textures/entity/agent_blue.png"),
            ThisIsUnreal.id("textures/entity/agent_red.png"),
            ThisIsUnreal.id("textures/entity/agent_blue.png"),
            ThisIsUnreal.id("textures/entity/agent_green.png"),
            ThisIsUnreal.id("textures/entity/agent_blue.png"),
    };

    // --- beats, milliseconds from the trigger -------------------------------

    private static final int FACE     = 900;   // camera moves from your eyes to the shooter's face
    /**
     * Beats are compared with ms(), which counts wall-clock milliseconds, so the shot timeline
     * keeps running even while onTick is held by a pause. The bullet leaves at GUN and bullet()
     * spreads its flight over 3600 ms, which equals HIT - GUN, so it arrives exactly at HIT.
     */
    private static final int GUN      = 1700;  // shot breaks
    private static final int OUT      = 2300;
    private static final int HIT      = 5300;  // bullet hits
    /**
     * Grading, letterbox and your falling body stop at END; the fade to black in onGui runs from
     * 6100 ms to END, 700 ms in all.
     */
    private static final int END      = 6800;  // scene over
    /**
     * Sizes AT and WAS and bounds every per-agent loop, including shooter selection and the
     * step-sound rotation.
     */
    private static final int AGENTS = 1;

    /** Base crawl speed, blocks per tick. */
    private static final double SPEED = 0.20;

    /** How close one is allowed to come. */
    private static final double NEAR = 8.5;

    // --- state ---------------------------------------------------------------

    private static boolean hunting;
    /** Game time and wall-clock time when the shot was fired; -1 before it. */
    private static long shotAt = -1, shotMs;
    /**
     * Set from the hunt-start packet; only its height is used, with agents kept at origin y + 1.0.
     */
    private static Vec3 origin = Vec3.f_82478_;

    // --- per-agent ----------------------------------------------------------

    private static final Vec3[] AT   = new Vec3[AGENTS];

    // --- this shot ----------------------------------------------------------

    private static boolean here() {
        // True only while the client has a level and a player and the level's dimension is the
        // vestibule; every event handler returns early otherwise.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91073_.m_46472_() == Vestibule.VESTIBULE;
    }

    /** Update game state from a packet: hunt start, hunt end, shot. */
    public static void accept(StoryPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Packets that arrive before the level or player exist are dropped without changing any
        // state.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // While gun still holds its initial stack the rifle stack is built, then reused for every
        // later shot.
        if (gun.m_41619_()) gun = new ItemStack(ModItems.RIFT_CARBINE.get());

        // Action codes: 3 starts the hunt, 2 ends it, 4 fires the shot; any other code falls to
        // the empty default.
        switch (p.a()) {
            case 3 -> {
                hunting = true;
                shotAt = -1;
                origin = p.p();
                // Agents appear 15 blocks ahead of the player along the look direction flattened
                // to the horizontal plane, at origin height plus one; facing +Z from (0,64,0) with
                // origin y 63 puts them at (0,64,15). AT and WAS get the same value so the first
                // interpolated frame does not jump.
                Vec3 you = mc.f_91074_.m_20182_();
                Vec3 f = mc.f_91074_.m_20154_().m_82542_(1, 0, 1).m_82541_();
                for (int i = 0; i < AGENTS; i++) {
                    AT[i] = WAS[i] = new Vec3(
                            you.f_82479_ + f.f_82479_ * 15,
                            origin.f_82480_ + 1.0,
                            you.f_82481_ + f.f_82481_ * 15);
                }
                Sounds.near(ModSounds.CORE_SIREN.get(), SoundSource.MASTER, 0.5f, 0.85f);
            }
            case 2 -> {
                // Ending the hunt also cancels a running shot; with shotAt at -1, ms() returns -1
                // and movesView gives the camera, hand and HUD back.
                hunting = false;
                shotAt = -1;
            }
            case 4 -> {
                // A shot packet outside a running hunt is ignored, so the timeline only starts
                // with agents already placed.
                if (!hunting) return;

                // shotAt marks the shot as fired for the tick and render code, while shotMs is the
                // base that ms() subtracts from.
                shotAt = mc.f_91073_.m_46467_();
                shotMs = System.currentTimeMillis();
                // Position, eye and yaw are frozen here; the camera, bullet and your drawn body
                // use these copies, so moving the live player does not bend the scene.
                you0  = mc.f_91074_.m_20182_();
                eye0  = mc.f_91074_.m_146892_();
                youYaw = mc.f_91074_.m_146908_();
                target = you0.m_82520_(0, 1.25, 0);

                // shoot the one coming straight for you
                double best = 1e9;
                // Picks the agent nearest your frozen position; with strict < a tie keeps the
                // lower index.
                for (int i = 0; i < AGENTS; i++) {
                    double d = AT[i].m_82554_(you0);
                    if (d < best) { best = d; shooter = i; }
                }
                // The horizontal offset to the shooter is clamped to 7..14 blocks and the shooter
                // is snapped onto it; an agent 20 blocks away is pulled in to 14, one at 8.5 stays
                // put. The added y term cancels you0.y, leaving the shooter at origin.y + 1.0.
                Vec3 off = AT[shooter].m_82546_(you0).m_82542_(1, 0, 1);
                double d = Mth.m_14008_(off.m_82553_(), 7.0, 14.0);
                AT[shooter] = WAS[shooter] = you0.m_82549_(off.m_82541_().m_82490_(d))
                        .m_82520_(0, origin.f_82480_ + 1.0 - you0.f_82480_, 0);
                // Order matters: hand needs the snapped shooter position, muzzle needs a first aim
                // from that hand, and the final aim is then taken from the muzzle.
                hand = handOf(shooter);
                aim = target.m_82546_(hand).m_82541_();
                muzzle = muzzleOf(hand, aim);
                // aim again from the muzzle so the bullet flies on one straight line
                aim = target.m_82546_(muzzle).m_82541_();
                // One-shot flags and old droplets are reset so a repeated shot replays its flash,
                // hit and particles.
                realDone = hitDone = fired = false;
                BLOOD.clear();
            }
            default -> {}
        }
    }

    /**
     * Returns -1 before the shot, otherwise elapsed milliseconds as a float; every timeline branch
     * in this class compares against this value.
     */
    private static float ms() {
        return shotAt < 0 ? -1 : System.currentTimeMillis() - shotMs;
    }

    // --- hunt tick -----------------------------------------------------------

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        // Runs once per client tick in the END phase, only while hunting inside the vestibule.
        if (e.phase != TickEvent.Phase.END || !hunting || !here()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) return;
        // once the shot is fired the agents stop walking
        if (shotAt >= 0) return;

        Vec3 you = mc.f_91074_.m_20182_();
        for (int i = 0; i < AGENTS; i++) {
            // The old position is kept before moving so onRender can interpolate between ticks
            // with the partial tick.
            WAS[i] = AT[i];
            // Each agent walks on the horizontal plane toward the player by SPEED, but never past
            // NEAR: at 10 blocks the step is 0.2, at 8.6 it is 0.1 and lands exactly on 8.5.
            // Agents already inside NEAR neither move nor back off.
            Vec3 d = new Vec3(you.f_82479_ - AT[i].f_82479_, 0, you.f_82481_ - AT[i].f_82481_);
            double len = d.m_82553_();
            if (len > NEAR) AT[i] = AT[i].m_82549_(d.m_82490_((Math.min(SPEED, len - NEAR)) / len));
        }
        // Every 30 game ticks one step sound plays a block above an agent, cycling through agents
        // by (time / 30) % AGENTS.
        if (mc.f_91073_.m_46467_() % 30 == 0) {
            Sounds.keep(AT[(int)((mc.f_91073_.m_46467_() / 30) % AGENTS)].m_82520_(0, 1, 0),
                    ModSounds.CROWD_STEPS.get(), SoundSource.HOSTILE, 1.4f, 1.05f);
        }
    }

    private static float yawOf(int i) {
        // Faces the live player before the shot and the frozen position after it. atan2(dz, dx) in
        // degrees minus 90 matches the forward vector (-sin, 0, cos) used by the hand code: a
        // target along +Z gives 90 - 90 = 0 and forward (0,0,1).
        Vec3 to = shotAt >= 0 ? you0 : Minecraft.m_91087_().f_91074_.m_20182_();
        Vec3 d = to.m_82546_(AT[i]);
        return (float)(Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.295776f) - 90f;
    }

    /** Hand position: chest, turned with the body, shifted to the right side. */
    private static Vec3 handOf(int i) {
        // Chest height 1.38, then 0.42 forward and 0.2 sideways along the body's yaw; handOfAt
        // repeats the same sums for any position and yaw.
        float yaw = yawOf(i) * 0.017453292f;
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 right = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
        return AT[i].m_82520_(0, 1.38, 0).m_82549_(forward.m_82490_(0.42)).m_82549_(right.m_82490_(0.2));
    }

    /** Turn the hand model to the shot. */
    private static Quaternionf gunTurn(Vec3 dir) {
        // Yaw from atan2(-x, -z) turns the model's -Z axis onto dir, and pitch is asin of the
        // clamped y; the pitch is applied first, then the yaw. For dir (0,0,-1) both angles are 0
        // and the model stays as drawn, and a dir with positive y lifts the -Z axis upward.
        float yaw = (float)Math.atan2(-dir.f_82479_, -dir.f_82481_);
        float pitch = (float)Math.asin(Mth.m_14008_(dir.f_82480_, -1, 1));
        return new Quaternionf().rotationY(yaw).rotateX(pitch);
    }

    /** Scale the rifle model is drawn at. */
    private static final float GUN_SCALE = 0.62f;

    private static Vec3 muzzleOf(Vec3 hand, Vec3 dir) {
        // offset from the grip to the barrel tip in model space, scaled and turned like the model
        Vector3f m = gunTurn(dir).transform(new Vector3f(-0.075f, 0.016f, -0.99f).mul(GUN_SCALE));
        return hand.m_82520_(m.x, m.y, m.z);
    }

    private static Vec3 bullet(float t) {
        // before the shot the round sits at the muzzle; afterwards it travels to the target until HIT
        if (t < GUN) return muzzle;
        // Distance e grows linearly from 0.22 to the full muzzle-to-target length over 3600 ms and
        // then stays at the target. For 10 blocks, 1800 ms after GUN gives e = 0.22 + 9.78 * 0.5 =
        // 5.11 and a lerp factor of 0.511. The 0.5 floor keeps e / all finite if muzzle and target
        // coincide.
        double all = Math.max(0.5, muzzle.m_82554_(target));
        double from = 0.22;
        double e = from + (all - from) * Math.min(1f, (t - GUN) / 3600f);
        return muzzle.m_165921_(target, e / all);
    }

    /** Camera trailing point b, swung around the aim axis by t radians. */
    private static Shot along(Vec3 b, float t, Vec3 right, Vec3 up) {
        // A 0.34 side offset, swung about aim by t, plus 0.05 up; the camera sits 0.62 behind
        // point b and looks 0.1 ahead of it, so b stays just in front of the lens.
        Vec3 a = rotate(right, aim, t).m_82490_(0.34);
        Vec3 off = a.m_82549_(up.m_82490_(0.05));
        return new Shot(b.m_82549_(off).m_82546_(aim.m_82490_(0.62)), b.m_82549_(aim.m_82490_(0.1)));
    }

    /** A camera placement: where it stands and the point it looks at. */
    private record Shot(Vec3 at, Vec3 look) {}

    private static Shot shot(float t) {
        Vec3 s = AT[shooter];
        // f is the horizontal unit vector from shooter to you, and right is f turned a quarter
        // turn on the horizontal plane.
        Vec3 f = you0.m_82546_(s).m_82542_(1, 0, 1).m_82541_();
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 head = s.m_82520_(0, 1.55, 0);

        // Face view: 0.85 in front of the shooter's head toward you, 0.2 to the side and 0.05 up,
        // looking back at the head.
        Shot face = new Shot(head.m_82549_(f.m_82490_(0.85)).m_82549_(right.m_82490_(0.2)).m_82520_(0, 0.05, 0), head);
        // Shooter view: near-parallel to the muzzle axis (not behind/above), to avoid head facewash.
        Shot gun = new Shot(muzzle.m_82549_(right.m_82490_(0.5)).m_82549_(up.m_82490_(0.12)).m_82546_(aim.m_82490_(0.35)),
                muzzle.m_82549_(aim.m_82490_(0.05)));
        // Beat 1 blends from your frozen eye, looking along the live player's current look vector,
        // to the face view; beat 2 blends from the face view to the gun view.
        if (t < FACE)
            return blend(new Shot(eye0, eye0.m_82549_(Minecraft.m_91087_().f_91074_.m_20154_())), face,
                    ease(t / (float) FACE));
        if (t < GUN)
            return blend(face, gun, ease((t - FACE) / (float)(GUN - FACE)));

        Vec3 b = bullet(t);
        // in flight: ride alongside the bullet, slowly swinging around it
        if (t < HIT) {
            // The swing about the bullet rises from 0 to 1.1 rad over the flight; the first 260 ms
            // after GUN blend from the gun view so the cut into flight is smooth.
            Shot air = along(b, (t - GUN) / (float)(HIT - GUN) * 1.1f, right, up);
            return t < GUN + 260
                    ? blend(gun, air, ease((t - GUN) / 260f))
                    : air;
        }
        // impact / wounded phase: show the target taking damage directly.
        Vec3 perp = new Vec3(-aim.f_82481_, 0, aim.f_82479_).m_82541_();
        // t2 reaches 1 after 1500 ms, so the side view orbits the target by 0.5 rad per 1500 ms at
        // 2.1 blocks, raised 0.25 and pushed 0.3 along aim.
        float t2 = (t - HIT) / 1500f;
        // do not chase the bullet after HIT.
        Shot side = new Shot(
                target.m_82549_(rotate(perp, new Vec3(0, 1, 0), t2 * 0.5f).m_82490_(2.1)).m_82520_(0, 0.25, 0)
                        .m_82549_(aim.m_82490_(0.3)),
                target);

        // At HIT the bullet equals target and the flight swing is exactly 1.1, so this matches the
        // last flight frame and the 260 ms blend into the side view starts without a jump.
        Shot hitShot = along(target, 1.1f, right, up);

        return blend(hitShot, side, ease((t - HIT) / 260f));
    }

    /** Rotate v about axis a by rad radians. */
    private static Vec3 rotate(Vec3 v, Vec3 a, float rad) {
        // Callers pass aim or a vertical unit vector as the axis.
        Vector3f r = new Quaternionf()
                .rotationAxis(rad, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .transform(new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_));
        return new Vec3(r.x, r.y, r.z);
    }

    private static Shot blend(Shot p, Shot q, float k) {
        // Blends both the camera point and the look point linearly by k; k is 0 to 1 from ease()
        // in every call.
        return new Shot(p.at.m_165921_(q.at, k), p.look.m_165921_(q.look, k));
    }

    /** Camera position this frame, with a short shake after the shot and after the hit. */
    public static Vec3 position(float pt) {
        float t = ms();
        Vec3 a = shot(t).at;
        // Shake strength falls from 1 to 0 over 300 ms after GUN, and from 0.6 to 0 over 400 ms
        // after HIT, and is zero otherwise. For example, 150 ms after GUN gives 0.5, that is up to
        // 0.015 blocks of sway on x and y.
        float kick = t >= GUN && t < GUN + 300 ? 1f - (t - GUN) / 300f
                : t >= HIT && t < HIT + 400 ? (1f - (t - HIT) / 400f) * 0.6f : 0;
        if (kick > 0) {
            a = a.m_82520_(Mth.m_14031_(t * 0.21f) * 0.03 * kick,
                    Mth.m_14089_(t * 0.17f) * 0.03 * kick, 0);
        }
        return a;
    }

    /** Camera yaw this frame. */
    public static float yaw(float pt) {
        Shot s = shot(ms());
        Vec3 d = s.look.m_82546_(s.at);
        // Heading of the look vector with the same atan2 - 90 convention as yawOf, so the camera
        // and the agents use one yaw system.
        return (float)(Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.295776f) - 90f;
    }

    /** Camera pitch this frame. */
    public static float pitch(float pt) {
        Shot s = shot(ms());
        Vec3 d = s.look.m_82546_(s.at);
        // Negated elevation angle in degrees, so a look point below the camera gives a positive
        // pitch.
        return (float)(-Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.295776f);
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent e) {
        // Hides the first-person hand while the scene has the camera.
        if (movesView()) e.setCanceled(true);
    }

    /** Take the camera. */
    public static boolean movesView() { return here() && ms() >= 0; }

    private static float ease(float k) {
        // Smoothstep on k clamped to 0..1: 0.5 maps to 0.5 and 0.25 maps to 0.0625 * 2.5 =
        // 0.15625, with zero slope at both ends.
        k = Mth.m_14036_(k, 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    /** Per-frame screen effects, sounds and particles of the shot. */
    @SubscribeEvent
    public static void onFrame(TickEvent.RenderTickEvent e) {
        // Runs at the START of each render tick, only after the shot and inside the vestibule.
        if (e.phase != TickEvent.Phase.START || shotAt < 0 || !here()) return;
        Minecraft mc = Minecraft.m_91087_();
        float t = ms();
        RandomSource r = mc.f_91074_.m_217043_();

        // screen grade for the whole scene
        if (t >= 0 && t < END) {
            // The base grade is requested every frame until END. Before FACE a radial pulse
            // follows sin(pi * t / FACE) and peaks at 0.4 at 450 ms.
            Fx.Look s = new Fx.Look();
            s.vignette = 0.55f; s.grain = 0.22f;
            // after the shot: desaturated with red kept, heavier grain, cold tint
            if (t >= GUN) {
                // in ramps from 0 to 1 over 250 ms after the shot; chroma gets an extra ramp from
                // 0 to 1.5 in the 600 ms before HIT.
                float in = Math.min(1f, (t - GUN) / 250f);
                s.desat = 0.85f * in; s.keepRed = 1f; s.grain = 0.55f;
                s.vignette = 0.90f; s.radial = 0.28f * in;
                s.chroma = 0.7f * in + (t > HIT - 600 && t < HIT ? (t - (HIT - 600)) / 600f * 1.5f : 0);
                s.barrel = 0.08f;
                s.tintAmt = 0.14f * in; s.tintR = 0.70f; s.tintG = 0.80f; s.tintB = 1.0f;
            } else if (t < FACE) {
                s.radial = 0.4f * Mth.m_14031_((float) Math.PI * t / FACE);
            }
            Fx.want(s);
        }

        // Each one-shot block is guarded by a flag that accept resets, so it runs on the first
        // frame past its beat even when frames are far apart.
        if (!fired && t >= GUN) {
            fired = true;
            Fx.Look f = new Fx.Look();
            f.flash = 0.85f; f.chroma = 3.5f; f.radial = 0.9f; f.glitch = 0.25f;
            Fx.hit(f, 450);
            Sounds.near(ModSounds.RIFLE_SHOT.get(), SoundSource.MASTER, 1f, 0.75f);
            Sounds.near(ModSounds.BULLET_TIME.get(), SoundSource.MASTER, 1f, 1f);
            for (int i = 0; i < 6; i++)
                mc.f_91073_.m_7106_(ParticleTypes.f_123755_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        aim.f_82479_ * 0.05, 0.02, aim.f_82481_ * 0.05);
        }
        // Seventy droplets are rolled once: velocity is 0.5 to 1.4 times aim plus random spread,
        // with y biased upward by the -0.3 offset. Each entry is {vx, vy, vz, size, shade}, and
        // onRender animates them.
        if (!hitDone && t >= HIT) {
            hitDone = true;
            Fx.Look h = new Fx.Look();
            h.red = 0.9f; h.radial = 1.5f; h.chroma = 3.5f; h.flash = 0.25f;
            Fx.hit(h, 900);
            Sounds.near(ModSounds.BULLET_HIT.get(), SoundSource.MASTER, 1f, 1f);
            Sounds.near(SoundEvents.f_12323_, SoundSource.MASTER, 1f, 0.55f);
            for (int i = 0; i < 70; i++) {
                Vec3 v = aim.m_82490_(0.5 + r.m_188500_() * 0.9).m_82520_(
                        (r.m_188500_() - 0.5) * 1.3, (r.m_188500_() - 0.3) * 1.0, (r.m_188500_() - 0.5) * 1.3);
                BLOOD.add(new float[]{(float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_,
                        0.015f + r.m_188501_() * 0.04f, r.m_188501_()}); // velocity, size, shade
            }
        }
        // Runs once when ms() reaches END + 100000, spawning dust and block particles at the
        // target in the world and two sounds.
        if (!realDone && t >= END + 100_000) {
            realDone = true;
            // blood and concrete where the shot really landed
            for (int i = 0; i < 70; i++)
                mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(0.75f, 0.02f, 0.02f), 1.4f),
                        target.f_82479_ + (r.m_188500_() - 0.5) * 0.5, target.f_82480_ + (r.m_188500_() - 0.5) * 0.6,
                        target.f_82481_ + (r.m_188500_() - 0.5) * 0.5, 0, 0, 0);
            for (int i = 0; i < 24; i++)
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50330_.m_49966_()), target.f_82479_, target.f_82480_, target.f_82481_,
                        aim.f_82479_ * 0.3 + (r.m_188500_() - 0.5) * 0.3, r.m_188500_() * 0.3, aim.f_82481_ * 0.3 + (r.m_188500_() - 0.5) * 0.3);
            Sounds.near(SoundEvents.f_12323_, SoundSource.MASTER, 1f, 0.8f);
            Sounds.near(ModSounds.RINGING.get(), SoundSource.MASTER, 0.8f, 1f);
        }
    }

    /**
     * Filled on the hit frame, cleared on each new shot and on logout, and read every frame by
     * onRender.
     */
    private static final List<float[]> BLOOD = new ArrayList<>();
    /**
     * Starts as the empty stack; accept replaces it with the rifle on the first packet handled
     * with a level present.
     */
    private static ItemStack gun = ItemStack.f_41583_;
    /** Where you stood and looked when the shot was fired, and the rifle's muzzle. */
    private static Vec3 you0 = Vec3.f_82478_, eye0 = Vec3.f_82478_, muzzle = Vec3.f_82478_;
    /**
     * Shooter's hand point, fixed at the shot; together with muzzle and aim it keeps the drawn
     * rifle, the bullet path and the flash on one line.
     */
    private static Vec3 hand = Vec3.f_82478_;
    private static Vec3 target = Vec3.f_82478_;    // the one shot at
    /**
     * Treated as a unit vector by the camera and effects code; accept overwrites it with a
     * normalized direction.
     */
    private static Vec3 aim = new Vec3(1, 0, 0);
    /**
     * Index into AT and WAS of the agent chosen in accept, nearest to you at the shot.
     */
    private static int shooter;
    private static float youYaw;
    /**
     * One-shot guards for the muzzle blast, the hit burst and the late world particles.
     */
    private static boolean fired, hitDone, realDone;
    /** Positions on the previous tick, for interpolation. */
    private static final Vec3[] WAS = new Vec3[AGENTS];

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        // Draws after entities each frame while hunting in the vestibule; the agents are drawn
        // before the shot as well.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !hunting || !here()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = e.getCamera();
        Vec3 cp = cam.m_90583_();
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float pt = e.getPartialTick();

        float t = ms();

        // One aiming pose is reused for every agent that is not walking.
        Watcher.Posture aiming = new Watcher.Posture(0, 0, 0, -0.05f, 0.15f, -1.5f, -0.1f, -1.3f, 0.35f, 0, 0);
        for (int i = 0; i < AGENTS; i++) {
            // Before the shot, positions are interpolated from WAS to AT by the partial tick;
            // after it AT is final because onTick stops moving agents.
            Vec3 at = shotAt >= 0 ? AT[i] : WAS[i].m_165921_(AT[i], pt);
            float yaw = yawOf(i);
            // Walking means more than NEAR + 0.3 away, so an agent that has stopped at 8.5
            // switches to the aiming pose.
            boolean walking = shotAt < 0 && at.m_82554_(mc.f_91074_.m_20182_()) > NEAR + 0.3;
            if (walking) {
                // Leg swing phase comes from game time plus partial tick, offset by the agent
                // index.
                float swing = Mth.m_14031_((mc.f_91073_.m_46467_() + pt) * 0.7f + i) * 0.7f;
                Watcher.draw(pose, buffers, cp, at, yaw, swing, true, 0, null, SKINS[i]);
            } else {
                Watcher.drawPosed(pose, buffers, cp, at, yaw, aiming, SKINS[i]);
            }
            // gun in hand, aiming or drawn
            Vec3 h = shotAt >= 0 && i == shooter ? hand : handOfAt(at, yaw);
            Vec3 d = shotAt >= 0 && i == shooter ? aim
                    : new Vec3(-Mth.m_14031_(yaw * 0.017453292f), 0, Mth.m_14089_(yaw * 0.017453292f));
            drawGun(pose, buffers, cp, h, d, mc);
        }
        if (shotAt < 0) return;

        // your own body, going down after the hit
        if (t < END) {
            // k stays 0 until HIT, then eases to 1 over 1500 ms; every posture value is scaled by
            // k, so the body starts in the all-zero pose and ends fully fallen.
            float k = t < HIT ? 0 : ease((t - HIT) / 1500f);
            Watcher.Posture dy = new Watcher.Posture(
                    -0.5f * k, 0, 0.2f * k, 0.35f * k, 0.2f * k, -0.6f * k,
                    0.9f * k, -0.3f * k, -0.8f * k, -0.3f * k, 0.2f * k);
            // Your body is drawn at the frozen position and yaw with the player's own texture.
            Watcher.drawPosed(pose, buffers, cp, you0, youYaw, dy, mc.f_91074_.m_108560_());
        }

        Matrix4f pm = pose.m_85850_().m_252922_();

        // muzzle flash, bright and already dying
        if (t >= GUN && t < GUN + 140) {
            // The flash lasts 140 ms: a fades from 1 to 0 and shrinks six rotating spikes and two
            // glow discs centred 0.15 ahead of the muzzle, in coordinates relative to the camera.
            float a = 1f - (t - GUN) / 140f;
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
            Vec3 c = muzzle.m_82549_(aim.m_82490_(0.15)).m_82546_(cp);
            Vec3 up = rotate(new Vec3(0, 1, 0), aim, 0f);
            Vec3 side = aim.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            for (int k = 0; k < 6; k++) {
                float ang = k * (float)(Math.PI * 2) / 6 + t * 0.01f;
                Vec3 ray = rotate(side, aim, ang).m_82490_(0.35 * a).m_82549_(aim.m_82490_(0.25 * a));
                tri(vc, pm, c, c.m_82549_(ray), c.m_82549_(rotate(ray, aim, 0.35f).m_82490_(0.4)),
                        1f, 0.85f, 0.4f, 0.9f * a);
            }
            billboard(vc, pm, c, cam, 0.35f * a + 0.1f, 1f, 0.9f, 0.6f, a);
            billboard(vc, pm, c, cam, 1.1f * a, 1f, 0.6f, 0.2f, 0.35f * a);
            buffers.m_109912_(RenderType.m_110502_());
        }

        if (t >= GUN && t < END) {
            float s = slow(t);
            // smoke drifting from the muzzle
            VertexConsumer vc = buffers.m_6299_(RenderType.m_269166_());
            // The fixed seed gives the same seven puff directions every frame so the smoke does
            // not flicker. slow() pushes the puffs out (times 4) and grows them, while alpha 0.42
            // - 0.9s reaches zero at s near 0.47, about 2.6 s after GUN.
            RandomSource r = RandomSource.m_216335_(9L);
            for (int i = 0; i < 7; i++) {
                Vec3 drift = aim.m_82490_(0.15 + r.m_188500_() * 0.5)
                        .m_82520_((r.m_188500_() - 0.5) * 0.4, 0.1 + r.m_188500_() * 0.3, (r.m_188500_() - 0.5) * 0.4);
                Vec3 p = muzzle.m_82549_(drift.m_82490_(s * 4f));
                puff(vc, pose.m_85850_().m_252922_(), p.m_82546_(cp), cam, 0.08f + s * 1.4f,
                        0.35f, 0.35f, 0.36f, Math.max(0, 0.42f - s * 0.9f));
            }
            buffers.m_109912_(RenderType.m_269166_());
        }

        // shell case, ejected sideways and tumbling
        if (t >= GUN && t < END) {
            float s = slow(t);
            Vec3 side = aim.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            // The case drifts sideways by 0.08 + 0.9s and rises on the arc 0.05 + 0.6s - 0.5s²,
            // which peaks at s = 0.6, about 3.3 s after GUN. It spins 9 rad per unit of s about
            // aim.
            Vec3 c = muzzle.m_82546_(aim.m_82490_(0.45)).m_82549_(side.m_82490_(0.08 + s * 0.9))
                    .m_82520_(0, 0.05 + s * 0.6 - s * s * 0.5, 0);
            VertexConsumer vc = buffers.m_6299_(RenderType.m_269166_());
            Vec3 spin = rotate(side, aim, s * 9f).m_82541_();
            cylinder(vc, pose.m_85850_().m_252922_(), c.m_82546_(cp), spin, 0.014f, 0.05f, new float[]{0.85f, 0.66f, 0.3f});
            buffers.m_109912_(RenderType.m_269166_());
        }

        // flying bullet
        if (t >= GUN && t < HIT) {
            Vec3 b = bullet(t);
            // project the bullet to the screen to centre the air ripple on it
            Vector4f cv = new Vector4f((float)(b.f_82479_ - cp.f_82479_), (float)(b.f_82480_ - cp.f_82480_), (float)(b.f_82481_ - cp.f_82481_), 1);
            pose.m_85850_().m_252922_().transform(cv);
            e.getProjectionMatrix().transform(cv);
            if (cv.w > 0.01f) {
                Fx.Look w = new Fx.Look();
                w.ripple = 1f; w.cx = cv.x / cv.w * 0.5f + 0.5f; w.cy = cv.y / cv.w * 0.5f + 0.5f;
                Fx.want(w);
            }
            VertexConsumer vc = buffers.m_6299_(RenderType.m_269166_());
            bulletMesh(vc, pose.m_85850_().m_252922_(), b.m_82546_(cp), aim, t * 0.012f, cp.m_82546_(b).m_82541_());
            buffers.m_109912_(RenderType.m_269166_());
            vc = buffers.m_6299_(RenderType.m_110502_());
            double gone = b.m_82554_(muzzle);
            // The tail is at most 2.2 long and never longer than the distance flown, so the trail
            // never starts behind the muzzle.
            Vec3 tail = b.m_82546_(aim.m_82490_(Math.min(gone, 2.2)));
            ribbon(vc, pm, tail.m_82546_(cp), b.m_82546_(aim.m_82490_(0.12)).m_82546_(cp), cp, b, 0.035f, 0.9f, 0.85f, 0.75f, 0.4f);
            billboard(vc, pm, b.m_82546_(cp), cam, 0.07f, 1f, 0.75f, 0.45f, 0.35f);
            // rings left in the air along the path, widening and fading
            for (int k = 1; k * 0.7 < gone; k++) {
                Vec3 at = muzzle.m_82549_(aim.m_82490_(k * 0.7));
                double since = (gone - k * 0.7) / 3.0;
                float r = (float)(0.05 + since * 0.5);
                float a = (float) Math.max(0, 0.30 - since * 0.35);
                if (a > 0) ring(vc, pm, at.m_82546_(cp), aim, r, 0.85f, 0.90f, 1.0f, a);
            }
            buffers.m_109912_(RenderType.m_110502_());
        }

        // impact, wound, death
        if (t >= HIT && t < END + 400) {
            // s grows by 0.32 per second after HIT; droplets move by velocity times s and drop by
            // 0.6s², and shade sets red between 0.45 and 0.85.
            float s = (t - HIT) / 1000f * 0.32f;
            VertexConsumer vc = buffers.m_6299_(RenderType.m_269166_());
            for (float[] d : BLOOD) {
                Vec3 p = target.m_82520_(d[0] * s, d[1] * s - 0.6 * s * s, d[2] * s);
                float c = 0.45f + 0.4f * d[4];
                billboardQuad(vc, pose.m_85850_().m_252922_(), p.m_82546_(cp), cam, d[3], c, 0.02f, 0.02f, 1.0f);
            }
            buffers.m_109912_(RenderType.m_269166_());
            // the exit wound breathes mist a moment
            vc = buffers.m_6299_(RenderType.m_269166_());
            // Five mist puffs are stepped further along aim and higher by index; they grow with s
            // and fade to nothing at s near 0.42.
            for (int k = 0; k < 5; k++) {
                Vec3 p = target.m_82549_(aim.m_82490_(0.2 + s * (0.6 + k * 0.25))).m_82520_(0, k * 0.04, 0);
                puff(vc, pose.m_85850_().m_252922_(), p.m_82546_(cp), cam, 0.1f + s * (0.9f + k * 0.3f),
                        0.55f, 0.02f, 0.03f, Math.max(0, 0.5f - s * 1.2f));
            }
            buffers.m_109912_(RenderType.m_269166_());
            // White-hot core at the target for the first 220 ms after HIT, fading linearly.
            if (t < HIT + 220) {
                vc = buffers.m_6299_(RenderType.m_110502_());
                billboard(vc, pm, target.m_82546_(cp), cam, 0.4f, 1f, 0.85f, 0.8f, 1f - (t - HIT) / 220f);
                buffers.m_109912_(RenderType.m_110502_());
            }
        }
    }


    /**
     * Animation clock for smoke and the shell: 0.18 per second after GUN, so 1000 ms gives 0.18.
     */
    private static float slow(float t) { return (t - GUN) / 1000f * 0.18f; }

    private static Vec3 handOfAt(Vec3 at, float yawDeg) {
        float yaw = yawDeg * 0.017453292f;
        Vec3 f = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 right = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
        return at.m_82520_(0, 1.38, 0).m_82549_(f.m_82490_(0.42)).m_82549_(right.m_82490_(0.2));
    }

    /** The rifle item, drawn at the hand and turned along dir. */
    private static void drawGun(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                Vec3 cam, Vec3 hand, Vec3 dir, Minecraft mc) {
        // Push, move to the hand relative to the camera, turn and scale like muzzleOf, then pop so
        // the pose stack is left as it was.
        pose.m_85836_();
        pose.m_85837_(hand.f_82479_ - cam.f_82479_, hand.f_82480_ - cam.f_82480_, hand.f_82481_ - cam.f_82481_);
        pose.m_252781_(gunTurn(dir));
        pose.m_85841_(GUN_SCALE, GUN_SCALE, GUN_SCALE);
        // 15728880 is the packed full-brightness light value, so the rifle ignores the scene
        // lighting.
        mc.m_91291_().m_269128_(gun, ItemDisplayContext.NONE,
                15728880, OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0);
        pose.m_85849_();
        // Flushes the buffer source right after the item draw.
        buffers.m_109911_();
    }

    /** A copper round along d, lit by a fixed light with a highlight toward the eye. */
    private static void bulletMesh(VertexConsumer vc, Matrix4f pm, Vec3 c, Vec3 d, float spin, Vec3 toCam) {
        // The round is 0.25 long with a 0.034 radius. The a/b frame around d is built from cross
        // products, and the fallback up vector avoids a degenerate cross product when d is near
        // vertical.
        float len = 0.25f, r0 = 0.034f;
        Vec3 up = Math.abs(d.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = d.m_82537_(up).m_82541_(), b = d.m_82537_(a).m_82541_();
        // profile stations along the axis, 0 = tail, 1 = nose
        float[] s = {0f, 0.04f, 0.5f, 0.58f, 0.66f, 0.74f, 0.82f, 0.89f, 0.95f, 1f};
        int ng = 24;
        // fixed key light
        Vec3 sun = new Vec3(0.3, 0.9, 0.3).m_82541_();
        for (int i = 0; i < s.length - 1; i++)
            for (int j = 0; j < ng; j++) {
                // quad corners, each with its own shaded colour
                Vec3[] p = new Vec3[4]; float[][] col = new float[4][];
                for (int q = 0; q < 4; q++) {
                    // Corners 1 and 2 take the next station, and corners 2 and 3 take the next
                    // angle step, giving the four corners of each band segment.
                    float si = s[i + (q == 1 || q == 2 ? 1 : 0)];
                    float aj = (j + (q >= 2 ? 1 : 0)) * (float)(Math.PI * 2) / ng;
                    // The radius ramps from 0 at the tail to r0 by station 0.04, stays at r0 to
                    // 0.55, then follows r0 * sqrt(1 - u²) with u = (si - 0.55) / 0.45. At 0.82, u
                    // = 0.6 gives 0.8 * r0 = 0.0272, and the tip at 1 closes to 0.
                    float r = si < 0.04f ? r0 * si / 0.04f
                            : si <= 0.55f ? r0
                            : r0 * Mth.m_14116_(Math.max(0, 1f - ((si - 0.55f) / 0.45f) * ((si - 0.55f) / 0.45f)));
                    Vec3 ra = a.m_82490_(Mth.m_14089_(aj)).m_82549_(b.m_82490_(Mth.m_14031_(aj)));
                    p[q] = c.m_82549_(d.m_82490_((si - 0.5) * len)).m_82549_(ra.m_82490_(r));
                    // normal: radial, pitched along d by the profile slope
                    float slope = si <= 0.55f ? 0 : (si - 0.55f) / 0.45f * 1.2f;
                    Vec3 n = ra.m_82490_(Math.cos(slope)).m_82549_(d.m_82490_(Math.sin(slope))).m_82541_();
                    // Diffuse term from the fixed light; back-facing corners get 0.
                    float lit = (float) Math.max(0, n.m_82526_(sun));
                    // specular highlight off the curved nose
                    Vec3 hl = sun.m_82549_(toCam).m_82541_();
                    // The half vector between light and eye with exponent 24 gives a tight
                    // highlight.
                    float spec = (float) Math.pow(Math.max(0, n.m_82526_(hl)), 24);
                    // engraved grooves along the shell
                    float groove = Math.abs(Mth.m_14031_(aj * 3 + spin)) < 0.12f && si > 0.1f && si < 0.5f ? 0.6f : 1f;
                    // 0.22 ambient plus 0.78 diffuse, so the unlit side never goes fully black.
                    float k = (0.22f + 0.78f * lit) * groove;
                    // copper: warm base plus highlight
                    col[q] = new float[]{Math.min(1, 0.82f * k + spec), Math.min(1, 0.46f * k + spec * 0.9f),
                            Math.min(1, 0.22f * k + spec * 0.7f)};
                }
                for (int q = 0; q < 4; q++)
                    vc.m_252986_(pm, (float) p[q].f_82479_, (float) p[q].f_82480_, (float) p[q].f_82481_)
                            .m_85950_(col[q][0], col[q][1], col[q][2], 1f).m_5752_();
            }
    }

    /** A cylinder with flat shading per facet. */
    private static void cylinder(VertexConsumer vc, Matrix4f pm, Vec3 c, Vec3 d, float r, float len, float[] tint) {
        // Same frame construction as bulletMesh; ten facets between the two end circles len/2 on
        // either side of c.
        Vec3 up = Math.abs(d.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = d.m_82537_(up).m_82541_(), b = d.m_82537_(a).m_82541_();
        int ng = 10;
        for (int j = 0; j < ng; j++) {
            float a0 = j * (float)(Math.PI * 2) / ng, a1 = (j + 1) * (float)(Math.PI * 2) / ng;
            Vec3 r0 = a.m_82490_(Mth.m_14089_(a0) * r).m_82549_(b.m_82490_(Mth.m_14031_(a0) * r));
            Vec3 r1 = a.m_82490_(Mth.m_14089_(a1) * r).m_82549_(b.m_82490_(Mth.m_14031_(a1) * r));
            Vec3 top = c.m_82549_(d.m_82490_(len / 2)), bot = c.m_82546_(d.m_82490_(len / 2));
            // facet brightness from its angle around the axis
            float k = 0.5f + 0.5f * Mth.m_14089_(a0);
            vc.m_252986_(pm, (float)(bot.f_82479_ + r0.f_82479_), (float)(bot.f_82480_ + r0.f_82480_), (float)(bot.f_82481_ + r0.f_82481_)).m_85950_(tint[0] * k, tint[1] * k, tint[2] * k, 1).m_5752_();
            vc.m_252986_(pm, (float)(bot.f_82479_ + r1.f_82479_), (float)(bot.f_82480_ + r1.f_82480_), (float)(bot.f_82481_ + r1.f_82481_)).m_85950_(tint[0] * k, tint[1] * k, tint[2] * k, 1).m_5752_();
            vc.m_252986_(pm, (float)(top.f_82479_ + r1.f_82479_), (float)(top.f_82480_ + r1.f_82480_), (float)(top.f_82481_ + r1.f_82481_)).m_85950_(tint[0] * k, tint[1] * k, tint[2] * k, 1).m_5752_();
            vc.m_252986_(pm, (float)(top.f_82479_ + r0.f_82479_), (float)(top.f_82480_ + r0.f_82480_), (float)(top.f_82481_ + r0.f_82481_)).m_85950_(tint[0] * k, tint[1] * k, tint[2] * k, 1).m_5752_();
        }
    }

    /** A flat ring around axis d. */
    private static void ring(VertexConsumer vc, Matrix4f pm, Vec3 c, Vec3 d, float r, float cr, float cg, float cb, float a) {
        Vec3 up = Math.abs(d.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 x = d.m_82537_(up).m_82541_(), y = d.m_82537_(x).m_82541_();
        // The band thickness grows with radius: 0.18r + 0.01.
        int n = 28; float th = r * 0.18f + 0.01f;
        for (int i = 0; i < n; i++) {
            float a0 = i * (float)(Math.PI * 2) / n, a1 = (i + 1) * (float)(Math.PI * 2) / n;
            Vec3 p0 = x.m_82490_(Mth.m_14089_(a0)).m_82549_(y.m_82490_(Mth.m_14031_(a0)));
            Vec3 p1 = x.m_82490_(Mth.m_14089_(a1)).m_82549_(y.m_82490_(Mth.m_14031_(a1)));
            // Each segment is emitted in both windings so the ring is visible from either side.
            quad(vc, pm, c.m_82549_(p0.m_82490_(r)), c.m_82549_(p1.m_82490_(r)), c.m_82549_(p1.m_82490_(r + th)), c.m_82549_(p0.m_82490_(r + th)), cr, cg, cb, a);
            quad(vc, pm, c.m_82549_(p0.m_82490_(r + th)), c.m_82549_(p1.m_82490_(r + th)), c.m_82549_(p1.m_82490_(r)), c.m_82549_(p0.m_82490_(r)), cr, cg, cb, a);
        }
    }

    /** A camera-facing ribbon between two points (the bullet's tail). */
    private static void ribbon(VertexConsumer vc, Matrix4f pm, Vec3 a, Vec3 b, Vec3 cam, Vec3 at, float w, float r, float g, float bl, float alpha) {
        Vec3 d = b.m_82546_(a);
        // The width runs across both the ribbon's direction and the line to the camera, so the
        // ribbon faces the viewer; alpha goes from 0 at end a to alpha at end b.
        Vec3 side = d.m_82537_(cam.m_82546_(at)).m_82541_().m_82490_(w);
        vc.m_252986_(pm, (float)(a.f_82479_ - side.f_82479_), (float)(a.f_82480_ - side.f_82480_), (float)(a.f_82481_ - side.f_82481_)).m_85950_(r, g, bl, 0f).m_5752_();
        vc.m_252986_(pm, (float)(a.f_82479_ + side.f_82479_), (float)(a.f_82480_ + side.f_82480_), (float)(a.f_82481_ + side.f_82481_)).m_85950_(r, g, bl, 0f).m_5752_();
        vc.m_252986_(pm, (float)(b.f_82479_ + side.f_82479_), (float)(b.f_82480_ + side.f_82480_), (float)(b.f_82481_ + side.f_82481_)).m_85950_(r, g, bl, alpha).m_5752_();
        vc.m_252986_(pm, (float)(b.f_82479_ - side.f_82479_), (float)(b.f_82480_ - side.f_82480_), (float)(b.f_82481_ - side.f_82481_)).m_85950_(r, g, bl, alpha).m_5752_();
    }

    /** A camera-facing glowing disc (alpha fades toward the rim). */
    private static void billboard(VertexConsumer vc, Matrix4f pm, Vec3 c, Camera cam, float size, float r, float g, float b, float a) {
        // A rim alpha of 0 gives a soft glow that fades outward.
        disc(vc, pm, c, cam, size, r, g, b, a, 0f, 16);
    }

    /** A small solid camera-facing disc (blood droplets). */
    private static void billboardQuad(VertexConsumer vc, Matrix4f pm, Vec3 c, Camera cam, float size, float r, float g, float b, float a) {
        // A rim alpha equal to a gives a solid disc.
        disc(vc, pm, c, cam, size, r, g, b, a, a, 8);
    }

    private static void disc(VertexConsumer vc, Matrix4f pm, Vec3 c, Camera cam, float size, float r, float g, float b, float a, float rim, int n) {
        // Built on the camera's left and up vectors so the disc faces the viewer. Each segment is
        // a quad whose first two corners are both the centre, forming a triangle fan of n slices.
        Vec3 left = new Vec3(cam.m_252775_());
        Vec3 up = new Vec3(cam.m_253028_());
        int ng = n;
        for (int i = 0; i < ng; i++) {
            float a0 = i * (float)(Math.PI * 2) / ng, a1 = (i + 1) * (float)(Math.PI * 2) / ng;
            Vec3 p0 = c.m_82549_(left.m_82490_(Mth.m_14089_(a0) * size)).m_82549_(up.m_82490_(Mth.m_14031_(a0) * size));
            Vec3 p1 = c.m_82549_(left.m_82490_(Mth.m_14089_(a1) * size)).m_82549_(up.m_82490_(Mth.m_14031_(a1) * size));
            vc.m_252986_(pm, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(pm, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(pm, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(r, g, b, rim).m_5752_();
            vc.m_252986_(pm, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_85950_(r, g, b, rim).m_5752_();
        }
    }

    /** A puff (billboard blob) — cluster a few under a base to fake volume. */
    private static void puff(VertexConsumer vc, Matrix4f pm, Vec3 c, Camera cam, float size, float r, float g, float b, float a) {
        // Skips nearly invisible puffs; otherwise the same fan as disc, with 14 slices and a rim
        // alpha of 0.
        if (a <= 0.005f) return;
        Vec3 left = new Vec3(cam.m_252775_());
        Vec3 up = new Vec3(cam.m_253028_());
        int n = 14;
        for (int i = 0; i < n; i++) {
            float a0 = i * (float)(Math.PI * 2) / n, a1 = (i + 1) * (float)(Math.PI * 2) / n;
            Vec3 p0 = c.m_82549_(left.m_82490_(Mth.m_14089_(a0) * size)).m_82549_(up.m_82490_(Mth.m_14031_(a0) * size));
            Vec3 p1 = c.m_82549_(left.m_82490_(Mth.m_14089_(a1) * size)).m_82549_(up.m_82490_(Mth.m_14031_(a1) * size));
            vc.m_252986_(pm, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(pm, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(pm, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(pm, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_85950_(r, g, b, 0f).m_5752_();
        }
    }

    private static void tri(VertexConsumer vc, Matrix4f pm, Vec3 p0, Vec3 p1, Vec3 p2, float r, float g, float b, float a) {
        // One triangle is drawn as a quad with p0 repeated, emitted in both orders so it shows
        // from either side.
        quad(vc, pm, p0, p0, p1, p2, r, g, b, a);
        quad(vc, pm, p2, p1, p0, p0, r, g, b, a);
    }

    private static void quad(VertexConsumer vc, Matrix4f pm, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float r, float g, float b, float a) {
        // Emits exactly four vertices with one colour, the unit every helper here builds on.
        vc.m_252986_(pm, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(pm, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(pm, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(pm, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    /** Screen overlay: letterbox dropping in, grainy scrim after the shot, flashes, fade to black. */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        // Draws only after the shot inside the vestibule.
        if (!here()) return;
        float t = ms();
        if (t < 0) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        g.m_280168_().m_85836_();
        // Pushed forward 1000 on z so the bars and flashes cover other GUI drawing.
        g.m_280168_().m_252880_(0, 0, 1000);
        if (t < END) {
            // Letterbox bars ease in over 300 ms to 12% of the height each; at a height of 480
            // that is 57 px.
            int bar = (int)(h * 0.12f * ease(t / 300f));
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
            if (t > GUN) {
                float a = Math.min(1f, (t - GUN) / 300f);
                // A blue-grey scrim between the bars ramps its alpha up to 70 over 300 ms after
                // GUN.
                g.m_280509_(0, bar, w, h - bar, ((int)(a * 70) << 24) | 0x1A2230);
                // The seed changes every 40 ms, so 220 one-pixel grey dots re-scatter 25 times a
                // second and hold still in between.
                RandomSource r = RandomSource.m_216335_((long)(t / 40));
                for (int i = 0; i < 220; i++) {
                    int x = r.m_188503_(w), y = bar + r.m_188503_(Math.max(1, h - 2 * bar));
                    int c = 120 + r.m_188503_(120);
                    g.m_280509_(x, y, x + 1, y + 1, ((int)(a * 60) << 24) | (c << 16) | (c << 8) | c);
                }
            }
            // White flash for the first 90 ms after GUN.
            if (t >= GUN && t < GUN + 90) g.m_280509_(0, 0, w, h, 0xC0FFF6E0);
            // Red flash at HIT, alpha falling from 170 to 0 over 160 ms.
            if (t >= HIT && t < HIT + 160) g.m_280509_(0, 0, w, h, ((int)((1f - (t - HIT) / 160f) * 170) << 24) | 0xB00000);
        }
        // The fade covers 6100 to 6800 ms; at 6450 black is 0.5, giving alpha 127. It stays fully
        // black after END until the shot state is reset.
        float black = Math.min(1f, Math.max(0f, (t - 6100f) / 700f));
        if (black > 0) g.m_280509_(0, 0, w, h, ((int)(black * 255) << 24));
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre e) {
        // Cancels HUD overlays while the scene has the camera.
        if (movesView()) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears the hunt and shot so a new session starts with the normal camera and no droplets.
        hunting = false;
        shotAt = -1;
        BLOOD.clear();
    }

    /**
     * Returns the client's player field directly.
     */
    static LocalPlayer you() { return Minecraft.m_91087_().f_91074_; }
}
