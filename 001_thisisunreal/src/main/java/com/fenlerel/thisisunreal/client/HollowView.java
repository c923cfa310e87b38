package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Hollow;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side look and sound of the Hollow: fog and fog colour, fov,
 * the replacement light levels for entities, particles and the hand,
 * the fog shader's uniforms, the ambient drone and the random ambient
 * sounds and footsteps.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HollowView {
    /** The lantern reaches this far at full strength... */
    private static final float LIT = 2.2f;
    /** ...and fades out by here. */
    private static final float DARK = 7f;
    /** The lamp scene's own light, wider than the lantern. */
    private static final float SCENE_DARK = 11f;
    /** Fog distance in the normal Hollow. */
    private static final float FOG = 8f;
    /** Fog distance while the scene light lights things. */
    private static final float FOG_RIP = 14f;
    /** Fog distance once the gone meter is above zero. */
    private static final float FOG_GONE = 26f;

    private HollowView() {}

    /** Reference point for the shader clock. */
    private static final long START = System.nanoTime();

    /** Fog-shader clock, seconds. Wraps hourly to keep float precision. */
    static float seconds() {
        // Nanoseconds become milliseconds, wrap at 3,600,000 ms (one hour), then become seconds.
        // For example, 3,600,500 ms after start gives 0.5. A float up to 3600 still has steps of
        // about a quarter millisecond, which would not hold after days of uptime.
        return (System.nanoTime() - START) / 1_000_000L % 3_600_000L / 1000f;
    }

    /** The brightness the pig's glow gives {@code point}: full close by,
        fading to nothing at seven blocks. */
    static float glow(Vec3 point) {
        var spot = HollowPig.glow();
        if (spot == null) return 0f;
        // Full glow within 0.3 blocks. The squared falloff means t = 0.5 leaves a quarter of the
        // glow strength.
        float t = smoothstep(0.3f, 7f,
                (float) point.m_82554_(spot));
        return (1f - t) * (1f - t) * HollowPig.glowStrength();
    }

    public static boolean inHollow() {
        var level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_46472_() == Hollow.HOLLOW;
    }

    /**
     * Cubic ease from 0 at edge0 to 1 at edge1, clamped outside that range. The two edges must
     * differ, or the division below is by zero.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float t = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** The lantern's brightness at this point, measured from the nearest
        spot on the player's body between 0.25 blocks up and eye height. */
    static float lantern(Vec3 at) {
        var mc = Minecraft.m_91087_();
        var you = mc.f_91074_;
        if (you == null) return 0f;
        var eye = you.m_20318_(mc.getPartialTick());
        // A point below the player is measured from 0.25 up, and a point above the head from the
        // upper bound. Anything in between is level with the measuring point, so only horizontal
        // distance counts.
        double height = Mth.m_14008_(at.f_82480_ - eye.f_82480_,
                0.25, you.m_20192_());
        float d = (float) at.m_82554_(
                new Vec3(
                        eye.f_82479_, eye.f_82480_ + height, eye.f_82481_));
        float t = smoothstep(LIT, DARK, d);
        // Falloff is (1 - t) to the power 1.5. For example, t = 0.75 leaves 0.125 of the lantern
        // strength.
        return (1f - t) * Mth.m_14116_(1f - t) * HollowScene.lantern();
    }

    /** The lamp scene's light at this point, zero when there is none. */
    static float scene(Vec3 at) {
        var source = HollowScene.sceneLight();
        if (source == null) return 0f;
        // Full within half a block and gone by SCENE_DARK (11 blocks), with the same squared
        // falloff as the glow.
        float t = smoothstep(0.5f, SCENE_DARK, (float) at.m_82554_(source));
        return (1f - t) * (1f - t) * HollowScene.sceneStrength();
    }

    /** Maps a 0-1 brightness to a light level (0-15). */
    private static int level(float brightness) {
        float v = Mth.m_14036_(brightness, 0f, 1f);
        // The curve 60v/(1+3v) rises fast and then flattens. Examples: 0.1 gives 5, 0.25 gives 9,
        // 0.5 gives 12 and 1 gives 15.
        return Mth.m_14045_(Math.round(60f * v / (1f + 3f * v)), 0, 15);
    }

    /**
     * The packed light for an entity: the brightest of the lantern, the
     * lamp scene (when it lights things), the pig's glow and a floor set
     * by the gone meter.
     */
    public static int entityLight(Entity entity, int packed) {
        // Outside the Hollow the incoming value is returned untouched.
        if (!inHollow()) return packed;
        var at = entity.m_20191_().m_82399_();
        float b = lantern(at);
        // For entities the scene counts only while it lights things. Particles below always take
        // it into account.
        if (HollowScene.sceneLightsThings()) b = Math.max(b, scene(at));
        b = Math.max(b, glow(at));
        // The floor is the gone meter times 0.4, so a gone value of 1 keeps every entity at
        // brightness 0.4, light level 11.
        b = Math.max(b, HollowScene.gone() * 0.4f);
        // The incoming packed value is discarded; only the computed level is used.
        return LightTexture.m_109885_(level(b), 0);
    }

    /**
     * The packed light for a particle at this point.
     */
    public static int particleLight(double x, double y, double z, int packed) {
        if (!inHollow()) return packed;
        var at = new Vec3(x, y, z);
        float b = Math.max(Math.max(lantern(at), scene(at)), glow(at));
        return LightTexture.m_109885_(
                level(Math.max(b, HollowScene.gone() * 0.4f)),
                0);
    }

    /**
     * The packed light for the first-person hand: the lantern's strength.
     */
    public static int handLight(int packed) {
        if (!inHollow()) return packed;
        // The lantern strength is used directly, with no distance falloff.
        return LightTexture.m_109885_(level(HollowScene.lantern()), 0);
    }

    /**
     * The fog shader's inputs. Positions are camera-relative so the
     * shader never sees huge world coordinates.
     */
    static void uniforms(ShaderInstance shader,
                         Vec3 cam, float partialTick) {
        var mc = Minecraft.m_91087_();
        var you = mc.f_91074_;
        // With no player, the eye is taken 1.62 below the camera, and 1.62 is also sent as Body's
        // fourth value.
        var eye = you == null
                ? cam.m_82492_(0, 1.62, 0)
                : you.m_20318_(partialTick);
        shader.m_173356_("Time").m_5985_(seconds());
        shader.m_173356_("Body").m_5805_(
                (float) (eye.f_82479_ - cam.f_82479_),
                (float) (eye.f_82480_ - cam.f_82480_),
                (float) (eye.f_82481_ - cam.f_82481_),
                you == null ? 1.62f : you.m_20192_());
        shader.m_173356_("Lantern").m_5985_(HollowScene.lantern());
        var source = HollowScene.sceneLight();
        if (source == null) {
            // All zeros when there is no scene light.
            shader.m_173356_("Scene").m_5805_(0, 0, 0, 0);
        } else {
            shader.m_173356_("Scene").m_5805_(
                    (float) (source.f_82479_ - cam.f_82479_),
                    (float) (source.f_82480_ - cam.f_82480_),
                    (float) (source.f_82481_ - cam.f_82481_),
                    HollowScene.sceneStrength());
        }
        var spot = HollowPig.glow();
        if (spot == null) {
            shader.m_173356_("Glow").m_5805_(0, 0, 0, 0);
        } else {
            shader.m_173356_("Glow").m_5805_(
                    (float) (spot.f_82479_ - cam.f_82479_),
                    (float) (spot.f_82480_ - cam.f_82480_),
                    (float) (spot.f_82481_ - cam.f_82481_),
                    HollowPig.glowStrength());
        }
        var origin = HollowScene.glitchOrigin();
        if (origin == null) {
            // With no glitch the fourth slot is -1 rather than 0.
            shader.m_173356_("Glitch").m_5805_(0, 0, 0, -1f);
        } else {
            shader.m_173356_("Glitch").m_5805_(
                    (float) (origin.f_82479_ - cam.f_82479_),
                    (float) (origin.f_82480_ - cam.f_82480_),
                    (float) (origin.f_82481_ - cam.f_82481_),
                    HollowScene.glitchRadius());
        }
        shader.m_173356_("GlitchTime").m_5985_(HollowScene.glitchSeconds());
    }

    /** Fixed fov: slightly wider while sprinting. */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (!inHollow()) return;
        // Sets a fixed modifier in place of whatever was computed before, so only this check
        // changes the fov.
        event.setNewFovModifier(event.getPlayer().m_20142_() ? 1.1f : 1.0f);
    }

    /**
     * In the Hollow one of the movement input flags is cleared on every
     * input update.
     */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!inHollow()) return;
        event.getInput().f_108572_ = false;
    }

    /** Black fog, tinting purple as the gone meter rises. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (!inHollow()) return;
        float gone = HollowScene.gone();
        // At gone 0 the fog is pure black. At gone 1 it is red 0.03, green 0, blue 0.04.
        event.setRed(0.03f * gone);
        event.setGreen(0f);
        event.setBlue(0.04f * gone);
    }

    /** Close fog, pushed further out by the scene light or the gone meter. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!inHollow()) return;
        // Any gone value above zero wins over the scene light and gives 26 blocks.
        float far = HollowScene.gone() > 0f ? FOG_GONE
                : HollowScene.sceneLightsThings() ? FOG_RIP : FOG;
        // The near plane sits at a fifth of far, for example 1.6 blocks at the normal 8.
        event.setNearPlaneDistance(far * 0.2f);
        event.setFarPlaneDistance(far);
        // Forge applies the changed fog distances only when this event is cancelled.
        event.setCanceled(true);
    }

    @Nullable
    private static Drone drone;

    /** Ticks until the next ambient sound. */
    private static int nextSound = 200;
    /** Footsteps still to play, and ticks until the next one. */
    private static int stepsLeft;
    private static int stepWait;
    /** Where the player stood at the last step: standing still stops them. */
    private static Vec3 stepsFrom = Vec3.f_82478_;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        var mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END
                || mc.f_91074_ == null || mc.f_91073_ == null
                || !inHollow() || mc.m_91104_()) return;
        // While quiet, nothing below runs: no drone is started and the sound countdown pauses.
        if (HollowScene.quietNow()) return;

        // The drone is created here, after all the early returns, so it only starts in the Hollow
        // outside quiet times.
        if (drone == null || drone.m_7801_()) {
            drone = new Drone();
            mc.m_91106_().m_120367_(drone);
        }

        var rng = mc.f_91073_.m_213780_();
        var you = mc.f_91074_;
        if (--nextSound <= 0) {
            // The next sound comes in 120 to 379 ticks. The pick splits 35/20/15/12/18 percent
            // among four sounds and the footsteps.
            nextSound = 120 + rng.m_188503_(260);
            float pick = rng.m_188501_();
            // Ambient sounds come from 6 to 16 blocks away horizontally and 0 to 2 blocks up.
            Vec3 at = you.m_20182_().m_82549_(offset(rng, 6, 16));
            if (pick < 0.35f) {
                play(at, SoundEvents.f_144128_, 0.7f, 0.6f + rng.m_188501_() * 0.3f);
            } else if (pick < 0.55f) {
                play(at, SoundEvents.f_11998_, 0.35f, 0.3f + rng.m_188501_() * 0.1f);
            } else if (pick < 0.7f) {
                play(at, SoundEvents.f_11689_.get(), 0.6f, 0.5f + rng.m_188501_() * 0.3f);
            } else if (pick < 0.82f) {
                play(at, SoundEvents.f_144103_, 0.5f, 0.4f);
            } else if (!HollowScene.somethingThere()) {
                // Footsteps behind the player, unless something is already there.
                stepsLeft = 6 + rng.m_188503_(8);
                stepWait = you.m_20142_() ? 6 : 9;
                stepsFrom = you.m_20182_();
            }
        }
        if (stepsLeft > 0 && --stepWait <= 0) {
            boolean moving = you.m_20182_().m_82557_(stepsFrom) > 0.01;
            stepsFrom = you.m_20182_();
            if (!moving) {
                stepsLeft = 0; // stand still and they stop
            } else {
                stepsLeft--;
                // The next step comes after 6 or 9 ticks.
                stepWait = you.m_20142_() ? 6 : 9;
                // Each step is placed 7 to 9 blocks away.
                Vec3 behind = you.m_20182_().m_82546_(
                        you.m_20154_().m_82542_(1, 0, 1).m_82541_()
                                .m_82490_(7 + rng.m_188501_() * 2f));
                play(behind, SoundEvents.f_144107_, 0.5f, 0.7f);
            }
        }
    }

    private static Vec3 offset(RandomSource rng, double near, double far) {
        // Angle and distance are both uniform, so points cluster toward the inner ring rather than
        // spreading evenly over the area.
        double angle = rng.m_188500_() * Math.PI * 2;
        double dist = near + rng.m_188500_() * (far - near);
        return new Vec3(Math.cos(angle) * dist,
                rng.m_188500_() * 2, Math.sin(angle) * dist);
    }

    private static void play(Vec3 pos, SoundEvent sound, float volume, float pitch) {
        var mc = Minecraft.m_91087_();
        // Nothing plays without a level.
        if (mc.f_91073_ != null) {
            Sounds.keep(pos, sound, SoundSource.AMBIENT,
                    volume, pitch);
        }
    }

    /** The looping drone: fades in while in the Hollow and stops when
        the player leaves or the scene goes quiet. */
    private static final class Drone
            extends AbstractTickableSoundInstance {
        Drone() {
            super(ModSounds.HOLLOW_DRONE.get(),
                    SoundSource.AMBIENT,
                    RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance
                    .Attenuation.NONE;
            // The drone starts at 0.01 and gains 0.01 a tick up to 0.85, so it is fully loud after
            // 84 ticks.
            this.f_119573_ = 0.01f;
        }

        @Override
        public void m_7788_() {
            // The drone stops itself here. onTick then makes a fresh one, which fades in from the
            // start again.
            if (!inHollow() || HollowScene.quietNow()) {
                this.m_119609_();
                return;
            }
            this.f_119573_ = Math.min(0.85f, this.f_119573_ + 0.01f);
        }
    }

    /** Drops the drone and any pending footsteps on logout. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Only the reference is cleared here. A new drone is made on the next tick in the Hollow.
        drone = null;
        stepsLeft = 0;
    }
}
