package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.Colossus;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Colossus, drawn as flat textured ribbons.
 *
 * The body is a pile of <em>parts</em>, and each part is a texture strip
 * stretched between two anchors. A part is drawn as a crossed pair of flat
 * cards laid along that line, full bright, no shading. The head is a stack
 * of flat black bands.
 */
public class ColossusRenderer extends EntityRenderer<Colossus> {

	private static final ResourceLocation BODY = ThisIsUnreal.id("textures/entity/colossus_body.png");
	private static final ResourceLocation PLAIN = ThisIsUnreal.id("textures/entity/colossus_plain.png");

	private static final int[] CHEST  = {0,    0,   768, 576};
	private static final int[] WAIST  = {768,  0,   448, 384};
	private static final int[] PELVIS = {1216, 0,   640, 288};
	private static final int[] NECK   = {1856, 0,   192, 448};
	private static final int[] UPPER  = {0,   600,  192, 1152};
	private static final int[] FORE   = {192, 600,  192, 1152};
	private static final int[] THIGH  = {384, 600,  320, 1408};
	private static final int[] SHIN   = {704, 600,  288, 1408};
	private static final int[] OPEN   = {1024, 600, 512, 512};
	private static final int[] GRIP   = {1536, 600, 512, 512};

	// Tendril strips in the body texture, side by side.
	private static final int TENDRIL_X = 1024, TENDRIL_Y = 1120, TENDRIL_W = 170, TENDRIL_H = 928;
	private static final float TENDRIL_TO = 0.92F;

	// Fractions of a part's strip at which its two anchors sit.
	private static final float M0 = 0.10F, M1 = 0.90F;

	private static final float CHEST_W = 30.0F, CHEST_H = 22.5F;
	private static final float WAIST_W = 16.3F, WAIST_H = 14.0F;
	private static final float PELVIS_W = 22.0F, PELVIS_H = 10.0F;
	private static final float NECK_W = 5.5F, NECK_H = 7.0F;
	private static final float ARM_W = 5.0F, ARM_L = 30.0F;
	private static final float THIGH_W = 10.0F, SHIN_W = 9.0F, LEG_L = 44.0F;
	private static final float HAND = 16.0F, HEAD = 10.0F;

	/** Spread of the pair of ribbons each part is drawn from, either side of the
	 *  face. */
	private static final float CROSS = 0.42F;

	private static final float EDGE_DOWN = 0.55F, EDGE_ACROSS = 0.62F;

	/** A reference direction every face and band is turned toward, so they all
	 *  turn the same way instead of each facing wherever its own geometry put it. */
	private static final Vector3f FACE = new Vector3f(-1, 0, 0);

	private static final float[] INK = {1, 1, 1, 1};
	private static final float[] BLACK = {0.03F, 0.03F, 0.035F, 1F};

	public ColossusRenderer(EntityRendererProvider.Context context) {
		super(context);
		// No shadow is cast.
		this.f_114477_ = 0.0F;
	}

	@Override
	public ResourceLocation m_5478_(Colossus entity) {
		return BODY;
	}

	@Override
	public boolean m_5523_(Colossus entity, Frustum frustum, double x, double y, double z) {
		// Always drawn, even when the entity's own position is out of view, since the figure
		// reaches dozens of blocks away from it.
		return true;
	}

	// ---- Quads -------------------------------------------------------------

	private static Vector3f v(double x, double y, double z) {
		return new Vector3f((float) x, (float) y, (float) z);
	}

