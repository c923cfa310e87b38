// Stand-in for the host's DimensionSpecialEffects.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
}
