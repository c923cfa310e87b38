// Stand-in for the host's BlockItem.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The item of a block; the block's asItem gives it back. */
public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The item made for a block, or null when it has none. */
    public static Item forBlock(Block block) {
        return BY_BLOCK.get(block);
    }

    /** A block item is named after its block: "block.namespace.path". */
    @Override
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? super.m_5524_() : "block." + id.m_135827_() + "." + id.getPath();
    }
}
