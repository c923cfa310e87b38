// Stand-in for the host's FMLEnvironment.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host is a client with an integrated server. */
    public static final Dist dist = Dist.CLIENT;
    /** False in a development run (the launcher run from the build); -Dforge.production=true makes it true. */
    public static final boolean production = Boolean.getBoolean("forge.production");
}
