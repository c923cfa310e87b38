// Stand-in for the host's Screenshot.
package net.minecraft.client;

public class Screenshot {
}
