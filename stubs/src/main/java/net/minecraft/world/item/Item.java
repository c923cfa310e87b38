// Stand-in for the host's Item.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    @Nullable
    ResourceLocation vanillaId;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The registry name: the field name for the vanilla constants, the registered name otherwise. */
    public ResourceLocation id() {
        return vanillaId != null ? vanillaId : ForgeRegistries.ITEMS.getKey(this);
    }

    @Nullable
    public static Item byId(ResourceLocation id) {
        Item item = Items.byId(id);
        return item != null ? item : ForgeRegistries.ITEMS.getValue(id);
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    /** "item.namespace.path". */
    public String m_5524_() {
        ResourceLocation id = id();
        // An item with no registry id gets "item.unregistered" in this stub, while Minecraft's own
        // naming gives "unregistered_sadface".
        return "item." + (id == null ? "unregistered" : id.m_135827_() + "." + id.getPath());
    }

    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    /**
     * Always NONE in this stub; Minecraft gives EAT for food items.
     */
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Called each tick while the stack is in an entity's inventory. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    @Override
    public String toString() {
        return String.valueOf(id());
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        /**
         * The rarity is dropped in this stub; Minecraft stores it on the item.
         */
        public Properties m_41497_(Rarity rarity) {
            return this;
        }
    }
}
