// Stand-in for the host's PostChain.
package net.minecraft.client.renderer;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A post-processing chain read from its JSON; running it draws nothing. */
public class PostChain implements AutoCloseable {
    private final String name;
    private int width;
    private int height;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation location)
            throws IOException, JsonParseException {
        this.name = location.toString();
        try (InputStream in = resources.open(location); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Only checks that the file holds a JSON object; the game builds targets and passes
            // from it.
            JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IllegalStateException e) {
            throw new JsonParseException("Invalid post chain " + location, e);
        }
        this.width = screen.f_83915_;
        this.height = screen.f_83916_;
    }

    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws nothing, unlike the game, whose chain runs every pass.
     */
    public void m_110023_(float partialTick) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "PostChain[" + name + " " + width + "x" + height + "]";
    }
}
