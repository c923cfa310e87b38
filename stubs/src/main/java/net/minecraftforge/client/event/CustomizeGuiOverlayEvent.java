// Stand-in for the host's CustomizeGuiOverlayEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;

    protected CustomizeGuiOverlayEvent(Window window, GuiGraphics guiGraphics, float partialTick) {
        // The window and partialTick are dropped here, while Forge's event keeps both and returns
        // them from getters.
        this.guiGraphics = guiGraphics;
    }

    /** The debug screen's text: handlers may change the left and right lines in place. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;
        private final ArrayList<String> right;

        public DebugText(Window window, GuiGraphics guiGraphics, float partialTick,
                         ArrayList<String> left, ArrayList<String> right) {
            super(window, guiGraphics, partialTick);
            this.left = left;
            this.right = right;
        }

        public ArrayList<String> getLeft() {
            return left;
        }
    }
}
