/*
 * Builds a container menu from a 7-slot parts container plus the opener's 27 main and 9 hotbar
 * slots: menu indices 0-6 are parts and 7-42 are inventory. Each part slot accepts only the item
 * PcCaseBlock.partFor gives for its index and holds at most one item. Shift-clicking moves a part
 * into the inventory, or moves an inventory item into the first empty part slot that accepts it.
 * The menu stays open only while the parts container says the player may still use it.
 */
package com.fenlerel.thisisunreal.menu;

import com.fenlerel.thisisunreal.block.PcCaseBlock;
import com.fenlerel.thisisunreal.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The PC case menu: 7 part slots, each taking one matching part, above the opener's inventory. */
public class PcCaseMenu extends AbstractContainerMenu {

    /** Positions of the part slots in the GUI. */
    public static final int[][] SLOTS = {
            {20, 70}, {64, 30}, {100, 30}, {118, 30}, {140, 70}, {20, 30}, {100, 74}
    };

    /**
     * Supplied by the caller; the buffer constructor substitutes a fresh, empty 7-slot container.
     */
    private final Container parts;

    /**
     * The buffer is never read.
     */
    public PcCaseMenu(int id, Inventory inventory, @Nullable FriendlyByteBuf ignored) {
        this(id, inventory, new SimpleContainer(7));
    }

    public PcCaseMenu(int id, Inventory inventory, Container parts) {
        super((MenuType) ModMenus.PC_CASE.get(), id);
        this.parts = parts;

        for (int i = 0; i < 7; i++) {
            // Copy of the loop index captured by the anonymous slot, so each slot checks its own
            // part.
            final int slot = i;
            m_38897_(new Slot(parts, i, SLOTS[i][0], SLOTS[i][1]) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_150930_((Item) PcCaseBlock.partFor(slot).get());
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }

        // The opener's inventory
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Main inventory indices 9-35 are laid out 18 pixels apart from y=124; for
                // example, row 1, column 2 is index 20 at (44,142).
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 124 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Hotbar indices 0-8 sit in one row at y=182.
            m_38897_(new Slot(inventory, col, 8 + col * 18, 182));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            // An empty source slot moves nothing and returns the empty stack.
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int parts = 7;
        if (index < parts) {
            // From a part slot, the stack goes into the range from index 7 to the end; the true
            // flag fills from the end first.
            if (!m_38903_(stack, parts, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            boolean moved = false;
            // Tries the part slots in order and stops at the first one that accepts the stack and
            // is empty; its size limit of 1 lets only one item move.
            for (int i = 0; i < parts && !moved; i++) {
                if (f_38839_.get(i).m_5857_(stack) && !f_38839_.get(i).m_6657_()) {
                    moved = m_38903_(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.f_41583_;
            }
        }
        // Clears the source slot if it was emptied; otherwise marks it changed so the remainder
        // syncs.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returns the copy taken before the move.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return parts.m_6542_(player);
    }
}
