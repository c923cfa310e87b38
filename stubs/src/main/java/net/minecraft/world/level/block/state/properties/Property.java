// Stand-in for the host's Property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/**
 * A property is equal only to itself here, while Minecraft's properties compare by name and type.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, Collection<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public Collection<T> m_6908_() {
        return values;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
