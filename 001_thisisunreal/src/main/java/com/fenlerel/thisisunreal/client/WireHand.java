/*
 * During a window of the final scene timed by HollowScene.finalMs, a handler on the after-entities
 * stage draws the local player's legs when a camera check passes and, from 7000 ms on, an arm
 * borrowed from Watcher's model that rises from below the feet towards the shin. Both drawings are
 * placed from the player's interpolated position, which sinks during the last 280 ms, and from two
 * horizontal directions derived from HollowScene.finalFacing. legs and arm each push and pop the
 * pose stack and queue geometry into one buffer source, which onRender finishes with a single
 * call. arm puts the scaling fields it changed on the shared model parts back to 1 afterwards.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the player's legs and a borrowed, stretched arm that reaches up from
 * below the floor towards the player's shin during the final scene.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class WireHand {
    private WireHand() {}

    // offsets from the player's feet used to place the arm
    private static final double LEG_LEFT = 0.111;
    /**
     * The shoulder starts 0.30 ahead of the feet, and FROM_DOWN puts it 1.6 below them.
     */
    private static final double FROM_AHEAD = 0.30;
    private static final double FROM_DOWN = 1.6;
    /**
     * Package-visible; when cue reaches 1, the feet sink by the full 2.8.
     */
    static final double PULL = 2.8;

    /**
     * The shoulder-to-hand distance is divided by ARM_LENGTH to get the stretch, so a distance of
     * 1.5 gives a stretch of 2.
     */
    private static final float ARM_LENGTH = 0.75f;
    private static final float ARM_TOP = 0.125f;
    private static final float ARM_MIDDLE = 0.0625f;

    static void reset() {}

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // The event fires for several stages, and this check keeps the drawing to one stage per
        // frame.
        if (stage != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        float ms = HollowScene.finalMs();
        // Nothing is drawn outside 0 to 8430 ms; 8430 is 8150 plus 280, the moment cue finishes
        // its ramp.
        if (ms < 0f || ms >= 8430f) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // finalFacing is in degrees and is converted to radians before the two directions are
        // built.
        float facing = HollowScene.finalFacing() * ((float) Math.PI / 180f);
        Vec3 fwd = new Vec3(-Mth.m_14031_(facing), 0, Mth.m_14089_(facing));
        Vec3 left = new Vec3(Mth.m_14089_(facing), 0, Mth.m_14031_(facing));
        // cue ramps over 8150 to 8430 ms; at 8290 ms it is 0.5, so the feet drop by 2.8 × 0.25 =
        // 0.7.
        float cue = ms >= 8150f
                ? Mth.m_14036_((ms - 8150f) / 280f, 0f, 1f) : 0f;
        Vec3 feet = player.m_20318_(event.getPartialTick())
                .m_82520_(0, -PULL * cue * cue, 0);  // the rig is pulled down at the end
        // One light value is shared by the legs and the arm.
        int light = HollowView.handLight(0);

        // legs only in third person
        if (!mc.f_91063_.m_109153_().m_90594_()) {
            legs(pose, buffers, player, feet, cam, light, ms);
        }

        // The arm gets time measured from 7000 ms, so its rise and tremor start at zero.
        if (ms >= 7000f) {
            arm(pose, buffers, feet, fwd, left, cam, light,
                    ms - 7000f, cue);
        }

        buffers.m_109911_();
    }

    private static void legs(PoseStack pose, MultiBufferSource buffers,
                             LocalPlayer player, Vec3 feet, Vec3 cam, int light, float ms) {
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        EntityRenderer<? super AbstractClientPlayer> renderer =
                dispatcher.m_114382_(player);
        // Legs are drawn only when the player's renderer is a PlayerRenderer.
        if (!(renderer instanceof PlayerRenderer playerRenderer)) return;
        PlayerModel<AbstractClientPlayer> model = playerRenderer.m_7200_();

        // a tremble that starts when the arm appears and settles down over time
        float ramp = ms >= 7000f ? 0.03f + 0.05f * (float) Math.exp(-(ms - 7000f) / 200f) : 0f;
        // At 7000 ms ramp is 0.08, and it decays towards 0.03 with a 200 ms time constant; at 7200
        // ms it is about 0.048. The second leg sways at half amplitude and at a different rate.
        float swayR = Mth.m_14031_(ms * 0.11f) * ramp;
        float swayL = Mth.m_14089_(ms * 0.13f) * ramp * 0.5f;

        ModelPart right2 = model.f_102814_;
        ModelPart left = model.f_102813_;
        // The legs are placed as a mirror pair at x ±1.9 and y 12, and tilted by the sway with
        // opposite ±0.03 on the third axis.
        right2.m_104227_(1.9f, 12f, 0);
        left.m_104227_(-1.9f, 12f, 0);
        right2.m_171327_(swayR, 0, -0.03f);
        left.m_171327_(swayL, 0, 0.03f);

        ModelPart rLeg = model.f_102814_, lLeg = model.f_102813_;
        rLeg.f_104207_ = true; lLeg.f_104207_ = true;
        model.f_103376_.m_104315_(rLeg);
        model.f_103377_.m_104315_(lLeg);

        pose.m_85836_();
        // Vertices are drawn relative to the camera, so the feet position is offset by the camera
        // position.
        pose.m_85837_(feet.f_82479_ - cam.f_82479_, feet.f_82480_ - cam.f_82480_, feet.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - player.f_20883_));
        // This mirrors the model's axes and then scales it to 15/16 before lowering it by about
        // 1.5.
        pose.m_85841_(-1, -1, 1);
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
        pose.m_252880_(0, -1.501f, 0);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(player.m_108560_()));
        rLeg.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        lLeg.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        // pants layers only when the player has them enabled
        if (model.f_103376_.f_104207_)
            model.f_103376_.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        if (model.f_103377_.f_104207_)
            model.f_103377_.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        // This pop balances the push at the start of the method.
        pose.m_85849_();
    }

    private static void arm(PoseStack pose, MultiBufferSource buffers,
                            Vec3 feet, Vec3 fwd, Vec3 left, Vec3 cam, int light, float ms, float cue) {
        // eased rise over the first 120 ms, then the grip tightens over 400 ms
        float rise = Mth.m_14036_(ms / 120f, 0, 1);
        // rise is eased: at 60 ms the raw value 0.5 becomes 1 − 0.125 = 0.875.
        rise = 1 - (1 - rise) * (1 - rise) * (1 - rise);
        // tremor ramps from 0 at 120 ms to 1 at 520 ms.
        float tremor = ms > 120f ? Mth.m_14036_((ms - 120f) / 400f, 0, 1) : 0f;

        // The target point is on the shin: 0.111 to the left, 0.3 up and 0.08 forward of the feet.
        Vec3 elbow = feet
                .m_82549_(left.m_82490_(LEG_LEFT)).m_82520_(0, 0.3, 0)
                .m_82549_(fwd.m_82490_(0.08));

        // The shoulder starts 0.30 ahead, half a leg offset (0.0555) to the left and 1.6 below the
        // feet.
        Vec3 shoulder = feet.m_82549_(fwd.m_82490_(FROM_AHEAD))
                .m_82549_(left.m_82490_(LEG_LEFT * 0.5)).m_82520_(0, -FROM_DOWN, 0);

        Vec3 hand = shoulder.m_165921_(elbow, rise);
        // The shake amplitude grows from 0.004 to 0.014 as tremor reaches 1.
        float shake = 0.004f + tremor * 0.010f;
        hand = hand.m_82520_(Mth.m_14031_(ms * 0.09f) * shake, Mth.m_14089_(ms * 0.11f) * shake,
                Mth.m_14031_(ms * 0.07f + 1.0f) * shake);

        Vec3 to = hand.m_82546_(shoulder);
        double len = to.m_82553_();
        // A near-zero length would give an unusable direction when normalized, so such frames are
        // skipped.
        if (len < 0.05) return;

        // The model belongs to Watcher, so every field changed here is restored at the end.
        PlayerModel<LivingEntity> model = Watcher.model();
        ModelPart front = model.f_102811_;
        ModelPart sleeve = model.f_103375_;
        front.m_233569_();
        front.m_104227_(0, 0, 0);
        front.m_171327_(0, 0, 0);
        // stretch the arm along its length so it spans shoulder to hand
        float stretch = (float) (len / ARM_LENGTH);
        (front).f_233555_ = 1.1f;
        (front).f_233553_ = 1.1f;
        (front).f_233554_ = stretch;
        // The sleeve takes its state from the arm part so that the two stay aligned.
        sleeve.m_104315_(front);
        sleeve.f_233555_ = 1.1f;
        sleeve.f_233553_ = 1.1f;
        sleeve.f_233554_ = stretch;
        sleeve.f_104207_ = true;
        front.f_104207_ = true;
        Vector3f along = new Vector3f((float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_).normalize();

        pose.m_85836_();
        // to/len is a unit vector, so mid lies ARM_TOP × stretch along the arm; with a stretch of
        // 2 that is 0.25.
        Vec3 mid = shoulder.m_82549_(to.m_82490_(ARM_TOP * stretch / len));
        pose.m_85837_(mid.f_82479_ - cam.f_82479_, mid.f_82480_ - cam.f_82480_, mid.f_82481_ - cam.f_82481_);
        // This rotates the model's up axis onto the shoulder-to-hand direction.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), along));
        pose.m_252880_(0.0625f * 1.1f, 0, 0);
        // The arm uses Watcher's skin rather than the player's.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(Watcher.skin()));
        front.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        sleeve.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        pose.m_85849_();
        // leave nothing behind for the next thing that borrows the model
        front.f_233555_ = 1; front.f_233554_ = 1; front.f_233553_ = 1;
        sleeve.f_233555_ = 1; sleeve.f_233554_ = 1; sleeve.f_233553_ = 1;
    }
}
