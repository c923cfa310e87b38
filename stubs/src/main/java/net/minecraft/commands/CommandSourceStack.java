// Stand-in for the host's CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Who runs a command: a player (or the server itself when player is null) with a permission level.
public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permission;

    public CommandSourceStack(ServerPlayer player, int permission) {
        this.player = player;
        this.permission = permission;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** Tells the runner; the host shows it as a system line. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        host.Shown.line("system", message.get().getString());
    }
}
