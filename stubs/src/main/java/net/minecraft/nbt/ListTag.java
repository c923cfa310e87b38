// Stand-in for the host's ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// A list whose elements all share one tag type, set by the first one added.
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    // The element type id, 0 while empty.
    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).id();
    }

    @Override
    public Tag get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int i, Tag t) {
        check(t);
        items.add(i, t);
    }

    @Override
    public Tag set(int i, Tag t) {
        check(t);
        return items.set(i, t);
    }

    @Override
    public Tag remove(int i) {
        return items.remove(i);
    }

    private void check(Tag t) {
        if (!items.isEmpty() && t.id() != elementType()) {
            throw new UnsupportedOperationException("Tag of type " + t.id() + " in a list of type " + elementType());
        }
    }

    @Override
    public byte id() {
        return LIST;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) out.items.add(t.copy());
        return out;
    }
}
