// Stand-in for the host's FormattedCharSink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSink {
    // Returns false to stop the walk.
    boolean accept(int index, Style style, int codePoint);
}
