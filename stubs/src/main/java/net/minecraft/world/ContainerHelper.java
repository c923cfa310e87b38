// Stand-in for the host's ContainerHelper.
package net.minecraft.world;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    private static final int COMPOUND = 10;

    /** Splits up to amount items off a slot. */
    public static ItemStack m_18969_(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0 || items.get(slot).m_41619_()) return ItemStack.f_41583_;
        return items.get(slot).split(amount);
    }

    public static ItemStack m_18966_(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.f_41583_;
        return items.set(slot, ItemStack.f_41583_);
    }

    /** Writes the non-empty slots to "Items", each with its "Slot" number. */
    public static CompoundTag m_18973_(CompoundTag tag, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag entry = items.get(i).save(new CompoundTag());
            entry.m_128405_("Slot", i);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
        return tag;
    }

    /** Reads "Items" back into the list; slots not listed are left as they are. */
    public static void m_18980_(CompoundTag tag, List<ItemStack> items) {
        for (Tag t : tag.m_128437_("Items", COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.load(entry));
        }
    }
}