	private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vector3f p, Vector3f n, float u, float v, float[] c) {
		Matrix4f m = pose.m_252922_();
		Matrix3f nm = pose.m_252943_();
		// Full-bright packed light and no overlay, so the parts ignore world lighting and damage
		// tint.
		out.m_252986_(m, p.x, p.y, p.z).m_85950_(c[0], c[1], c[2], c[3]).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nm, n.x, n.y, n.z).m_5752_();
	}

	private static void card(VertexConsumer out, PoseStack.Pose pose, Vector3f tl, Vector3f tr,
			Vector3f br, Vector3f bl, int[] region, boolean flip, float[] c) {
		Vector3f n = new Vector3f(br).sub(tl).cross(new Vector3f(bl).sub(tr));
		// A zero-area quad would give a NaN normal, so it is skipped.
		if (n.lengthSquared() < 0.00000001F) {
			return;
		}
		n.normalize();

		// Regions are pixel rectangles {x, y, w, h} on a 2048-square sheet. For example, CHEST's
		// right edge is 768 / 2048 = 0.375.
		float u0 = region[0] / 2048.0F;
		float v0 = region[1] / 2048.0F;
		float u1 = (region[0] + region[2]) / 2048.0F;
		float v1 = (region[1] + region[3]) / 2048.0F;
		// Swapping u mirrors the texture, so the +Z side shows the other side's art.
		if (flip) {
			float t = u0;
			u0 = u1;
			u1 = t;
		}

		// Vertex order tl, bl, br, tr matches the normal taken from (br - tl) × (bl - tr).
		vertex(out, pose, tl, n, u0, v0, c);
		vertex(out, pose, bl, n, u0, v1, c);
		vertex(out, pose, br, n, u1, v1, c);
		vertex(out, pose, tr, n, u1, v0, c);
	}

	/**
	 * One part: the texture strip stretched along the line from {@code a} to
	 * {@code b} in its own proportions, and drawn as a crossed pair of ribbons.
	 */
	private static void part(VertexConsumer out, PoseStack.Pose pose, Vector3f a, Vector3f b,
			float scale, int[] region, boolean flip) {
		Vector3f d = new Vector3f(b).sub(a);
		float length = d.length();
		// A part with coincident anchors has no direction and is not drawn.
		if (length < 0.001F) {
			return;
		}
		d.div(length);

		// The strip is longer than the span; the excess is split between the two
		// ends, so the anchors fall inside it.
		float total = length / (M1 - M0);
		// With a span of 8, total is 10, so the strip starts 1 before a and ends 1 past b.
		a = new Vector3f(a).sub(new Vector3f(d).mul(total * M0));
		b = new Vector3f(b).add(new Vector3f(d).mul(total * (1 - M1)));

		// The width keeps the strip's pixel aspect. For the chest, a span of 22.5 gives total
		// 28.125 and width 28.125 × 768 / 576 = 37.5.
		float wa = total * region[2] / region[3] * scale;
		float wb = wa;

		// Across runs over the face of the card, perpendicular to both the part
		// and the reference face direction.
		Vector3f face = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d)));
		// A part lying along FACE has no perpendicular component, so +Z is used instead.
		if (face.lengthSquared() < 0.000001F) {
			face.set(0, 0, 1);
		}
		face.normalize();
		Vector3f across = new Vector3f(face).cross(d).normalize();
		// The cross product's sign flips with the part's direction. Forcing across.z ≤ 0 keeps a
		// strip's left edge on the same side, so mirroring comes only from the flip argument.
		if (across.z > 0) {
			across.negate();
		}

		for (int k = -1; k <= 1; k += 2) {
			// Each part is drawn as two cards turned ±0.42 rad about its own axis, so it still
			// shows width when seen edge-on.
			Vector3f s = new Vector3f(across).rotateAxis(k * CROSS, d.x, d.y, d.z);
			Vector3f sa = new Vector3f(s).mul(wa / 2);
			Vector3f sb = new Vector3f(s).mul(wb / 2);
			card(out, pose,
					new Vector3f(a).add(sa), new Vector3f(a).sub(sa),
					new Vector3f(b).sub(sb), new Vector3f(b).add(sb),
					region, flip, INK);
		}
	}

	/**
	 * A loose tendril: hangs from a point and sways slowly about it.
	 */
	private static void hang(VertexConsumer out, PoseStack.Pose pose, Vector3f from,
			float length, int which, float t) {
		float swing = Mth.m_14031_(t * 0.7F + which * 1.7F) * 0.12F;
		float swing2 = Mth.m_14089_(t * 0.53F + which) * 0.08F;

		// The requested length covers only part of the strip, so the strip is
		// stretched to fit.
		length /= TENDRIL_TO;

		// Mostly straight down, with a slight sway.
		Vector3f d = new Vector3f(swing, -1.0F, swing2).normalize();
		Vector3f b = new Vector3f(from).add(new Vector3f(d).mul(length));

		// Strip which selects a 170-pixel column. For indices 0–5, the last ends at x 2044, inside
		// the sheet.
		int[] r = {TENDRIL_X + which * TENDRIL_W, TENDRIL_Y, TENDRIL_W, TENDRIL_H};
		// For example, a length of 16 becomes 17.39 after the stretch, with width 17.39 × 170 /
		// 928 ≈ 3.19.
		float w = length * TENDRIL_W / TENDRIL_H;
		// No fallback is needed here: d's y is -1 and the sway is at most 0.12, so d can never lie
		// along FACE.
		Vector3f face = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d))).normalize();
		Vector3f across = new Vector3f(face).cross(d).normalize();
		for (int k = -1; k <= 1; k += 2) {
			Vector3f s = new Vector3f(across).rotateAxis(k * CROSS, d.x, d.y, d.z).mul(w / 2);
			card(out, pose, new Vector3f(from).add(s), new Vector3f(from).sub(s),
					new Vector3f(b).sub(s), new Vector3f(b).add(s), r, k > 0, INK);
		}
	}

	/**
	 * Where a two-segment limb bends to reach from {@code s} to {@code w}, with
	 * segment lengths {@code l1} and {@code l2}, bending toward {@code pole}.
	 */
	private static Vector3f joint(Vector3f s, Vector3f w, float l1, float l2, Vector3f pole) {
		Vector3f d = new Vector3f(w).sub(s);
		// Clamping the span to [0.01, l1 + l2 - 0.01] keeps the division below off zero and keeps
		// l1² - a² from going far negative when the target is out of reach, so an unreachable
		// wrist straightens the limb toward it instead of failing.
		float dist = Mth.m_14036_(d.length(), 0.01F, l1 + l2 - 0.01F);
		d.normalize();
		// a is how far along s→w the joint's foot lies, and h is its height off that line. With l1
		// = l2 = 44 and dist = 80, a = 40 and h = sqrt(1936 - 1600) ≈ 18.3.
		float a = (l1 * l1 - l2 * l2 + dist * dist) / (2 * dist);
		float h = Mth.m_14116_(Math.max(0, l1 * l1 - a * a));
		// The pole is projected perpendicular to the limb; a pole parallel to the limb falls back
		// to +Y so the bend still has a direction.
		Vector3f p = new Vector3f(pole).sub(new Vector3f(d).mul(pole.dot(d)));
		if (p.lengthSquared() < 0.000001F) {
			p.set(0, 1, 0);
		}
		p.normalize();
		return new Vector3f(s).add(new Vector3f(d).mul(a)).add(p.mul(h));
	}

	// ---- Variant 1 ----------------------------------------------------------

	private static final ResourceLocation BODY2 = ThisIsUnreal.id("textures/entity/colossus_body2.png");

	private static final int[] YOKE2 = {0, 0, 1024, 384};
	private static final int[] RIBS2 = {1024, 0, 512, 768};
	private static final int[] PELVIS2 = {1536, 0, 512, 256};
	private static final int[] UPPER2 = {0, 400, 128, 1024};
	private static final int[] FORE2 = {128, 400, 128, 1024};
	private static final int[] THIGH2 = {256, 400, 256, 1024};
	private static final int[] SHIN2 = {512, 400, 224, 1024};
	private static final int[] CLAW_OPEN = {1536, 300, 512, 512};
	private static final int[] CLAW_GRIP = {1536, 820, 512, 512};

	private static final float ARM2 = 78.0F, LEG2 = 82.0F, CLAW = 30.0F;
	private static final float YOKE_W = 104.0F, YOKE_H = 39.0F;

	private static void second(Colossus it, float partialTick, PoseStack pose, MultiBufferSource buffers) {
		// Time in seconds, at 20 ticks per second, with the partial tick for smooth motion.
		float t = (it.f_19797_ + partialTick) / 20.0F;
		Vec3 at = it.m_20318_(partialTick);
		PoseStack.Pose last = pose.m_85850_();
		VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(BODY2));

		float breath = Mth.m_14031_(t * 0.4F) * 0.6F;
		Vector3f ribsTop = v(0, 25.0F + breath, 0);
		Vector3f ribsBottom = v(0, -25.0F, 0);
		Vector3f pelvisTop = v(0, -23.0F, 0);
		Vector3f pelvisBottom = v(0.5, -33.0F, 0);

		// Walk cycle: the stride grows with pace, and the two legs are half a
		// cycle apart.
		float stride = Mth.m_14036_(it.pace / 0.20F, 0.0F, 1.0F) * 8.0F;
		for (int side = -1; side <= 1; side += 2) {
			Vector3f hip = v(0, -31.0F, side * 10);
			float step = it.walked * 0.20F + (side > 0 ? (float) Math.PI : 0.0F);
			float swing = Mth.m_14031_(step) * stride;
			float lift = Math.max(0.0F, Mth.m_14089_(step)) * stride * 0.8F;
			Vector3f ankle = v(8 + it.dirX * swing, -175.31999F + lift, side * 18 + it.dirZ * swing);

			Vector3f knee = joint(hip, ankle, LEG2, LEG2, v(1, 0, 0));
			part(out, last, knee, ankle, 1.0F, SHIN2, side > 0);
			part(out, last, hip, knee, 1.0F, THIGH2, side > 0);
		}

		part(out, last, pelvisTop, pelvisBottom, 1.0F, PELVIS2, false);
		part(out, last, ribsTop, ribsBottom, 1.0F, RIBS2, false);

		// The yoke across the shoulders, as two slightly turned cards.
		for (int k = -1; k <= 1; k += 2) {
			float yaw = k * 0.18F;
			float dx = Mth.m_14031_(yaw) * YOKE_W / 2.0F;
			float cy = 32.0F + breath;
			card(out, last,
					v(-1 - dx, cy + YOKE_H / 2, -52),
					v(-1 + dx, cy + YOKE_H / 2, 52),
					v(-1 + dx, cy - YOKE_H / 2, 52),
					v(-1 - dx, cy - YOKE_H / 2, -52),
					YOKE2, k > 0, INK);
		}

		// While holding (phase 7) the claws ease from rest onto their blocks.
		boolean holding = it.phase() == 7;
		// While holding, the claws close over 60 ticks of phase age.
		float grip = holding ? ease(it.age(partialTick) / 60.0F) : 0.0F;

		for (int side = -1; side <= 1; side += 2) {
			Vector3f shoulder = v(-1, 30.0F + breath, side * 42);
			Vector3f rest = new Vector3f(shoulder).add(
					-12.0F + Mth.m_14031_(t * 0.5F + side) * 2.0F, -132.6F, side * 14);

			// The -Z arm goes to handNorth, the +Z arm to the target.
			BlockPos on = side < 0 ? it.handNorth() : it.target();
			Vector3f hold = v(on.m_123341_() + 0.5 - at.f_82479_, on.m_123342_() + 18.0 - at.f_82480_,
					on.m_123343_() + 0.5 - at.f_82481_);
			Vector3f wrist = new Vector3f(rest).lerp(hold, grip);

			Vector3f elbow = joint(shoulder, wrist, ARM2, ARM2, v(0.2, 0.7, side));
			part(out, last, shoulder, elbow, 1.0F, UPPER2, side > 0);
			part(out, last, elbow, wrist, 1.0F, FORE2, side > 0);

			// A claw at the end of each arm, pointing straight down once the grip
			// has nearly closed.
			Vector3f d = new Vector3f(wrist).sub(elbow).normalize();
			// Past 0.8 the claw turns straight down, and the same threshold swaps to the gripping
			// texture.
			if (grip > 0.8F) {
				d.set(0, -1, 0);
			}
			Vector3f clawTop = new Vector3f(wrist).sub(new Vector3f(d).mul(CLAW / 4));
			Vector3f clawBottom = new Vector3f(clawTop).add(new Vector3f(d).mul(CLAW));
			int[] r = grip > 0.8F ? CLAW_GRIP : CLAW_OPEN;
			Vector3f side2 = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d)));
			if (side2.lengthSquared() < 0.000001F) {
				side2.set(0, 0, 1);
			}
			Vector3f across = side2.normalize().cross(d).normalize().mul(CLAW / 2);
			card(out, last,
					new Vector3f(clawTop).add(across), new Vector3f(clawTop).sub(across),
					new Vector3f(clawBottom).sub(across), new Vector3f(clawBottom).add(across),
					r, side > 0, INK);
		}

		// A third, larger arm from the back, reaching out in front toward the
		// target's height as the grip closes.
		Vector3f root = v(1, 44.0F + breath, 0);
		BlockPos s = it.target();
		Vector3f front = v(-70.0F + Mth.m_14031_(t * 0.4F) * 4.0F, s.m_123342_() - at.f_82480_ + 18.0,
				Mth.m_14031_(t * 0.3F) * 3.0F);
		Vector3f rest = v(-30.0F, -60.0F, Mth.m_14031_(t * 0.5F) * 6.0F);
		Vector3f wrist = new Vector3f(rest).lerp(front, grip);

		Vector3f elbow = joint(root, wrist, ARM2 * 1.1F, ARM2 * 1.1F, v(0.3, 1.0, 0.0));
		part(out, last, root, elbow, 1.2F, UPPER2, false);
		part(out, last, elbow, wrist, 1.2F, FORE2, false);
		Vector3f d = new Vector3f(wrist).sub(elbow).normalize();
		Vector3f clawTop = new Vector3f(wrist).sub(new Vector3f(d).mul(CLAW / 4));
		Vector3f clawBottom = new Vector3f(clawTop).add(new Vector3f(d).mul(CLAW * 1.2F));
		Vector3f side2 = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d)));
		if (side2.lengthSquared() < 0.000001F) {
			side2.set(0, 0, 1);
		}
		Vector3f across = side2.normalize().cross(d).normalize().mul(CLAW * 0.6F);
		card(out, last,
				new Vector3f(clawTop).add(across), new Vector3f(clawTop).sub(across),
				new Vector3f(clawBottom).sub(across), new Vector3f(clawBottom).add(across),
				grip > 0.8F ? CLAW_GRIP : CLAW_OPEN, false, INK);

		// The head: black bands widening downward, jittered while screaming.
		float scream = it.screaming(partialTick);
		Vector3f n = new Vector3f(-1, -0.35F, 0).normalize();
		Vector3f up = new Vector3f(0, 1, 0).sub(new Vector3f(n).mul(n.y)).normalize();
		Vector3f side = new Vector3f(0, 0, 1);
		Vector3f centre = v(-8.0, 27.0F + breath, 0);
		VertexConsumer black = buffers.m_6299_(RenderType.m_110458_(PLAIN));
		// Like the main head, the jitter is fixed within each 55 ms slot per entity.
		RandomSource r = RandomSource.m_216335_(System.currentTimeMillis() / 55L * 31L + it.m_19879_());
		float size = 15.0F;
		int bands = 6;
		for (int b = 0; b < bands; b++) {
			// The half-width runs from 15 at the top band (v = 9) down to 0 at the bottom (v =
			// -15).
			float v0 = size * 0.6F - size * 1.6F * b / bands;
			float v1 = size * 0.6F - size * 1.6F * (b + 1) / bands;
			float w0 = (v0 + size) / (size * 1.6F) * size;
			float w1 = (v1 + size) / (size * 1.6F) * size;
			Vector3f shift = new Vector3f();
			if (scream >= 0 && r.m_188501_() < 0.6F) {
				shift.add(new Vector3f(side).mul((r.m_188501_() - 0.5F) * 8.0F));
			}
			Vector3f m0 = new Vector3f(centre).add(new Vector3f(up).mul(v0)).add(shift);
			Vector3f m1 = new Vector3f(centre).add(new Vector3f(up).mul(v1)).add(shift);
			card(black, last,
					new Vector3f(m0).sub(new Vector3f(side).mul(w0)),
					new Vector3f(m0).add(new Vector3f(side).mul(w0)),
					new Vector3f(m1).add(new Vector3f(side).mul(w1)),
					new Vector3f(m1).sub(new Vector3f(side).mul(w1)),
					new int[]{0, 0, 2048, 2048}, false, BLACK);
		}
	}

	private static Vector3f ring(Vector3f centre, Vector3f up, Vector3f side, float a, float r) {
		return new Vector3f(centre).add(new Vector3f(up).mul(Mth.m_14089_(a) * r))
				.add(new Vector3f(side).mul(Mth.m_14031_(a) * r));
	}

	@Override
	public void m_7392_(Colossus it, float entityYaw, float partialTick,
						PoseStack pose, MultiBufferSource buffers, int light) {
		// Variant 1 replaces the whole drawing below.
		if (it.variant() == 1) {
			second(it, partialTick, pose, buffers);
			return;
		}

		float t = (it.f_19797_ + partialTick) / 20.0F;
		Vec3 at = it.m_20318_(partialTick);
		PoseStack.Pose last = pose.m_85850_();

		// Positions are relative to the entity; the seam gives the wall's x, the
		// top of the wall, and the middle of the seam across it.
		BlockPos seam = it.seam();
		// All positions are relative to the interpolated entity position, so the seam is converted
		// to those coordinates.
		float wallX = (float) (seam.m_123341_() - at.f_82479_);
		float top = (float) (seam.m_123342_() + 1 - at.f_82480_);
		float mid = (float) (seam.m_123343_() + 0.5 - at.f_82481_);

		VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(BODY));

		// The breath is faint and slow.
		float breath = Mth.m_14031_(t * 0.5F) * 0.25F;

		// The spine: chest, waist and pelvis stacked downward.
		Vector3f chestTop = v(0, 11.25F + breath, mid);
		Vector3f chestBottom = v(0, -11.25F + breath * 0.5F, mid);
		Vector3f waistTop = new Vector3f(chestBottom).add(0, 1.2F, 0);
		Vector3f waistBottom = new Vector3f(waistTop).add(0.3F, -14.0F, 0);
		Vector3f pelvisTop = new Vector3f(waistBottom).add(0, 1.2F, 0);
		Vector3f pelvisBottom = new Vector3f(pelvisTop).add(0.2F, -10.0F, 0);

		// Walk cycle: the stride grows with pace, and the two legs are half a
		// cycle apart.
		float stride = Mth.m_14036_(it.pace / 0.35F, 0, 1) * 14.0F;

		for (int side = -1; side <= 1; side += 2) {
			Vector3f hip = new Vector3f(pelvisBottom).add(0, 2.5F, side * 6.5F);
			float step = it.walked * 0.09F + (side > 0 ? (float) Math.PI : 0.0F);
			float swing = Mth.m_14031_(step) * stride;
			float lift = Math.max(0, Mth.m_14089_(step)) * stride * 0.35F;

			Vector3f ankle = v(hip.x + 3 + it.dirX * swing, hip.y - 84.479996F + lift,
					hip.z + side * 2.5F + it.dirZ * swing);
			Vector3f knee = joint(hip, ankle, LEG_L, LEG_L, v(-1, 0, 0));

			part(out, last, knee, ankle, 1.0F, SHIN, side > 0);
			part(out, last, hip, knee, 1.0F, THIGH, side > 0);
		}

		part(out, last, pelvisTop, pelvisBottom, 1.0F, PELVIS, false);
		part(out, last, waistTop, waistBottom, 1.0F, WAIST, false);

		// Tendrils hanging under the chest and under the pelvis.
		for (int k = 0; k < 3; k++) {
			// The chest uses strips 0–2 with lengths 16, 21 and 26. The pelvis uses strips 3–5
			// with lengths 28, 24 and 20.
			hang(out, last, new Vector3f(chestBottom).add(-0.4F, 1.5F, (k - 1) * 9.0F), 16 + 5 * k, k, t);
			hang(out, last, new Vector3f(pelvisBottom).add(-0.4F, 1.0F, (k - 1) * 7.0F), 20 + 4 * (2 - k), 3 + k, t);
		}

		// The neck rises from the chest, swaying a little.
		Vector3f neckBottom = new Vector3f(chestTop).add(0, -1.5F, 0);
		Vector3f neckTop = new Vector3f(neckBottom).add(-3.0F + Mth.m_14031_(t * 0.3F) * 0.4F, 7.0F,
				Mth.m_14031_(t * 0.23F) * 0.3F);
		// The neck strip is drawn about 1.83 times wider than its pixel proportion.
		part(out, last, neckTop, neckBottom, 1.8285714F, NECK, false);
		part(out, last, chestTop, chestBottom, 1.0F, CHEST, false);

		float reached = it.reached(partialTick);
		float pulled = it.pulled(partialTick);

		for (int side = -1; side <= 1; side += 2) {
			arm(out, last, it, partialTick, at, side, seam, chestTop, mid, wallX, top, reached, pulled, t);
		}

		// The head sits above the neck, tilted down and forward, drawn in black.
		Vector3f n = new Vector3f(-1, -0.45F, 0).normalize();
		Vector3f up = new Vector3f(0, 1, 0).sub(new Vector3f(n).mul(n.y)).normalize();
		Vector3f side = new Vector3f(0, 0, 1);
		Vector3f centre = new Vector3f(neckTop).add(new Vector3f(up).mul(HEAD * 0.92F));
		VertexConsumer black = buffers.m_6299_(RenderType.m_110458_(PLAIN));
		head(black, last, centre, up, side, it.screaming(partialTick), it.m_19879_());
	}

	// ---- Head --------------------------------------------------------------

	private static final float[][] GLITCH = {
			{0.03F, 0.03F, 0.035F, 1F},   // black
			{0.95F, 0.95F, 0.95F, 1F},    // near white
			{0.55F, 0.0F, 0.02F, 1F},     // dark red
	};

	/**
	 * The head, as horizontal bands of flat colour. Still while calm; while
	 * screaming it glitches.
	 */
	private static void head(VertexConsumer out, PoseStack.Pose pose, Vector3f centre,
							 Vector3f up, Vector3f side, float scream, int seed) {
		int bands = 8;
		// The random source is reseeded per 55 ms wall-clock slot and per entity. Every frame
		// inside one slot draws the same glitch, so it changes about 18 times a second,
		// independent of frame rate.
		long slot = System.currentTimeMillis() / 55L;
		RandomSource r = RandomSource.m_216335_(slot * 7919L + seed);

		// Calm is one steady shape of black. Screaming tears it: copies slip out
		// at changing offsets and widen, bands shear into ragged strips, and for
		// a slot or two there is nothing there at all.
		boolean glitching = scream >= 0;
		// Strength is 0.3 at scream 0, peaks at 1.0 near scream 0.43, and is back to 0.3 from
		// scream 0.87 upward. A negative scream means calm and gives zero.
		float strength = glitching ? Mth.m_14031_((float) Math.PI * Mth.m_14036_(scream * 1.15F, 0, 1)) * 0.7F + 0.3F : 0;

		int copies = 1;
		if (glitching && r.m_188501_() < 0.4F * strength) {
			copies += 1 + r.m_188503_(2);
		}
		// This roll comes after the copies roll, so reordering them changes which glitch each seed
		// produces. About 12% of slots at full strength draw no head at all.
		if (glitching && r.m_188501_() < 0.12F * strength) {
			return;
		}

		for (int c = 0; c < copies; c++) {
			// The first copy always paints in black; further copies come in a
			// glitch colour.
			float[] colour = c == 0 ? BLACK : GLITCH[1 + r.m_188503_(2)];
			Vector3f at = new Vector3f(centre);
			float stretch = 1.0F;
			if (glitching) {
				at.add(new Vector3f(side).mul((r.m_188501_() - 0.5F) * 3.5F * strength * (c + 1)))
						.add(new Vector3f(up).mul((r.m_188501_() - 0.5F) * 2.0F * strength * (c + 1)));
				// Now and then a copy is stretched wide.
				if (r.m_188501_() < 0.2F * strength) {
					stretch = 1.6F + r.m_188501_() * 0.8F;
				}
			}

			for (int b = 0; b < bands; b++) {
				// The bands run from +HEAD to -HEAD, and the half-width is HEAD - |v|. The first
				// band goes from 0 wide at v = 10 to 2.5 at v = 7.5.
				float v0 = HEAD - 2.0F * HEAD * b / bands;
				float v1 = HEAD - 2.0F * HEAD * (b + 1) / bands;
				// Half-width at each height, so the bands trace a diamond.
				float w0 = (HEAD - Math.abs(v0)) * stretch;
				float w1 = (HEAD - Math.abs(v1)) * stretch;

				float shift = glitching && r.m_188501_() < 0.6F ? (r.m_188501_() - 0.5F) * 7.0F * strength : 0;
				Vector3f m0 = new Vector3f(at).add(new Vector3f(up).mul(v0)).add(new Vector3f(side).mul(shift));
				Vector3f m1 = new Vector3f(at).add(new Vector3f(up).mul(v1)).add(new Vector3f(side).mul(shift));

				card(out, pose,
						new Vector3f(m0).sub(new Vector3f(side).mul(w0)),
						new Vector3f(m0).add(new Vector3f(side).mul(w0)),
						new Vector3f(m1).add(new Vector3f(side).mul(w1)),
						new Vector3f(m1).sub(new Vector3f(side).mul(w1)),
						new int[]{0, 0, 2048, 2048}, false, colour);
			}
		}
	}

	/** Wrist position on swatted block {@code i}. */
	private static Vector3f down(Colossus it, int i, Vec3 at) {
		BlockPos p = it.swatted(i);
		// 8.8 above the block's base matches the height of the wall hold above the wall top.
		return v(p.m_123341_() + 0.5 - at.f_82479_, p.m_123342_() + 8.8 - at.f_82480_,
				p.m_123343_() + 0.5 - at.f_82481_);
	}

	/** The wind-up point above swatted block {@code i}, before the hand comes down. */
	private static Vector3f over(Colossus it, int i, Vec3 at) {
		// The wind-up point is 30 above the block and 4 toward +X.
		return down(it, i, at).add(4.0F, 30.0F, 0.0F);
	}

	private static float ease(float t) {
		t = Mth.m_14036_(t, 0, 1);
		// Smoothstep on a clamped input: 0 → 0, 0.5 → 0.5, 1 → 1, flat at both ends.
		return t * t * (3 - 2 * t);
	}

	/**
	 * One arm, from the shoulder on its side down to the hand.
	 *
	 * At rest the hand hangs below the shoulder; while gripping it holds the
	 * wall just past the seam's edge on its own side. Phases move it elsewhere:
	 *
	 * - 4: both hands let go; the right (+Z) one reaches for the target and
	 *   comes back, then both take hold again.
	 * - 5: both hands pound on their blocks.
	 * - 8: the right hand swats three blocks in turn, then returns to the wall.
	 */
	private static void arm(VertexConsumer out, PoseStack.Pose pose, Colossus it, float partialTick,
							Vec3 at, int side, BlockPos seam, Vector3f chestTop, float mid,
							float wallX, float top, float reached, float pulled, float t) {
		Vector3f shoulder = new Vector3f(chestTop).add(-0.3F, -2.0F, side * 12.5F);

		// Where the hand holds the wall: just past the seam's edge on its side.
		double edge = side < 0
				? Colossus.northEdge(seam.m_123343_(), pulled) - 3.0
				: Colossus.southEdge(seam.m_123343_(), pulled) + 3.0;
		// The hold sits 3 past the seam's edge on its own side, and that edge moves with how far
		// the seam has been pulled.
		float gripZ = (float) (edge - at.f_82481_);
		Vector3f holdWrist = v(wallX + 2.7200003F, top + 8.8F, gripZ);

		// Where the hand rests, hanging below the shoulder.
		Vector3f restWrist = new Vector3f(shoulder).add(-4.0F + Mth.m_14031_(t * 0.6F + side) * 0.4F,
				-48.0F, side * 5);

		float grip = reached;
		float reach = 0;
		// Phases 5 and 6 never hold the wall. The phase 5 hand is placed by the pound below.
		if (it.phase() == 5 || it.phase() == 6) {
			grip = 0;
			reached = 0;
		}

		if (it.phase() == 4) {
			float a = it.age(partialTick);
			// Phase 4 timeline in ticks of age: the grip releases over 0–40, stays open until 160,
			// then retakes the wall over 160–220.
			grip = a < 40.0F ? 1.0F - ease(a / 40.0F) : a < 160.0F ? 0.0F : ease((a - 160.0F) / 60.0F);
			if (side > 0) {
				// The right hand's reach rises over 60–100, holds until 120, and is back to 0 by
				// 160, just as the grip starts closing again.
				reach = a < 60.0F ? 0.0F
						: a < 100.0F ? ease((a - 60.0F) / 40.0F)
						: a < 120.0F ? 1.0F : a < 160.0F ? 1.0F - ease((a - 120.0F) / 40.0F) : 0.0F;
			}
		}

		Vector3f wrist = new Vector3f(restWrist).lerp(holdWrist, grip);
		if (reach > 0) {
			BlockPos target = it.target();
			Vector3f takeWrist = v(target.m_123341_() + 0.5 - at.f_82479_, target.m_123342_() + 0.5 + 9.6 - at.f_82480_,
					target.m_123343_() + 0.5 - at.f_82481_);
			wrist.lerp(takeWrist, reach);
		}

		// Phase 8: wind up over each swatted block, drop onto it, then move on to
		// the next; after the last, go back to the wall.
		if (it.phase() == 8 && side > 0) {
			float a = it.age(partialTick);
			int last = 2;
			int end = 145;
			if (a < 25.0F) {
				grip = 1.0F - ease(a / 25.0F);
				wrist = new Vector3f(restWrist).lerp(holdWrist, grip).lerp(over(it, 0, at), ease(a / 25.0F));
			} else if (a < end) {
				grip = 0.0F;
				// The clamp keeps i in 0..2 even when a is just under end and the division rounds
				// to 3.
				int i = Mth.m_14045_((int) ((a - 25.0F) / 40.0F), 0, last);
				float u = a - 25.0F - i * 40;
				float rise = 22.0F;
				Vector3f from = i == 0 ? over(it, 0, at) : down(it, i - 1, at);
				if (u < rise) {
					wrist = new Vector3f(from).lerp(over(it, i, at), ease(u / rise));
				} else if (u < 28.0F) {
					float k = (u - rise) / 6.0F;
					wrist = new Vector3f(over(it, i, at)).lerp(down(it, i, at), k * k);
				} else {
					wrist = down(it, i, at);
				}
			} else {
				// After 145 the hand eases back over 35 ticks, from the last swatted block to the
				// wall grip.
				grip = ease((a - end) / 35.0F);
				wrist = new Vector3f(down(it, last, at)).lerp(holdWrist, grip);
			}
		}

		// Phase 5: each hand pounds on its block.
		if (it.phase() == 5) {
			BlockPos on = side < 0 ? it.handNorth() : it.target();
			float pound = Math.abs(Mth.m_14031_(t * 2.2F + side * 1.3F));
			wrist = v(on.m_123341_() + 0.5 - at.f_82479_, on.m_123342_() + 0.5 + 8.0 + pound * 7.0F - at.f_82480_,
					on.m_123343_() + 0.5 - at.f_82481_);
		}

		// The drawn hand shape follows the grip as adjusted by the phases, not the value passed
		// in.
		reached = grip;

		Vector3f elbow = joint(shoulder, wrist, ARM_L, ARM_L, v(0.5, 0.1, side));
		part(out, pose, shoulder, elbow, 1.0F, UPPER, side > 0);
		part(out, pose, elbow, wrist, 1.0F, FORE, side > 0);
		// Tendrils hanging off the elbow.
		hang(out, pose, new Vector3f(elbow).add(0, -1, 0), 14, side > 0 ? 1 : 4, t);
		// The second tendril's time is offset by 3 so the two elbow tendrils do not sway in step.
		hang(out, pose, new Vector3f(elbow).add(0.5F, -2, side * 0.8F), 10, side > 0 ? 2 : 5, t + 3);

		// Above 0.85 the hand is drawn flat over the wall top. For example, with wrist.x = wallX +
		// 2.72, the cards span x from wallX - 6.08 to wallX + 9.92 and hang 16 down from top +
		// 8.8.
		if (reached > 0.85F) {
			// Gripping: the hand lies over the wall top as a pair of crossed cards.
			float east = wrist.x + 7.2F;
			for (int k = -1; k <= 1; k += 2) {
				float tw = k * 0.30F;
				Vector3f l = v(east, wrist.y, wrist.z + tw * 0.45F * HAND);
				Vector3f r = v(east - HAND, wrist.y, wrist.z - tw * 0.55F * HAND);
				card(out, pose, l, r, new Vector3f(r).add(0, -HAND, 0), new Vector3f(l).add(0, -HAND, 0),
						GRIP, false, INK);
			}
		} else {
			Vector3f d = new Vector3f(wrist).sub(elbow).normalize();
			Vector3f handTop = new Vector3f(wrist).sub(new Vector3f(d).mul(HAND * 0.3F));
			Vector3f handBottom = new Vector3f(handTop).add(new Vector3f(d).mul(HAND));
			Vector3f side2 = new Vector3f(FACE).sub(new Vector3f(d).mul(FACE.dot(d)));
			if (side2.lengthSquared() < 0.000001F) {
				side2.set(0, 0, 1);
			}
			Vector3f handSide = side2.normalize().cross(d).normalize();
			if (handSide.z > 0) {
				handSide.negate();
			}
			handSide.mul(HAND / 2);
			card(out, pose,
					new Vector3f(handTop).add(handSide), new Vector3f(handTop).sub(handSide),
					new Vector3f(handBottom).sub(handSide), new Vector3f(handBottom).add(handSide),
					OPEN, side > 0, INK);
		}
	}
}
