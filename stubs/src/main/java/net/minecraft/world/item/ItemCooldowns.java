// Stand-in for the host's ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// Items a player has just used, each until a tick count; the player ticks it.
public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();
    private int ticks;

    public void m_41524_(Item item, int duration) {
        until.put(item, ticks + duration);
    }

    public boolean isOnCooldown(Item item) {
        Integer end = until.get(item);
        return end != null && end > ticks;
    }

    public void tick() {
        ticks++;
        until.values().removeIf(end -> end <= ticks);
    }
}
