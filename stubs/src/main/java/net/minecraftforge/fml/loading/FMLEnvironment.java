// Stand-in for the host's FMLEnvironment.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
