// Stand-in for the host's RegisterCommandsEvent.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
