package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The four rift beasts, drawn as textured cards on a simple rig.
 *
 * Everything is built in one local frame — feet at the origin, the beast's
 * front along -X, height up +Y — and turned by the beast's facing. The yaw
 * lives on the matrix, never in a vertex.
 */
final class RiftMonsters {

    static final int CRAWLER = 0;
    static final int SPIDER = 1;
    static final int STALKER = 2;
    static final int TEARER = 3;

    /**
     * BODY is indexed by ordinal, so its order must follow this enum.
     */
    enum Skin {
        BLACK, WHITE, RED, SPLIT
    }

    /** Model height of each kind, in model units. */
    static final float[] HEIGHT = {21f, 27f, 68f, 228f};

    /**
     * The tearer's regions refer to this sheet; the others refer to the BODY sheets.
     */
    private static final ResourceLocation TEARER_BODY =
            ThisIsUnreal.id("textures/entity/colossus_body2.png");

    // Regions on the tearer's sheet, and its bone sizes.
    private static final int[] YOKE2 = {0, 0, 1024, 384};
    private static final int[] RIBS2 = {1024, 0, 512, 768};
    private static final int[] PELVIS2 = {1536, 0, 512, 256};
    private static final int[] UPPER2 = {0, 400, 128, 1024};
    private static final int[] FORE2 = {128, 400, 128, 1024};
    private static final int[] THIGH2 = {256, 400, 256, 1024};
    private static final int[] SHIN2 = {512, 400, 224, 1024};
    private static final int[] CLAW_OPEN = {1536, 300, 512, 512};
    private static final int[] CLAW_GRIP = {1536, 820, 512, 512};
    /**
     * ARM2 and LEG2 each serve as both bone lengths of a limb.
     */
    private static final float ARM2 = 78f, LEG2 = 82f, CLAW = 30f;
    private static final float YOKE_W = 104f, YOKE_H = 39f;
    private static final float LIFT2 = 176f;

    /** Base skin sheet, indexed by {@link Skin}. */
    private static final ResourceLocation[] BODY = {
            ThisIsUnreal.id("textures/entity/rift_beasts.png"),
            ThisIsUnreal.id("textures/entity/rift_beasts_white.png"),
            ThisIsUnreal.id("textures/entity/rift_beasts_red.png"),
            ThisIsUnreal.id("textures/entity/rift_beasts_split.png")};

    // Atlas regions — one sheet carries every beast.
    private static final int[] SPINE = {0, 0, 384, 1408};
    private static final int[] TORSO = {384, 0, 512, 768};
    private static final int[] SKULL = {896, 0, 384, 640};
    private static final int[] MAW = {1280, 0, 512, 512};
    private static final int[] LIMB = {1792, 0, 128, 1408};
    private static final int[] LIMB2 = {1920, 0, 128, 1408};
    private static final int[] THIGH = {384, 800, 256, 1024};
    private static final int[] SHIN = {640, 800, 224, 1024};
    private static final int[] HAND = {896, 700, 512, 640};
    private static final int[] TAIL = {1408, 560, 256, 1408};

    /** The tendril strips on the sheet, side by side. */
    private static final int TENDRIL_X = 896, TENDRIL_Y = 1380, TENDRIL_W = 64, TENDRIL_H = 640;

    /** Fraction of a part's card covered by its bone: from M0 to M1 along
        its length. */
    private static final float M0 = 0.10f, M1 = 0.90f;
    /** Angle of each card of a cross away from the across direction. */
    private static final float CROSS = 0.42f;
    /**
     * This is the local front; cards turn to face it as far as their bone allows.
     */
    private static final Vector3f FACE = new Vector3f(-1f, 0f, 0f);

    private static final float[] INK = {1f, 1f, 1f, 1f};

    static final int SHAPES = 5;

    /** What to draw and how. */
    record Look(int form, Skin skin, boolean glow, boolean shakes, boolean lags) {
    }

    /** Animation state set by the caller and read by the draw. */
    static final class Doing {
        /**
         * smash and scream are off while negative. A non-negative smash is used as a phase.
         */
        float walk, pace, smash = -1f, scream = -1f;
        @Nullable Vector3f reach;
        float reachK;
        boolean grip;
    }

    private RiftMonsters() {
    }

    /** Heading → yaw of the local frame. */
    static float turn(Vec3 facing) {
        // A heading of −X gives 0, the local front, and +Z gives π/2. With that turn, toWorld
        // sends local (−1, 0, 0) to world (0, 0, 1).
        return (float) Math.atan2(facing.f_82481_, -facing.f_82479_);
    }

    /**
     * Local → world, scale pre-applied: the same transform the vertices get.
     */
    static Vec3 toWorld(Vec3 feet, float turn, float scale, Vector3f p) {
        float c = Mth.m_14089_(turn), s = Mth.m_14031_(turn);
        // This is the same rotation about Y that draw puts on the pose, then the scale, then the
        // feet. The shake is not included.
        double x = p.x * c + p.z * s, z = -p.x * s + p.z * c;
        return feet.m_82520_(x * scale, p.y * scale, z * scale);
    }

