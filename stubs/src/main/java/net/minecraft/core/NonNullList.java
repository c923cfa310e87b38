// Stand-in for the host's NonNullList.
package net.minecraft.core;

public class NonNullList<E> {
}
