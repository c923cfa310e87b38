// Stand-in for the host's EventPriority.
package net.minecraftforge.eventbus.api;

/** Handlers run in this order, first to last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
