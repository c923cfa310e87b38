// Stand-in for the host's FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    // Feeds each code point to the sink; false when the sink stopped early.
    boolean m_13731_(FormattedCharSink sink);

    // One run of text in one style, for the host's Font.
    static FormattedCharSequence of(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                if (!sink.accept(i, style, text.codePointAt(i))) return false;
            }
            return true;
        };
    }
}
