// Stand-in for the host's RelativeMovement.
package net.minecraft.world.entity;

// Which parts of a teleport are relative to where the entity is.
public enum RelativeMovement { Y_ROT, X_ROT }
