// Stand-in for the host's BuildCreativeModeTabContentsEvent.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
