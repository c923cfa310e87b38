/*
 * After the camera's setup finishes, checks five scene sources in a fixed order: HollowScene,
 * WatchedScene, ShotScene, FinaleScene, HoldCam. The first whose movesView is true overwrites the
 * camera's rotation and position with its own values, interpolated by partial tick. If none of
 * them moves the view, a positive HoldCam quake adds sine and cosine offsets to the current
 * rotation and leaves the position alone.
 */
package com.fenlerel.thisisunreal.mixin;

import com.fenlerel.thisisunreal.client.FinaleScene;
import com.fenlerel.thisisunreal.client.HoldCam;
import com.fenlerel.thisisunreal.client.HollowScene;
import com.fenlerel.thisisunreal.client.ShotScene;
import com.fenlerel.thisisunreal.client.WatchedScene;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Shadowed camera method taking yaw and pitch, used to overwrite the rotation.
     */
    @Shadow
    protected abstract void m_90572_(float yRot, float xRot);

    /**
     * Shadowed camera method taking x, y and z, used to overwrite the position.
     */
    @Shadow
    protected abstract void m_90584_(double x, double y, double z);

    /**
     * The first scene that moves the view sets the camera's rotation and position. With none
     * active, a hold-cam quake shakes the rotation instead.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void thisisunreal$moved(BlockGetter level, Entity entity, boolean detached, boolean mirrored,
                                    float partialTick, CallbackInfo ci) {
        // The order sets priority: a later scene is ignored while an earlier one moves the view,
        // and each branch returns so the quake never stacks on a scene camera.
        if (HollowScene.movesView()) {
            m_90572_(HollowScene.yaw(partialTick), HollowScene.pitch(partialTick));
            Vec3 at = HollowScene.position(partialTick);
            m_90584_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }
        if (WatchedScene.movesView()) {
            m_90572_(WatchedScene.yaw(partialTick), WatchedScene.pitch(partialTick));
            Vec3 at = WatchedScene.position(partialTick);
            m_90584_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }
        if (ShotScene.movesView()) {
            m_90572_(ShotScene.yaw(partialTick), ShotScene.pitch(partialTick));
            Vec3 at = ShotScene.position(partialTick);
            m_90584_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }
        if (FinaleScene.movesView()) {
            m_90572_(FinaleScene.yaw(partialTick), FinaleScene.pitch(partialTick));
            Vec3 at = FinaleScene.position(partialTick);
            m_90584_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }
        if (HoldCam.movesView()) {
            m_90572_(HoldCam.yaw(partialTick), HoldCam.pitch(partialTick));
            Vec3 at = HoldCam.position(partialTick);
            m_90584_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }

        // A quake of zero or less means no shake.
        float quake = HoldCam.quake(partialTick);
        if (quake > 0.0F) {
            float t = HoldCam.quakeTime(partialTick);
            // Cast so the camera's current rotation can be read and offset.
            Camera camera = (Camera) (Object) this;
            // Yaw swings by up to 2.5 times the quake and pitch by up to 2.0 times; the different
            // rates 9.3 and 7.9 keep the two out of step, so a quake of 0.5 gives at most ±1.25
            // yaw.
            m_90572_(camera.m_90590_() + (float) Math.sin(t * 9.3F) * 2.5F * quake,
                    camera.m_90589_() + (float) Math.cos(t * 7.9F) * 2.0F * quake);
        }
    }
}
