/*
 * Merges per-frame requests and timed strikes into one Look, then, once the level has rendered,
 * draws a full-screen quad through the registered "fx" shader with that Look's strengths as
 * uniforms. want folds into FRAME, which is emptied on every render pass. hit queues into HITS,
 * whose entries fade quadratically and then drop out. Nothing draws until register has delivered
 * the shader, or after the first failure until logout resets it.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Full-screen post effects.
 *
 * <p>A frame asks for what it wants — barrel distortion, chromatic splits, ripples — and a
 * brief strike asks for more and then lets go. The whole page is copied aside, run back
 * warped through the one small shader, and drawn on top. When nothing is asked of it,
 * nothing runs.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class Fx {

    private Fx() {
    }

    /** Everything the effect can do to a frame's picture. Zero of everything leaves the world as it is. */
    public static final class Look {
        /**
         * Strengths default to zero, meaning off; cx and cy default to the middle and go to the
         * shader as its Center uniform.
         */
        public float barrel, glitch, ripple, radial, chroma, desat, keepRed;
        public float tintR = 1, tintG = 1, tintB = 1, tintAmt;
        public float scan, grain, vignette, flash, red;
        public float cx = 0.5f, cy = 0.5f;

        /**
         * Merges field by field, keeping the larger value. The ripple centre and the tint colour
         * move together with their strength, so the stronger request keeps its own centre and
         * colour; on a tie the current ones stay.
         */
        void max(Look o) {
            barrel = Math.max(barrel, o.barrel);
            glitch = Math.max(glitch, o.glitch);
            if (o.ripple > ripple) { ripple = o.ripple; cx = o.cx; cy = o.cy; }
            radial = Math.max(radial, o.radial);
            chroma = Math.max(chroma, o.chroma);
            desat = Math.max(desat, o.desat);
            keepRed = Math.max(keepRed, o.keepRed);
            if (o.tintAmt > tintAmt) {
                tintAmt = o.tintAmt; tintR = o.tintR; tintG = o.tintG; tintB = o.tintB;
            }
            scan = Math.max(scan, o.scan);
            grain = Math.max(grain, o.grain);
            vignette = Math.max(vignette, o.vignette);
            flash = Math.max(flash, o.flash);
            red = Math.max(red, o.red);
        }

        /**
         * keepRed is left out of the sum, so a Look with only keepRed set counts as empty and
         * draws nothing.
         */
        boolean any() {
            return barrel + glitch + ripple + radial + chroma + desat + tintAmt
                    + scan + grain + vignette + flash + red > 0.001f;
        }
    }

    /**
     * at is the start time in epoch milliseconds, ms the fade length.
     */
    private record Hit(long at, float ms, Look look) {}

    private static final Look FRAME = new Look();
    private static final List<Hit> HITS = new ArrayList<>();

    @Nullable private static ShaderInstance shader;
    @Nullable private static TextureTarget copy;
    /**
     * Set by the first exception during drawing; it stays set until logout.
     */
    private static boolean failed;

    static void register(RegisterShadersEvent event) throws IOException {
        // The shader arrives through the callback, so it stays null until loading finishes.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ThisIsUnreal.id("fx"), DefaultVertexFormat.f_85817_), s -> shader = s);
    }

    /** Ask for it this frame. */
    public static void want(Look look) {
        // Requests made in the same frame combine by maximum, not sum: barrel 0.3 and then 0.5
        // give 0.5.
        FRAME.max(look);
    }

    /** Strike with it once and let it fade out over the given milliseconds. */
    public static void hit(Look look, float ms) {
        HITS.add(new Hit(System.currentTimeMillis(), ms, look));
    }

    /** A short strike of radial warp, chroma, red, vignette and glitch that fades out. */
    public static void blow(float strength) {
        Look l = new Look();
        l.radial = 1.2f * strength;
        l.chroma = 2.5f * strength;
        l.red = 0.6f * strength;
        l.vignette = 0.6f * strength;
        l.glitch = 0.25f * strength;
        hit(l, 650);
    }

    private static float time() {
        // Wrapping every 1,000,000 ms keeps the value between 0 and 1000 seconds, where a float
        // still resolves milliseconds.
        return (System.currentTimeMillis() % 1_000_000L) / 1000f;
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        long now = System.currentTimeMillis();
        Look look = new Look();
        // A fresh Look receives FRAME's values, so clearing FRAME below does not touch this
        // frame's result.
        look.max(FRAME);
        // Expired strikes go first, so k below stays between 0 and 1.
        HITS.removeIf(h -> now - h.at > h.ms);
        for (Hit h : HITS) {
            // With ms 650 and 325 ms gone, k is 0.5, squared to 0.25, so a strike fades fast at
            // first and slowly at the end.
            float k = 1f - (float) (now - h.at) / h.ms;
            k *= k;
            // Ripple, keepRed and tint are not carried over, so a strike cannot apply them.
            Look l = new Look();
            l.barrel = h.look.barrel * k;
            l.glitch = h.look.glitch * k;
            l.radial = h.look.radial * k;
            l.chroma = h.look.chroma * k;
            l.desat = h.look.desat * k;
            l.scan = h.look.scan * k;
            l.grain = h.look.grain * k;
            l.vignette = h.look.vignette * k;
            l.flash = h.look.flash * k;
            l.red = h.look.red * k;
            look.max(l);
        }

        // Requests last one frame. They are cleared before the early return, so a skipped frame
        // does not carry them into the next.
        FRAME.red = 0; FRAME.flash = 0; FRAME.vignette = 0; FRAME.grain = 0;
        FRAME.scan = 0; FRAME.tintAmt = 0; FRAME.keepRed = 0; FRAME.desat = 0;
        FRAME.chroma = 0; FRAME.radial = 0; FRAME.ripple = 0; FRAME.glitch = 0; FRAME.barrel = 0;

        if (!look.any() || shader == null || failed) return;

        try {
            apply(look);
        } catch (Exception e) {
            // This runs every frame. It fails once, says so, and then leaves.
            failed = true;
            ThisIsUnreal.LOGGER.warn("The screen's effects would not draw: {}", e.toString());
        }
    }

    /** Copy the page aside, and draw it back warped. */
    private static void apply(Look look) {
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        int w = main.f_83915_, h = main.f_83916_;

        // The copy is rebuilt only when the main target's size changes; the old one goes through
        // m_83930_ first.
        if (copy == null || copy.f_83915_ != w || copy.f_83916_ != h) {
            if (copy != null) {
                copy.m_83930_();
            }
            copy = new TextureTarget(w, h, false, Minecraft.f_91002_);
        }

        copy.m_83947_(true);
        main.m_83957_(w, h, true);

        main.m_83947_(true);
        ShaderInstance s = shader;
        // Uniforms are looked up by name on every call, so their names must match the shader's
        // declarations.
        s.m_173356_("OutSize").m_7971_((float) w, (float) h);
        s.m_173356_("Time").m_5985_(time());
        s.m_173356_("Barrel").m_5985_(look.barrel);
        s.m_173356_("Glitch").m_5985_(look.glitch);
        s.m_173356_("Ripple").m_5985_(look.ripple);
        s.m_173356_("Center").m_7971_(look.cx, look.cy);
        s.m_173356_("Radial").m_5985_(look.radial);
        s.m_173356_("Chroma").m_5985_(look.chroma);
        s.m_173356_("Desat").m_5985_(look.desat);
        s.m_173356_("KeepRed").m_5985_(look.keepRed);
        s.m_173356_("Tint").m_5889_(look.tintR, look.tintG, look.tintB);
        s.m_173356_("TintAmt").m_5985_(look.tintAmt);
        s.m_173356_("Scan").m_5985_(look.scan);
        s.m_173356_("Grain").m_5985_(look.grain);
        s.m_173356_("Vignette").m_5985_(look.vignette);
        s.m_173356_("Flash").m_5985_(look.flash);
        s.m_173356_("Red").m_5985_(look.red);

        // With depth off, the quad lands on top of everything. With blending off, the shader's
        // output replaces the pixels instead of mixing with them.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.setShader(() -> s);
        // The shader samples the copy, not the target it draws into.
        RenderSystem.setShaderTexture(0, copy.m_83975_());

        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Corners at ±1 with UVs from 0 to 1 stretch the whole copy across the quad.
        b.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        b.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        b.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        b.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());

        // Only depth state is restored; blending stays disabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // A new session starts with no leftover strikes and gets another try at drawing after an
        // earlier failure.
        HITS.clear();
        failed = false;
    }
}
