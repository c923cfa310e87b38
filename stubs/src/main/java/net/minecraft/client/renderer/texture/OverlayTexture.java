// Stand-in for the host's OverlayTexture.
package net.minecraft.client.renderer.texture;

/** The hurt-flash overlay; coordinates are packed u | v << 16. */
public class OverlayTexture {
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
