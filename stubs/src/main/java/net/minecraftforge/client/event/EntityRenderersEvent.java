// Stand-in for the host's EntityRenderersEvent.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
}
