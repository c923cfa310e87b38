// Stand-in for the host's StateDefinition.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
}
