// Stand-in for the host's single-value tags (byte, int, long, double, string, int array).
package net.minecraft.nbt;

import java.util.Arrays;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte id() {
        return id;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Arrays.deepEquals(new Object[] {value}, new Object[] {t.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value}) * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case BYTE -> value + "b";
            case LONG -> value + "L";
            case DOUBLE -> value + "d";
            // This always uses double quotes, whereas the game uses single quotes when the first
            // quote in the text is a double one.
            case STRING -> '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case INT_ARRAY -> "[I;" + Arrays.toString((int[]) value).replaceAll("[\\[\\] ]", "") + "]";
            default -> value.toString();
        };
    }
}
