// Stand-in for the host's NamedGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD overlay, known by its id. */
public record NamedGuiOverlay(ResourceLocation id) {
}
