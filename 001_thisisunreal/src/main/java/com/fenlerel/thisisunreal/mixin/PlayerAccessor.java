/*
 * Exposes a setter for the player's sleepCounter field so other code can write it directly.
 */
package com.fenlerel.thisisunreal.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Player.class)
public interface PlayerAccessor {

    /** Sets the player's sleep counter. */
    @Accessor("sleepCounter")
    void thisisunreal$setSleepCounter(int counter);
}
