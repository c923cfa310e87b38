// Stand-in for the host's DefaultPlayerSkin.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
