// Stand-in for the host's SectionPos.
package net.minecraft.core;

public class SectionPos {
}
