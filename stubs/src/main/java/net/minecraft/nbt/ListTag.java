// Stand-in for the host's ListTag.
package net.minecraft.nbt;

public class ListTag implements Tag {
}
