/*
 * Holds the hollow shader and a render type built around it. TYPE's shader shard reads the static
 * field through a lambda at draw time, so it picks up whatever register stored. Until that
 * callback runs, the field and get() are null, and HollowRenderer skips drawing.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.client.event.RegisterShadersEvent;

/**
 * The shader and render type the hollow walls are drawn with.
 */
public final class HollowShader extends RenderType {

    /**
     * Assigned only by the callback passed in register.
     */
    @Nullable
    private static ShaderInstance shader;

    /**
     * The walls drawn by this type: the hollow shader with transparency, culling, lightmap, overlay,
     * depth test and write mask set.
     */
    public static final RenderType TYPE = m_173215_(
            "thisisunreal_hollow",
            DefaultVertexFormat.f_85822_,
            VertexFormat.Mode.QUADS,
            65536,
            false,
            false,
            CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
                    .m_110685_(f_110134_)
                    .m_110661_(f_110158_)
                    .m_110671_(f_110153_)
                    .m_110677_(f_110155_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110114_)
                    .m_110691_(false));

    /**
     * Private, so nothing outside this class makes an instance; TYPE comes from the inherited
     * factory instead.
     */
    private HollowShader(String name, VertexFormat format, VertexFormat.Mode mode, int buffer,
                         boolean affectsCrumbling, boolean sortOnUpload,
                         Runnable setup, Runnable clear) {
        super(name, format, mode, buffer, affectsCrumbling, sortOnUpload, setup, clear);
    }

    /**
     * Creating the ShaderInstance loads the "hollow" shader through the event's resource provider
     * and may throw IOException; the callback then stores the result for TYPE and get.
     */
    static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(), ThisIsUnreal.id("hollow"), DefaultVertexFormat.f_85822_),
                s -> shader = s);
    }

    @Nullable
    static ShaderInstance get() {
        // Null before register's callback has run.
        return shader;
    }
}
