// Stand-in for the host's RandomSource.
package net.minecraft.util;

public interface RandomSource {
}
