/*
 * Draws a numbered document as a paper sheet with a title, a stamp and a scrollable body. The
 * constructor turns the number into translation keys, m_7856_ wraps the body to the sheet's inner
 * width and resets the scroll, m_6050_ moves the scroll offset, and m_88315_ draws the visible
 * slice. Scrolling and drawing both read the wrapped list, which stays empty until m_7856_ has
 * run.
 */
package com.fenlerel.thisisunreal.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Shows a numbered document as a sheet of paper with a title, a stamp and scrollable body text. */
public final class DocumentScreen extends Screen {

    private final Component body;
    private List<FormattedCharSequence> wrapped = List.of();
    private int scroll;

    /**
     * Document 3, for example, reads doc.thisisunreal.3.title and doc.thisisunreal.3.body.
     */
    DocumentScreen(int doc) {
        super(Component.m_237115_("doc.thisisunreal." + doc + ".title"));
        this.body = Component.m_237115_("doc.thisisunreal." + doc + ".body");
    }

    /**
     * Capped at 340 and otherwise 40 narrower than f_96543_, so a value of 300 gives a 260-wide
     * sheet.
     */
    private int sheetWidth() { return Math.min(340, f_96543_ - 40); }

    private int sheetHeight() { return Math.min(260, f_96544_ - 30); }

    @Override
    protected void m_7856_() {
        // Wraps 16 pixels inside each side, matching the x0 + 16 text start, and resets scroll
        // because the line count changes with the width.
        this.wrapped = f_96547_.m_92923_(body, sheetWidth() - 32);
        this.scroll = 0;
    }

    /** How many body lines fit on the sheet. */
    private int visible() { return (sheetHeight() - 56) / 10; }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Each notch moves two lines against its sign, clamped to 0..size minus visible; 30 lines
        // with 20 visible caps scroll at 10.
        this.scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * 2, 0, Math.max(0, wrapped.size() - visible()));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int w = sheetWidth(), h = sheetHeight();
        int x0 = (f_96543_ - w) / 2, y0 = (this.f_96544_ - h) / 2;
        // Painted in order: dimming, a shadow offset by 4 pixels, the sheet, then a rule under the
        // title.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x90000000);
        g.m_280509_(x0 + 4, y0 + 4, x0 + w + 4, y0 + h + 4, 0x60000000);
        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xFFEDE8DA);
        g.m_280509_(x0 + 10, y0 + 30, x0 + w - 10, y0 + 31, 0xFF9A9488);
        g.m_280614_(f_96547_, m_96636_(), x0 + 16, y0 + 14, 0xFF7A1A1A, false);

        int lines = visible();
        for (int i = 0; i < lines && scroll + i < wrapped.size(); i++) {
            g.m_280649_(f_96547_, wrapped.get(scroll + i), x0 + 16, y0 + 40 + i * 10, 0xFF2A2A30, false);
        }
        if (wrapped.size() > lines) {
            // Shows the last visible line number over the total, with the arrow only while lines
            // remain below; scroll 10, 20 visible, 30 lines gives 30/30.
            String more = (scroll + lines < wrapped.size() ? "\u25BC " : "") + (scroll + lines) + "/" + wrapped.size();
            g.m_280056_(f_96547_, more, x0 + w - 16 - f_96547_.m_92895_(more), y0 + h - 14, 0xFF7A766C, false);
        }

        // Right-aligned 16 pixels in from the sheet edge, on the title's row.
        g.m_280614_(f_96547_, Component.m_237115_("doc.thisisunreal.stamp"), x0 + w - 16 - f_96547_.m_92852_(Component.m_237115_("doc.thisisunreal.stamp")), y0 + 14, 0xFFB02A2A, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
