// Stand-in for the host's ComputeFovModifierEvent.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** The player's field-of-view modifier, which listeners may replace. */
public class ComputeFovModifierEvent extends Event {
    private final Player player;
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        // Forge also keeps this starting value for getFovModifier, but this stub drops it.
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() {
        return player;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float modifier) {
        newFovModifier = modifier;
    }
}
