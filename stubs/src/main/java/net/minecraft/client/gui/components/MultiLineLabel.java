// Stand-in for the host's MultiLineLabel.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Text wrapped once to a width, drawn line by line. */
public class MultiLineLabel {
    public static final MultiLineLabel f_94331_ = new MultiLineLabel(null, List.of());

    private final Font font;
    private final List<FormattedCharSequence> lines;

    private MultiLineLabel(Font font, List<FormattedCharSequence> lines) {
        this.font = font;
        this.lines = lines;
    }

    public static MultiLineLabel m_94341_(Font font, FormattedText text, int width) {
        return new MultiLineLabel(font, font.m_92923_(text, width));
    }

    /** Draws each line centred on x, lineHeight apart from y; returns the y below the last line. */
    public int m_6514_(GuiGraphics g, int x, int y, int lineHeight, int color) {
        for (FormattedCharSequence line : lines) {
            g.m_280364_(font, line, x, y, color);
            y += lineHeight;
        }
        return y;
    }
}
