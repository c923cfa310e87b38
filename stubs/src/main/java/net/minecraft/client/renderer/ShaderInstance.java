// Stand-in for the host's ShaderInstance.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader: reads its JSON (shaders/core/<name>.json) and keeps the uniforms it declares.
 * Nothing is compiled.
 */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        ResourceLocation json = new ResourceLocation(location.m_135827_(), "shaders/core/" + location.getPath() + ".json");
        try (InputStream in = provider.open(json); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray list = root.has("uniforms") ? root.getAsJsonArray("uniforms") : new JsonArray();
            // Only the uniforms list is read; the game also loads the vertex and fragment
            // programs, samplers and attributes named in this JSON and links them.
            for (JsonElement e : list) {
                JsonObject u = e.getAsJsonObject();
                int count = u.has("count") ? u.get("count").getAsInt() : 1;
                float[] values = new float[count];
                JsonArray given = u.has("values") ? u.getAsJsonArray("values") : new JsonArray();
                for (int i = 0; i < Math.min(count, given.size()); i++) values[i] = given.get(i).getAsFloat();
                uniforms.put(u.get("name").getAsString(), new Uniform(values));
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("Invalid shader " + json + ": " + e.getMessage(), e);
        }
    }

    /** The uniform the shader declares under that name, or null. */
    public Uniform m_173356_(String uniform) {
        return uniforms.get(uniform);
    }

    /**
     * Frees nothing here; the game's close releases the shader's program and uniforms.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "shader " + name;
    }
}
