// Stand-in for the host's CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// Named tags. A getter for a missing or differently typed entry gives zero, false, "" or a new detached tag.
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128405_(String key, int v) {
        tags.put(key, new ValueTag(INT, v));
    }

    public void m_128356_(String key, long v) {
        tags.put(key, new ValueTag(LONG, v));
    }

    public void m_128347_(String key, double v) {
        tags.put(key, new ValueTag(DOUBLE, v));
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, new ValueTag(BYTE, (byte) (v ? 1 : 0)));
    }

    public void m_128359_(String key, String v) {
        tags.put(key, new ValueTag(STRING, v));
    }

    // Stored as four ints, most significant first.
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(INT_ARRAY, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** Host-only: a whole int array, as the saved chunks keep their blocks. */
    public void putIntArray(String key, int[] v) {
        tags.put(key, new ValueTag(INT_ARRAY, v));
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a ? a : new int[0];
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag t && t.id == STRING ? (String) t.value : "";
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // The list under key if its elements are of the given type (or it is empty), else a new empty list.
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof Number n ? n : 0;
    }

    @Override
    public byte id() {
        return COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // A key that is not one plain word is quoted, so TagParser can read it back.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9_.+-]+") ? k : new ValueTag(STRING, k)).append(':').append(v));
        return sb.append('}').toString();
    }
}
