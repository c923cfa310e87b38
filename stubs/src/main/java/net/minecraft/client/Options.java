// Stand-in for the host's Options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    public String f_92075_ = "en_us";
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92096_, keyUse));
    /** F3: the debug text is shown. */
    public boolean renderDebug;
    public int renderDistance = 12;
    public double textBackgroundOpacity = 0.5;
    public boolean backgroundForChatOnly = true;

    /** The opacity behind text: the given one, unless the option applies everywhere. */
    public float m_92141_(float opacity) {
        return backgroundForChatOnly ? opacity : (float) textBackgroundOpacity;
    }

    public int m_193772_() {
        return renderDistance;
    }
}
