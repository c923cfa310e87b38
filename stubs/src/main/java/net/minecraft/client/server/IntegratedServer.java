// Stand-in for the host's IntegratedServer.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server inside the game, run by host.ServerBoot. */
public class IntegratedServer extends MinecraftServer {
}
