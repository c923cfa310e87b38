// Stand-in for the host's IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, List<Integer> values) {
        super(name, values);
    }

    public static IntegerProperty m_61631_(String name, int min, int max) {
        // There is no check that min is at least zero, which Minecraft makes.
        if (max <= min) throw new IllegalArgumentException(name + ": max must be above min");
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return new IntegerProperty(name, values);
    }
}
