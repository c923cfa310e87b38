/*
 * Passes the light value vanilla computes for each particle through HollowView.particleLight,
 * along with the particle's shadowed coordinates, and returns the result. require = 0 lets loading
 * continue even if the injection finds no target.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.HollowView;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Particle.class)
public abstract class ParticleLightMixin {

    @Shadow
    protected double f_107212_;

    @Shadow
    protected double f_107213_;

    @Shadow
    protected double f_107214_;

    /** Lets the hollow view adjust each particle's light by its position. */
    @Inject(method = "getLightColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void thisisunreal$hollowLight(float partialTick, CallbackInfoReturnable<Integer> cir) {
        // Injecting at return puts the vanilla value in the callback, so it can be read and
        // replaced in one step.
        cir.setReturnValue(HollowView.particleLight(f_107212_, f_107213_, f_107214_, cir.getReturnValue()));
    }
}
