// Stand-in for the host's EntityDataAccessor.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
