// Stand-in for the host's DirectionProperty.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends EnumProperty<Direction> {
}
