// Stand-in for the host's GameProfile.
package com.mojang.authlib;

import java.util.UUID;

// Who a player is: their id and name.
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