    /** Inverse of {@link #toWorld}. */
    static Vector3f toLocal(Vec3 feet, float turn, float scale, Vec3 w) {
        // scale must be non-zero. The rotation is undone by its transpose.
        Vec3 d = w.m_82546_(feet).m_82490_(1.0f / scale);
        float c = Mth.m_14089_(turn), s = Mth.m_14031_(turn);
        return new Vector3f((float) (d.f_82479_ * c - d.f_82481_ * s), (float) d.f_82480_,
                (float) (d.f_82479_ * s + d.f_82481_ * c));
    }

    /** Local position of the stalker's head. */
    static Vector3f headStalker() {
        // The stalker's head is built from this point, so callers get its rest position, without
        // the sway.
        return new Vector3f(-7f, 61f, 0f);
    }

    // ---------------------------------------------------------------- parts

    private record Part(Vector3f a, Vector3f b, float scale, int[] r, boolean flip) {
    }

    private record Hang(Vector3f from, float length, int which, float t) {
    }

    private record Card(Vector3f tl, Vector3f tr, Vector3f br, Vector3f bl, int[] r, boolean flip) {
    }

    private record Head(Vector3f centre, float size, float lean, int shape) {
    }

    // ---------------------------------------------------------------- draw

    private static final ResourceLocation PLAIN = ThisIsUnreal.id("textures/entity/colossus_plain.png");

