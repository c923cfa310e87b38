// Stand-in for the host's InventoryMenu.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: the 2x2 crafting grid (menu slots 0-3) over the 36 inventory slots (4-39). */
public class InventoryMenu extends AbstractContainerMenu {
    /** The texture atlas block sprites live on. */
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private static final int GRID = 4;

    private final Container craftSlots = new SimpleContainer(GRID);

    /** active: whether this is the server's copy; the host keeps one menu either way. */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < GRID; i++) m_38897_(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
    }

    public Container m_39730_() {
        return craftSlots;
    }

    /** Grid to inventory; main rows to the hotbar and back. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int hotbar = GRID + 27;
        boolean moved = index < GRID ? m_38903_(stack, GRID, f_38839_.size(), false)
                : index < hotbar ? m_38903_(stack, hotbar, f_38839_.size(), false)
                : m_38903_(stack, GRID, hotbar, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
