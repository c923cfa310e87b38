package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * One place for how the menu chrome looks, so the screens agree: a backdrop
 * of falling code and flat framed widgets.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class UnrealStyle {
    private UnrealStyle() {}

    /**
     * This is the animation cycle length in milliseconds.
     */
    public static final int CYCLE = 10000;

    /** The cycle runs off the real clock. */
    private static final long START = System.currentTimeMillis();

    /** Render frame counter, so the background is drawn at most once per frame. */
    private static int frame;
    /**
     * -1 never equals a frame count that starts at 0, so the first call always draws.
     */
    private static int drawnIn = -1;

    @SubscribeEvent
    public static void onFrame(TickEvent.RenderTickEvent e) {
        if (e.phase == TickEvent.Phase.START) frame++;
    }

    /**
     * Stable noise for a (cell, salt) pair.  Enough to decide which column
     * drips, how fast and how long it is.
     */
    static float hash(int cell, int salt) {
        // The multiplies and shifts mix the bits. The low 16 bits divided by 65535 give 0..1
        // inclusive, so 1.0 is possible.
        int h = cell * 374761393 + salt * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        return (h & 0xFFFF) / 65535f;
    }

    /** Milliseconds into the current animation cycle. */
    public static int cycle() {
        // The result is in 0..CYCLE-1, so the int cast cannot overflow.
        return (int) ((System.currentTimeMillis() - START) % CYCLE);
    }

    public static void background(GuiGraphics g, int w, int h) {
        // A second call in the same render frame returns at once, so the backdrop is not painted
        // twice.
        if (drawnIn == frame) return;
        drawnIn = frame;
        Font font = Minecraft.m_91087_().f_91062_;

        // Opaque floor under the rain.
        g.m_280509_(0, 0, w, h, 0xFF040506);
        // The time is read once, so every column in this frame shares it.
        int cycle = cycle();
        g.m_286007_(() -> rain(g, font, w, h, cycle, 0.45f));

        // Darken the top and bottom quarters.
        g.m_280024_(0, 0, w, h / 4, 0xA0000000, 0x00000000);
        // Bands are h/4 tall, opaque at the outer edge and fading to clear.
        g.m_280024_(0, h - h / 4, w, h, 0x00000000, 0xB0000000);

        // In dev builds, a request file in the game directory triggers a one-off screenshot of the menu.
        Minecraft mc = Minecraft.m_91087_();
        File ask = new File(mc.f_91069_, "menu_shot2.request");
        // The delete must succeed before the shot is queued, so each request file gives one
        // screenshot. The file is only checked when DEV is set.
        if (ThisIsUnreal.DEV && ask.exists() && ask.delete()) {
            mc.m_6937_(() -> Screenshot.m_92295_(mc.f_91069_, "menu_shot2.png",
                    mc.m_91385_(), m -> {}));
        }
    }

    /** Columns of falling binary digits. */
    public static void rain(GuiGraphics g, Font font, int w, int h, int cycle, float bright) {
        // k is the fraction of the cycle, 0..1.
        float k = cycle / (float) CYCLE;
        final int step = 10;
        // Columns are 8 px apart, and one extra column covers a partial strip at the right edge.
        for (int cell = 0; cell * 8 < w + 8; cell++) {
            int x = cell * 8;
            // speed is 1..3, or 4 when the hash is exactly 1.0. Whole speeds make top identical at
            // k=0 and k=1, so the cycle wraps without a jump.
            int speed = 1 + (int) (hash(cell, 1) * 3);
            int tail = 8 + (int) (hash(cell, 2) * 16);
            boolean red = hash(cell, 3) < 0.07f;
            float offset = hash(cell, 4);
            // The head travels the height plus the tail's length so the whole trail leaves the
            // bottom. With h 240 and tail 10, loop is 340.
            float loop = h + tail * step;
            float top = (k * speed + offset) % 1f * loop;
            // The glyphs reshuffle every 160 ms.
            int shuffle = cycle / 160;
            for (int i = 0; i < tail; i++) {
                float y = top - i * step;
                // Glyphs up to one step above the top are kept because they are partly visible.
                if (y < -step || y > h) continue;
                // A glyph changes with its column, its place in the trail, the 160 ms slice and
                // the row it is passing.
                String s = hash(cell * 31 + i, shuffle + (int) (y / step)) < 0.5f ? "0" : "1";
                float fade = 1f - i / (float) tail;
                // The head glyph is brightest; the trail fades out behind it.
                int argb;
                if (i == 0) {
                    // With bright 0.45 the head alpha is 93.
                    argb = ((int) (208 * bright) << 24) | (red ? 0xFFB0B0 : 0xD0FFD8);
                } else {
                    // Trail alpha falls from about 156 toward 16 before bright scales it.
                    float a = fade * fade * 140 + 16;
                    argb = ((int) (a * bright) << 24) | (red ? 0xD02828 : 0x2FD05A);
                }
                g.m_280056_(font, s, x, (int) y, argb, false);
            }
        }
    }

    /**
     * Draws a widget as a flat framed button.  A hovered label gets a small
     * jittering colour split; a label too wide for the button is cut with an ellipsis.
     */
    public static void button(GuiGraphics g, AbstractWidget w) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Inactive widgets never show as hovered.
        boolean hot = w.f_93623_ && w.m_198029_();
        int x = w.m_252754_(), y = w.m_252907_();
        int width = w.m_5711_(), height = w.m_93694_();

        frame(g, x, y, width, height, hot, w.f_93623_);

        // Whole words and centred; the label is only cut when it is too wide to fit.
        Component full = w.m_6035_();
        int inset = font.m_92852_(full);
        // The label must leave 3 px clear on each side.
        if (inset <= width - 6) {
            int sx = x + width / 2 - inset / 2;
            int sy = y + (height - 8) / 2;
            int col = w.f_93623_ ? (hot ? 0xFFFFFFFF : 0xFFC8C8CC) : 0xFF606066;
            if (hot) {
                // d cycles through -1, 0, 1 every 70 ms, so the coloured copies sit 0 to 2 px off
                // either side.
                int d = (int) (System.currentTimeMillis() / 70 % 3) - 1;
                g.m_280614_(font, full, sx + 1 + d, sy, 0x90FF2040, false);
                g.m_280614_(font, full, sx - 1 - d, sy, 0x9020E0FF, false);
            }
            g.m_280614_(font, full, sx, sy, col, false);
            return;
        }

        String full1 = full.getString();
        // This leaves room for the ellipsis and a margin.
        int available = width - 10;
        String text = font.m_92834_(full1, available) + "\u2026";
        int tx = x + width / 2 - font.m_92895_(text) / 2;
        int ty = y + (height - 8) / 2;
        int col = w.f_93623_ ? (hot ? 0xFFFFFFFF : 0xFFC8C8CC) : 0xFF606066;
        g.m_280056_(font, text, tx, ty, col, false);
    }

    /** Draws a slider with a filled track up to the knob. */
    public static void slider(GuiGraphics g, AbstractWidget w, double value) {
        Font font = Minecraft.m_91087_().f_91062_;
        boolean hot = w.f_93623_ && w.m_198029_();
        int x = w.m_252754_(), y = w.m_252907_();
        int width = w.m_5711_(), height = w.m_93694_();

        frame(g, x, y, width, height, hot, w.f_93623_);
        // value is expected in 0..1. The 6 px knob then stays inside the border: at width 100 and
        // value 1 it spans x+93 to x+99.
        int knob = x + 1 + (int) (value * (width - 8));
        // The fill stops at the knob's middle.
        g.m_280509_(x + 1, y + 1, knob + 3, y + height - 1, hot ? 0x70901010 : 0x50601010);
        g.m_280509_(knob, y + 1, knob + 6, y + height - 1, hot ? 0xFFE04040 : 0xFF8A8A90);

        Component text = w.m_6035_();
        int tx = x + width / 2 - font.m_92852_(text) / 2;
        int ty = y + (height - 8) / 2;
        g.m_280614_(font, text, tx, ty, w.f_93623_ ? 0xFFE8E8EC : 0xFF606066, false);
    }

    /** Draws a tab; the chosen one is brighter and underlined. */
    public static void tab(GuiGraphics g, AbstractWidget w, boolean current) {
        Font font = Minecraft.m_91087_().f_91062_;
        boolean hot = w.f_93623_ && w.m_198029_();
        int x = w.m_252754_(), y = w.m_252907_();
        int width = w.m_5711_(), height = w.m_93694_();

        g.m_280509_(x + 1, y, x + width - 1, y + height,
                current ? 0xF0141416 : 0xE0070708);
        int col = hot ? 0xFFD02020 : current ? 0xFF55555C : 0xFF2A2A2E;
        g.m_280509_(x + 1, y, x + width - 1, y + 1, col);
        g.m_280509_(x + 1, y, x + 2, y + height, col);
        g.m_280509_(x + width - 2, y, x + width - 1, y + height, col);

        Component text = w.m_6035_();
        int tx = x + width / 2 - font.m_92852_(text) / 2;
        int ty = y + (height - 8) / 2;
        int wash = current ? 0xFFFFFFFF : hot ? 0xFFE8E8EC : 0xFF9A9AA0;
        g.m_280614_(font, text, tx, ty, wash, false);
        // The underline sits 10 px below the text top and reaches 2 px past each end.
        if (current) g.m_280509_(tx - 2, ty + 10, tx + font.m_92852_(text) + 2, ty + 11, 0xFFD02020);
    }

    private static void frame(GuiGraphics g, int x, int y, int width, int height,
                              boolean hot, boolean active) {
        // The hover glow extends 2 px beyond the widget.
        if (hot) g.m_280509_(x - 2, y - 2, x + width + 2, y + height + 2, 0x40D01818);
        g.m_280509_(x, y, x + width, y + height,
                hot ? 0xF8180404 : active ? 0xF00A0A0B : 0xD0060606);

        int col = hot ? 0xFFD02020 : active ? 0xFF3A3A3E : 0xFF202024;
        // Four one-pixel border lines around the fill.
        g.m_280509_(x, y, x + width, y + 1, col);
        g.m_280509_(x, y + height - 1, x + width, y + height, col);
        g.m_280509_(x, y, x + 1, y + height, col);
        g.m_280509_(x + width - 1, y, x + width, y + height, col);
    }

    /** Draws the backdrop behind out-of-game screens other than the title screen. */
    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (Minecraft.m_91087_().f_91073_ != null) return;
        if (event.getScreen() instanceof UnrealTitleScreen) return;
        background(event.getGuiGraphics(),
                event.getScreen().f_96543_, event.getScreen().f_96544_);
    }

    /** Out of game, lists skip their own background and top/bottom bands so the backdrop shows through. */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (Minecraft.m_91087_().f_91073_ != null) return;
        for (GuiEventListener child : event.getScreen().m_6702_()) {
            if (child instanceof AbstractSelectionList<?> list) {
                list.m_93488_(false);
                list.m_93496_(false);
            }
        }
    }
}
