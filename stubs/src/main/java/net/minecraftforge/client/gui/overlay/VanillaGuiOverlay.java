// Stand-in for the host's VanillaGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD overlays, drawn in this order. */
public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"),
    HOTBAR("hotbar"),
    PLAYER_HEALTH("player_health"),
    CHAT_PANEL("chat_panel"),
    DEBUG_TEXT("debug_text");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String name) {
        overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", name));
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
