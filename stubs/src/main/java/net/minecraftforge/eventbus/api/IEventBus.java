// Stand-in for the host's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the consumer (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the handlers in priority order; true when the event ended up cancelled. */
    boolean post(Event event);
}
