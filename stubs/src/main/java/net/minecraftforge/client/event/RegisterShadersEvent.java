// Stand-in for the host's RegisterShadersEvent.
package net.minecraftforge.client.event;

public class RegisterShadersEvent {
}
