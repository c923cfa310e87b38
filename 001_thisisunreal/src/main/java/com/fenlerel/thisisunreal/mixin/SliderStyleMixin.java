/*
 * Replaces the widget rendering of every slider with UnrealStyle.slider, passing it the slider and
 * its shadowed double field.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealStyle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSliderButton.class)
public abstract class SliderStyleMixin {

    @Shadow
    protected double f_93577_;

    /**
     * Injecting at the head and cancelling skips the whole vanilla drawing, so the style draws the
     * track, handle and label itself.
     */
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$look(GuiGraphics g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        UnrealStyle.slider(g, (AbstractSliderButton) (Object) this, f_93577_);
        ci.cancel();
    }
}
