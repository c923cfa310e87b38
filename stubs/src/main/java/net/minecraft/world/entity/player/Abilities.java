// Stand-in for the host's Abilities.
package net.minecraft.world.entity.player;

// What a player's game mode lets them do.
public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    public boolean flying;
    public boolean f_35937_;
}
