// Stand-in for the host's PlayerList.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

// The players logged in to the server.
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final int viewDistance = 10;

    public List<ServerPlayer> players() {
        return players;
    }

    /** View distance in chunks. */
    public int m_11312_() {
        return viewDistance;
    }
}
