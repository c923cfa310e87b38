// Stand-in for the host's AbstractClientPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, BlockPos pos, float yaw, GameProfile profile) {
        super(level, pos, yaw, profile);
    }

    /** The player's skin: the default one for its UUID (the host has no skin downloads). */
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }
}
