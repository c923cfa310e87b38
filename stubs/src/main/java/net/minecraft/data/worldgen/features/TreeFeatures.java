// Stand-in for the host's TreeFeatures.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
