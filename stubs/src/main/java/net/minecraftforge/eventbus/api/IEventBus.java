// Stand-in for the host's IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