    /**
     * pieces holds Part, Hang and Card. head may stay null, and then no head is drawn.
     */
    private static final class Body {
        final List<Object> pieces = new ArrayList<>();
        @Nullable Head head;
    }

    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam, Vec3 feet,
                     Vec3 facing, float scale, Look look, Doing doing, float ticks, int seed) {
        float t = ticks / 20f;
        // Any form other than CRAWLER, SPIDER or TEARER draws the stalker.
        Body model = switch (look.form) {
            case CRAWLER -> crawler(t, doing, seed);
            case SPIDER -> spider(t, doing, seed);
            case TEARER -> tearer(t, doing, seed);
            default -> stalker(t, doing, seed);
        };

        float turn = turn(facing);

        // This push is popped at the end. Every pass below uses the one pose captured after the
        // shake.
        pose.m_85836_();
        pose.m_85837_(feet.f_82479_ - cam.f_82479_, feet.f_82480_ - cam.f_82480_,
                feet.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252961_(turn));
        pose.m_85841_(scale, scale, scale);
        if (look.shakes) {
            // A small random shake, re-rolled every tick.
            float k = 0.9f;
            // The shake comes after the scale, so it is in model units and grows with the beast.
            pose.m_252880_((RiftMath.hash(seed, (int) ticks, 1) - 0.5f) * k,
                    (RiftMath.hash(seed, (int) ticks, 2) - 0.5f) * k,
                    (RiftMath.hash(seed, (int) ticks, 3) - 0.5f) * k);
        }
        PoseStack.Pose last = pose.m_85850_();

        // The tearer always uses its own sheet whatever the skin, since its regions refer to that
        // sheet.
        ResourceLocation tex = look.form == TEARER ? TEARER_BODY : BODY[look.skin.ordinal()];
        ResourceLocation white = BODY[Skin.WHITE.ordinal()];
        // Flickers are quantised to slots of three ticks, so a glitch holds
        // for a moment instead of changing every frame.
        int slot = (int) (ticks / 3f);
        // The beast glitches while lagging, while screaming, or in about 30% of ten-tick windows.
        // This drives the head tearing only.
        boolean glitching = look.lags || doing.scream >= 0f
                || RiftMath.hash(seed, (int) (ticks / 10f), 55) < 0.30f;

        // Base skin.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(tex));
        // Body jitter is 2.5 units at an 8% chance per piece per slot, or 4 units at 30% when
        // lagging.
        emit(out, last, model, INK, seed, slot, look.lags ? 4f : 2.5f, look.lags ? 0.30f : 0.08f);
        buffers.m_109912_(RenderType.m_110473_(tex));

        // The head, including its glitch copies, on the plain texture.
        VertexConsumer plain = buffers.m_6299_(RenderType.m_110458_(PLAIN));
        // The head is not in the piece list, so it never takes body jitter.
        head(plain, last, model.head, look.skin, glitching, seed, ticks);
        buffers.m_109912_(RenderType.m_110458_(PLAIN));

        // Afterimage: a tinted, translucent copy with larger jitter.
        if (look.lags) {
            VertexConsumer ghost = buffers.m_6299_(RenderType.m_110473_(white));
            // Seed + 1000 keeps the afterimage's rolls apart from the base pass.
            emit(ghost, last, model, new float[]{1f, 0.1f, 1f, 0.55f}, seed + 1000, slot, 5f, 0.45f);
            buffers.m_109912_(RenderType.m_110473_(white));
        }

        // Glow: the white skin drawn again, tinted, with its own render type
        // and no jitter.
        if (look.glow) {
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110488_(white));
            // A lagSeed of −1 turns jitter off, so the glow lies exactly on the base skin.
            emit(glow, last, model, new float[]{0.8f, 0.9f, 1f, 1f}, -1, slot, 0f, 0f);
            buffers.m_109912_(RenderType.m_110488_(white));
        }
        pose.m_85849_();
    }

    private static void emit(VertexConsumer out, PoseStack.Pose pose, Body body, float[] colour,
                             int lagSeed, int slot, float by, float chance) {
        // Pieces are numbered from 1 in list order, and that number keys their rolls. Adding or
        // reordering pieces changes which ones jitter.
        int i = 0;
        for (Object piece : body.pieces) {
            i++;
            // Each piece rolls its own chance per slot to be shifted by a
            // random offset; -1 turns the jitter off.
            Vector3f shift = new Vector3f();
            if (lagSeed != -1) {
                // A roll below chance shifts the piece. The three axes use keys i + 100, i + 200
                // and i + 300, and the vertical one is scaled by 0.6.
                if (RiftMath.hash(lagSeed, slot, i) >= chance) {
                    // The afterimage is passed seed + 1000, so any lagSeed of 1000 or more draws
                    // only the pieces that rolled a shift this slot.
                    if (lagSeed >= 1000) continue; // afterimage copies draw only the shifted pieces
                } else {
                    shift.set((RiftMath.hash(lagSeed, slot, i + 100) - 0.5f) * by,
                            (RiftMath.hash(lagSeed, slot, i + 200) - 0.5f) * by * 0.6f,
                            (RiftMath.hash(lagSeed, slot, i + 300) - 0.5f) * by);
                }
            }
            // The same shift goes on every point of a piece, so the piece moves whole. Objects
            // other than Part, Hang and Card are passed over.
            if (piece instanceof Part p) {
                part(out, pose, new Vector3f(p.a).add(shift), new Vector3f(p.b).add(shift),
                        p.scale, p.r, p.flip, colour);
            } else if (piece instanceof Hang h) {
                hang(out, pose, new Vector3f(h.from).add(shift), h.length, h.which, h.t, colour);
            } else if (piece instanceof Card c) {
                card(out, pose, new Vector3f(c.tl).add(shift), new Vector3f(c.tr).add(shift),
                        new Vector3f(c.br).add(shift), new Vector3f(c.bl).add(shift),
                        c.r, c.flip, colour);
            }
        }
    }

    private static Vector3f v(double x, double y, double z) {
        return new Vector3f((float) x, (float) y, (float) z);
    }

    /** The head's up axis, tilted towards -X by its lean. */
    private static Vector3f up(Head h) {
        return new Vector3f(-Mth.m_14031_(h.lean), Mth.m_14089_(h.lean), 0f);
    }

    /** Half-width of a head's outline at height v in [-1, 1], per shape. */
    private static float halfWidth(int shape, float v) {
        return switch (shape) {
            case 0 -> 1f - Math.abs(v);           // diamond
            case 1 -> (v + 1f) / 2f;              // wide at the top
            case 2 -> (1f - v) / 2f + 0.04f;      // wide at the bottom
            case 3 -> 0.55f;                      // square
            // The max(0, …) keeps rounding at |v| = 1 from going negative.
            default -> Mth.m_14116_(Math.max(0f, 1f - v * v)); // round
        };
    }

    // ------------------------------------------------------- skins & glitch

    /** Flat colours for the glitch copies of a head. */
    private static final float[][] GLITCH = {
            {0.95f, 0.95f, 0.95f, 1f},  // white
            {0.60f, 0.00f, 0.02f, 1f},  // dark red
            {1.00f, 0.00f, 1.00f, 1f},  // magenta
            {0.00f, 1.00f, 1.00f, 1f}}; // cyan

    private static void head(VertexConsumer out, PoseStack.Pose pose, @Nullable Head h, Skin skin,
                             boolean glitching, int seed, float ticks) {
        if (h == null) return;
        Vector3f up = up(h);
        Vector3f side = new Vector3f(0f, 0f, 1f);
        // Face colour by skin; SPLIT has a dark left half and a pale right half.
        float[] left, right;
        switch (skin) {
            case WHITE -> right = left = new float[]{0.95f, 0.95f, 0.96f, 1f};
            case RED -> right = left = new float[]{0.62f, 0.02f, 0.02f, 1f};
            case SPLIT -> {
                left = new float[]{0.03f, 0.03f, 0.035f, 1f};
                right = new float[]{0.95f, 0.95f, 0.96f, 1f};
            }
            default -> right = left = new float[]{0.03f, 0.03f, 0.035f, 1f};
        }
        // Head slots last 1.2 ticks, shorter than the body's three.
        int slot = (int) (ticks / 1.2f);

        // While glitching, the head sometimes tears into one or two extra
        // offset copies in another colour.
        boolean tearing = glitching && RiftMath.hash(seed, slot, 61) < 0.35f;
        // There is one face normally, and two or three while tearing. Copy 0 keeps the skin
        // colours.
        int copies = tearing ? 2 + (RiftMath.hash(seed, slot, 62) < 0.4f ? 1 : 0) : 1;
        int bands = 10;
        for (int c = 0; c < copies; c++) {
            // Each copy sits 0.02 further along Z and 0.05 further forward, so no copy shares a
            // plane with the face.
            Vector3f at = new Vector3f(h.centre).add(0f, 0f, 0.02f * c);
            float stretch = 1f;
            float[] cl = left, cr = right;
            if (c > 0) {
                // The modulo keeps the index in range should the hash reach 1.
                cl = cr = GLITCH[(int) (RiftMath.hash(seed, slot, 63 + c) * GLITCH.length) % GLITCH.length];
                // Copies are tinted and offset sideways, up and slightly forward.
                at.add(new Vector3f(side).mul((RiftMath.hash(seed, slot, 64 + c) - 0.5f) * h.size * 0.9f))
                        .add(new Vector3f(up).mul((RiftMath.hash(seed, slot, 65 + c) - 0.5f) * h.size * 0.5f))
                        .add(-0.05f * c, 0f, 0f);
            }
            // Sometimes the face stretches sideways.
            if (glitching && RiftMath.hash(seed, slot, 66) < 0.20f) {
                // The stretch roll is shared by every copy in a slot.
                stretch = 1.5f + RiftMath.hash(seed, slot, 67) * 0.7f;
            }

            for (int b = 0; b < bands; b++) {
                // Rows run top to bottom. With ten bands, band 0 spans v 1 to 0.8 and band 9 spans
                // −0.8 to −1.
                float v0 = 1f - 2f * b / bands;
                float v1 = 1f - 2f * (b + 1) / bands;
                float w0 = halfWidth(h.shape, v0) * h.size * stretch;
                float w1 = halfWidth(h.shape, v1) * h.size * stretch;
                // Tearing: a band slides sideways this slot.
                float shift = glitching && RiftMath.hash(seed, slot, b + 80) < 0.45f
                        ? (RiftMath.hash(seed, slot, b + 90) - 0.5f) * h.size * 0.9f : 0f;
                // Each band is two flat cards, left and right of the centre line.
                Vector3f m0 = new Vector3f(at).add(new Vector3f(up).mul(v0 * h.size))
                        .add(new Vector3f(side).mul(shift));
                Vector3f m1 = new Vector3f(at).add(new Vector3f(up).mul(v1 * h.size))
                        .add(new Vector3f(side).mul(shift));
                int[] r = {0, 0, 2048, 2048};
                // The −Z half takes the left colour and the +Z half the right, which is how SPLIT
                // divides the face.
                card(out, pose,
                        new Vector3f(m0).sub(new Vector3f(side).mul(w0)), new Vector3f(m0),
                        new Vector3f(m1), new Vector3f(m1).sub(new Vector3f(side).mul(w1)),
                        r, false, cl);
                card(out, pose,
                        new Vector3f(m0), new Vector3f(m0).add(new Vector3f(side).mul(w0)),
                        new Vector3f(m1).add(new Vector3f(side).mul(w1)), new Vector3f(m1),
                        r, false, cr);
            }
        }
    }

    // ---------------------------------------------------------- the crawler

    private static Body crawler(float t, Doing doing, int seed) {
        Body b = new Body();
        List<Object> p = b.pieces;

        float breath = Mth.m_14031_(t * 1.3f + seed) * 0.4f;
        Vector3f shoulders = v(-13, 13f + breath, 0f);
        Vector3f hips = v(13, 15f, 0f);
        float stride = doing.pace * 5f;
        for (int i = 0; i < 4; i++) {
            boolean front = i < 2;
            int side = (i % 2 == 0) ? -1 : 1;
            // Front-left runs with hind-right, and front-right with hind-left, half a cycle apart.
            float phase = (front ? side : -side) > 0 ? (float) Math.PI : 0f;
            float swing = Mth.m_14031_(doing.walk + phase) * stride;
            // Feet rise only in half of the cycle and rest at y 0 in the other half.
            float lift = Math.max(0f, Mth.m_14089_(doing.walk + phase)) * stride * 0.5f;
            // Legs hang from just below the shoulders or hips.
            Vector3f root = new Vector3f(front ? shoulders : hips).add(0f, -1f, side * 5f);
            Vector3f foot = v((front ? -18 : 15) - swing, lift, side * 10f);
            // Smash: both front limbs rise in front of the body.
            if (front && doing.smash >= 0f) {
                // The +Z limb runs 1.4 ahead in phase, so the two limbs don't rise together.
                float up = Math.abs(Mth.m_14031_(doing.smash + (side > 0 ? 1.4f : 0f)));
                foot = v(-24f, up * 18f, side * 7f);
            }
            Vector3f joint = joint(root, foot, 11f, 12f,
                    front ? v(0.3, 1, side * 1.2) : v(-0.6, 1, side * 0.4));
            p.add(new Part(root, joint, 0.55f, THIGH, side > 0));
            p.add(new Part(joint, foot, 0.8f, SHIN, side > 0));
        }

        // Spine and torso.
        p.add(new Part(shoulders, hips, 1.0f, SPINE, false));
        p.add(new Part(new Vector3f(shoulders).add(1f, -3f, 0f),
                new Vector3f(hips).add(-3f, -3f, 0f), 0.55f, TORSO, false));

        // A swaying tail behind the hips.
        p.add(new Part(new Vector3f(hips).add(0f, 0f, 0f),
                v(30, 8f + Mth.m_14031_(t * 2f + seed) * 2f, Mth.m_14031_(t * 1.6f) * 4f),
                0.9f, TAIL, false));

        // Neck from the shoulders to the head.
        Vector3f headAt = v(-25f + Mth.m_14031_(t * 0.9f) * 0.6f,
                8f + Mth.m_14031_(t * 1.7f + seed) * 0.8f,
                Mth.m_14031_(t * 0.7f) * 1.2f);
        p.add(new Part(shoulders, headAt, 3.5f, LIMB2, false));
        // Three tendrils hanging from the back.
        for (int k = 0; k < 3; k++) {
            p.add(new Hang(v(-6 + k * 9, 12, (k - 1) * 2), 5 + k * 2, k, t + seed));
        }
        // An odd negative seed has remainder −1 and also gets shape 1.
        b.head = new Head(new Vector3f(headAt).add(-1.5f, 0f, 0f), 5.5f, 0.4f,
                seed % 2 == 0 ? 0 : 1);

        return b;
    }

    // ---------------------------------------------------------- the spider

    private static Body spider(float t, Doing doing, int seed) {
        Body b = new Body();
        List<Object> p = b.pieces;

        // Eight legs in two mirrored fans around the body.
        float bob = Mth.m_14031_(t * 2.2f + seed) * 0.4f;
        Vector3f body = v(0, 15f + bob, 0f);
        float stride = doing.pace * 4f;
        float[] angles = {35, 70, 110, 145}; // degrees from the front
        for (int i = 0; i < 8; i++) {
            int side = i < 4 ? -1 : 1; // −Z vs +Z beast side
            float a = angles[i % 4] * 0.017453292f;
            // Alternate legs move together, offset from their mirror.
            float phase = ((i % 2 == 0 ? 1 : 0) == (side < 0 ? 1 : 0)) ? 0f : (float) Math.PI;
            float swing = Mth.m_14031_(doing.walk + phase) * stride;
            float lift = Math.max(0f, Mth.m_14089_(doing.walk + phase)) * stride * 0.6f;
            // Leg roots are spread along the body.
            Vector3f root = new Vector3f(body).add(-4f + (i % 4) * 2.5f, 0f, side * 2.5f);
            // Feet lie 21 from the origin, at the fan angle from the front.
            Vector3f foot = v(-Mth.m_14089_(a) * 21f - swing, lift, side * Mth.m_14031_(a) * 21f);
            // Smash: the front leg on each side lifts.
            if (i % 4 == 0 && doing.smash >= 0f) {
                // Only the frontmost leg of each fan lifts.
                foot = v(-22f, Math.abs(Mth.m_14031_(doing.smash + side)) * 16f, side * 6f);
            }
            Vector3f knee = joint(root, foot, 15f, 17f, v(0, 1, side * 0.3));
            p.add(new Part(root, knee, 2.2f, LIMB, side > 0));
            p.add(new Part(knee, foot, 1.8f, LIMB2, side > 0));
        }

        // Thorax and abdomen.
        p.add(new Part(new Vector3f(body).add(-7f, 1.5f, 0f), new Vector3f(body).add(6f, -0.5f, 0f),
                0.75f, TORSO, false));
        p.add(new Part(new Vector3f(body).add(5f, 0f, 0f),
                v(22, 9f + bob + Mth.m_14031_(t * 1.1f) * 1.5f, Mth.m_14031_(t * 0.8f) * 2f),
                0.9f, SPINE, false));

        // Four tendrils hanging under the body.
        for (int k = 0; k < 4; k++) {
            p.add(new Hang(new Vector3f(body).add(-4 + k * 4, -1f, (k % 2) * 2 - 1), 6 + k, k + 1, t + seed));
        }

        b.head = new Head(new Vector3f(body).add(-9f, 2f, 0f), 5.5f, 0.15f, seed % 2 == 0 ? 4 : 2);

        return b;
    }

    // --------------------------------------------------------- the stalker

    private static Body stalker(float t, Doing doing, int seed) {
        Body b = new Body();
        List<Object> p = b.pieces;

        float sway = Mth.m_14031_(t * 0.7f + seed) * 0.8f;
        Vector3f hips = v(sway * 0.3f, 31f, 0f);
        Vector3f chest = v(-2f + sway * 0.5f, 54f, 0f);

        // Two legs, knees bent towards the front.
        float stride = doing.pace * 9f;
        for (int side = -1; side <= 1; side += 2) {
            float ph = doing.walk + (side > 0 ? (float) Math.PI : 0f);
            float swing = Mth.m_14031_(ph) * stride;
            float lift = Math.max(0f, Mth.m_14089_(ph)) * stride * 0.4f;
            Vector3f hip = new Vector3f(hips).add(0f, 0f, side * 3.5f);
            Vector3f foot = v(-swing, lift, side * 4.5f);
            Vector3f knee = joint(hip, foot, 16f, 16f, v(-1, 0, side * 0.2));
            p.add(new Part(hip, knee, 0.4f, THIGH, side > 0));
            p.add(new Part(knee, foot, 1.6f, LIMB, side > 0));
        }

        // Torso from chest to hips.
        p.add(new Part(chest, hips, 0.62f, TORSO, false));

        // Two pairs of arms, hanging down and slightly forward.
        for (int pair = 0; pair < 2; pair++) {
            for (int side = -1; side <= 1; side += 2) {
                Vector3f shoulder = new Vector3f(chest).add(0.5f, -2f - pair * 7f, side * (6f - pair));
                Vector3f wrist = new Vector3f(shoulder).add(
                        -5f + Mth.m_14031_(t * 0.9f + side + pair + seed) * 1.5f,
                        -32f + pair * 4f, side * (3f + pair * 2f));
                if (doing.smash >= 0f) {
                    float up = Math.abs(Mth.m_14031_(doing.smash + side * 0.8f + pair * 1.6f));
                    wrist = v(-22f - pair * 4f, 6f + up * 30f, side * (8f + pair * 3f));
                }
                // The upper arm on the +Z side is drawn towards the reach target.
                boolean reaching = doing.reach != null && pair == 0 && side > 0;
                // reach is a point in the local frame. reachK 0 leaves the wrist alone, and 1 puts
                // it on the target.
                if (reaching) wrist.lerp(doing.reach, doing.reachK);
                Vector3f elbow = joint(shoulder, wrist, 18f, 18f, v(0.4, 0.3, side));
                p.add(new Part(shoulder, elbow, 1.8f, LIMB2, side > 0));
                p.add(new Part(elbow, wrist, 1.5f, LIMB, side > 0));
                Vector3f d = new Vector3f(wrist).sub(elbow).normalize();
                float hand = 9f;
                // Gripping at full reach: the hand closes into two crossed
                // upright cards.
                if (reaching && doing.grip && doing.reachK > 0.85f) {
                    for (int k = -1; k <= 1; k += 2) {
                        // The two upright cards swap their ±1.2 X offsets, so from above they
                        // cross in an X.
                        Vector3f l = v(wrist.x + k * 1.2f, wrist.y + hand * 0.4f, wrist.z - hand / 2f);
                        Vector3f r = v(wrist.x - k * 1.2f, wrist.y + hand * 0.4f, wrist.z + hand / 2f);
                        p.add(new Card(l, r, new Vector3f(r).add(0f, -hand, 0f),
                                new Vector3f(l).add(0f, -hand, 0f), HAND, k > 0));
                    }
                } else {
                    // The open hand: one card continuing along the forearm.
                    Vector3f top = new Vector3f(wrist).sub(new Vector3f(d).mul(hand * 0.2f));
                    Vector3f bottom = new Vector3f(top).add(new Vector3f(d).mul(hand));
                    Vector3f across = across(d).mul(hand * 0.4f);
                    p.add(new Card(new Vector3f(top).add(across), new Vector3f(top).sub(across),
                            new Vector3f(bottom).sub(across), new Vector3f(bottom).add(across),
                            HAND, side > 0));
                }
            }
        }

        // Neck up to the head.
        Vector3f headAt = new Vector3f(headStalker()).add(sway * 0.4f,
                Mth.m_14031_(t * 1.1f + seed) * 0.4f, Mth.m_14031_(t * 0.5f) * 0.6f);
        p.add(new Part(new Vector3f(chest).add(0f, 1f, 0f),
                new Vector3f(headAt).add(0f, -3f, 0f), 2.6f, LIMB2, false));

        // Four tendrils hanging from the chest.
        for (int k = 0; k < 4; k++) {
            p.add(new Hang(new Vector3f(chest).add(0f, -4 - k * 5f, k % 2 * 4f - 2f),
                    8 + k * 3f, k + 2, t + seed));
        }
        // A negative seed gives a negative remainder, which halfWidth draws as round.
        b.head = new Head(headAt, 6.5f, 0.3f, seed % 5); // any of the five head shapes

        return b;
    }

    // ----------------------------------------------------------- the tearer

    private static Body tearer(float t, Doing doing, int seed) {
        Body b = new Body();
        List<Object> p = b.pieces;
        // pull runs from 0 to 1 and spreads the dragging wrists from 30 to 44 out in Z.
        float pull = 0.5f + 0.5f * Mth.m_14031_(t * 0.55f);
        float heave = Mth.m_14031_(t * 0.55f + 1f) * 3f;
        float breath = Mth.m_14031_(t * 0.4f) * 0.6f;

        // Two legs with planted ankles.
        for (int side = -1; side <= 1; side += 2) {
            // Legs reach 2 × LEG2 = 164, and the hip, about 145 above the ankle, keeps the knee
            // bent.
            Vector3f hip = v(0f, 145f - heave * 0.4f, side * 10f);
            Vector3f ankle = v(8f, 0.68000793f, side * 18f); // planted in the floor

            // A +X pole bends the knees towards the back.
            Vector3f knee = joint(hip, ankle, LEG2, LEG2, v(1, 0, 0));

            p.add(new Part(knee, ankle, 1.0f, SHIN2, side > 0));
            p.add(new Part(hip, knee, 1.0f, THIGH2, side > 0));
        }

        // Torso stack: pelvis, ribs, yoke.
        p.add(new Part(v(0, 153f - heave * 0.4f, 0f), v(0.5, 143f - heave * 0.4f, 0f), 1.0f, PELVIS2, false));

        p.add(new Part(v(-4, 201f + breath - heave, 0f), v(0, 151f - heave * 0.5f, 0f), 1.0f, RIBS2, false));

        for (int k = -1; k <= 1; k += 2) {

            // The two yoke cards are turned ±0.18 and meet in a shallow V, with each end moved
            // about 9.3 in X.
            float yaw = k * 0.18f;
            float dx = Mth.m_14031_(yaw) * YOKE_W / 2f;
            float c = 208f + breath - heave;
            p.add(new Card(v(-5 - dx, c + YOKE_H / 2, -YOKE_W / 2f), v(-5 + dx, c + YOKE_H / 2, YOKE_W / 2f),
                    v(-5 + dx, c - YOKE_H / 2, YOKE_W / 2f), v(-5 - dx, c - YOKE_H / 2, -YOKE_W / 2f),
                    YOKE2, k > 0));
        }

        for (int side = -1; side <= 1; side += 2) {

            Vector3f shoulder = v(-5, 206f + breath - heave, side * 42f);

            Vector3f wrist = v(-78, 18f, side * (30f + 14f * pull)); // dragging forward
            Vector3f elbow = joint(shoulder, wrist, ARM2, ARM2, v(0.2, 0.7, side));
            p.add(new Part(shoulder, elbow, 1.0f, UPPER2, side > 0));
            p.add(new Part(elbow, wrist, 1.0f, FORE2, side > 0));

            Vector3f top = new Vector3f(wrist).add(0f, CLAW * 0.25f, 0f);
            Vector3f bottom = new Vector3f(top).add(0f, -CLAW, 0f);
            // This claw card is upright and spans X. It is 30 tall, starts 7.5 above the wrist,
            // and always uses the grip region.
            Vector3f across = v(1, 0, 0).mul(CLAW / 2f); // upright claw card spanning X

            p.add(new Card(new Vector3f(top).add(across), new Vector3f(top).sub(across),
                    new Vector3f(bottom).sub(across), new Vector3f(bottom).add(across), CLAW_GRIP, side > 0));
        }

        // A third arm from the upper back, swinging down to the ground in front.
        Vector3f root = v(-1, 220f + breath - heave, 0f);
        Vector3f wrist = v(-100f + Mth.m_14031_(t * 1.1f) * 6f, 18f + Math.abs(Mth.m_14031_(t * 0.9f)) * 30f,
                Mth.m_14031_(t * 0.7f) * 4f);
        Vector3f elbow = joint(root, wrist, ARM2 * 1.1f, ARM2 * 1.1f, v(0.3, 1, 0));
        p.add(new Part(root, elbow, 1.2f, UPPER2, false));
        p.add(new Part(elbow, wrist, 1.2f, FORE2, false));
        // This is an open claw at size 1.2, 36 long and 36 wide.
        claw(p, elbow, wrist, 1.2f, false, false);

        // Head, low in front of the yoke.
        b.head = new Head(v(-12, 203f + breath - heave, 0f), 15f, 0.35f, 1);

        return b;
    }

    /** A claw card continuing from the forearm past the wrist. */
    private static void claw(List<Object> p, Vector3f elbow, Vector3f wrist, float size,
                             boolean grip, boolean flip) {
        Vector3f d = new Vector3f(wrist).sub(elbow).normalize();
        Vector3f top = new Vector3f(wrist).sub(new Vector3f(d).mul(CLAW * 0.25f));
        Vector3f bottom = new Vector3f(top).add(new Vector3f(d).mul(CLAW * size));
        Vector3f across = across(d).mul(CLAW * size / 2f);
        p.add(new Card(new Vector3f(top).add(across), new Vector3f(top).sub(across),
                new Vector3f(bottom).sub(across), new Vector3f(bottom).add(across),
                grip ? CLAW_GRIP : CLAW_OPEN, flip));
    }

    /** A unit vector across a card lying along d, so the card faces FACE as
        far as it can; its z is never positive. */
    private static Vector3f across(Vector3f d) {
        // This is FACE with its component along d removed. For a bone along ±X nothing is left,
        // and +Z stands in.
        Vector3f face = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d)));
        if (face.lengthSquared() < 1.0e-6f) face.set(0f, 0f, 1f);
        Vector3f a = face.normalize().cross(d).normalize();
        // The cross product flips sign when d does. Forcing z non-positive therefore gives the
        // same across for a..b and b..a, so cards don't mirror with bone direction.
        if (a.z > 0f) a.negate();
        return a;
    }

    // --------------------------------------------------------------- cards
    //
    // Every piece is drawn as flat textured cards; parts and tendrils are
    // crosses of two cards.

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vector3f p, Vector3f n,
                               float u, float v, float[] c) {
        Matrix4f m = pose.m_252922_();
        Matrix3f nm = pose.m_252943_();
        // Every vertex gets the same light value 0xF000F0 and the default overlay, whatever the
        // light around the beast. The normal goes through the pose's normal matrix.
        out.m_252986_(m, p.x, p.y, p.z)
                .m_85950_(c[0], c[1], c[2], c[3])
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(nm, n.x, n.y, n.z)
                .m_5752_();
    }

    private static void card(VertexConsumer out, PoseStack.Pose pose, Vector3f tl, Vector3f tr,
                             Vector3f br, Vector3f bl, int[] r, boolean flip, float[] c) {
        // The normal comes from the tl→tr and tl→bl edges. A quad whose first edges collapse is
        // dropped before normalising.
        Vector3f n = new Vector3f(tr).sub(tl).cross(new Vector3f(bl).sub(tl));
        if (n.lengthSquared() < 1.0e-8f) return;
        n.normalize();
        // UVs on the 2048-pixel sheet.
        float u0 = r[0] / 2048f, v0 = r[1] / 2048f;
        float u1 = (r[0] + r[2]) / 2048f, v1 = (r[1] + r[3]) / 2048f;
        // Swapping u mirrors the texture left to right; the quad's shape is unchanged.
        if (flip) {
            float s = u0;
            u0 = u1;
            u1 = s;
        }
        // Corners go tl, bl, br, tr, with the region's top edge along tl–tr.
        vertex(out, pose, tl, n, u0, v0, c);
        vertex(out, pose, bl, n, u0, v1, c);
        vertex(out, pose, br, n, u1, v1, c);
        vertex(out, pose, tr, n, u1, v0, c);
    }

    /**
     * A part from a to b as a cross of two cards, each turned CROSS radians
     * either side of the across direction.
     */
    private static void part(VertexConsumer out, PoseStack.Pose pose, Vector3f a, Vector3f b,
                             float scale, int[] r, boolean flip, float[] c) {
        Vector3f d = new Vector3f(b).sub(a);
        float length = d.length();
        // A bone shorter than 0.001 has no direction and draws nothing.
        if (length < 0.001f) return;
        d.div(length);
        // The bone a..b covers M0..M1 of the card's length: extend both ends.
        float total = length / (M1 - M0);
        a = new Vector3f(a).sub(new Vector3f(d).mul(total * M0));
        b = new Vector3f(b).add(new Vector3f(d).mul(total * (1f - M1)));
        // Width keeps the region's pixel aspect, times scale. A THIGH with total 12.5 and scale
        // 0.55 is 12.5 × 256/1024 × 0.55 ≈ 1.7 wide.
        float w = total * r[2] / r[3] * scale;
        Vector3f across = across(d);
        for (int k = -1; k <= 1; k += 2) {
            // The two cards sit at ±CROSS about the bone, 0.84 radians apart rather than square,
            // both close to the direction that faces the front.
            Vector3f s = new Vector3f(across).rotateAxis(k * CROSS, d.x, d.y, d.z).mul(w / 2f);
            card(out, pose, new Vector3f(a).add(s), new Vector3f(a).sub(s),
                    new Vector3f(b).sub(s), new Vector3f(b).add(s), r, flip, c);
        }
    }

    /** A tendril: an idle sway on its swing axis plus a slower second wave,
        over the long thin strip on the sheet, as a cross. */
    private static void hang(VertexConsumer out, PoseStack.Pose pose, Vector3f from, float length,
                             int which, float t, float[] c) {
        float swing = Mth.m_14031_(t * 0.9f + which * 1.7f) * 0.15f;
        float swing2 = Mth.m_14089_(t * 0.63f + which) * 0.1f;
        // The drawn strip is a little longer than the tendril's length.
        length /= 0.92f;
        // d always has y −1 before normalising, with small x and z, so it is never along FACE and
        // the projection below never vanishes.
        Vector3f d = new Vector3f(swing, -1f, swing2).normalize();
        Vector3f b = new Vector3f(from).add(new Vector3f(d).mul(length));
        // One of six tendril strips on the sheet.
        int[] r = {TENDRIL_X + 64 * (which % 6), TENDRIL_Y, 64, TENDRIL_H};
        // Width is a fifth of the length, so a strip 5.43 long is about 1.09 wide.
        float w = length * r[2] / r[3] * 2f; // twice the strip's aspect
        Vector3f face = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d))).normalize();
        Vector3f across = new Vector3f(face).cross(d).normalize();
        for (int k = -1; k <= 1; k += 2) {
            Vector3f s = new Vector3f(across).rotateAxis(k * CROSS, d.x, d.y, d.z).mul(w / 2f);
            card(out, pose, new Vector3f(from).add(s), new Vector3f(from).sub(s),
                    new Vector3f(b).sub(s), new Vector3f(b).add(s), r, k > 0, c);
        }
    }

    /** Joint position from two fixed points, two bone lengths and a pole. */
    private static Vector3f joint(Vector3f s, Vector3f w, float l1, float l2, Vector3f pole) {
        Vector3f d = new Vector3f(w).sub(s);
        // The distance is clamped into [0.01, l1 + l2 - 0.01], so a target out of reach gives an
        // almost straight limb aimed at it. The joint is placed for the clamped distance, and the
        // second bone, drawn on to the real end point, comes out longer than l2.
        float dist = Mth.m_14036_(d.length(), 0.01f, l1 + l2 - 0.01f);
        d.normalize();
        // This is the distance from s along d to the point below the joint. With l1 = l2 = 16 and
        // dist = 20, a = 400 / 40 = 10 and h = √(256 − 100) ≈ 12.5.
        float a = (l1 * l1 - l2 * l2 + dist * dist) / (2f * dist);
        // Once dist is shorter than the difference of the bones, a exceeds l1; the height is then
        // held at zero and the joint sits on the line.
        float h = Mth.m_14116_(Math.max(0f, l1 * l1 - a * a));
        // Only the pole's part across d counts, so the joint bends towards the pole's side at any
        // distance. A pole lying along d falls back to +Y.
        Vector3f p = new Vector3f(pole).sub(new Vector3f(d).mul(pole.dot(d)));
        if (p.lengthSquared() < 1.0e-6f) p.set(0f, 1f, 0f);
        p.normalize();
        return new Vector3f(s).add(new Vector3f(d).mul(a)).add(p.mul(h));
    }
}
