// Stand-in for the host's TextureAtlas.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Sprites stitched into one texture. The host has no images, so each sprite asked for gets the
 * next free cell of a 64 x 64 grid.
 */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private static final int GRID = 64;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size() % (GRID * GRID);
            float u = (cell % GRID) / (float) GRID, v = (cell / GRID) / (float) GRID;
            return new TextureAtlasSprite(location, n, u, u + 1f / GRID, v, v + 1f / GRID);
        });
    }
}
