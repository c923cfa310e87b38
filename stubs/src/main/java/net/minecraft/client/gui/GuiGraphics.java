// Stand-in for the host's GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import java.util.ArrayList;
import java.util.List;

/** The GUI drawing surface: draws nothing, but keeps a real pose stack and the GUI size, and the text drawn. */
public class GuiGraphics {
    /** The text drawn since the frame began (host.ClientBoot.frame clears it), for tests to read. */
    private static final List<String> TEXT = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280182_() {
        return minecraft.m_91268_().guiScaledWidth();
    }

    public int m_280206_() {
        return minecraft.m_91268_().guiScaledHeight();
    }

    /**
     * Empty, as are the other shape and texture calls below; Minecraft's GuiGraphics draws them.
     */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** Runs the drawing in one batch. */
    public void m_286007_(Runnable drawing) {
        drawing.run();
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Minecraft's GuiGraphics keeps no list of drawn text; here every string goes into one
        // static list shared by all instances, which grows until clearText runs.
        TEXT.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        TEXT.add(text.getString());
        return x + font.m_92852_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        TEXT.add(plain(text));
        return x + font.m_92724_(text);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        TEXT.add(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        TEXT.add(text.getString());
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        TEXT.add(plain(text));
    }

    private static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /** The text drawn since the frame began. */
    public static List<String> textDrawn() {
        return new ArrayList<>(TEXT);
    }

    public static void clearText() {
        TEXT.clear();
    }
}
