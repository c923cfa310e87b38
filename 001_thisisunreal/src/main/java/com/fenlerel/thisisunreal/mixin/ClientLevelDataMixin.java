/*
 * Makes the client level data's hardcore check return true whenever CaptureScene.hardcore() is
 * true; otherwise the original method runs unchanged.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.CaptureScene;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.ClientLevelData.class)
public abstract class ClientLevelDataMixin {

    /** The client's level data reports hardcore while the capture scene asks for it. */
    @Inject(method = "isHardcore", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$hardcore(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the original method, so a false here leaves vanilla's
        // answer in place rather than forcing false.
        if (CaptureScene.hardcore()) {
            cir.setReturnValue(true);
        }
    }
}
