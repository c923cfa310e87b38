// Stand-in for the host's StringSplitter.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Wraps text at word boundaries to a width in pixels, every character being charWidth wide. */
public class StringSplitter {
    private final int charWidth;

    public StringSplitter(int charWidth) {
        this.charWidth = charWidth;
    }

    public List<FormattedText> m_92432_(String text, int width, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text, width)) out.add(FormattedText.of(line));
        return out;
    }

    /** The lines of text, each at most width pixels, broken at spaces (inside a word only when it is too long). */
    public List<String> wrap(String text, int width) {
        int max = Math.max(1, width / charWidth);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                int room = line.length() == 0 ? max : max - line.length() - 1;
                if (word.length() > room && line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                while (word.length() > max) {
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
