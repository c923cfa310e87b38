// Stand-in for the host's FormattedText.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    // Plain text as a FormattedText, for the host's line splitting.
    static FormattedText of(String text) {
        return () -> text;
    }
}
