/*
 * Builds two animated creatures out of swept tubes, balls, cones and sagging sheets, and writes
 * their textured quads straight into a vertex consumer. drawSplit and drawCarrion both go through
 * draw. It places the pose stack at the creature relative to the camera, samples light, and hands
 * a Painter to the creature's shape routine. That routine reads the shared pose and pushes and
 * pops it around parts that need extra scaling. Painter.tube turns control points and radii into a
 * Catmull-Rom spine wrapped with rings, and ball and cone build on it. A random generator seeded
 * from time slots and position decides, per slot, whether one named part is left out and whether a
 * tinted, offset copy is drawn.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// The carrion and the split. Their shapes live as control points —
// a table of points through which each animal's hide passes,
// wrapped by a tube that turns a line into a surface of its own.
final class SoftBeasts {
    /**
     * Texture sheets for the two creatures; draw binds one through the render type, and every
     * Region indexes into whichever sheet is bound.
     */
    private static final ResourceLocation SPLIT = ThisIsUnreal.id("textures/entity/beast_split.png");
    private static final ResourceLocation CARRION = ThisIsUnreal.id("textures/entity/beast_carrion.png");

    private SoftBeasts() {
    }

    /** A rectangle on the sheet. Faces sample from here by their own shape. */
    private record Region(float u0, float v0, float u1, float v1) {
        /**
         * Converts a pixel rectangle on a 1024-pixel square sheet into UV fractions; of(832, 256,
         * 192, 128) gives u from 0.8125 to 1.0 and v from 0.25 to 0.375.
         */
        static Region of(int x, int y, int w, int h) {
            return new Region(x / 1024f, y / 1024f, (x + w) / 1024f, (y + h) / 1024f);
        }
    }

    private static final Region FUR = Region.of(0, 0, 512, 512);
    private static final Region FLESH = Region.of(512, 0, 256, 256);
    private static final Region BONE = Region.of(768, 0, 256, 256);
    private static final Region TEETH = Region.of(512, 256, 128, 128);
    private static final Region GLITCH = Region.of(640, 256, 128, 128);
    private static final Region EYE = Region.of(768, 256, 64, 64);
    private static final Region CLAW = Region.of(832, 256, 192, 128);
    private static final Region HIDE = Region.of(0, 512, 512, 512);
    private static final Region SKULL = Region.of(512, 512, 256, 256);
    private static final Region DEEP = Region.of(768, 512, 256, 256);

    /**
     * Sweeps a circle along a spine. Rings carry a radius of their own,
     * so a body can swell and thin out along it. Tangents, normals and
     * binormals are carried along in parallel so the hide never twists.
     * The sheet's height is used as the length under the skin.
     */
    private static final class Painter {
        final VertexConsumer out;
        /**
         * Shared with the caller, so any translation or scale pushed between two shape calls
         * changes where later vertices land.
         */
        final PoseStack pose;
        /**
         * Used for every sheet and for tubes not marked bright.
         */
        int light;
        /**
         * Vertex colour for every quad; draw changes it only on the ghost copy.
         */
        float r = 1f, g = 1f, b = 1f, a = 1f;
        /**
         * One part skipped this frame, so the body visibly loses
         * a piece.
         */
        String skip = "";

        Painter(VertexConsumer out, PoseStack pose, int light) {
            this.out = out;
            this.pose = pose;
            this.light = light;
        }

        /**
         * Shape routines ask this before each named part, so at most one name is dropped per pass;
         * skip only ever takes values from the part arrays.
         */
        boolean drawn(String part) {
            return !part.equals(skip);
        }

        /**
         * Reads the pose's current matrices on every call instead of caching them, so a push,
         * scale or pop done between shapes affects the ones that follow.
         */
        private void vertex(Vector3f p, Vector3f n, float u, float v, int light) {
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f nm = pose.m_85850_().m_252943_();

            out.m_252986_(m, p.x, p.y, p.z)
                    .m_85950_(r, g, b, a)
                    .m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(nm, n.x, n.y, n.z)
                    .m_5752_();
        }

        /**
         * Needs at least one point and a radii array at least as long as points; n points with per
         * samples each give (n - 1) * per + 1 rings, so the split's body (8 points, per 5, 20
         * sides) gets 36 rings and 700 quads.
         */
        void tube(List<Vector3f> points, float[] radii, int sides, int per, Region region, boolean bright) {
            List<Vector3f> centre = new ArrayList<>();
            List<Float> radius = new ArrayList<>();

            int n = points.size();
            for (int i = 0; i < n - 1; i++) {
                // Neighbours are clamped at both ends, so the outer segments reuse their end point
                // as the outer control point and the curve still starts and ends on the given
                // points.
                Vector3f prev = points.get(Math.max(0, i - 1));
                Vector3f from = points.get(i);
                Vector3f to = points.get(i + 1);
                Vector3f next = points.get(Math.min(n - 1, i + 2));
                float radPrev = radii[Math.max(0, i - 1)];
                float radFrom = radii[i];
                float radTo = radii[i + 1];
                float radNext = radii[Math.min(n - 1, i + 2)];
                for (int s = 0; s < per; s++) {
                    // t stays below 1, so each segment emits its start but not its end; the next
                    // segment or the final add supplies it.
                    float t = s / (float) per;
                    centre.add(catmull(prev, from, to, next, t));
                    // The spline can dip below zero between a zero radius and a larger one, so
                    // radii are floored at zero.
                    radius.add(Math.max(0f, catmull(radPrev, radFrom, radTo, radNext, t)));
                }
            }
            centre.add(new Vector3f(points.get(n - 1)));
            radius.add(radii[n - 1]);

            // Parallel-transport frame along the spine.
            int rings = centre.size();
            Vector3f[] tangent = new Vector3f[rings];
            Vector3f[] normal = new Vector3f[rings];
            Vector3f[] binormal = new Vector3f[rings];
            float[] along = new float[rings];
            for (int i = 0; i < rings; i++) {
                Vector3f before = centre.get(Math.max(0, i - 1));
                Vector3f after = centre.get(Math.min(rings - 1, i + 1));
                tangent[i] = new Vector3f(after).sub(before);
                // Coincident rings would give a zero tangent; a fixed axis keeps normalize from
                // producing NaN.
                if (tangent[i].lengthSquared() < 1.0E-10f) {
                    tangent[i] = new Vector3f(0, 0, 1);
                }
                tangent[i].normalize();
                if (i == 0) {
                    // The first normal is up with its tangent component removed; for a
                    // near-vertical tangent the x axis is used so the projection doesn't shrink to
                    // almost nothing.
                    Vector3f up = Math.abs(tangent[0].y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
                    normal[0] = new Vector3f(up).sub(new Vector3f(tangent[0]).mul(up.dot(tangent[0]))).normalize();
                } else {
                    // Each later normal is the previous one projected across the new tangent,
                    // which keeps rings from spinning about the spine; if that projection vanishes
                    // the old normal is kept.
                    Vector3f nn = new Vector3f(normal[i - 1])
                            .sub(new Vector3f(tangent[i]).mul(normal[i - 1].dot(tangent[i])));
                    normal[i] = nn.lengthSquared() < 1.0E-8f ? new Vector3f(normal[i - 1]) : nn.normalize();
                    // along is the arc length from the first ring, used for texture v and for the
                    // radius slope.
                    along[i] = along[i - 1] + centre.get(i).distance(centre.get(i - 1));
                }
                binormal[i] = new Vector3f(tangent[i]).cross(normal[i]).normalize();
            }

            // Floored so a zero-length spine doesn't divide by zero when v is computed.
            float length = Math.max(1.0E-4f, along[rings - 1]);
            // Bright shapes use a fixed light value instead of the sampled one.
            int lit = bright ? 0x00F000F0 : light;

            for (int i = 0; i < rings - 1; i++) {
                for (int k = 0; k < sides; k++) {
                    // One quad per side between neighbouring rings.
                    int[][] corners = {{i, k}, {i, k + 1}, {i + 1, k + 1}, {i + 1, k}};
                    for (int[] c : corners) {
                        int ring = c[0];
                        float ang = (float) (Math.PI * 2) * c[1] / sides;
                        Vector3f dir = new Vector3f(normal[ring]).mul(Mth.m_14089_(ang))
                                .add(new Vector3f(binormal[ring]).mul(Mth.m_14031_(ang)));
                        Vector3f p = new Vector3f(centre.get(ring)).add(new Vector3f(dir).mul(radius.get(ring)));

                        // Normal tilted by how fast the radius is changing.
                        float dr = (radius.get(Math.min(rings - 1, ring + 1)) - radius.get(Math.max(0, ring - 1)))
                                / Math.max(1e-4f, along[Math.min(rings - 1, ring + 1)] - along[Math.max(0, ring - 1)]);
                        Vector3f nrm = new Vector3f(dir).sub(new Vector3f(tangent[ring]).mul(dr)).normalize();

                        float u = region.u0 + (region.u1 - region.u0) * c[1] / sides;
                        // v follows arc length rather than ring index, so uneven ring spacing
                        // doesn't squash the texture.
                        float v = region.v0 + (region.v1 - region.v0) * along[ring] / length;
                        vertex(p, nrm, u, v, lit);
                    }
                }
            }
        }

        /**
         * Builds a sphere as a tube along local z: seven points from c minus radius to c plus
         * radius, radii radius * sin(πt), zero at both poles and full at t = 0.5; per 2 gives 13
         * rings of 10 sides. A scaled pose turns it into an ellipsoid.
         */
        void ball(Vector3f c, float radius, Region region, boolean bright) {
            List<Vector3f> pts = new ArrayList<>();
            float[] radii = new float[7];
            for (int i = 0; i < 7; i++) {
                float t = i / 6f;
                pts.add(new Vector3f(c).add(0, 0, (t - 0.5f) * 2 * radius));
                radii[i] = radius * Mth.m_14031_((float) Math.PI * t);
            }
            tube(pts, radii, 10, 2, region, bright);
        }

        /**
         * A four-point tube: a point 8% of the base-to-tip length behind the base at radius 0, the
         * base at full radius, a point 45% along at 60%, and the tip at 0. The zero radii close
         * both ends, and the leading point shapes the curve at the base.
         */
        void cone(Vector3f base, Vector3f tip, float radius, Region region) {
            Vector3f mid = new Vector3f(base).lerp(tip, 0.45f);
            tube(List.of(new Vector3f(base).sub(new Vector3f(tip).sub(base).mul(0.08f)), base, mid, tip),
                    new float[]{0, radius, radius * 0.6f, 0}, 6, 2, region, false);
        }

        /**
         * A sheet stretched between two edges and pulled along {@code down}
         * by {@code sag}, most in the middle. The sheet's height runs along
         * the edges and its width across them.
         */
        void sheet(List<Vector3f> left, List<Vector3f> right, int along, int across,
                   Region region, float sag, Vector3f down) {
            // Both edges are resampled to the same count by arc length, so a three-point edge
            // pairs row for row with a two-point one; along must be at least 2.
            List<Vector3f> a = resample(left, along);
            List<Vector3f> b = resample(right, along);

            Vector3f[][] grid = new Vector3f[along][across + 1];
            for (int i = 0; i < along; i++) {
                // sin(π min(1, 1.6x)) with x = i / (along - 1) is 0 at the first row, peaks at x =
                // 0.3125 and is 0 again from x = 0.625 on; with along 8, row 2 gets about 0.99 and
                // rows 5 to 7 get none.
                float edge = Mth.m_14031_((float) Math.PI * Math.min(1f, (i / (float) Math.max(1, along - 1)) * 1.6f));
                for (int j = 0; j <= across; j++) {
                    // Across the sheet the sag follows sin(πs), zero on both edges and full
                    // halfway.
                    float s = j / (float) across;
                    grid[i][j] = new Vector3f(a.get(i)).lerp(b.get(i), s)
                            .add(new Vector3f(down).mul(sag * Mth.m_14031_((float) Math.PI * s) * edge));
                }
            }

            for (int i = 0; i < along - 1; i++) {
                for (int j = 0; j < across; j++) {
                    Vector3f p00 = grid[i][j], p01 = grid[i][j + 1], p11 = grid[i + 1][j + 1], p10 = grid[i + 1][j];
                    // One flat normal per quad; where a first row starts with both edges on one
                    // point, as the wing fans do at the wrist, the cross product is zero and up is
                    // used.
                    Vector3f nrm = new Vector3f(p01).sub(p00).cross(new Vector3f(p10).sub(p00));
                    if (nrm.lengthSquared() < 1.0E-12f) {
                        nrm.set(0, 1, 0);
                    }
                    nrm.normalize();

                    // The region's width spans the across direction and its height the along
                    // direction, by grid index rather than distance.
                    float u0 = region.u0 + (region.u1 - region.u0) * j / across;
                    float u1 = region.u0 + (region.u1 - region.u0) * (j + 1) / across;
                    float v0 = region.v0 + (region.v1 - region.v0) * i / (along - 1);
                    float v1 = region.v0 + (region.v1 - region.v0) * (i + 1) / (along - 1);

                    vertex(p00, nrm, u0, v0, light);
                    vertex(p01, nrm, u1, v0, light);
                    vertex(p11, nrm, u1, v1, light);
                    vertex(p10, nrm, u0, v1, light);
                }
            }
        }
    }

    /**
     * Uniform Catmull-Rom per axis; the result lies on p1 at t = 0 and on p2 at t = 1.
     */
    private static Vector3f catmull(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float t) {
        return new Vector3f(
                catmull(p0.x, p1.x, p2.x, p3.x, t),
                catmull(p0.y, p1.y, p2.y, p3.y, t),
                catmull(p0.z, p1.z, p2.z, p3.z, t));
    }

    private static float catmull(float a, float b, float c, float d, float t) {
        float t2 = t * t, t3 = t2 * t;
        // With a = 0, b = 0, c = 1, d = 1 at t = 0.5: 0.5 * (0.5 + 3 * 0.25 - 2 * 0.125) = 0.5,
        // halfway between b and c.
        return 0.5f * ((2 * b) + (-a + c) * t + (2 * a - 5 * b + 4 * c - d) * t2 + (-a + 3 * b - 3 * c + d) * t3);
    }

    /**
     * Picks {@code count} points along a polyline, spaced evenly by arc length.
     */
    private static List<Vector3f> resample(List<Vector3f> line, int count) {
        // at[i] is the arc length up to point i; the line needs at least two points and count at
        // least two, since count - 1 is a divisor.
        float[] at = new float[line.size()];
        for (int i = 1; i < line.size(); i++) {
            at[i] = at[i - 1] + line.get(i).distance(line.get(i - 1));
        }
        float total = at[at.length - 1];
        List<Vector3f> out = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            float s = total * k / (count - 1);
            int i = 1;
            // Finds the first point whose distance reaches s, stopping at the last segment; for
            // points at x = 0, 1 and 3 with count 4, s = 2 falls in the second segment at fraction
            // 0.5, giving x = 2.
            while (i < at.length - 1 && at[i] < s) {
                i++;
            }
            // Floors the segment length so repeated points don't divide by zero, and clamps the
            // fraction inside the segment.
            float seg = Math.max(1.0E-6f, at[i] - at[i - 1]);
            out.add(new Vector3f(line.get(i - 1)).lerp(line.get(i), Mth.m_14036_((s - at[i - 1]) / seg, 0f, 1f)));
        }
        return out;
    }

    private static Vector3f v(double x, double y, double z) {
        return new Vector3f((float) x, (float) y, (float) z);
    }

    private static Vector3f turn(Vector3f p, Vector3f pivot, Quaternionf q) {
        // Rotates a copy of p by q about pivot, leaving p unchanged.
        return new Vector3f(p).sub(pivot).rotate(q).add(pivot);
    }

    private static List<Vector3f> turn(List<Vector3f> ps, Vector3f pivot, Quaternionf q) {
        List<Vector3f> out = new ArrayList<>();
        for (Vector3f p : ps) {
            out.add(turn(p, pivot, q));
        }
        return out;
    }

    /**
     * The reflection of a simple X = 0 mirror plane.
     */
    private static List<Vector3f> mirror(List<Vector3f> ps, int side) {
        List<Vector3f> out = new ArrayList<>();
        for (Vector3f p : ps) {
            out.add(new Vector3f(p.x * side, p.y, p.z));
        }
        return out;
    }

    // ==================== Split ====================
    //
    // A long furred body on four legs, ribs arching out of one flank,
    // spikes along the back, a long jaw with a hanging tongue, and a tail.

    private static void split(Painter p, float t, float stride, boolean walking) {
        // breath swings between 0.965 and 1.035 and scales the body, rib patch and rib arcs; bob
        // lifts the whole creature by up to 0.05 while walking.
        float breath = 1f + 0.035f * Mth.m_14031_(t / 420f);
        float bob = walking ? Math.abs(Mth.m_14031_(stride * 3)) * 0.05f : 0f;

        // Outer level for the whole creature, popped at the end, so the bob moves every part, legs
        // included.
        p.pose.m_85836_();
        p.pose.m_252880_(0, bob, 0);

        // The body is narrowed sideways.
        p.pose.m_85836_();
        // Only the body tube sits inside this inner level, popped right after it, so the 0.82
        // sideways squeeze leaves every other part at full width.
        p.pose.m_252880_(0, 1f, 0);
        p.pose.m_85841_(0.82f, 1f, 1f);
        p.pose.m_252880_(0, -1f, 0);

        if (p.drawn("body")) {
            p.tube(List.of(
                            v(0, 1.08, -1.05), v(0, 1.10, -0.88), v(0, 1.06, -0.62), v(0, 1.07, -0.30),
                            v(0, 1.00, 0.10), v(0, 0.97, 0.45), v(0, 1.10, 0.74), v(0, 1.22, 0.92)),
                    new float[]{0, 0.22f, 0.28f * breath, 0.23f * breath, 0.33f * breath, 0.39f * breath, 0.30f, 0},
                    20, 5, FUR, false);
        }

        p.pose.m_85849_();

        // A swollen patch on one flank with ribs arching out of it.
        if (p.drawn("ribs")) {
            // With breath 1 the squashed ball has half-extents of about 0.11 across, 0.26 up and
            // 0.41 along, centred at x 0.13 so it bulges from the +x flank.
            p.pose.m_85836_();
            p.pose.m_252880_(0.13f, 1.0f, 0.08f);
            p.pose.m_85841_(0.42f, 0.95f, 1.5f);
            p.ball(v(0, 0, 0), 0.27f * breath, DEEP, false);
            p.pose.m_85849_();

            // reach sets how much of the 140° sweep each rib covers: the 0.45 rib stops near 93°,
            // full ribs reach 170°.
            float[] reach = {1.0f, 0.62f, 1.0f, 0.85f, 0.45f, 0.95f};
            for (int k = 0; k < 6; k++) {
                // Ribs sit 0.13 apart from z -0.28 to 0.37, only on positive x since sin(a) stays
                // positive over these angles.
                float z = -0.28f + k * 0.13f;
                List<Vector3f> arc = new ArrayList<>();
                float[] rr = new float[7];
                for (int i = 0; i < 7; i++) {
                    float s = (i / 6f) * reach[k];
                    float a = (float) Math.toRadians(30 + s * 140);
                    // Each rib curls back toward its tip.
                    float out = 1f + 0.18f * s;
                    arc.add(v(Mth.m_14031_(a) * 0.36f * out * breath,
                            1.0 + Mth.m_14089_(a) * 0.40f * breath,
                            z - 0.16f * s * s));
                    // The radius thins with s and the last ring is forced to a narrow tip.
                    rr[i] = i == 6 ? 0.006f : 0.022f - 0.008f * s;
                }
                p.tube(arc, rr, 6, 3, BONE, false);
            }
        }

        // Spikes along the back.
        if (p.drawn("spikes")) {
            // Each pair is z then y on the spine; every cone rises 0.22 and leans 0.12 toward the
            // tail.
            float[][] spikes = {{-0.55f, 1.28f}, {-0.20f, 1.30f}, {0.15f, 1.33f}, {0.45f, 1.37f}};
            for (float[] s : spikes) {
                p.cone(v(0, s[1], s[0]), v(0, s[1] + 0.22, s[0] - 0.12), 0.05f, BONE);
            }
        }

        // From here everything turns together: the neck, the head,
        // the jaw, the tongue.
        Quaternionf neckTurn = new Quaternionf()
                .rotationY(Mth.m_14031_(t / 700f) * 0.25f)
                .rotateX(-0.08f + Mth.m_14031_(t / 380f) * 0.08f);
        // Pivot for neck, head, jaw and tongue, all rotated about it by neckTurn or a rotation
        // built on it, so they stay attached while the neck yaws up to 0.25 rad and pitches
        // between -0.16 and 0.
        Vector3f neckBase = v(0, 1.12, 0.76);

        List<Vector3f> neck = turn(List.of(
                v(0, 1.12, 0.76), v(0, 1.30, 0.98), v(0, 1.42, 1.15)), neckBase, neckTurn);
        if (p.drawn("neck")) {
            p.tube(neck, new float[]{0.22f, 0.18f, 0.16f}, 14, 4, FUR, false);
        }

        Vector3f headPivot = v(0, 1.45, 1.18);
        // Adds a held roll of up to 0.35 rad from jerk and a small nod; head points still turn
        // about neckBase, so this motion stacks on the neck's.
        Quaternionf headTurn = new Quaternionf(neckTurn)
                .rotateZ(jerk(t, 3) * 0.35f)
                .rotateX(0.10f + Mth.m_14031_(t / 520f) * 0.06f);
        // This level, popped after the jaw, scales head and jaw by 1.25 about hp, a point on the
        // turned head, so the enlarged head stays joined to the neck.
        p.pose.m_85836_();
        // Scale the head up about a point on it.
        Vector3f hp = turn(v(0, 1.45, 1.10), neckBase, headTurn);
        p.pose.m_252880_(hp.x, hp.y, hp.z);
        p.pose.m_85841_(1.25f, 1.25f, 1.25f);
        p.pose.m_252880_(-hp.x, -hp.y, -hp.z);

        if (p.drawn("head")) {
            List<Vector3f> skull = turn(List.of(
                    v(0, 1.52, 1.02), v(0, 1.55, 1.12), v(0, 1.53, 1.32),
                    v(0, 1.47, 1.50), v(0, 1.43, 1.66), v(0, 1.42, 1.73)), neckBase, headTurn);
            p.tube(skull, new float[]{0, 0.17f, 0.17f, 0.11f, 0.07f, 0}, 14, 4, SKULL, false);

            // Four pairs of glowing eyes.
            float[][] eyes = {{0.13f, 1.60f, 1.30f}, {0.15f, 1.54f, 1.40f}, {0.10f, 1.65f, 1.42f}, {0.08f, 1.56f, 1.52f}};
            // Each entry is mirrored across x, giving eight bright eyes.
            for (float[] e : eyes) {
                for (int side = -1; side <= 1; side += 2) {
                    p.ball(turn(v(e[0] * side, e[1], e[2]), neckBase, headTurn), 0.03f, EYE, true);
                }
            }

            // Tusks.
            for (int side = -1; side <= 1; side += 2) {
                p.cone(turn(v(0.09 * side, 1.66, 1.12), neckBase, headTurn),
                        turn(v(0.14 * side, 1.88, 1.05), neckBase, headTurn), 0.06f, SKULL);

                // Upper teeth, pointing down.
                for (int k = 0; k < 5; k++) {
                    // Five teeth per side from z 1.38, each tip 0.09 below its base.
                    float z = 1.38f + k * 0.07f;
                    Vector3f base = turn(v(0.055 * side, 1.40, z), neckBase, headTurn);
                    p.cone(base, turn(v(0.05 * side, 1.31, z + 0.01), neckBase, headTurn), 0.018f, TEETH);
                }
            }
        }

        // The lower jaw opens and now and then snaps wider. The tongue
        // hangs from it.
        if (p.drawn("jaw")) {
            // open spans 0.10 to 0.60 rad plus a 0.25 snap; jerk(t, 7) exceeds 0.4 only when its
            // 30% draw hits and its value lands in the top 30% of [-1, 1), about 9% of windows.
            float open = 0.35f + 0.25f * Mth.m_14031_(t / 160f) + (jerk(t, 7) > 0.4f ? 0.25f : 0f);
            Quaternionf jawTurn = new Quaternionf(headTurn).rotateX(open);
            // Jaw points are offset from the rest hinge, turned by jawTurn and re-added at the
            // turned hinge; at open = 0 this reduces to the head's own turn about neckBase, so the
            // closed jaw sits against the skull.
            Vector3f hinge = turn(v(0, 1.42, 1.28), neckBase, headTurn);

            List<Vector3f> jaw = new ArrayList<>();
            for (Vector3f q : List.of(
                    v(0, 1.40, 1.24), v(0, 1.37, 1.32), v(0, 1.33, 1.50), v(0, 1.32, 1.64), v(0, 1.32, 1.69))) {
                jaw.add(new Vector3f(q).sub(v(0, 1.42, 1.28)).rotate(jawTurn).add(hinge));
            }
            p.tube(jaw, new float[]{0, 0.08f, 0.065f, 0.045f, 0}, 12, 4, SKULL, false);

            for (int side = -1; side <= 1; side += 2) {
                for (int k = 0; k < 4; k++) {
                    // Base and tip start 0.07 apart in rest space and go through the same hinge
                    // transform, so the teeth tilt with the jaw.
                    Vector3f q = v(0.045 * side, 1.37, 1.40 + k * 0.07);
                    // Lower teeth rise up out of the jaw.
                    Vector3f base = new Vector3f(q).sub(v(0, 1.42, 1.28)).rotate(jawTurn).add(hinge);
                    Vector3f tip = new Vector3f(q).add(0, 0.07f, 0)
                            .sub(v(0, 1.42, 1.28)).rotate(jawTurn).add(hinge);
                    p.cone(base, tip, 0.016f, TEETH);
                }
            }

            // The tongue hangs out and sways side to side.
            List<Vector3f> tongue = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                float s = i / 5f;
                // The sideways wave travels down the tongue, scaled by s so the root stays centred
                // and the tip swings up to 0.05; the tip drops 0.45 and reaches 0.42 forward.
                Vector3f q = v(Mth.m_14031_(t / 200f + s * 3) * 0.05f * s,
                        1.36 - s * 0.35 - s * s * 0.10,
                        1.32 + s * 0.42);
                tongue.add(new Vector3f(q).sub(v(0, 1.42, 1.28)).rotate(jawTurn).add(hinge));
            }
            p.tube(tongue, new float[]{0.04f, 0.045f, 0.042f, 0.035f, 0.025f, 0}, 8, 3, FLESH, false);
        }

        // Ends the head scale, so legs and tail are drawn at normal size.
        p.pose.m_85849_();

        // Four legs.
        for (int leg = 0; leg < 4; leg++) {
            // Even legs are on -x and odd on +x; legs 2 and 3 are the back pair.
            int side = (leg % 2 == 0) ? -1 : 1;
            boolean back = leg >= 2;
            // A trot. Diagonals move together.
            float phase = stride * 2.4f + ((leg == 0 || leg == 3) ? 0f : (float) Math.PI);
            // Walking swings each leg ±0.42 rad; standing leaves a 0.03 rad drift offset per leg.
            float swing = walking ? Mth.m_14031_(phase) * 0.42f : Mth.m_14031_(t / 900f + leg) * 0.03f;
            // Lifts the lower three points by up to 0.12 only while cos(phase) is positive, so
            // each paw clears the ground for half its cycle.
            float lift = walking ? Math.max(0, Mth.m_14089_(phase)) * 0.12f : 0f;

            Vector3f top = back ? v(0.19 * side, 1.00, -0.62) : v(0.17 * side, 1.00, 0.50);
            List<Vector3f> chain = back ? List.of(
                    top, v(0.21 * side, 0.70, -0.36),
                    v(0.20 * side, 0.36 + lift, -0.82),
                    v(0.20 * side, 0.06 + lift, -0.72), v(0.20 * side, 0.03 + lift, -0.64)) : List.of(
                    top, v(0.19 * side, 0.66, 0.58),
                    v(0.19 * side, 0.28 + lift, 0.52),
                    v(0.19 * side, 0.06 + lift, 0.60), v(0.19 * side, 0.03 + lift, 0.68));
            // The swing turns the chain about its hip point top, which stays fixed on the body.
            chain = turn(chain, top, new Quaternionf().rotationX(swing));

            if (p.drawn("leg" + leg)) {
                p.tube(chain, back ? new float[]{0.15f, 0.10f, 0.06f, 0.065f, 0.035f}
                        : new float[]{0.13f, 0.085f, 0.06f, 0.065f, 0.035f}, 12, 4, FUR, false);
                // Three claws at each paw.
                Vector3f paw = chain.get(3);
                // Claws grow from chain point 3 after the swing, so they follow the leg; they sit
                // 0.035 apart across x and splay slightly.
                for (int c = -1; c <= 1; c++) {
                    Vector3f base = new Vector3f(paw).add(c * 0.035f, -0.01f, 0.05f);
                    p.cone(base, new Vector3f(base).add(c * 0.01f, -0.04f, 0.09f), 0.018f, CLAW);
                }
            }
        }

        // Tail.
        float sway = Mth.m_14031_(t / 300f);
        // The sideways sway grows toward the tip, to 0.20 at the last point.
        List<Vector3f> tail = List.of(
                v(0, 1.10, -0.95), v(0.08 * sway, 1.02, -1.22),
                v(0.16 * sway, 0.86, -1.45), v(0.20 * sway, 0.70, -1.58));
        if (p.drawn("tail")) {
            p.tube(tail, new float[]{0.075f, 0.05f, 0.035f, 0.022f}, 10, 4, FUR, false);
        }

        // The static spills out of its tip.
        RandomSource r = RandomSource.m_216335_((long) (t / 70f));
        // The seed changes only with t / 70 truncated, so the jitter holds for 70 time units and
        // matches in main and ghost passes; it isn't gated by drawn, so it stays when the tail is
        // skipped.
        Vector3f end = tail.get(3);
        p.tube(List.of(end, new Vector3f(end).add(0.05f * sway + (r.m_188501_() - 0.5f) * 0.06f, -0.12f, -0.18f),
                new Vector3f(end).add(0.10f * sway + (r.m_188501_() - 0.5f) * 0.12f, -0.16f, -0.32f)),
                new float[]{0.035f, 0.030f, 0}, 6, 2, GLITCH, true);

        p.pose.m_85849_();
    }

    // ==================== Carrion ====================
    //
    // A hollow body over a rib cage, a long-jawed head with antennae,
    // membrane wings, a bony tail and two dangling legs.

    private static void carrion(Painter p, float t) {
        // beat drives both the wing flap and the finger fold.
        float beat = Mth.m_14031_(t / 110f);

        // The body, narrowed sideways.
        p.pose.m_85836_();
        p.pose.m_85841_(0.8f, 1f, 1f);

        if (p.drawn("body")) {
            p.tube(List.of(
                            v(0, 0, -0.72), v(0, 0, -0.55), v(0, 0.02, -0.20), v(0, 0.04, 0.20),
                            v(0, 0.06, 0.45), v(0, 0.08, 0.60)), new float[]{0, 0.12f, 0.20f, 0.22f, 0.15f, 0},
                    16, 4, DEEP, false);
        }

        p.pose.m_85849_();

        // Ribs on both sides and a row of vertebrae along the top.
        if (p.drawn("ribs")) {
            // Six rib pairs 0.13 apart from z -0.30 to 0.35; each arc sweeps 5° to 165°, from
            // about y 0.28 down to y -0.21, mirrored by side.
            for (int k = 0; k < 6; k++) {
                float z = -0.30f + k * 0.13f;
                for (int side = -1; side <= 1; side += 2) {
                    List<Vector3f> arc = new ArrayList<>();
                    float[] rr = new float[6];
                    for (int i = 0; i < 6; i++) {
                        float a = (float) Math.toRadians(5 + i * 32);
                        arc.add(v(Mth.m_14031_(a) * 0.21f * side, 0.03 + Mth.m_14089_(a) * 0.25f, z));
                        rr[i] = i == 5 ? 0.006f : 0.02f;
                    }
                    p.tube(arc, rr, 6, 3, BONE, false);
                }
            }
            // Seven vertebrae 0.15 apart along the top, z -0.45 to 0.45.
            for (int k = 0; k < 7; k++) {
                p.ball(v(0, 0.27, -0.45 + k * 0.15), 0.035f, BONE, false);
            }
        }

        // The head turns slowly about the base of the neck.
        Quaternionf look = new Quaternionf().rotationY(Mth.m_14031_(t / 520f) * 0.30f)
                .rotateX(Mth.m_14031_(t / 420f) * 0.10f);
        // Pivot for look; neck, skull, snout, eyes, antennae and jaw all turn about it, yawing up
        // to 0.30 rad and pitching up to 0.10 rad as one piece.
        Vector3f base = v(0, 0.08, 0.50);

        if (p.drawn("neck")) {
            p.tube(turn(List.of(v(0, 0.08, 0.50), v(0, 0.18, 0.72), v(0, 0.22, 0.86)), base, look),
                    new float[]{0.07f, 0.06f, 0.06f}, 10, 4, BONE, false);
        }
        if (p.drawn("head")) {
            p.ball(turn(v(0, 0.27, 0.96), base, look), 0.15f, SKULL, false);

            // Snout.
            p.tube(turn(List.of(v(0, 0.28, 0.94), v(0, 0.23, 1.14), v(0, 0.18, 1.32), v(0, 0.16, 1.40)), base, look),
                    new float[]{0.13f, 0.10f, 0.07f, 0}, 12, 4, SKULL, false);

            for (int side = -1; side <= 1; side += 2) {
                p.ball(turn(v(0.10 * side, 0.31, 1.03), base, look), 0.035f, EYE, true);
                // Antennae.
                p.tube(turn(List.of(
                                v(0.12 * side, 0.34, 0.93), v(0.32 * side, 0.40, 0.90), v(0.45 * side, 0.55, 0.95), v(0.47 * side, 0.70, 1.00)), base, look),
                        new float[]{0.045f, 0.035f, 0.020f, 0}, 8, 4, BONE, false);
            }

            // The jaw works on a hinge.
            float open = 0.20f + 0.20f * Mth.m_14031_(t / 240f);
            // As on the split, jaw points are offset from the rest hinge, turned by look plus the
            // opening and re-anchored on the turned hinge; open swings between 0 and 0.40 rad.
            Vector3f hinge = turn(v(0, 0.16, 0.98), base, look);
            Quaternionf jawTurn = new Quaternionf(look).rotateX(open);
            List<Vector3f> jaw = new ArrayList<>();
            for (Vector3f q : List.of(v(0, 0.15, 0.97), v(0, 0.12, 1.05), v(0, 0.08, 1.28), v(0, 0.08, 1.33))) {
                jaw.add(new Vector3f(q).sub(v(0, 0.16, 0.98)).rotate(jawTurn).add(hinge));
            }
            p.tube(jaw, new float[]{0, 0.05f, 0.035f, 0}, 8, 4, SKULL, false);

            // Three teeth per side rise 0.06 from the jaw and move with it.
            for (int k = 0; k < 3; k++) {
                for (int side = -1; side <= 1; side += 2) {
                    Vector3f q = v(0.04 * side, 0.12, 1.12 + k * 0.07);
                    p.cone(new Vector3f(q).sub(v(0, 0.16, 0.98)).rotate(jawTurn).add(hinge),
                            new Vector3f(q).add(0, 0.06f, 0).sub(v(0, 0.16, 0.98)).rotate(jawTurn).add(hinge),
                            0.014f, TEETH);
                }
            }
        }

        // The wings: arm and finger bones with hide stretched between them.
        for (int side = -1; side <= 1; side += 2) {
            Vector3f shoulder = v(0.16 * side, 0.10, 0.30);
            // The wing flaps about the shoulder; the fingers fold in
            // during half of each beat.
            Quaternionf flap = new Quaternionf().rotationZ(side * beat * 0.75f);
            // flap's roll is multiplied by side, so the two wings rise and fall together; fold is
            // nonzero only while beat is positive, up to 0.25 rad.
            float fold = Math.max(0, beat) * 0.25f;

            // Arm joints use flap alone, while finger tips also get the fold, so folding moves
            // only the tips and their membranes.
            Vector3f elbow = turn(v(0.62 * side, 0.28, 0.12), shoulder, flap);
            Vector3f wrist = turn(v(1.15 * side, 0.22, 0.22), shoulder, flap);
            Quaternionf fingers = new Quaternionf(flap).rotateY(side * fold);
            Vector3f f1 = turn(v(1.95 * side, 0.32, 0.45), shoulder, fingers);
            Vector3f f2 = turn(v(1.90 * side, 0.12, -0.25), shoulder, fingers);
            Vector3f f3 = turn(v(1.45 * side, 0.00, -0.65), shoulder, fingers);
            // Fixed body point where the main membrane's trailing edge ends; it doesn't flap.
            Vector3f back = v(0.14 * side, 0.0, -0.55);

            // The names are wing-1 and wing1, and only wing1 is listed in CARRION_PARTS, so only
            // the +x wing can vanish.
            if (p.drawn("wing" + side)) {
                p.tube(List.of(shoulder, elbow, wrist), new float[]{0.05f, 0.04f, 0.035f}, 8, 4, BONE, false);
                for (Vector3f tip : new Vector3f[]{f1, f2, f3}) {
                    p.tube(List.of(wrist, new Vector3f(wrist).lerp(tip, 0.5f), tip),
                            new float[]{0.03f, 0.02f, 0.006f}, 6, 4, BONE, false);
                }
                // A claw at the wrist.
                p.cone(wrist, new Vector3f(wrist).add(0, 0.12f, 0.10f), 0.025f, CLAW);

                // The membrane, sagging between the bones.
                Vector3f down = v(0, -1, 0);
                // The main membrane spans the arm, shoulder to wrist, against the body point and
                // rear finger; the other two fan out from the wrist between neighbouring fingers.
                p.sheet(List.of(shoulder, elbow, wrist), List.of(back, f3), 8, 6, HIDE, 0.08f, down);
                p.sheet(List.of(wrist, f3), List.of(wrist, f2), 8, 5, HIDE, 0.06f, down);
                p.sheet(List.of(wrist, f2), List.of(wrist, f1), 8, 5, HIDE, 0.06f, down);
            }
        }

        // Tail.
        float sway = Mth.m_14031_(t / 330f);
        // The sideways offset grows toward the tip, reaching 0.16.
        List<Vector3f> tail = List.of(
                v(0, 0, -0.65), v(0.06 * sway, -0.05, -1.00), v(0.12 * sway, 0, -1.40), v(0.16 * sway, 0.05, -1.75));
        if (p.drawn("tail")) {
            float[] rr = {0.05f, 0.042f, 0.032f, 0.020f};
            p.tube(tail, rr, 8, 4, BONE, false);
            // Vertebrae along it.
            for (int k = 1; k < 8; k++) {
                // Nine points spaced along the straight lines between control points; k from 1 to
                // 7 skips both ends while the radius shrinks from 0.042 to 0.024.
                p.ball(resample(tail, 9).get(k), 0.045f - k * 0.003f, BONE, false);
            }
        }

        RandomSource r = RandomSource.m_216335_((long) (t / 70f));
        Vector3f end = tail.get(3);
        // One short bright segment off the tail tip, on the same 70-unit seed, drawn whether or
        // not the tail is.
        p.tube(List.of(end, new Vector3f(end).add((r.m_188501_() - 0.5f) * 0.10f, 0.02f, -0.20f)),
                new float[]{0.025f, 0}, 6, 2, GLITCH, true);

        // The legs hang and dangle.
        for (int side = -1; side <= 1; side += 2) {
            // Adding side shifts the phase by 2 rad between the legs, so they swing out of step;
            // only the lower two points move, up to 0.05 in z.
            float dangle = Mth.m_14031_(t / 260f + side) * 0.05f;
            List<Vector3f> leg = List.of(v(0.10 * side, -0.12, -0.35),
                    v(0.13 * side, -0.42, -0.25 + dangle), v(0.12 * side, -0.70, -0.38 + dangle));
            if (p.drawn("leg" + side)) {
                p.tube(leg, new float[]{0.04f, 0.03f, 0.02f}, 8, 4, BONE, false);
                // Three talons per foot.
                for (int c = -1; c <= 1; c++) {
                    // Talons hang from the last leg point, 0.04 apart across x, down and slightly
                    // forward.
                    Vector3f foot = leg.get(2);
                    p.cone(foot, new Vector3f(foot).add(c * 0.04f, -0.10f, 0.06f), 0.015f, CLAW);
                }
            }
        }
    }

    // Parts that may be left out for a frame.
    private static final String[] SPLIT_PARTS = {"ribs", "spikes", "jaw", "leg1", "tail", "neck"};
    /**
     * Parts draw may drop; anything not listed, such as either body, split legs 0, 2 and 3, or
     * carrion leg1, is always drawn.
     */
    private static final String[] CARRION_PARTS = {"ribs", "wing1", "tail", "leg-1", "head"};

    // ==================== Plumbing ====================

    static void drawSplit(PoseStack pose, MultiBufferSource.BufferSource buffers,
                          Vec3 cam, Vec3 at, float yaw, float stride, boolean walking, float t, float scale) {
        // The split is drawn without pitch; stride and walking feed its gait.
        draw(pose, buffers, cam, at, yaw, 0, scale, t, SPLIT, SPLIT_PARTS,
                p -> split(p, t, stride, walking));
    }

    static void drawCarrion(PoseStack pose, MultiBufferSource.BufferSource buffers,
                            Vec3 cam, Vec3 at, float yaw, float pitch, float t, float scale) {
        draw(pose, buffers, cam, at, yaw, pitch, scale, t, CARRION, CARRION_PARTS,
                p -> carrion(p, t));
    }

    private static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                             Vec3 cam, Vec3 at, float yaw, float pitch, float scale, float t,
                             ResourceLocation skin, String[] parts, Consumer<Painter> body) {
        Minecraft mc = Minecraft.m_91087_();
        // Light is sampled one block above at; with no level loaded a fixed value is used.
        int light = mc.f_91073_ == null ? 0x00F000F0
                : LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_));

        // Choices depend on 90-unit slots and position: for t = 200 the slot is 2, and at x = 1, z
        // = 2 the seed is 2 * 7919 + 27 = 15865, held for the whole slot.
        long slot = (long) (t / 90f);
        RandomSource r = RandomSource.m_216335_(slot * 7919L + (long) (at.f_82479_ * 13 + at.f_82481_ * 7));

        pose.m_85836_();
        // Moves to the creature relative to the camera, turns by yaw, then by pitch only when
        // nonzero; the scale comes last, so it acts in model space before the rotations.
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        if (pitch != 0) {
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        }
        pose.m_85841_(scale, scale, scale);

        Painter painter = new Painter(buffers.m_6299_(RenderType.m_110458_(skin)), pose, light);
        // In 22% of slots one random entry of parts is skipped; r is drawn in the same order each
        // frame, so the choice holds for the slot.
        if (r.m_188501_() < 0.22f) {
            painter.skip = parts[r.m_188503_(parts.length)];
        }
        body.accept(painter);
        buffers.m_109911_();

        // Sometimes the same body is drawn again, shifted, translucent
        // and purple.
        if (r.m_188501_() < 0.16f) {
            // In 16% of slots a second pass follows, offset up to ±0.09 across, ±0.04 up and ±0.09
            // along in scaled units; the final pop undoes it.
            pose.m_252880_((r.m_188501_() - 0.5f) * 0.18f, (r.m_188501_() - 0.5f) * 0.08f, (r.m_188501_() - 0.5f) * 0.18f);
            // A fresh painter with a second render type and fixed light; skip is set only on the
            // main painter, so the ghost keeps a part the first pass dropped.
            Painter ghost = new Painter(buffers.m_6299_(RenderType.m_110473_(skin)), pose, 0x00F000F0);
            ghost.r = 1f;
            ghost.g = 0.15f;
            ghost.b = 1f;
            ghost.a = 0.45f;
            body.accept(ghost);
            buffers.m_109911_();
        }

        pose.m_85849_();
    }

    /**
     * A random value in [-1, 1) that holds for a while and is zero most
     * of the time.
     */
    private static float jerk(float t, int seed) {
        // The seed is the truncated t / 180 times 31 plus seed, so each result holds for 180 time
        // units, and the seed argument separates the head-roll and jaw-snap streams.
        RandomSource r = RandomSource.m_216335_((long) (t / 180f) * 31 + seed);
        // 30% of windows give a uniform value in [-1, 1); the rest give 0.
        return r.m_188501_() < 0.30f ? (r.m_188501_() * 2f - 1f) : 0f;
    }
}
