// Stand-in for the host's FMLPaths.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
