// Stand-in for the host's ItemTossEvent.
package net.minecraftforge.event.entity.item;

public class ItemTossEvent {
}
