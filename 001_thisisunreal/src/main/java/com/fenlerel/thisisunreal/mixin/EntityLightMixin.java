package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.HollowView;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class EntityLightMixin {

    /** Lets the hollow view adjust the light each entity is rendered with. */
    @Inject(method = "getPackedLightCoords", at = @At("RETURN"), cancellable = true, require = 0)
    private void thisisunreal$hollowLight(Entity entity, float partialTick, CallbackInfoReturnable<Integer> cir) {
        // At RETURN, the hollow view gets vanilla's packed light. With require = 0, the hook is
        // skipped if the target is missing.
        cir.setReturnValue(HollowView.entityLight(entity, cir.getReturnValue()));
    }
}
