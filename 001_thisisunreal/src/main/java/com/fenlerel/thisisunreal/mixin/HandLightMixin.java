package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.HollowView;

import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemInHandRenderer.class)
public abstract class HandLightMixin {

    /** Lets the hollow view adjust the light the hands are rendered with. */
    @ModifyVariable(method = "renderHandsWithItems", at = @At("HEAD"), argsOnly = true, require = 0)
    private int thisisunreal$hollowLight(int light) {
        // With require = 0, a missing target is skipped quietly, and the hands keep vanilla light.
        return HollowView.handLight(light);
    }
}
