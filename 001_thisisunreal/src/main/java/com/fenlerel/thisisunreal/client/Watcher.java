/*
 * Draws one humanoid figure straight into a buffer source at a world position, using a single
 * player model that is built on first use and shared by every draw. Each draw first prepares all
 * twelve model parts, writes this frame's angles (idle head sway, walk swing, attack and reach in
 * draw; a fixed Posture in drawPosed), pairs each second-layer part with its base part, then
 * stacks the camera-relative translation, yaw rotation and scaling before submitting the mesh.
 * Because every draw rewrites the shared parts, drawing two figures in a row is fine, but they
 * cannot be posed independently at the same time. toModel runs draw's placement backwards so
 * pointAt can aim the right arm at a world point.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the watcher figure by hand with a shared player model. */
final class Watcher {

    /**
     * Default skin, used by every draw overload that does not take one.
     */
    private static final ResourceLocation SKIN =
            ThisIsUnreal.id("textures/entity/watcher.png");

    /** Leg and arm swing multipliers. */
    private static final float LEGS = 1.73f;
    /**
     * Walk swing scales by these: swing 0.5 gives legs ±0.865 and arms ±0.615 radians, each leg
     * and arm opposite its partner.
     */
    private static final float ARMS = 1.23f;

    /**
     * Created lazily by model() and then reused; its part angles are whatever the last draw left
     * until the next draw rewrites them.
     */
    private static @Nullable PlayerModel<LivingEntity> model;

    static final float WALK_SPEED = 4.317f;

    /** Colour multipliers applied to the skin; neutral by default. */
    static float tintR = 1f, tintG = 1f, tintB = 1f;

    private Watcher() {}

    static PlayerModel<LivingEntity> model() {
        if (model == null) {
            model = new PlayerModel<>(
                    Minecraft.m_91087_().m_167973_().m_171103_(
                            ModelLayers.f_171162_), false);
        }
        return model;
    }

    static ResourceLocation skin() { return SKIN; }

