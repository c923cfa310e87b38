// Stand-in for the host's BlockTags.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// The block tags the mod names, each at minecraft:<field name>.
public final class BlockTags {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "block"));

    public static final TagKey<Block> f_13035_ = tag("f_13035_");
    public static final TagKey<Block> f_13061_ = tag("f_13061_");

    private static TagKey<Block> tag(String name) {
        return new TagKey<>(BLOCK, new ResourceLocation("minecraft", name));
    }
}
