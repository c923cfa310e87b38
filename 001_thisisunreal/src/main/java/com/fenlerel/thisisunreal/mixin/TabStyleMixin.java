/*
 * Replaces tab-button rendering with UnrealStyle.tab, passing the button and a value read from the
 * button itself.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.UnrealStyle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.TabButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TabButton.class)
public abstract class TabStyleMixin {

    /** Tab buttons are drawn in the mod's style instead of the vanilla look. */
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void thisisunreal$look(GuiGraphics g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        TabButton self = (TabButton) (Object) this;
        UnrealStyle.tab(g, self, self.m_274319_());
        // Cancelling skips the vanilla drawing entirely.
        ci.cancel();
    }
}
