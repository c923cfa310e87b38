/*
 * Replaces the base screen's dirt background with UnrealStyle.background, sized from the two
 * shadowed int fields.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealStyle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenBackgroundMixin {

    @Shadow
    public int f_96543_;

    @Shadow
    public int f_96544_;

    /** Screens draw the mod's background in place of dirt. */
    @Inject(method = "renderDirtBackground", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$background(GuiGraphics g, CallbackInfo ci) {
        UnrealStyle.background(g, f_96543_, f_96544_);
        // Cancelling skips the vanilla drawing; a subclass that overrides this method keeps its
        // own drawing unless it calls up to it.
        ci.cancel();
    }
}
