// Stand-in for the host's Camera.
package net.minecraft.client;

public class Camera {
}
