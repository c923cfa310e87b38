// Stand-in for the host's GameRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class GameRenderer {
    /** The game's own core shaders, loaded on first use from assets/minecraft/shaders/core (the host ships none). */
    private static final Map<String, Optional<ShaderInstance>> CORE_SHADERS = new HashMap<>();
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    /** The core shader of that name, or null when its files are not there. */
    static ShaderInstance shader(String name, VertexFormat format) {
        return CORE_SHADERS.computeIfAbsent(name, n -> {
            try {
                return Optional.of(new ShaderInstance(ResourceManager.CLASSPATH, new ResourceLocation("minecraft", n), format));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    public static ShaderInstance m_172811_() {
        return shader("position_color", DefaultVertexFormat.f_85815_);
    }

    public static ShaderInstance m_172820_() {
        return shader("position_tex_color", DefaultVertexFormat.f_85819_);
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public LightTexture m_109154_() {
        return lightTexture;
    }

    public ItemInHandRenderer itemInHandRenderer() {
        return itemInHandRenderer;
    }
}
