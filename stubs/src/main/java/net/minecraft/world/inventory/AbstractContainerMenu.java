// Stand-in for the host's AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots a player works with while a menu is open, and the stack held on the cursor. */
public abstract class AbstractContainerMenu {
    /** The slot index that means a click outside the window. */
    public static final int OUTSIDE = -999;

    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> type;
    private final int containerId;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.containerId = containerId;
    }

    public MenuType<?> type() {
        return type;
    }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** Shift-click on a slot: moves its stack elsewhere and gives back what was there, or empty. */
    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public ItemStack carried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive): first onto
     * matching stacks, then into empty slots that accept it. Returns whether anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.maxStackSize() > 1) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (there.m_41619_() || !there.sameItemAndTag(stack)) continue;
                int n = Math.min(stack.m_41613_(), slot.maxStackSize(there) - there.m_41613_());
                if (n <= 0) continue;
                there.setCount(there.m_41613_() + n);
                stack.m_41774_(n);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.split(slot.maxStackSize(stack)));
            moved = true;
        }
        return moved;
    }

    /**
     * A click on a slot (or OUTSIDE). quickMove is the shift-click; otherwise button 0 takes or puts
     * the whole stack and button 1 half of it, or a single item.
     */
    public void clicked(int index, int button, boolean quickMove, Player player) {
        if (index == OUTSIDE) {
            if (carried.m_41619_()) return;
            ItemStack drop = button == 0 ? carried : carried.split(1);
            if (drop == carried) carried = ItemStack.f_41583_;
            player.m_36176_(drop, false);
            return;
        }
        if (index < 0 || index >= f_38839_.size()) return;
        if (quickMove) {
            m_7648_(player, index);
            return;
        }
        Slot slot = f_38839_.get(index);
        ItemStack there = slot.m_7993_();
        if (there.m_41619_()) {
            if (carried.m_41619_() || !slot.m_5857_(carried)) return;
            int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.maxStackSize(carried));
            slot.m_5852_(carried.split(n));
        } else if (carried.m_41619_()) {
            carried = slot.remove(button == 0 ? there.m_41613_() : (there.m_41613_() + 1) / 2);
        } else if (there.sameItemAndTag(carried)) {
            if (!slot.m_5857_(carried)) return;
            int room = slot.maxStackSize(there) - there.m_41613_();
            int n = Math.min(Math.min(room, carried.m_41613_()), button == 0 ? Integer.MAX_VALUE : 1);
            if (n <= 0) return;
            there.setCount(there.m_41613_() + n);
            carried.m_41774_(n);
            slot.m_6654_();
        } else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.maxStackSize(carried)) {
            ItemStack held = carried;
            carried = there;
            slot.m_5852_(held);
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    /** The menu closes: whatever is on the cursor goes back to the player, or drops. */
    public void removed(Player player) {
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }
}
