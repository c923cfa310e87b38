// Stand-in for the host's EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name, Collection<T> values) {
        super(name, values);
    }
}
