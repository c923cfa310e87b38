// Stand-in for the host's ChatFormatting.
package net.minecraft;

// The colours and formats the mod names; BOLD and ITALIC are formats, the rest colours.
public enum ChatFormatting {
    DARK_RED, DARK_GRAY, GRAY, RED, YELLOW, WHITE, BOLD, ITALIC
}
