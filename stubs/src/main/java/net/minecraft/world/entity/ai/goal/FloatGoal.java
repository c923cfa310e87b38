// Stand-in for the host's FloatGoal.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal {
}
