// Stand-in for the host's Items.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mod names, each a distinct item with the id minecraft:<field>. */
public class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();

    public static final Item f_42000_ = item("f_42000_");
    public static final Item f_42406_ = item("f_42406_");
    public static final Item f_42410_ = item("f_42410_");
    public static final Item f_42516_ = item("f_42516_");
    public static final Item f_42594_ = item("f_42594_");

    private static Item item(String field) {
        Item item = new Item(new Item.Properties());
        item.vanillaId = new ResourceLocation("minecraft", field);
        BY_ID.put(item.vanillaId, item);
        return item;
    }

    static Item byId(ResourceLocation id) {
        return BY_ID.get(id);
    }
}
