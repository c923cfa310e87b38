// Stand-in for the host's SimpleContainer.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
