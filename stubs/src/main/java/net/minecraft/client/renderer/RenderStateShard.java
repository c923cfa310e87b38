// Stand-in for the host's RenderStateShard.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** One named piece of render state with what it does on setup and clear. */
public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard(() -> GameRenderer.shader("rendertype_entity_cutout", DefaultVertexFormat.f_85812_));
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(() -> GameRenderer.shader("rendertype_lightning", DefaultVertexFormat.f_85815_));
    protected static final ShaderStateShard f_173101_ = new ShaderStateShard(() -> GameRenderer.shader("position_color_tex", DefaultVertexFormat.f_85818_));
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency");
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard(true);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    private final String name;
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void m_110185_() {
        setup.run();
    }

    public void m_110188_() {
        clear.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation location, boolean blur, boolean mipmap) {
            // Binds nothing here; the game's texture shard makes this texture the shader's texture
            // on setup.
            super("texture[" + location + (blur ? ", blur" : "") + (mipmap ? ", mipmap" : "") + "]", () -> {}, () -> {});
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            // Setup and clear do nothing here; the game's transparency shards turn blending on
            // with their blend function and turn it off on clear.
            super(name, () -> {}, () -> {});
        }
    }

    /**
     * Like transparency, these depth, cull, lightmap, overlay and write mask shards change no
     * render state here; the game's set each one on setup.
     */
    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test[" + function + "]", () -> {}, () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> {}, () -> {});
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap[" + lightmap + "]", () -> {}, () -> {});
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay[" + overlay + "]", () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask[color=" + color + ", depth=" + depth + "]", () -> {}, () -> {});
        }
    }
}
