// Stand-in for the host's Tag.
package net.minecraft.nbt;

public interface Tag {
    // Type ids as in the NBT format.
    byte BYTE = 1, INT = 3, LONG = 4, DOUBLE = 6, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11;

    byte id();

    // A deep copy.
    Tag copy();
}
