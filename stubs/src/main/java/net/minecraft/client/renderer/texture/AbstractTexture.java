// Stand-in for the host's AbstractTexture.
package net.minecraft.client.renderer.texture;

/** A texture with its filter settings; nothing is uploaded. */
public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
    }
}
