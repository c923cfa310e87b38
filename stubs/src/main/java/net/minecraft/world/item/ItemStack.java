// Stand-in for the host's ItemStack.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** A count of one item, with an optional tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || count <= 0;
    }

    /** The item, or null for the empty stack. */
    @Nullable
    public Item m_41720_() {
        return m_41619_() ? null : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) {
        setCount(count - amount);
    }

    public int maxStackSize() {
        return item == null ? 64 : item.maxStackSize();
    }

    /** Takes up to amount items off into a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack out = m_41777_();
        out.setCount(n);
        m_41774_(n);
        return out;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    /** Same item and an equal tag; the counts may differ. */
    public boolean sameItemAndTag(ItemStack other) {
        return m_41720_() == other.m_41720_() && Objects.equals(tag, other.tag);
    }

    public boolean m_41782_() {
        return tag != null;
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Writes the item's id, "Count" and any "tag" into the given tag. */
    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", m_41619_() ? "minecraft:air" : item.id().toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** A stack read back from what save wrote; an unknown item gives the empty stack. */
    public static ItemStack load(CompoundTag in) {
        Item item = Item.byId(new ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").copy();
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + (m_41619_() ? "air" : item.id());
    }
}
