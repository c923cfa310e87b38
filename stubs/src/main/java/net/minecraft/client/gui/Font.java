// Stand-in for the host's Font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** A font with one fixed advance for every character; drawing draws nothing. */
public class Font {
    /**
     * Every character advances 6 pixels here, unlike Minecraft's Font, whose widths come from each
     * glyph.
     */
    private static final int CHAR_WIDTH = 6;
    private final StringSplitter splitter = new StringSplitter(CHAR_WIDTH);

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.m_13731_((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest start of text that fits in width. */
    public String m_92834_(String text, int width) {
        int n = Math.max(0, Math.min(text.length(), width / CHAR_WIDTH));
        return text.substring(0, n);
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : splitter.wrap(text.getString(), width)) out.add(FormattedCharSequence.of(line, Style.f_131099_));
        return out;
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    /**
     * Nothing is drawn, unlike Minecraft's Font; only x plus the fixed-width measure comes back.
     */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text);
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text);
    }
}
