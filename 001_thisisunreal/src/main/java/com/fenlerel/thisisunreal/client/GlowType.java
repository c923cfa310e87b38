/*
 * lazily builds two procedural textures and pairs each with its own render type, next to an
 * untextured glow type. the static render types only name their textures by id, so each texture
 * must be generated and registered with the client texture manager before its type draws.
 * bandsType() and softType() do that on their first call, and a static flag per texture means
 * later calls return at once.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * custom render types: an untextured glow, a sphere surface with procedural
 * bands (texture made once at runtime), and a soft round glow sprite.
 */
public final class GlowType extends RenderType {
    /** untextured glow quads. */
    public static final RenderType GLOW = m_173215_("thisisunreal_glow", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 65536, false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173091_).m_110685_(RenderStateShard.f_110136_)
                    .m_110687_(RenderStateShard.f_110115_).m_110691_(false));

    // sphere bands
    private static final ResourceLocation BANDS = ThisIsUnreal.id("dynamic/sphere_bands");
    /**
     * set by the first bands() call, whether that call came directly or through bandsType().
     */
    private static boolean made;
    private static final RenderType BANDS_TYPE = m_173215_("thisisunreal_sphere_bands",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 65536, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(RenderStateShard.f_173073_)
                    .m_173290_(new RenderStateShard.TextureStateShard(BANDS, true, false))
                    .m_110685_(RenderStateShard.f_110135_).m_110687_(RenderStateShard.f_110115_)
                    .m_110661_(RenderStateShard.f_110110_).m_110691_(false));

    /**
     * callers should fetch the type here rather than reading BANDS_TYPE, so the texture it names
     * exists before anything draws with it.
     */
    public static RenderType bandsType() {
        bands(); // make the texture first
        return BANDS_TYPE;
    }

    // soft round point glow
    private static final ResourceLocation SOFT = ThisIsUnreal.id("dynamic/soft_glow");
    private static boolean softMade;
    private static final RenderType SOFT_TYPE = m_173215_("thisisunreal_soft_glow",
            DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 262144, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(RenderStateShard.f_173101_)
                    .m_173290_(new RenderStateShard.TextureStateShard(SOFT, true, false))
                    .m_110685_(RenderStateShard.f_110136_).m_110687_(RenderStateShard.f_110115_)
                    .m_110661_(RenderStateShard.f_110110_).m_110691_(false));

    public static RenderType softType() {
        if (!softMade) {
            // the flag is set before the texture is built, so any later call skips straight to
            // returning the type.
            softMade = true;
            int n = 64;
            NativeImage img = new NativeImage(n, n, false);
            for (int y = 0; y < n; y++)
                for (int x = 0; x < n; x++) {
                    double dx = (x + 0.5) / n * 2 - 1, dy = (y + 0.5) / n * 2 - 1;
                    // d is 1 minus the distance from the texture centre, floored at 0, so the
                    // round glow fades to nothing at the inscribed circle and stays clear in the
                    // corners.
                    double d = Math.max(0, 1 - Math.sqrt(dx * dx + dy * dy));
                    // alpha falls off with d squared: a pixel near the centre has d about 0.98 and
                    // alpha about 243, while corner pixels get 0. colour stays white throughout.
                    int a = (int) (d * d * 255);
                    img.m_84988_(x, y, (a << 24) | 0xFFFFFF);
                }
            net.minecraft.client.Minecraft.m_91087_().m_91097_().m_118495_(SOFT, new DynamicTexture(img));
        }
        return SOFT_TYPE;
    }

    /**
     * the class is never built as an object; the constructor exists only to satisfy RenderType.
     */
    private GlowType(String n, VertexFormat f, VertexFormat.Mode m, int b, boolean a, boolean c, Runnable s, Runnable cl) {
        super(n, f, m, b, a, c, s, cl);
    }

    /** stripes churned by swirls, seamless in x. returns the texture. */
    public static ResourceLocation bands() {
        if (made) return BANDS;
        made = true;
        int w = 512, h = 256;
        NativeImage img = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            // each pixel maps to a point on the unit sphere, with the row as colatitude and the
            // column as longitude.
            double th = Math.PI * (y + 0.5) / h;          // colatitude 0..pi
            for (int x = 0; x < w; x++) {
                double ph = 2 * Math.PI * (x + 0.5) / w;  // seamless around
                double nx = Math.sin(th) * Math.cos(ph), ny = Math.cos(th), nz = Math.sin(th) * Math.sin(ph);
                // stripes, churned by swirls so they look stirred not stacked
                double swirl = Math.sin(nx * 7 + Math.sin(ny * 5) * 2) * Math.sin(ny * 6 + nz * 4);
                // any swirl magnitude below 0.45 becomes 0, so only the strong swirl peaks turn
                // into stripes.
                double bands = Mth.m_14008_((Math.abs(swirl) - 0.45) / 0.55, 0, 1);
                // smoothstep softens the stripe edges.
                bands = bands * bands * (3 - 2 * bands);
                double flow = 0.5 + 0.5 * Math.sin(ny * 11 + nx * 3);
                // 85 percent stripes plus 15 percent slow flow gives the grey level, clamped to
                // 0..255 and written as an opaque pixel.
                int v = (int) Mth.m_14008_((bands * 0.85 + flow * 0.15) * 255, 0, 255);
                img.m_84988_(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        DynamicTexture tex = new DynamicTexture(img);
        net.minecraft.client.Minecraft.m_91087_().m_91097_().m_118495_(BANDS, tex);
        tex.m_117960_(true, false); // blur the bands into softly blended stripes
        return BANDS;
    }
}
