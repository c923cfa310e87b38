/*
 * Replaces the widget rendering of every AbstractButton with UnrealStyle.button.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealStyle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class ButtonStyleMixin {

    /** Every button is drawn in the mod's style instead of the vanilla look. */
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$look(GuiGraphics g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        UnrealStyle.button(g, (AbstractButton) (Object) this);
        // Cancelling at the head skips all of the vanilla drawing, including labels, so the style
        // must draw everything the button shows.
        ci.cancel();
    }
}
