// Stand-in for the host's MenuProvider.
package net.minecraft.world;

public interface MenuProvider {
}
