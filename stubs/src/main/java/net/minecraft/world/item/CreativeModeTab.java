// Stand-in for the host's CreativeModeTab.
package net.minecraft.world.item;

/** A creative inventory tab; the host knows tabs only by their keys in CreativeModeTabs. */
public class CreativeModeTab {
}
