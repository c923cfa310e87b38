/*
 * Opens with the subject's status lines, echoes each typed command, and answers it with a canned
 * reply picked by matching English or Russian words. Lines and their colours are kept in two
 * parallel lists that are trimmed together. Render draws these lines top to bottom over a dark
 * bordered panel with scanlines, with the input box below the panel.
 */
package com.fenlerel.thisisunreal.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Terminal screen for a facility subject: shows its status and answers a few typed commands.
 * Only the last 16 lines are kept.
 */
public final class ObjectScreen extends Screen {
	private static final int GREEN = 0x44FF77;
	private static final int DIM = 0x2A9A4A;
	private static final int RED = 0xFF3A3A;
	private static final int WHITE = 0xE8E8E8;

	private final FacilityScene.Subject subject;

	/**
	 * Parallel lists: colours.get(i) is the colour of lines.get(i), and add is the only place that
	 * changes them, so they always stay the same length.
	 */
	private final List<Component> lines = new ArrayList<>();
	private final List<Integer> colours = new ArrayList<>();

	private EditBox box;

	ObjectScreen(FacilityScene.Subject subject) {
		super(Component.m_237110_("object.thisisunreal.title", subject.id()));
		this.subject = subject;
		status();
	}

	private void add(Component line, int colour) {
		this.lines.add(line);
		this.colours.add(colour);

		// Removes the oldest entries first. With 16 lines spaced 11 pixels apart and starting 8
		// below the panel top, the last line starts at 173, inside the 220-pixel panel.
		while (this.lines.size() > 16) {
			this.lines.remove(0);
			this.colours.remove(0);
		}
	}

	private void status() {
		add(Component.m_237110_("object.thisisunreal.title", this.subject.id()), WHITE);
		add(Component.m_237110_("object.thisisunreal.name", this.subject.name()), GREEN);
		// Only loads above 94 show red, so 94 itself stays green; the unstable line below uses the
		// same rule with 10.
		add(Component.m_237110_("object.thisisunreal.load", this.subject.load()),
			this.subject.load() > 94 ? RED : GREEN
		);
		add(Component.m_237110_("object.thisisunreal.unstable", this.subject.unstable()),
			this.subject.unstable() > 10 ? RED : GREEN
		);
		add(Component.m_237110_("object.thisisunreal.emotions",
			this.subject.calm(), this.subject.fear(), this.subject.joy(), this.subject.grief()
		), GREEN);

		Component state = Component.m_237115_(
			this.subject.awake() ? "object.thisisunreal.state_awake" : "object.thisisunreal.state_sim"
		);

		add(state, this.subject.awake() ? RED : DIM);
		add(Component.m_237115_("object.thisisunreal.help"), DIM);
	}

	@Override
	protected void m_7856_() {
		// Places the input box 92 below the screen centre, the same y at which render draws the
		// green ">" prompt.
		int top = this.f_96544_ / 2 + 92;
		this.box = new EditBox(this.f_96547_, this.f_96543_ / 2 - 150, top, 300, 18, Component.m_237119_());
		this.box.m_94199_(48);
		this.box.m_94202_(GREEN);
		this.box.m_94182_(false);
		m_142416_(this.box);
		m_264313_(this.box);
	}

	@Override
	public boolean m_7933_(int key, int scan, int modifiers) {
		// 257 and 335 are the GLFW key codes for Enter and keypad Enter. Blank input goes to the
		// default handling, so an empty Enter adds no line.
		if (key == 257 || key == 335) {
			if (this.box.m_94155_().isBlank()) return super.m_7933_(key, scan, modifiers);

			String typed = this.box.m_94155_().trim();
			this.box.m_94144_("");
			add(Component.m_237113_("> " + typed), WHITE);

			// Locale.ROOT keeps lower-casing independent of the user's locale. The prefix checks
			// below also accept longer input, e.g. "wake 3", "opened" or "разбудить".
			String c = typed.toLowerCase(Locale.ROOT);
			if (c.equals("help") || c.equals("помощь")) {
				add(Component.m_237115_("object.thisisunreal.commands"), DIM);
			} else if (c.equals("status") || c.equals("статус")) {
				status();
			} else if (c.startsWith("wake") || c.startsWith("release") || c.startsWith("open")
				|| c.startsWith("разбуд") || c.startsWith("откр") || c.startsWith("выпуст")) {
				// Waking or releasing the subject is always refused.
				add(Component.m_237115_("object.thisisunreal.denied"), RED);
			} else if (c.startsWith("load") || c.startsWith("нагруз")) {
				add(Component.m_237115_("object.thisisunreal.load_locked"), RED);
			} else {
				add(Component.m_237115_("object.thisisunreal.unknown"), DIM);
			}
			return true;
		}
		return super.m_7933_(key, scan, modifiers);
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		int x0 = this.f_96543_ / 2 - 160;
		int y0 = this.f_96544_ / 2 - 100;

		// Draws three layers in order: a translucent black overlay across the whole screen, a
		// two-pixel green frame, then the near-black 320x220 panel.
		g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
		g.m_280509_(x0 - 2, y0 - 2, x0 + 322, y0 + 222, 0xFF1C3A24);
		g.m_280509_(x0, y0, x0 + 320, y0 + 220, 0xFF020604);

		for (int i = 0; i < this.lines.size(); i++) {
			g.m_280614_(this.f_96547_, this.lines.get(i), x0 + 8, y0 + 8 + i * 11, this.colours.get(i), false);
		}

		g.m_280056_(this.f_96547_, ">", x0 + 4, this.f_96544_ / 2 + 92, GREEN, false);

		// Scanlines.
		for (int y = y0; y < y0 + 220; y += 3) {
			// Draws a one-pixel translucent black stripe on every third row after the text, so the
			// stripes also cross the letters.
			g.m_280509_(x0, y, x0 + 320, y + 1, 0x18000000);
		}

		// Calling super last draws the edit box after the panel, so it is not covered.
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
