// Stand-in for the host's AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import java.util.ArrayList;
import java.util.List;

/** A screen over a container menu, its background image centred on the screen. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private final T menu;
    protected final Component f_169604_;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    private int titleLabelX = 8;
    private int titleLabelY = 6;
    protected int f_97730_ = 8;
    protected int f_97731_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, titleLabelX, titleLabelY, 0x404040, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Unlike the game, which also draws the slots' items and the carried item, this stub never
        // draws them.
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /** The tooltip of the item under the mouse (none while carrying one): its name, then its own lines. */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null || !slot.m_6657_() || !menu.carried().m_41619_()) return;
        ItemStack stack = slot.m_7993_();
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41720_().m_7626_(stack));
        stack.m_41720_().m_7373_(stack, f_96541_.f_91073_, lines, TooltipFlag.NORMAL);
        // In this stub every line is drawn as plain text at the same mouse point, where the game
        // stacks them in a tooltip box.
        for (Component line : lines) g.m_280614_(f_96547_, line, mouseX, mouseY, 0xFFFFFF, true);
    }

    /** The slot whose 16x16 square is under the point, or null. */
    private Slot slotAt(int mouseX, int mouseY) {
        for (Slot slot : menu.f_38839_) {
            int x = mouseX - f_97735_ - slot.x;
            int y = mouseY - f_97736_ - slot.y;
            // Only the exact 16x16 square counts here; the game's hover test reaches one pixel
            // further on each side.
            if (x >= 0 && x < 16 && y >= 0 && y < 16) return slot;
        }
        return null;
    }

    /** Where the centre of the menu's slot is on the screen. */
    public int[] slotCentre(int index) {
        Slot slot = menu.f_38839_.get(index);
        return new int[] {f_97735_ + slot.x + 8, f_97736_ + slot.y + 8};
    }

    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.closeContainer();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
