// Stand-in for the host's ServerChatEvent.
package net.minecraftforge.event;

public class ServerChatEvent {
}
