// Stand-in for the host's ResourceProvider.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Opens resources by location. */
@FunctionalInterface
public interface ResourceProvider {
    /** The resource's bytes; a FileNotFoundException when there is none. */
    InputStream open(ResourceLocation location) throws IOException;
}
