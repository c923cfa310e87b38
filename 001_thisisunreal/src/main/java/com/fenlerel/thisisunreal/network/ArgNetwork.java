/*
 * Sets up one Forge SimpleChannel, registers every packet type on it with its encode, decode and
 * handle functions, and offers two send helpers. Each packet's wire id comes from a counter that
 * goes up with each registration, so the order of the registerMessage calls is the id table.
 * Client and server both run this same list, which is how they agree on the ids. The first five
 * packets may only travel from server to client and the last three only from client to server.
 */
package com.fenlerel.thisisunreal.network;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The one channel, every packet registered by a sequential id. */
public final class ArgNetwork {
    /**
     * The same string is offered as this side's version and checked on both the client and server
     * side, so a peer with any other value fails the channel's version check.
     */
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ThisIsUnreal.id("main"),
        () -> VERSION,
        VERSION::equals,
        VERSION::equals);

    private ArgNetwork() {}

    public static void register() {
        // Ids run 0 to 7 in call order, so inserting a registration in the middle shifts every
        // later id; new packets go at the end.
        int id = 0;
        CHANNEL.registerMessage(id++, BlackoutPacket.class, BlackoutPacket::encode, BlackoutPacket::decode, BlackoutPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CamPacket.class, CamPacket::encode, CamPacket::decode, CamPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ObjectivePacket.class, ObjectivePacket::encode, ObjectivePacket::decode, ObjectivePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, StoryPacket.class, StoryPacket::encode, StoryPacket::decode, StoryPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TalkPacket.class, TalkPacket::encode, TalkPacket::decode, TalkPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // packets the client sends to the server
        CHANNEL.registerMessage(id++, TalkMarkPacket.class, TalkMarkPacket::encode, TalkMarkPacket::decode, TalkMarkPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TerminalPacket.class, TerminalPacket::encode, TerminalPacket::decode, TerminalPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BridgeDonePacket.class, BridgeDonePacket::encode, BridgeDonePacket::decode, BridgeDonePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Sends to every client tracking the entity; for Forge's TRACKING_ENTITY target that does not
     * include the entity itself when it is a player, which toPlayer covers.
     */
    public static void toTracking(Entity entity, Object packet) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), packet);
    }

    /**
     * Sends to this one player's connection only.
     */
    public static void toPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
