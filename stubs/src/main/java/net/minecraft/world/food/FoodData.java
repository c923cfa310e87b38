// Stand-in for the host's FoodData.
package net.minecraft.world.food;

// A player's hunger (the host does not make it go down).
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;

    public void m_38705_(int level) {
        foodLevel = level;
    }

    public void m_38717_(float saturation) {
        this.saturation = saturation;
    }

    public void m_150378_(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    public int foodLevel() {
        return foodLevel;
    }
}
