// Stand-in for the host's StateDefinition.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** The properties of one owner and its states; one state object per distinct set of values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    /** The state with every property at its first value. */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        return state(values);
    }

    /** The one state holding exactly these values. */
    public S state(Map<Property<?>, Comparable<?>> values) {
        // A state is made the first time its values are asked for, while Minecraft makes every
        // combination of values up front.
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            s = factory.create(owner, key, this);
            states.put(key, s);
        }
        return s;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> p : added) {
                // Only a repeated name is refused here, while Minecraft also refuses an invalid
                // name and a property with fewer than two values.
                if (properties.containsKey(p.name())) throw new IllegalArgumentException(owner + " has property " + p + " twice");
                properties.put(p.name(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, List.copyOf(properties.values()), factory);
        }
    }
}
