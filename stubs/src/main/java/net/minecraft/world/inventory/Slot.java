// Stand-in for the host's Slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a slot of some container, drawn at x, y. */
public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public int m_6641_() {
        return container.maxStackSize();
    }

    /** How many of this stack the slot holds at most. */
    public int maxStackSize(ItemStack stack) {
        return Math.min(m_6641_(), stack.maxStackSize());
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() {
        container.m_6596_();
    }

    public ItemStack remove(int amount) {
        return container.m_7407_(slot, amount);
    }
}
