// Stand-in for the host's block tag data: tags read from data/<ns>/tags/blocks/<path>.json on the classpath.
package net.minecraft.world.level.block;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The block ids in each tag, loaded on first use; a tag with no file holds nothing. */
final class BlockTagData {
    private static final Map<ResourceLocation, Set<String>> TAGS = new HashMap<>();

    static boolean contains(TagKey<Block> tag, Block block) {
        ResourceLocation id = block.id();
        return id != null && ids(tag.location(), new HashSet<>()).contains(id.toString());
    }

    private static Set<String> ids(ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<String> known = TAGS.get(tag);
        if (known != null) return known;
        Set<String> ids = new HashSet<>();
        if (!seen.add(tag)) return ids;
        // Reads one classpath file per tag and caches it for good; the game merges a tag's files
        // from every data pack and reloads them with the packs.
        String path = "data/" + tag.m_135827_() + "/tags/blocks/" + tag.getPath() + ".json";
        try (InputStream in = BlockTagData.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : json.getAsJsonArray("values")) {
                    String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (v.startsWith("#")) ids.addAll(ids(new ResourceLocation(v.substring(1)), seen));
                    else ids.add(new ResourceLocation(v).toString());
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Bad block tag file " + path, e);
        }
        TAGS.put(tag, ids);
        return ids;
    }
}
