// Stand-in for the host's NetworkRegistry.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    /** One channel per name; both sides of the host share the same version, so it is always accepted. */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Channel " + name + " already exists");
        String v = version.get();
        if (!clientAccepted.test(v) || !serverAccepted.test(v)) {
            throw new IllegalStateException("Channel " + name + " refuses its own version " + v);
        }
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.put(name, channel);
        return channel;
    }
}
