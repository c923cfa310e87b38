/*
 * Replaces the sky and fog with a red scene for as long as CaptureScene reports being out in the
 * world. renderSky fills a 32 by 12 quad dome with a slowly breathing red gradient. It then calls
 * crack under the same blend and depth-mask state, which draws a jagged two-layer arc whose width
 * follows a Colossus's age. That state is restored only after both have drawn. Two lowest-priority
 * fog handlers set a dark red fog colour and pull the fog in to between 30 and at most 220 blocks.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.entity.Colossus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Red sky dome, sky crack and red fog shown while the capture scene is out in the world.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class RuptureSky {
    private RuptureSky() {
    }

    public static boolean active() {
        return CaptureScene.outInTheWorld();
    }

    /** Paint the slowly shifting red sky dome, then the crack. */
    public static boolean renderSky(PoseStack pose, float pt) {
        if (!active()) return false;
        Minecraft mc = Minecraft.m_91087_();
        // Game time plus the partial tick gives a smooth clock for the breathing; with no level
        // loaded it stays at 0.
        float t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + pt;
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f m = pose.m_85850_().m_252922_();
        int az = 32;
        int el = 12;
        for (int j = 0; j < el; j++) {
            for (int i = 0; i < az; i++) {
                // Corners come from grid indices alone, so neighbouring quads compute identical
                // shared corners and leave no gaps.
                for (int[] c : new int[][]{{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}}) {
                    float lat = (float) Math.PI / 2f * c[1] / el;  // 0 at the horizon → zenith
                    float lon = (float) (Math.PI * 2) * c[0] / az;
                    // Radius 100 around the camera, lowered by 12; corner (8, 0) gives lon = π/2,
                    // lat = 0 and so the point (0, -12, 100).
                    float x = Mth.m_14089_(lat) * Mth.m_14089_(lon) * 100;
                    float y = Mth.m_14031_(lat) * 100 - 12;
                    float z = Mth.m_14089_(lat) * Mth.m_14031_(lon) * 100;
                    float from = 1.0f - (float) c[1] / el;
                    float breathe = 0.8f + 0.2f * Mth.m_14031_(lon * 5 + t * 0.013f)
                            * Mth.m_14031_(lat * 7 - t * 0.009f);
                    // Brightness falls from 1.0 at the horizon (from = 1) to 0.4 at the zenith,
                    // times breathe in [0.6, 1.0]; red stays strong while green and blue stay near
                    // black.
                    float v = breathe * (0.4f + 0.6f * from * from);
                    b.m_252986_(m, x, y, z).m_85950_(0.62f * v, 0.03f * v, 0.03f * v, 1).m_5752_();
                }
            }
        }
        BufferUploader.m_231202_(b.m_231175_());
        crack(pose, pt);
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        return true;
    }

    /** A crack arching over the sky that widens with the age of a variant-1 Colossus in phase 7. */
    private static void crack(PoseStack pose, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        float grow = 0;
        // If several matching Colossi are loaded, the last one in iteration order sets grow; an
        // age of 350 gives 0.5.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof Colossus c && c.variant() == 1 && c.phase() == 7) {
                grow = Mth.m_14036_(c.age(pt) / 700f, 0, 1);
            }
        }
        if (grow <= 0) return;
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f m = pose.m_85850_().m_252922_();
        int seg = 60;
        // Pass 0 lays a wide near-black band and pass 1 a narrow pale core; with depth writes off,
        // the later quads land on top. At grow = 0.5 the half-widths are 7 and 2.1.
        for (int pass = 0; pass < 2; pass++) {
            float wide = pass == 0 ? 2.5f + 9f * grow : 0.6f + 3f * grow;
            float r = pass == 0 ? 0.05f : 1.0f;
            float g = pass == 0 ? 0.0f : 0.85f;
            float bl = pass == 0 ? 0.0f : 0.8f;
            for (int i = 0; i < seg; i++) {
                // Angles from 0 to π sweep a half circle of radius 100 in the x–y plane, from the
                // horizon over the zenith to the far horizon; z carries the jag and the band
                // width.
                float a0 = (float) Math.PI * i / seg;
                float a1 = (float) Math.PI * (i + 1) / seg;
                float j0 = jag(i);
                float j1 = jag(i + 1);
                float x0 = Mth.m_14089_(a0) * 100, y0 = Mth.m_14031_(a0) * 100 - 12;
                float x1 = Mth.m_14089_(a1) * 100, y1 = Mth.m_14031_(a1) * 100 - 12;
                b.m_252986_(m, x0, y0, j0 * 8 - wide).m_85950_(r, g, bl, 1).m_5752_();
                b.m_252986_(m, x1, y1, j1 * 8 - wide).m_85950_(r, g, bl, 1).m_5752_();
                b.m_252986_(m, x1, y1, j1 * 8 + wide).m_85950_(r, g, bl, 1).m_5752_();
                b.m_252986_(m, x0, y0, j0 * 8 + wide).m_85950_(r, g, bl, 1).m_5752_();
            }
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    /**
     * Depends only on i, so the outline holds still between frames, and each segment's end matches
     * the next one's start. The hashed term lies in [0, 12/13 × 0.4] before the -0.2 shift.
     */
    private static float jag(int i) {
        // Two off-phase sines plus a hashed offset give a jagged outline
        return Mth.m_14031_(i * 1.7f) * 0.6f + Mth.m_14031_(i * 4.3f + 1) * 0.3f
                + ((i * 7919) % 13) / 13f * 0.4f - 0.2f;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor evt) {
        // Lowest priority runs this after other listeners, so these colour values are the ones
        // left standing.
        if (!active()) return;
        evt.setRed(0.32f);
        evt.setGreen(0.03f);
        evt.setBlue(0.03f);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog evt) {
        if (!active()) return;
        // Forge applies changed fog distances only when the event is canceled; receiving canceled
        // events lets this run regardless, and the min keeps a shorter far plane set by someone
        // else.
        evt.setNearPlaneDistance(30f);
        evt.setFarPlaneDistance(Math.min(evt.getFarPlaneDistance(), 220f));
        evt.setCanceled(true);
    }
}
