// Stand-in for the host's IForgeMenuType.
package net.minecraftforge.common.extensions;

public interface IForgeMenuType<T> {
}
