// Stand-in for the host's MovementInputUpdateEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** The player's movement input for this tick; handlers may change it. */
public class MovementInputUpdateEvent extends Event {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}
