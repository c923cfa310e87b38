/*
 * Replaces the create-world screen's dirt background with UnrealStyle.background, sized from the
 * screen's own width and height fields.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealStyle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreateWorldScreen.class)
public abstract class CreateWorldBackgroundMixin {

    /** The create-world screen draws the mod's background in place of its own dirt. */
    @Inject(method = "renderDirtBackground", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$background(GuiGraphics g, CallbackInfo ci) {
        // Cast through Object to reach the target screen's fields.
        CreateWorldScreen self = (CreateWorldScreen) (Object) this;
        UnrealStyle.background(g, self.f_96543_, self.f_96544_);
        // This screen has its own version of the method, which the Screen-level injection does not
        // cover; cancelling here skips its vanilla drawing.
        ci.cancel();
    }
}
