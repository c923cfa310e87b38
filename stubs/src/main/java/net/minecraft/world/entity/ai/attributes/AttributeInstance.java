// Stand-in for the host's AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    /**
     * The base is fixed here; Minecraft's instance lets it be set later.
     */
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    public boolean m_22109_(AttributeModifier modifier) {
        return modifiers.containsKey(modifier.id());
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** Base plus additions, times (1 + the base multipliers), times each (1 + total multiplier). */
    public double value() {
        // Unlike Minecraft, the result is not clamped to the attribute's range.
        double v = base;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADDITION) v += m.amount();
        double out = v;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) out += v * m.amount();
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) out *= 1.0 + m.amount();
        return out;
    }
}
