// Stand-in for the host's FMLPaths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    public Path get() {
        return gameDir;
    }

    /** Set by the launcher before the mods load. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
