// Stand-in for the host's TextureAtlasSprite.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
