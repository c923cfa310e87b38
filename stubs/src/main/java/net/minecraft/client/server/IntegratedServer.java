// Stand-in for the host's IntegratedServer.
package net.minecraft.client.server;

public class IntegratedServer extends MinecraftServer {
}
