// Stand-in for the host's RandomLookAroundGoal.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
