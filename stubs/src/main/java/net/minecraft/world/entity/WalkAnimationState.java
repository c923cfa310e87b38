// Stand-in for the host's WalkAnimationState.
package net.minecraft.world.entity;

// How fast and how far a living entity's legs have swung, from the distance it moves each tick.
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Takes one tick's horizontal movement. */
    public void update(float moved) {
        speedOld = speed;
        speed += (Math.min(moved * 4.0F, 1.0F) - speed) * 0.4F;
        position += speed;
    }

    public float m_267711_(float partial) {
        return speedOld + (speed - speedOld) * partial;
    }

    public float m_267590_(float partial) {
        return position - speed * (1.0F - partial);
    }
}
