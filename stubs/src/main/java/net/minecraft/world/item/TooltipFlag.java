// Stand-in for the host's TooltipFlag.
package net.minecraft.world.item;

/** Whether tooltips show the advanced lines. */
public enum TooltipFlag {
    NORMAL
}
