// Stand-in for the host's RenderType.
package net.minecraft.client.renderer;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A named render state with its vertex format, mode and buffer size. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> MADE = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // affectsCrumbling and sortOnUpload are ignored here; in the game sortOnUpload has the
        // quads sorted by distance from the camera when the batch ends.
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    protected static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                          boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** One type per name and texture, made on first use. */
    private static RenderType entity(String name, ResourceLocation texture, TransparencyStateShard transparency,
                                     CullStateShard cull, WriteMaskStateShard mask) {
        return MADE.computeIfAbsent(name + "[" + texture + "]", k -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, transparency != f_110134_, CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(() -> GameRenderer.shader("rendertype_" + name, DefaultVertexFormat.f_85812_)))
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(transparency).m_110661_(cull).m_110671_(f_110153_).m_110677_(f_110155_)
                        .m_110687_(mask).m_110691_(true)));
    }

    private static RenderType untextured(String name, TransparencyStateShard transparency) {
        return MADE.computeIfAbsent(name, k -> m_173215_(name, DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 256, false, true, CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(() -> GameRenderer.shader("rendertype_" + name, DefaultVertexFormat.f_85815_)))
                        .m_110685_(transparency).m_110687_(f_110115_).m_110691_(false)));
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return entity("entity_cutout", texture, f_110134_, f_110158_, f_110114_);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, f_110134_, f_110110_, f_110114_);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, f_110139_, f_110110_, f_110114_);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, f_110139_, f_110110_, f_110115_);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return entity("eyes", texture, f_110135_, f_110158_, f_110115_);
    }

    public static RenderType m_110502_() {
        return untextured("lightning", f_110136_);
    }

    public static RenderType m_269166_() {
        return untextured("debug_quads", f_110139_);
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + super.toString() + ":" + state + "]";
        }
    }

    /** The shards a composite type sets up, in order. */
    public static final class CompositeState {
        final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState" + states + (outline ? "+outline" : "");
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture;
            private ShaderStateShard shader;
            private TransparencyStateShard transparency;
            private DepthTestStateShard depthTest;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private WriteMaskStateShard writeMask;

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) {
                this.overlay = overlay;
                return this;
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                ImmutableList.Builder<RenderStateShard> list = ImmutableList.builder();
                // Unset slots are left out here; the game's builder starts each slot at a default,
                // such as depth test <= and culling on, so they are still set up.
                for (RenderStateShard s : new RenderStateShard[]{texture, shader, transparency, depthTest, cull,
                        lightmap, overlay, writeMask})
                    if (s != null) list.add(s);
                return new CompositeState(list.build(), outline);
            }
        }
    }
}
