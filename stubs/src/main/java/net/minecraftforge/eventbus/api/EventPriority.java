// Stand-in for the host's EventPriority.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}