    /** Draws {@code model()} at the world position by hand. */
    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                     Vec3 camera, Vec3 pos, float yaw,
                     float swing, boolean holdingAxe, float attack) {
        // Draws with no reach target and the default skin.
        draw(pose, buffers, camera, pos, yaw, swing, holdingAxe, attack, null, 0f, 1f);
    }

    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                     Vec3 camera, Vec3 pos, float yaw,
                     float swing, boolean holdingAxe, float attack,
                     @Nullable Vec3 reachTo, float wrap, float wrapSize) {
        // Only the reach target and the default skin go on; wrap and wrapSize are not passed to
        // the next overload.
        draw(pose, buffers, camera, pos, yaw, swing, holdingAxe, attack, reachTo, SKIN);
    }

    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                     Vec3 camera, Vec3 pos, float yaw,
                     float swing, boolean holdingAxe, float attack,
                     @Nullable Vec3 reachTo, ResourceLocation skin) {
        PlayerModel<LivingEntity> m = model();
        // Seconds since an arbitrary origin, wrapping every 1000 s; only used to drive the slow
        // head sway.
        float time = (System.nanoTime() % 1_000_000_000_000L) / 1e9f;
        // Light comes from fixed arguments (15, 15) rather than the figure's position, so it does
        // not change as the figure moves.
        int light = LightTexture.m_109885_(15, 15);

        ModelPart[] all = {
                m.f_102808_, m.f_102809_, m.f_102810_, m.f_103378_, m.f_102812_,
                m.f_103374_, m.f_102811_, m.f_103375_,
                m.f_102814_, m.f_103376_, m.f_102813_, m.f_103377_
        };
        // One model serves every draw, so every part is prepared here before this draw writes any
        // angle.
        for (ModelPart p : all) {
            p.m_233569_();
            p.f_104207_ = true;
        }
        // The head pitches around 0.10, between 0.07 and 0.13, with a second, slower roll of up to
        // ±0.06.
        m.f_102808_.f_104203_ = 0.10f + Mth.m_14031_(time * 0.7f) * 0.03f;
        m.f_102808_.f_104205_ = Mth.m_14031_(time * 0.4f) * 0.06f;

        m.f_102814_.f_104203_ = swing * LEGS;
        m.f_102813_.f_104203_ = -swing * LEGS;
        m.f_102812_.f_104203_ = -swing * ARMS;
        m.f_102811_.f_104203_ = swing * ARMS;
        m.f_102812_.f_104205_ = -0.05f;
        m.f_102811_.f_104205_ = 0.05f;

        // Attack: the left arm swings out.
        if (attack > 0f) {
            // Overrides the left arm's walk swing: attack 1 gives -2.4 and 0.2, attack 0.5 gives
            // -1.2 and 0.1.
            m.f_102812_.f_104203_ = -2.4f * attack;
            m.f_102812_.f_104204_ = 0.2f * attack;
        }

        // Point the right arm at the reach target, or hold it forward when
        // carrying something.
        if (reachTo != null) {
            // Reaching wins over holdingAxe; the right arm's walk swing is replaced either way.
            pointAt(m.f_102811_, toModel(reachTo, pos, yaw, swing));
        } else if (holdingAxe) {
            m.f_102811_.f_104203_ = -1.45f;
            m.f_102811_.f_104204_ = 0.12f;
            m.f_102811_.f_104205_ = 0f;
        }

        // Each second-layer part follows its base part, so these calls must come after every angle
        // above is written.
        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_102809_.m_104315_(m.f_102808_);

        m.f_102817_ = false;
        m.f_102609_ = false;
        m.f_102610_ = false;

        pose.m_85836_();
        // The pose is camera-relative: the figure's offset from the camera, not its absolute
        // coordinates.
        pose.m_85837_(pos.f_82479_ - camera.f_82479_, pos.f_82480_ - camera.f_82480_, pos.f_82481_ - camera.f_82481_);
        // The bob is 0.04 times |swing|; toModel subtracts the same amount, so the two must change
        // together.
        pose.m_85837_(0, Math.abs(swing) * 0.04, 0); // step bob
        // yaw is in degrees; yaw 180 adds no turn.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        // Entity-model convention: feet at origin, y-down. Same
        // transform EntityRenderer applies before calling into the model.
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f); // true player height
        // With y flipped by the scale above, this shift puts the model's feet at the figure's
        // position.
        pose.m_252880_(0, -1.501f, 0);

        m.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(skin)),
                light, OverlayTexture.f_118083_,
                tintR, tintG, tintB, 1f);

        pose.m_85849_();
        // The buffers are flushed on every call, so each figure is submitted before the method
        // returns.
        buffers.m_109911_();
    }

    /** A held pose: every limb a free parameter; the body lean pivots at the hip. */
    record Posture(float headX, float headY, float headZ,
                   float lean, float twist,
                   float rightArmX, float rightArmZ,
                   float leftArmX, float leftArmZ,
                   float rightLegX, float leftLegX) {

        /**
         * Same resting head pitch and arm spread as draw uses before sway, swing and attack are
         * added.
         */
        static final Posture STAND = new Posture(0.10f, 0f, 0f, 0f, 0f,
                0f, 0.05f, 0f, -0.05f, 0f, 0f);

        /**
         * Blends each of the eleven fields on its own with Mth.m_14179_(t, this, b), so t picks a
         * point between this posture and b.
         */
        Posture to(Posture b, float t) {
            return new Posture(
                    Mth.m_14179_(t, headX, b.headX), Mth.m_14179_(t, headY, b.headY),
                    Mth.m_14179_(t, headZ, b.headZ),
                    Mth.m_14179_(t, lean, b.lean), Mth.m_14179_(t, twist, b.twist),
                    Mth.m_14179_(t, rightArmX, b.rightArmX),
                    Mth.m_14179_(t, rightArmZ, b.rightArmZ),
                    Mth.m_14179_(t, leftArmX, b.leftArmX),
                    Mth.m_14179_(t, leftArmZ, b.leftArmZ),
                    Mth.m_14179_(t, rightLegX, b.rightLegX),
                    Mth.m_14179_(t, leftLegX, b.leftLegX));
        }
    }

    /**
     * Same placement as draw but with no sway, walk, bob, attack or reach: the Posture alone sets
     * every angle, and lean tips the whole figure.
     */
    static void drawPosed(PoseStack pose, MultiBufferSource.BufferSource buffers,
                          Vec3 camera, Vec3 pos, float yaw, Posture p,
                          ResourceLocation skin) {
        PlayerModel<LivingEntity> m = model();
        int light = LightTexture.m_109885_(15, 15);

        for (ModelPart part : new ModelPart[]{
                m.f_102808_, m.f_102809_, m.f_102810_, m.f_103378_, m.f_102812_,
                m.f_103374_, m.f_102811_, m.f_103375_,
                m.f_102814_, m.f_103376_, m.f_102813_, m.f_103377_}) {
            part.m_233569_();
            part.f_104207_ = true;
        }

        m.f_102808_.f_104203_ = p.headX(); m.f_102808_.f_104204_ = p.headY(); m.f_102808_.f_104205_ = p.headZ();
        m.f_102811_.f_104203_ = p.rightArmX(); m.f_102811_.f_104205_ = p.rightArmZ();
        m.f_102812_.f_104203_ = p.leftArmX();   m.f_102812_.f_104205_ = p.leftArmZ();
        // rightLegX drives f_102813_ and leftLegX drives f_102814_, the same parts draw swings
        // with -swing and +swing.
        m.f_102813_.f_104203_ = p.rightLegX(); m.f_102814_.f_104203_ = p.leftLegX();
        // Twist turns only the body part; the head and limbs keep their own angles.
        m.f_102810_.f_104204_ = p.twist();

        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_102809_.m_104315_(m.f_102808_);

        m.f_102817_ = false; m.f_102609_ = false; m.f_102610_ = false;

        pose.m_85836_();
        pose.m_85837_(pos.f_82479_ - camera.f_82479_, pos.f_82480_ - camera.f_82480_, pos.f_82481_ - camera.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        // Lean (in radians) about the hip, not the feet: the pivot sits
        // 0.75 above the soles.
        pose.m_85837_(0, 0.75, 0);
        // Positive and negative lean tip the figure about the hip pivot set by the surrounding
        // translations.
        pose.m_252781_(Axis.f_252529_.m_252961_(p.lean()));
        pose.m_85837_(0, -0.75, 0);
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
        pose.m_252880_(0, -1.501f, 0);

        m.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(skin)),
                light, OverlayTexture.f_118083_, tintR, tintG, tintB, 1f);
        pose.m_85849_();
        buffers.m_109911_();
    }

    /** Rotates the arm so it points at the target, given in model space. */
    private static void pointAt(ModelPart arm, Vector3f target) {
        // The arm's three offset fields are divided by 16 so they share the target's units, giving
        // the direction from shoulder to target.
        Vector3f d = new Vector3f(target).sub(arm.f_104200_ / 16f, arm.f_104201_ / 16f, arm.f_104202_ / 16f);
        // A target within about 0.001 of the pivot gives no usable direction, so the arm keeps
        // whatever angles it already had.
        if (d.lengthSquared() < 1e-6f) {
            return;
        }
        d.normalize();
        // x is minus the angle between the direction and the model's +y axis: along +y gives 0,
        // perpendicular gives -π/2.
        float x = -(float) Math.acos(Mth.m_14036_(d.y, -1f, 1f));
        float s = Mth.m_14031_(x);
        arm.f_104203_ = x;
        // When the direction lies almost on the y axis, s is near zero and the second angle is
        // undefined, so it is set to 0 rather than divided through.
        arm.f_104204_ = Math.abs(s) < 1e-4f ? 0f : (float) Mth.m_14136_(d.x / s, d.z / s);
        arm.f_104205_ = 0f;
    }

    /** World position in the model's space (pre-scale). */
    private static Vector3f toModel(Vec3 world, Vec3 pos, float yaw, float swing) {
        Vector3f d = new Vector3f(
                (float) (world.f_82479_ - pos.f_82479_),
                (float) (world.f_82480_ - pos.f_82480_ - Math.abs(swing) * 0.04),
                (float) (world.f_82481_ - pos.f_82481_));
        // 0.017453292 converts degrees to radians; the angle is the negative of the yaw turn draw
        // applies.
        new Quaternionf().rotationY(-(180f - yaw) * 0.017453292f).transform(d);
        // Negating x and y undoes draw's (-1, -1, 1) scale; adding 1.501 undoes its downward
        // shift.
        return new Vector3f(-d.x / 0.9375f, -d.y / 0.9375f + 1.501f, d.z / 0.9375f);
    }
}
