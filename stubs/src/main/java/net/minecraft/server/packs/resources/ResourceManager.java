// Stand-in for the host's ResourceManager.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** The client's resources: assets/<namespace>/<path> on the classpath. */
public interface ResourceManager extends ResourceProvider {
    /**
     * Reads only the classpath, never the game's loaded resource packs.
     */
    ResourceManager CLASSPATH = location -> {
        String file = "assets/" + location.m_135827_() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ResourceManager.class.getClassLoader();
        InputStream in = loader.getResourceAsStream(file);
        if (in == null) throw new FileNotFoundException(file);
        return in;
    };
}
