// Stand-in for the host's LightTexture.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packs block and sky light (0-15) as block << 4 | sky << 20. */
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public void m_109896_() {
    }
}
