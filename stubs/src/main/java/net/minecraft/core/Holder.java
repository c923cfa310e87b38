// Stand-in for the host's Holder.
package net.minecraft.core;

public interface Holder<T> {
}
