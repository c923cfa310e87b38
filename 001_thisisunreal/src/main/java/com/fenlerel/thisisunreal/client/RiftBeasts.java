/*
 * Draws the rift beasts. The crawler and flyer entry points pass their arguments straight on to
 * SoftBeasts. A separate draw routine renders one of two lazily built models at a world position,
 * placed relative to the camera. Within each 90-unit time slot, a seeded random source picks at
 * most one listed part to hide and decides whether to add a shifted translucent copy. Because the
 * two models are static and shared, the hidden part is switched back on once the buffers are
 * flushed.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Rift beast rendering. Crawlers and flyers are handed to {@link SoftBeasts}; the shared
 * model path here hides one part now and then and adds an occasional offset ghost pass.
 */
final class RiftBeasts {
    private RiftBeasts() {
    }

    private static final ResourceLocation SPLIT_SKIN =
            ThisIsUnreal.id("textures/entity/beast_crawler.png");
    private static final ResourceLocation CARRION_SKIN =
            ThisIsUnreal.id("textures/entity/beast_flyer.png");

    /** Parts that may be hidden, one at a time. */
    private static final String[] SPLIT_PARTS = {
            "spikes", "tail_c", "ear_l", "tongue", "leg1_shin", "jaw", "tail_b"};
    private static final String[] CARRION_PARTS = {
            "horn_l", "tip_r", "tail_c", "meat", "leg_l", "tip_l"};

    /**
     * Built on first request by split() and carrion() and then kept, so any visibility change draw
     * makes on a part is seen by every later caller until it is undone.
     */
    @Nullable
    private static ModelPart split;
    @Nullable
    private static ModelPart carrion;
    private static final boolean SMOOTH = true;

    private static ModelPart split() {
        if (split == null) split = RiftBeastModels.split();
        return split;
    }

    private static ModelPart carrion() {
        if (carrion == null) carrion = RiftBeastModels.carrion();
        return carrion;
    }

    /**
     * Descends through the steps listed for name in the model's path table, then takes the named
     * part; a name with no entry is looked up directly under root. The table is chosen by identity
     * with the cached split model, so any other root gets the carrion paths.
     */
    private static ModelPart find(ModelPart root, String name) {
        Map<String, String[]> paths = root == split
                ? RiftBeastModels.SPLIT_PATHS : RiftBeastModels.CARRION_PATHS;
        for (String step : paths.getOrDefault(name, new String[0])) root = root.m_171324_(step);
        return root.m_171324_(name);
    }

    static void drawCrawler(PoseStack pose, MultiBufferSource.BufferSource buffers,
                            Vec3 cam, Vec3 at, float yaw, float stride, boolean walking,
                            float t, float scale) {
        SoftBeasts.drawSplit(pose, buffers, cam, at, yaw, stride, walking, t, scale);
    }

    static void drawFlyer(PoseStack pose, MultiBufferSource.BufferSource buffers,
                          Vec3 cam, Vec3 at, float yaw, float pitch, float t, float scale) {
        SoftBeasts.drawCarrion(pose, buffers, cam, at, yaw, pitch, t, scale);
    }

    /** Random twitch in [-1, 1] for about 30% of 180-unit time slots, otherwise zero. */
    private static float jerk(float t, int seed) {
        // With t = 450 the slot is 2, so every call with t in [360, 540) and the same seed reseeds
        // to 62 + seed and returns the same value.
        long slot = (long) (t / 180f);
        RandomSource random = RandomSource.m_216335_(slot * 31L + seed);
        // The first draw decides whether this slot twitches; only then is a second draw mapped
        // from [0, 1) to [-1, 1).
        return random.m_188501_() < 0.3f ? random.m_188501_() * 2f - 1f : 0;
    }

    /**
     * @param pitch body pitch in degrees
     */
    private static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Vec3 cam, Vec3 at, float yaw, ModelPart model,
                             ResourceLocation skin, float scale, float pitch,
                             float t, String[] glitchy) {
        // At most one part goes missing per time slot
        long slot = (long) (t / 90f);
        // Seeding from the slot plus the truncated position keeps the choice steady for 90 units
        // and varies it between beasts at different places; at x = 1, z = 2 in slot 2 the seed is
        // 15838 + 27 = 15865. The order of draws below (hide roll, part index, ghost roll, three
        // offsets) fixes which value each one receives.
        RandomSource random = RandomSource.m_216335_(slot * 7919L + (long) (at.f_82479_ * 13.0 + at.f_82481_ * 7.0));
        String gone = random.m_188501_() < 0.25f
                ? glitchy[random.m_188503_(glitchy.length)] : null;
        ModelPart hidden = gone == null ? null : find(model, gone);
        if (hidden != null) hidden.f_104207_ = false;

        // Full block and sky light, so the beast ignores the world's lighting.
        int light = LightTexture.m_109885_(15, 15);
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        if (pitch != 0) pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // The negative x and y scale flips the model, and the -1.501 shift in model units then
        // sets where its ground line sits relative to the given position.
        pose.m_85841_(-scale, -scale, scale);
        pose.m_252880_(0, -1.501f, 0);
        model.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(skin)),
                light, OverlayTexture.f_118083_);
        // Occasional translucent ghost pass, slightly offset
        if (random.m_188501_() < 0.18f) {
            pose.m_252880_((random.m_188501_() - 0.5f) * 0.25f,
                    (random.m_188501_() - 0.5f) * 0.1f,
                    (random.m_188501_() - 0.5f) * 0.25f);
            model.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(skin)),
                    light, OverlayTexture.f_118083_, 1, 0.1f, 1, 0.55f);
        }
        pose.m_85849_();

        // The model is shared, so the hidden part is restored after drawing
        buffers.m_109911_();
        if (hidden != null) hidden.f_104207_ = true;
    }
}
