// Stand-in for the host's AbstractTexture.
package net.minecraft.client.renderer.texture;

/** A texture; nothing is uploaded. */
public abstract class AbstractTexture implements AutoCloseable {
    public void m_117960_(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
    }
}
