/*
 * Makes the situational music query return UnrealTitleScreen.music() while the client has neither
 * a level nor a local player; in any other state vanilla chooses the music.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MenuMusicMixin {

    /** With no level and no player loaded, the title screen's music plays. */
    @Inject(method = "getSituationalMusic", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$menuMusic(CallbackInfoReturnable<Music> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        // Both must be null; a level without a player, or the reverse, keeps the vanilla choice.
        if (mc.f_91073_ == null && mc.f_91074_ == null) {
            cir.setReturnValue(UnrealTitleScreen.music());
        }
    }
}
