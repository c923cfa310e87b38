// Stand-in for the host's IClientBlockExtensions.
package net.minecraftforge.client.extensions.common;

public interface IClientBlockExtensions {
}
