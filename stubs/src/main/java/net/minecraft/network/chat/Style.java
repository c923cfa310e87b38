// Stand-in for the host's Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Immutable: a colour (null for none) and the bold and italic flags.
public final class Style {
    public static final Style f_131099_ = new Style(null, false, false);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;

    private Style(ChatFormatting color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    // This style with one more formatting code applied.
    public Style with(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic);
            case ITALIC -> new Style(color, bold, true);
            default -> new Style(f, bold, italic);
        };
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
