package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.Glitch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * the glitch pig: a body built entirely from glowing tubes (cable bundles and
 * tentacles). it grows in from a few tendrils poking out, can be drawn doubled
 * out of sync, and can be hidden altogether
 * ({@link HollowPig.Look#visible()}). colours turn magenta/black once the
 * scene is breaking, per {@link #missing()}.
 */
public class GlitchRenderer extends EntityRenderer<Glitch> {
    private static final ResourceLocation WHITE = ThisIsUnreal.id("textures/misc/cable.png");
    private static final int POKES = 6;
    private static final float SIZE = 1.35f;

    public GlitchRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0f; }

    @Override
    public ResourceLocation m_5478_(Glitch e) { return WHITE; }

    /** colours glitch once the scene is broken: magenta/black (missing texture). */
    static boolean missing() { return HollowScene.gone() > 0.4f; }

    @Override
    public void m_7392_(Glitch e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        HollowPig.Look look = HollowPig.look(e.m_19879_());
        if (!look.visible()) return;
        // packed light with both channels at their maximum, so the tubes glow at full brightness
        // whatever the surrounding light.
        light = 0xF000F0;

        // dividing by 20, the tick rate, puts t in seconds for all the wobble timings below.
        float t = (e.f_19797_ + pt) / 20f;
        // capped at 1; the factor 1.5 means amp saturates once the input reaches two thirds.
        float amp = Math.min(1f, e.f_267362_.m_267711_(pt) * 1.5f);
        float ph = e.f_267362_.m_267590_(pt);
        // read once per frame so every tube drawn this frame agrees on the missing colouring.
        boolean miss = missing();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110446_(WHITE));
        Colour col = (u, s) -> colour(u, s, miss);

        // tear: jitter the whole thing, and shift it around while it is still growing in.
        float r = HollowPig.rip();
        // tear offsets the pose only while the body is still growing in; once grow reaches 1 the
        // zero vector is used and only the look's jitter remains.
        Vec3 tear = look.grow() < 1f ? HollowPig.shift(r) : Vec3.f_82478_;
        pose.m_85836_();
        pose.m_85837_(look.jitterX() + tear.f_82479_, look.jitterY() + tear.f_82480_, tear.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(pt, e.f_20884_, e.f_20883_)));
        // maps view-space origin back through the inverted pose, giving the camera position in
        // this translated and rotated local space; it is taken before body() scales.
        Vector3f eye = new Matrix4f(pose.m_85850_().m_252922_()).invert().transformPosition(new Vector3f());

        // before the body forms, a few tendrils poke out, fading as it grows.
        if (look.poke() > 0f && look.grow() < 1f)
            pokes(pose, out, light, eye, look.poke() * (1f - look.grow()), t, col);
        // the body, scaled by how far it has grown.
        if (look.grow() > 0f) body(pose, out, light, eye, look.grow(), look.scream(), amp, ph, t, col);
        // ghost: a second, offset body out of sync with the first, in wrong colours.
        if (look.ghost() && look.grow() > 0f) {
            // own push/pop so the ghost offset never leaks into the outer pop below.
            pose.m_85836_();
            pose.m_252880_(0.14f * Mth.m_14205_(Mth.m_14031_(t * 37f)), 0.03f, 0f);
            // s / 2 alternates every two points: 0,1 magenta, 2,3 teal. Negative s leaves a
            // nonzero remainder and falls to teal.
            Colour bad = (u, s) -> (s / 2 % 2 == 0) ? new float[]{0.9f, 0f, 0.9f} : new float[]{0f, 0.6f, 0.6f};
            // t + 0.3 keeps the ghost's writhing out of step with the real body.
            body(pose, out, light, eye, look.grow(), look.scream(), amp, ph, t + 0.3f, bad);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /** short tendrils poking out around where the body will form. */
    private static void pokes(PoseStack pose, VertexConsumer out, int light, Vector3f eye,
                              float fade, float t, Colour col) {
        Vector3f origin = new Vector3f(0, 0.42f, 0);
        for (int i = 0; i < POKES; i++) {
            // 2.399 is close to the golden angle, so successive tendrils spread around without
            // lining up.
            float a = i * 2.399f;
            // y stays between 0.35 and 0.85 before normalising, so every tendril points upward;
            // fract makes each index's values fixed, not random per frame.
            Vector3f dir = new Vector3f(Mth.m_14089_(a), 0.35f + 0.5f * fract(a * 3.7f), Mth.m_14031_(a)).normalize();
            // fade scales the length to zero, and tentacle() skips anything shorter than 0.01.
            float len = (0.35f + 0.35f * fract(a * 1.9f)) * fade;
            tentacle(pose, out, light, eye, new Vector3f(origin).add(new Vector3f(dir).mul(0.18f)),
                    dir, len, 0.035f, t * 3f, a, 2.2f, col);
        }
    }

    /** the pig proper: a cable torso, a head of loops with eyes and a toothed mouth, cable arms and tentacles. */
    private static void body(PoseStack pose, VertexConsumer out, int light, Vector3f eye,
                             float grow, float scream, float amp, float ph, float t, Colour col) {
        pose.m_85836_();
        // uniform scale; at full growth the pig is 1.35 times model size.
        pose.m_85841_(grow * SIZE, grow * SIZE, grow * SIZE);

        float wound = 1f + amp * 1.5f + scream * 3f;            // how violently the cables writhe
        float swing = Mth.m_14031_(ph * 0.6662f) * 0.55f * amp;  // arm swing while walking
        float bob = Math.abs(Mth.m_14031_(ph * 0.6662f)) * 0.06f * amp;  // walk bob
        float splay = 0.3f + 0.15f * amp - 0.2f * scream;       // forward lean of the upper body
        // the twitch window opens when fract(t * 0.7) < 0.06: every 1/0.7 ≈ 1.43 s for about 0.086
        // s.
        float fit = fract(t * 0.7f) < 0.06f ? Mth.m_14031_(t * 91f) * 0.06f : 0f;  // occasional twitch

        // ---- the torso: a cable bundle up the spine ----
        Vector3f hip = new Vector3f(0, 1.00f + bob, 0);
        Vector3f torso = new Vector3f(0, 1.55f + bob, splay);
        Vector3f ribs = new Vector3f(0, 1.78f + bob, splay * 1.5f + 0.06f);
        Vector3f head = new Vector3f(Mth.m_14031_(t * 1.7f) * 0.03f * wound + fit, 1.86f + bob + 0.2f * scream,
                splay * 1.9f + 0.14f);
        // four control points give 6 * 4 = 24 points per strand, 11 strands.
        bundle(pose, out, light, eye, new Vector3f[]{hip, new Vector3f(0, 1.28f + bob, splay * 0.45f), torso, ribs}, 11, 0.25f, 0.07f, 1.1f, t, 0, wound, col);

        // the head: loose loops of cable around the head point.
        for (int k = 0; k < 6; k++) {
            float yaw = k * 1.1f + t * 0.3f, tilt = k * 1.7f;
            List<Vector3f> pts = new ArrayList<>();
            float[] rads = new float[13];
            float[][] cols = new float[13][];
            for (int s = 0; s < 13; s++) {
                // only 0.9 of a full turn, so each head loop stays open rather than closing on
                // itself.
                float a = s / 12f * (float) Math.PI * 2f * 0.9f + tilt;
                float rad = (0.2f + 0.06f * fract(k * 0.618f)) * (1f + 0.2f * Mth.m_14031_(s * 1.9f + k))
                        + 0.025f * Mth.m_14031_(t * 5f + s + k);
                Vector3f p = new Vector3f(Mth.m_14089_(a) * rad, Mth.m_14031_(a) * rad * 0.85f, 0).rotateY(yaw).rotateX(k * 0.6f);
                pts.add(p.add(head));
                // tube radius is thickest mid-loop: s = 6 gives 0.06, the ends s = 0 and 12 give
                // 0.03.
                rads[s] = 0.06f * (1f - 0.5f * Math.abs(s / 12f - 0.5f) * 2f);
                cols[s] = col.at(0.3f + 0.5f * s / 12f, s + k);
            }
            Tubes.draw(pose, out, pts, rads, 6, cols, light, eye, 2f);
        }

        // ---- the face: bright eyes and a mouth ringed with teeth ----
        Vector3f faceBase = new Vector3f(head).add(0, -0.02f, 0.20f);
        for (int side = -1; side <= 1; side += 2) {
            // each eye is a short bright stub pointing out of the face
            Vector3f eye0 = new Vector3f(faceBase).add(0.10f * side, 0.10f, 0.02f);
            float[] ec = new float[]{1f, 0.95f, 1f};       // near-white
            // the eye stub runs from 0.015 behind to 0.03 in front of the eye point.
            Vector3f left = new Vector3f(eye0).add(0, 0, -0.015f), right = new Vector3f(eye0).add(0, 0, 0.03f);
            Tubes.draw(pose, out, List.of(left, right), new float[]{0.032f, 0.032f}, 6,
                    new float[][]{ec, ec}, light, eye, 2f);
        }
        // a dark throat with a hot rim; it opens wider as the pig screams
        float mouthR = 0.09f + 0.07f * scream + 0.015f * Mth.m_14031_(t * 7f);
        Vector3f mouthAt = new Vector3f(faceBase).add(0, -0.10f, 0.03f);
        float[] dark = new float[]{0.05f, 0f, 0.05f}, hot = new float[]{1f, 0.25f, 0.85f};
        // the throat runs from 0.12 to 0.02 behind the mouth point, dark at the back and hot at
        // the rim.
        Tubes.draw(pose, out, List.of(new Vector3f(mouthAt).add(0, 0, -0.12f), new Vector3f(mouthAt).add(0, 0, -0.02f)),
                new float[]{mouthR * 0.9f, mouthR * 0.8f}, 8, new float[][]{dark, hot}, light, eye, 2f);
        // teeth: short points ringing the mouth, curling inward less while it screams.
        int nteeth = 9;
        for (int i = 0; i < nteeth; i++) {
            // nine teeth evenly spaced; the whole ring rocks by up to 0.2 rad.
            float a = i * (float) Math.PI * 2f / nteeth + 0.2f * Mth.m_14031_(t * 2f);
            Vector3f mouth = new Vector3f(mouthAt).add(Mth.m_14089_(a) * mouthR, Mth.m_14031_(a) * mouthR, 0);
            Vector3f flare = new Vector3f(Mth.m_14089_(a) * 0.35f, Mth.m_14031_(a) * 0.35f, 1f).normalize();
            List<Vector3f> tongue = new ArrayList<>();
            float[] tr = new float[7];
            float[][] tc = new float[7][];
            for (int s = 0; s < 7; s++) {
                // curl grows with u squared, so teeth bend mostly near the tip; at full scream it
                // drops to 60%.
                float u = s / 6f, curl = u * u * 0.9f * (1f - 0.4f * scream);
                Vector3f p = new Vector3f(mouth).add(new Vector3f(flare).mul(0.16f * u))
                        .sub(Mth.m_14089_(a) * mouthR * curl, Mth.m_14031_(a) * mouthR * curl, 0);
                p.add(0, 0, 0.012f * Mth.m_14031_(t * 9f + i + s));
                tongue.add(p);
                // each tooth tapers to 20% of its base radius at the tip.
                tr[s] = 0.024f * (1f - 0.8f * u);
                tc[s] = col.at(0.6f + 0.4f * u, i + s);
            }
            Tubes.draw(pose, out, tongue, tr, 5, tc, light, eye, 2f);
        }

        // ---- appendages: tentacles fanning back from the head ----
        for (int i = 0; i < 6; i++) {
            // the +0.5 offset keeps these apart from the poke tendril directions, which use the
            // same 2.399 step.
            float a = i * 2.399f + 0.5f;
            tentacle(pose, out, light, eye, head, new Vector3f(Mth.m_14089_(a) * 0.7f,
                            0.5f + 0.3f * fract(a), Mth.m_14031_(a) * 0.5f - 0.4f).normalize(),
                    0.4f + 0.25f * fract(a * 3.3f), 0.04f, t * 2.2f, a, wound, col);
        }
        // cable arms, swinging while it walks and flung up and wide when it screams.
        for (int side = -1; side <= 1; side += 2) {
            Vector3f shoulder = new Vector3f(0.36f * side, 1.62f + bob, splay * 0.9f);
            Vector3f elbow = new Vector3f(0.55f * side + 0.25f * side * scream, 1.25f + 0.75f * scream + bob,
                    splay + 0.35f - 0.2f * scream - side * swing * 0.4f);
            Vector3f hand = new Vector3f(0.42f * side + 0.5f * side * scream, 0.55f + 1.6f * scream + bob,
                    splay + 0.85f - 0.6f * scream - side * swing * 0.6f);
            bundle(pose, out, light, eye, new Vector3f[]{shoulder, elbow, hand}, 5, 0.08f, 0.05f, 1.6f, t, side * 3, wound, col);
            // tentacle fingers splaying off the hand
            Vector3f dir = new Vector3f(hand).sub(elbow).normalize();
            for (int f = 0; f < 6; f++) {
                float a = side * 7 + f * 1.7f;
                tentacle(pose, out, light, eye, hand, new Vector3f(dir).add(Mth.m_14089_(a) * 0.5f,
                                Mth.m_14031_(a * 1.3f) * 0.3f, Mth.m_14031_(a) * 0.35f + 0.3f).normalize(),
                        0.45f + 0.25f * fract(a), 0.035f, t * 2.6f, a, wound * 1.2f, col);
            }
        }
        // legs: a ring of tentacles hanging down from the hips, swinging while it walks.
        for (int i = 0; i < 12; i++) {
            float a = i * (float) Math.PI * 2f / 12f + 0.2f;
            // each leg's swing phase is offset by 1.9 per index, so the ring doesn't move in
            // lockstep.
            float thr = Mth.m_14031_(ph * 0.66f + i * 1.9f) * 0.8f * amp;
            Vector3f base = new Vector3f(Mth.m_14089_(a) * 0.16f, 0.95f + bob, Mth.m_14031_(a) * 0.16f);
            Vector3f aim = new Vector3f(Mth.m_14089_(a) * 0.6f, -1f, Mth.m_14031_(a) * 0.6f + thr).normalize();
            tentacle(pose, out, light, eye, base, aim, 1.2f + 0.2f * fract(a * 2.3f), 0.08f, t * 1.8f, i * 2.9f, wound, col);
        }
        // a few tendrils reaching up and out of the back.
        for (int i = 0; i < 7; i++) {
            // side runs from -3.3 to 3.3 in steps of 1.1 across the seven tendrils.
            float side = i * 1.1f - 3.3f;
            Vector3f tip = new Vector3f(Mth.m_14031_(side) * 0.2f, 1.4f + 0.08f * i + bob, splay * 0.5f - 0.15f);
            Vector3f aim = new Vector3f(Mth.m_14031_(side) * 0.8f, 0.6f + 0.12f * i, -0.8f).normalize();
            tentacle(pose, out, light, eye, tip, aim, 0.7f + 0.2f * (i % 3), 0.045f, t * 2.5f, i * 2.1f, wound, col);
        }

        pose.m_85849_();
    }

    /** our cable: several helical strands braided around a wandering spine. */
    private static void bundle(PoseStack pose, VertexConsumer out, int light, Vector3f eye, Vector3f[] cp,
                               int strands, float coil, float width, float winds, float t, int seed,
                               float wound, Colour col) {
        // control point count sets the resolution: three points give 18 samples per strand.
        int ptsPerStrand = 6 * cp.length;
        List<Vector3f> spine = new ArrayList<>(ptsPerStrand);
        for (int i = 0; i < ptsPerStrand; i++) spine.add(along(cp, i / (float) (ptsPerStrand - 1)));
        for (int strand = 0; strand < strands; strand++) {
            List<Vector3f> pts = new ArrayList<>(ptsPerStrand);
            float[] rads = new float[ptsPerStrand];
            float[][] cols = new float[ptsPerStrand][];
            for (int i = 0; i < ptsPerStrand; i++) {
                float u = i / (float) (ptsPerStrand - 1);
                // tangent from the neighbouring samples, clamped to one-sided at both ends.
                Vector3f tg = new Vector3f(spine.get(Math.max(0, i - 1))).sub(spine.get(Math.min(ptsPerStrand - 1, i + 1))).normalize().negate();
                // reference axis chosen away from the tangent so the projection below never
                // collapses to zero.
                Vector3f n = Math.abs(tg.y()) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
                // removes the tangent component, leaving n perpendicular to the spine.
                n.sub(new Vector3f(tg).mul(n.dot(tg))).normalize();
                Vector3f bn = new Vector3f(tg).cross(n);
                float loops = 0.8f + 0.6f * fract(strand * 0.618f + seed * 0.13f);  // each cable wraps at its own rate
                // the first term spreads strands evenly around the spine before the wobble terms.
                float ang = strand * (float) Math.PI * 2f / strands
                        + winds * 0.35f * Mth.m_14031_(u * loops * 2.2f * (float) Math.PI + strand * 1.7f + seed)
                        + 0.5f * Mth.m_14031_(u * 3.1f * loops + strand * 2.9f + t * 0.4f)  // slow bundle wobble
                        + Mth.m_14031_(t * 2f + seed + strand) * 0.15f * wound;
                float r = coil * (0.55f + 0.45f * Mth.m_14031_(u * (float) Math.PI)) * (0.7f + 0.5f * fract(strand * 0.37f + 0.2f))  // pinched toward both ends
                        * (1f + 0.25f * Mth.m_14031_(u * 5f * loops + strand * 1.3f + t * 1.5f));                   // bulges along the strand
                pts.add(new Vector3f(spine.get(i)).add(new Vector3f(n).mul(Mth.m_14089_(ang) * r))
                        .add(new Vector3f(bn).mul(Mth.m_14031_(ang) * r)));
                rads[i] = width * (0.7f + 0.5f * fract(strand * 0.53f + 0.1f)) * (1f - 0.3f * u);  // strands taper and vary slightly
                // seed shifts the colour index, so with a negative seed the index can go below
                // zero.
                cols[i] = col.at(0.2f + 0.6f * u, i + strand * 3 + seed);
            }
            Tubes.draw(pose, out, pts, rads, 6, cols, light, eye, 2f);
        }
    }

    /** a point on a Catmull-Rom spline through cp at u in [0,1]. */
    private static Vector3f along(Vector3f[] cp, float u) {
        int segs = cp.length - 1;
        float fscaled = Mth.m_14036_(u, 0f, 1f) * segs;
        // clamping keeps u = 1 on the last segment with s = 1: four points, segs 3, u = 1 gives
        // seg 2, s = 1.
        int seg = Math.min(segs - 1, (int) Math.floor(fscaled));
        float s = fscaled - seg;
        Vector3f p0 = cp[Math.max(0, seg - 1)], p1 = cp[seg], p2 = cp[seg + 1], p3 = cp[Math.min(segs, seg + 2)];
        float s2 = s * s, s3 = s2 * s;
        // Catmull-Rom in polynomial form; s = 0 returns p1 and s = 1 returns p2 exactly.
        return new Vector3f(p1).mul(2f).add(new Vector3f(p2).sub(p0).mul(s)).add(
                new Vector3f(p0).mul(2f).sub(new Vector3f(p1).mul(5f)).add(new Vector3f(p2).mul(4f)).sub(p3).mul(s2)).add(
                new Vector3f(p1).mul(3f).sub(p0).sub(new Vector3f(p2).mul(3f)).add(p3).mul(s3)).mul(0.5f);
    }

    /**
     * one thin tentacle: a curved tube from {@code root} along {@code dir},
     * lashing with a seed so each one still wriggles independently.
     */
    private static void tentacle(PoseStack pose, VertexConsumer out, int light, Vector3f eye,
                                 Vector3f root, Vector3f dir, float len, float base, float t, float seed,
                                 float wound, Colour col) {
        if (len < 0.01f) return;
        Vector3f fwd = new Vector3f(dir).normalize();
        // side axis from the world up; a straight up or down dir gives a zero cross, hence the
        // fallback to x.
        Vector3f up = new Vector3f(fwd).cross(0, 1, 0);
        if (up.lengthSquared() < 1e-4f) up.set(1, 0, 0);
        up.normalize();
        Vector3f side = new Vector3f(fwd).cross(up).normalize();
        int n = 14;
        List<Vector3f> pts = new ArrayList<>(n);
        float[] rads = new float[n];
        float[][] cols = new float[n][];
        for (int i = 0; i < n; i++) {
            float fr = i / (float) (n - 1);
            // amplitude scales with len, so short tentacles lash proportionally; times fr below,
            // the root point never moves.
            float amp = (0.05f + 0.14f * fr * fr) * wound * len;   // lashes harder toward the free tip
            Vector3f p = new Vector3f(root).add(new Vector3f(fwd).mul(len * fr))
                    .add(new Vector3f(up).mul(Mth.m_14031_(t * 4.2f + fr * 5f + seed) * amp * fr))
                    .add(new Vector3f(side).mul(Mth.m_14089_(t * 3.4f + fr * 4f + seed * 1.3f) * amp * fr));
            pts.add(p);
            // the tip ends at 15% of the base radius.
            rads[i] = base * (1f - fr * 0.85f);
            cols[i] = col.at(fr, i);
        }
        Tubes.draw(pose, out, pts, rads, 6, cols, light, eye, 2f);
    }

    /** dark-to-bright purple gradient with a glow pulse running along it; magenta/black when missing. */
    private static float[] colour(float u, int s, boolean missing) {
        if (missing) {
            // missing texture: magenta with black chunks
            return (s / 3 % 2 == 0) ? new float[]{0.97f, 0f, 0.97f} : new float[]{0.02f, 0f, 0.02f};
        }
        float boundary = 0.3f;
        // w stays 0 up to u ≈ 0.21 and reaches 1 at u ≈ 0.93, so tube roots stay dark.
        float w = Mth.m_14036_(u * 1.4f - boundary, 0f, 1f);
        float sparkle = HollowView.seconds();
        // raising to the sixth power narrows the pulse to short bright peaks; hot stays within
        // 0.35 to 1, and the peak travels along s as seconds advance.
        float hot = 0.35f + 0.65f * (float) Math.pow(0.5 + 0.5 * Mth.m_14031_(s * 0.9f - sparkle * 6f), 6);
        float red = Mth.m_14179_(w, 0.06f, 0.55f) + 0.25f * hot;
        float green = 0.02f + 0.06f * hot;
        return new float[]{red, green, Mth.m_14179_(w, 0.08f, 0.75f) + 0.35f * hot};
    }

    private static float smooth(float v) { return v * v * (3f - 2f * v); }
    private static float fract(float v) { return v - (float) Math.floor(v); }

    /** per-point tube colour from a position along the tube and a point index. */
    private interface Colour { float[] at(float u, int s); }
}
