// Stand-in for the host's NonNullList.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E empty;

    private NonNullList(List<E> items, E empty) {
        this.items = items;
        this.empty = empty;
    }

    // A fixed-size list with every slot holding the given empty value.
    public static <E> NonNullList<E> m_122780_(int size, E empty) {
        Objects.requireNonNull(empty);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, empty)), empty);
    }

    @Override
    public E get(int i) {
        return items.get(i);
    }

    @Override
    public E set(int i, E value) {
        return items.set(i, Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return items.size();
    }

    // Clearing a fixed-size list puts the empty value back in every slot.
    @Override
    public void clear() {
        Collections.fill(items, empty);
    }
}
