// Stand-in for the host's TextureManager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Keeps the textures registered by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public TextureManager() {
        textures.put(TextureAtlas.f_118259_, new TextureAtlas(TextureAtlas.f_118259_));
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        // Unregistered locations give null here; Minecraft loads and registers a new texture
        // instead.
        return textures.get(location);
    }
}
