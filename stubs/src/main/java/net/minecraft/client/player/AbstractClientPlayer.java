// Stand-in for the host's AbstractClientPlayer.
package net.minecraft.client.player;

public abstract class AbstractClientPlayer extends Player {
}
