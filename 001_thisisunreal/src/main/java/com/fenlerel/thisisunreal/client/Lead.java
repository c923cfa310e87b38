package com.fenlerel.thisisunreal.client;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A guide that walks ahead of the player along a fixed path of points.
 *
 * It advances at a set pace toward the end of the allowed stretch, but stops to wait once it gets
 * too far ahead of the player and moves on when they catch up. While standing it looks down the
 * path, or at the player (or {@link #face}) once they have stood still for a while.
 */
final class Lead {
	private final List<Vec3> points;
	private final float[] upTo;
	private final float length;

	private float along;
	private Vec3 at;
	private float yaw;
	private boolean walking;
	private float stride;

	/** Whether it has stopped to wait for the player. */
	private boolean waiting;

	// Never stops to wait for the player.
	private boolean rush;

	/**
	 * Furthest point along the path the player has reached, how long they have made no progress
	 * past it, and how long of that it waits before the next {@link #hurry}.
	 */
	private float youBest = -1f;
	private float stillFor;
	private float hurryAt = FIRST_HURRY;

	/** Seconds without progress before it turns to face the player. */
	private static final float TURN_AFTER = 4f;

	/** Seconds without progress before the first hurry. */
	private static final float FIRST_HURRY = 19f;

	/** Seconds between later hurries. */
	private static final float HURRY_EVERY = 15f;

	/** Number of hurry lines spoken so far; picks the next of the five lines. */
	private static int hurried;

	/**
	 * Where to look while standing, instead of at the player.
	 */
	@Nullable
	Vec3 face;

	Lead(List<Vec3> points) {
		this.points = points;
		// upTo[i] is the distance along the path from the first point to point i, and upTo[0]
		// stays 0. For example, points (0,0,0), (3,0,0), (3,4,0) give {0, 3, 7} and a length of 7.
		this.upTo = new float[points.size()];
		float total = 0f;
		for (int i = 1; i < points.size(); i++) {
			total += (float) points.get(i).m_82554_(points.get(i - 1));
			this.upTo[i] = total;
		}
		this.length = total;
		// The path needs at least one point. A single point gives length 0, and the guide then
		// always stands on it.
		this.at = points.get(0);
	}

	float length() {
		return this.length;
	}

	/** The point on the path at distance {@code s} from its start. */
	Vec3 point(float s) {
		s = Mth.m_14036_(s, 0f, this.length);
		for (int i = 1; i < this.points.size(); i++) {
			if (s <= this.upTo[i] || i == this.points.size() - 1) {
				float seg = this.upTo[i] - this.upTo[i - 1];
				// A zero-length segment (two equal points) uses f = 0 instead of dividing by zero.
				float f = seg <= 0f ? 0f : (s - this.upTo[i - 1]) / seg;
				return this.points.get(i - 1).m_165921_(this.points.get(i), Mth.m_14036_(f, 0f, 1f));
			}
		}
		// Reached only when the path has a single point, because the loop never runs.
		return this.points.get(this.points.size() - 1);
	}

	/** Distance along the path of the closest point to {@code pos}. */
	float alongOf(Vec3 pos) {
		float best = 0f;
		double bestDist = Double.MAX_VALUE;
		for (int i = 1; i < this.points.size(); i++) {
			Vec3 a = this.points.get(i - 1);
			Vec3 b = this.points.get(i);
			Vec3 ab = b.m_82546_(a);
			double len2 = ab.m_82556_();
			// A segment shorter than 0.001 in length counts as its start point. Otherwise the
			// projection of pos is clamped to the segment's ends.
			double f = len2 < 1.0E-6 ? 0.0 : Mth.m_14008_(pos.m_82546_(a).m_82526_(ab) / len2, 0.0, 1.0);
			double dist = a.m_82549_(ab.m_82490_(f)).m_82557_(pos);
			// Squared distances are compared here. The strict < keeps the earliest segment on a
			// tie, so where the path passes near itself the lower distance wins.
			if (dist < bestDist) {
				bestDist = dist;
				best = (float) (this.upTo[i - 1] + f * Math.sqrt(len2));
			}
		}
		return best;
	}

	/**
	 * One step of {@code dt} seconds: walk toward {@code stop} (capped at the path length) at
	 * {@code speed} per second, stopping to wait once it is {@code tug * 2.5} ahead of {@code you}
	 * until the gap shrinks to {@code tug + 1}; then update where it stands and which way it faces.
	 */
	void update(Vec3 you, float tug, float stop, float speed, float dt) {
		float youAt = alongOf(you);
		float seek = Math.min(stop, this.length);

		// The gap is positive when the guide is ahead of the player.
		float gap = this.along - youAt;
		if (this.rush) {
			this.waiting = false;
		} else if (this.waiting) {
			// The gap has two thresholds so the guide doesn't flicker between states. With tug 4
			// it stops at 10 ahead and walks on once the gap is down to 5.
			if (gap <= tug + 1f) this.waiting = false;
		} else if (gap >= tug * 2.5f) {
			this.waiting = true;
		}
		float target = this.waiting ? this.along : seek;

		float before = this.along;
		// The guide only ever moves forward. If stop drops behind it, it stays where it is.
		if (target > this.along) this.along = Math.min(target, this.along + speed * dt);
		// The small threshold keeps float noise from counting as walking.
		this.walking = this.along - before > 1.0E-4f;

		// Only progress past the furthest point reached counts as moving.
		if (!this.walking && youAt <= this.youBest + 0.35f) {
			this.stillFor += dt;
		} else {
			this.youBest = Math.max(this.youBest, youAt);
			this.stillFor = 0f;
			// Any progress restarts the hurry schedule from the first delay.
			this.hurryAt = FIRST_HURRY;
		}
		Vec3 was = this.at;
		this.at = point(this.along);

		if (this.walking) {
			Vec3 step = this.at.m_82546_(was);
			// atan2 of the step gives its heading in degrees, and the -90 turns it into the yaw.
			// While walking it faces the step at once, with no gradual turn.
			float toYaw = (float) (Mth.m_14136_(step.f_82481_, step.f_82479_) * (180.0F / (float) Math.PI)) - 90f;
			this.yaw = toYaw;
			this.stride += (float) step.m_82553_();
			return;
		}
		boolean see = this.face != null || this.stillFor >= TURN_AFTER;

		if (see) {
			Vec3 want = (this.face != null ? this.face : you).m_82546_(this.at);
			float toYaw = (float) (Mth.m_14136_(want.f_82481_, want.f_82479_) * (180.0F / (float) Math.PI)) - 90f;
			// Turns at most 300 degrees per second toward the target.
			this.yaw = Mth.m_14148_(this.yaw, toYaw, 300f * dt);
		} else if (this.along < seek - 0.05f) {
			// Looks at a point 0.5 further along the path.
			Vec3 dir = point(this.along + 0.5f).m_82546_(this.at);
			if (dir.m_82556_() > 1.0E-6) {
				float toYaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0F / (float) Math.PI)) - 90f;
				this.yaw = Mth.m_14148_(this.yaw, toYaw, 300f * dt);
			}
		}
	}

	/**
	 * Tells the player to hurry once they have made no progress for long enough, unless the path
	 * is finished or something else is being said.
	 */
	void hurry() {
		if (this.stillFor < this.hurryAt) return;
		if (this.along >= this.length - 0.05f) return;
		// The next hurry is scheduled even when Talk is busy, so that hurry is skipped rather than
		// retried every call. At stillFor 19 the next one is due at 34.
		this.hurryAt = this.stillFor + HURRY_EVERY;
		if (!Talk.idle()) return;

		// hurried is static, so the five lines keep cycling across every Lead.
		Talk.say("bridge.thisisunreal.hurry" + (1 + hurried++ % 5));
	}

	/**
	 * Makes it walk on without ever waiting for the player.
	 */
	Lead rush() {
		this.rush = true;
		return this;
	}

	void jump(float to) {
		this.along = Mth.m_14036_(to, 0f, this.length);
		this.at = point(this.along);
	}

	Vec3 at() {
		return this.at;
	}

	float yaw() {
		return this.yaw;
	}

	float along() {
		return this.along;
	}

	/** Arm swing for the current stride; zero while it stands still. */
	float swing() {
		// The swing phase follows the distance walked, so a faster pace swings faster.
		return this.walking ? Mth.m_14031_(this.stride * 2.6f) * 0.7f : 0f;
	}

	boolean walking() {
		return this.walking;
	}
}
