// Stand-in for the host's RelativeMovement.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
