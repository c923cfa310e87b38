/*
 * Draws the container screen for PcCaseMenu: a 176x206 background texture, the title and inventory
 * labels, and a half-size name under each part slot. Slot positions come from PcCaseMenu.SLOTS.
 * Render draws the background dim first, then the screen, then the tooltip for the hovered item.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.menu.PcCaseMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class PcCaseScreen extends AbstractContainerScreen<PcCaseMenu> {
	private static final ResourceLocation BACKGROUND = ThisIsUnreal.id("textures/gui/pc_case.png");
	/**
	 * Entry i labels PcCaseMenu.SLOTS[i], so this order must match the menu's slot table; "ram"
	 * appears twice for two slots.
	 */
	private static final String[] NAMES = {"gpu", "cpu", "ram", "ram", "ssd", "usb", "note"};

	public PcCaseScreen(PcCaseMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);

		this.f_97726_ = 176;
		this.f_97727_ = 206;
		// Moves the inventory label down to y 113 to suit the taller background.
		this.f_97731_ = 113;
	}

	@Override
	protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		g.m_280218_(BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
	}

	@Override
	protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
		g.m_280614_(this.f_96547_, this.f_96539_, 8, 4, 0x9AE8FF, false);
		g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xA0A0A0, false);

		// A half-size label below each part slot.
		for (int i = 0; i < NAMES.length; i++) {
			String name = Component.m_237115_("gui.thisisunreal.pc_case." + NAMES[i]).getString();
			// Centres the half-scale label on a 16-pixel slot: at scale 0.5 the text is width / 2
			// wide, so it starts width / 4 left of the slot's centre. For example, a 40-pixel name
			// starts 10 pixels left of slot x + 8.
			int x = PcCaseMenu.SLOTS[i][0] + 8 - this.f_96547_.m_92895_(name) / 4;

			g.m_280168_().m_85836_();
			g.m_280168_().m_252880_(x, PcCaseMenu.SLOTS[i][1] + 19, 0f);
			g.m_280168_().m_85841_(0.5f, 0.5f, 1f);
			g.m_280056_(this.f_96547_, name, 0, 0, 0x7FD8C0, false);
			g.m_280168_().m_85849_();
		}
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);
		super.m_88315_(g, mouseX, mouseY, partialTick);
		this.m_280072_(g, mouseX, mouseY);
	}
}
