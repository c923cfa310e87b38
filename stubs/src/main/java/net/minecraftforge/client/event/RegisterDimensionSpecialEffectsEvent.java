// Stand-in for the host's RegisterDimensionSpecialEffectsEvent.
package net.minecraftforge.client.event;

public class RegisterDimensionSpecialEffectsEvent {
}
