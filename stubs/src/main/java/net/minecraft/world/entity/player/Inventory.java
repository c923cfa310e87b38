// Stand-in for the host's Inventory.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// A player's 36 slots (0-8 the hotbar) and the off hand, as one container of 37.
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public final Player player;
    /** The hotbar slot in the main hand. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }

    /** Each tick every stack held is told it sits in the inventory (its slot, and whether it is in hand). */
    public void tick() {
        for (int i = 0; i < f_35974_.size(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_()) s.m_41720_().m_6883_(s, player.m_9236_(), player, i, i == selected);
        }
        ItemStack off = offhand.get(0);
        if (!off.m_41619_()) off.m_41720_().m_6883_(off, player.m_9236_(), player, 0, false);
    }

    /** Puts the stack into the inventory, onto like stacks first; what fits leaves the given stack. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && s.sameItemAndTag(stack)) {
                int n = Math.min(stack.m_41613_(), s.maxStackSize() - s.m_41613_());
                if (n > 0) {
                    s.setCount(s.m_41613_() + n);
                    stack.m_41774_(n);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) f_35974_.set(i, stack.split(stack.maxStackSize()));
        }
        return stack.m_41619_();
    }

    /** Whether any slot holds the stack's item. */
    public boolean m_36063_(ItemStack stack) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (!s.m_41619_() && s.m_150930_(stack.m_41720_())) return true;
        }
        return false;
    }

    /**
     * Removes up to max matching items (all of them when max is negative) from this inventory and the
     * given container, and gives back how many; with max 0 it only counts them.
     */
    public int m_36022_(Predicate<ItemStack> match, int max, Container other) {
        int done = 0;
        for (Container c : new Container[] {this, other}) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_() || !match.test(s)) continue;
                if (max == 0) {
                    done += s.m_41613_();
                    continue;
                }
                int n = max < 0 ? s.m_41613_() : Math.min(max - done, s.m_41613_());
                s.m_41774_(n);
                done += n;
                if (max > 0 && done >= max) return done;
            }
        }
        return done;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + offhand.size();
    }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot < f_35974_.size() ? f_35974_.get(slot) : offhand.get(slot - f_35974_.size());
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        return s.m_41619_() ? ItemStack.f_41583_ : s.split(amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < f_35974_.size()) f_35974_.set(slot, stack);
        else offhand.set(slot - f_35974_.size(), stack);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return player == this.player && player.m_6084_();
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
    }
}
