// Stand-in for the host's AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    private AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = bases;
    }

    /** A fresh instance of each attribute at its base value. */
    public Map<Attribute, AttributeInstance> instances() {
        Map<Attribute, AttributeInstance> out = new LinkedHashMap<>();
        bases.forEach((a, v) -> out.put(a, new AttributeInstance(v)));
        return out;
    }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder m_22268_(Attribute attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        /**
         * Minecraft's builder freezes on build and throws on later changes; this one stays usable.
         */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(new LinkedHashMap<>(bases));
        }
    }
}
