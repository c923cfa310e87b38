// Stand-in for the host's DimensionSpecialEffects.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** How a dimension's sky and fog look. */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
    }

    /** The fog colour from the sky's colour and the brightness of the day. */
    public abstract Vec3 m_5927_(Vec3 colour, float brightness);

    /** Whether the fog is thick at this column. */
    public abstract boolean m_5781_(int x, int z);

    public float cloudLevel() {
        return cloudLevel;
    }

    /** Draws the sky itself; true means the usual sky is skipped. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack pose, Camera camera,
                             Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Draws the clouds itself; true means the usual clouds are skipped. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose,
                                double camX, double camY, double camZ, Matrix4f projection) {
        return false;
    }

    public enum SkyType {
        NONE, NORMAL
    }

    /** The overworld's own effects: clouds, a normal sky, fog darkened with the day. */
    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 colour, float brightness) {
            return colour.m_82490_(brightness);
        }

        @Override
        public boolean m_5781_(int x, int z) {
            return false;
        }
    }
}
