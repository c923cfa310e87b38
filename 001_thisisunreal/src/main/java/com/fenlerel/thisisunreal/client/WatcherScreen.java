/*
 * Shows a list of text pages one at a time in a centred panel, typing each page out at 38
 * characters per second while every letter fades in and slides up over 160 ms. Timing rests on
 * pageAt, the moment the current page began typing, and furthest, the highest page index reached;
 * pages below furthest are drawn whole at once. Moving forward on a page still typing jumps pageAt
 * back so the page shows complete; moving forward past the last page closes the screen. The
 * buttons and the arrow, A/D, Space and Enter keys all go through turn. onPage hears each page
 * index the first time it is reached, except page 0, which is never reported.
 */
package com.fenlerel.thisisunreal.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * The watcher's book: one screen, every message. Each page types itself
 * out; moving forward on a page still typing completes it first.
 */
public class WatcherScreen extends Screen {

    /** Characters per second. */
    private static final float PER_SECOND = 38f;
    /** Each letter takes this long to settle from ghost to color — the text
     * fades in as it's typed instead of popping at the head. */
    private static final float SETTLE = 160f;
    private static final int WIDTH = 300;
    private static final int HEIGHT = 170;
    private static final int PAD = 16;

    private final List<Component> pages;
    private final IntConsumer onPage;
    private final Runnable onDone;

    /**
     * Index of the page on screen, kept between 0 and pages.size() - 1.
     */
    private int page;
    private long pageAt = System.nanoTime();
    /**
     * Starts at 0; a page counts as read once the reader moves past it, not when it finishes
     * typing.
     */
    private int furthest;
    /**
     * Stays set once onDone has run.
     */
    private boolean done;
    private net.minecraft.client.gui.components.Button back;
    private net.minecraft.client.gui.components.Button forward;

    public WatcherScreen(List<Component> pages, IntConsumer onPage, Runnable onDone) {
        super(Component.m_237113_("???"));
        this.pages = pages;
        this.onPage = onPage;
        this.onDone = onDone;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel: a 400-wide screen gives left = 50.
        int left = (f_96543_ - WIDTH) / 2;
        int top = (f_96544_ - HEIGHT) / 2;
        // Both buttons sit 28 above the panel's bottom edge and are 20 tall, leaving an 8-pixel
        // margin.
        back = m_142416_(Button.m_253074_(Component.m_237113_("<"),
                        b -> turn(-1))
                .m_252987_(left + PAD, top + HEIGHT - 28, 30, 20).m_253136_());
        // 70 wide and right-aligned inside the padding: left + 214 for the 300-wide panel.
        forward = m_142416_(Button.m_253074_(Component.m_237113_(">"),
                        b -> turn(1))
                .m_252987_(left + WIDTH - PAD - 70, top + HEIGHT - 28, 70, 20).m_253136_());
        refresh();
    }

    @Override public boolean m_6913_() { return false; }
    @Override public boolean m_7043_() { return false; }

    private float ms() {
        return (System.nanoTime() - pageAt) / 1e6f;
    }

    /**
     * On the furthest page this grows with time, so 500 ms gives 19 characters.
     */
    private int shown() {
        if (page < furthest) {
            return Integer.MAX_VALUE;
        }
        return (int) (ms() / 1000f * PER_SECOND);
    }

    /**
     * Measured against the unwrapped string, so the line breaks the renderer counts are not
     * included.
     */
    private boolean whole() {
        return shown() >= pages.get(page).getString().length();
    }

    private void turn(int by) {
        // Only forward rushes; going back from a page still typing moves straight away.
        if (by > 0 && !whole()) {
            pageAt = System.nanoTime(); // rush: the page appears whole
            // Sets the start back by the page's full typing time plus one second, so a
            // 76-character page starts 3 s earlier and every letter is older than SETTLE.
            pageAt -= (long) ((pages.get(page).getString().length()
                    / PER_SECOND) * 1e9f) + 1_000_000_000L;
            return;
        }
        int next = page + by;
        if (next >= pages.size()) {
            finish();
            return;
        }
        if (next < 0) {
            return;
        }
        // Returning to the furthest page restarts its typing from the beginning, because pageAt is
        // reset just below.
        page = next;
        if (page > furthest) {
            furthest = page;
            onPage.accept(page); // only pages reached for the first time
        }
        pageAt = System.nanoTime();
        refresh();
    }

    /**
     * The null checks let this run before the buttons exist; the first real call comes after both
     * are built.
     */
    private void refresh() {
        if (back != null) {
            back.f_93623_ = page > 0;
        }
        if (forward != null) {
            forward.m_93666_(Component.m_237115_(
                    page == pages.size() - 1
                            ? "bridge.thisisunreal.close"
                            : "bridge.thisisunreal.next"));
        }
    }

    private void finish() {
        m_7379_();
    }

    @Override
    public void m_7379_() {
        // onDone runs only once, however the screen is closed.
        super.m_7379_();
        if (done) {
            return;
        }
        done = true;
        onDone.run();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Forward keys; Left and A go back, and any other key is handled by the superclass.
        if (key == GLFW.GLFW_KEY_RIGHT
                || key == GLFW.GLFW_KEY_D
                || key == GLFW.GLFW_KEY_SPACE
                || key == GLFW.GLFW_KEY_ENTER) {
            turn(1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) {
            turn(-1);
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int left = (f_96543_ - WIDTH) / 2;
        int top = (f_96544_ - HEIGHT) / 2;

        // A slow red pulse on the border.
        float t = (System.nanoTime() % 100_000_000_000L) / 1e9f;
        // t wraps every 100 s; edge swings between 90 and 210 and becomes the red channel of an
        // opaque border.
        int edge = (int) (150 + 60 * Mth.m_14031_(t * 2.5f));

        g.m_280509_(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2,
                0xFF000000 | (edge << 16));
        g.m_280509_(left, top, left + WIDTH, top + HEIGHT, 0xF0080506);

        g.m_280056_(f_96547_, "???", left + PAD, top + 8, 0xB01818, false);
        String count = (page + 1) + " / " + pages.size();
        g.m_280056_(f_96547_, count, left + WIDTH - PAD - f_96547_.m_92895_(count),
                top + 8, 0x605050, false);

        String text = pages.get(page).getString();
        List<String> lines = new ArrayList<>();
        // Wraps to the panel width minus padding, 268 pixels.
        for (FormattedText line : f_96547_.m_92865_().m_92432_(text, WIDTH - 2 * PAD, Style.f_131099_)) {
            lines.add(line.getString());
        }
        int shown = shown();
        float msNow = ms();
        int drawn = 0;
        int y = top + 26;
        for (String line : lines) {
            int x = left + PAD;
            // drawn runs across all lines, so a page stops part-way through a line once it reaches
            // shown.
            for (int i = 0; i < line.length() && drawn < shown; i++, drawn++) {
                String ch = String.valueOf(line.charAt(i));
                // Each letter ages from its own typing moment: a line being
                // typed ghosts in character by character; a page already
                // passed is drawn fully settled.
                float age = page < furthest
                        ? SETTLE
                        : msNow - (drawn / PER_SECOND) * 1000f;
                float k = Mth.m_14036_(age / SETTLE, 0f, 1f);
                int alpha = (int) (k * 255);
                // Nearly clear letters are skipped, but x below still advances so later letters
                // keep their place.
                if (alpha > 0x04) {
                    // Settling: fade in while sliding up into place.
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(0, (1f - k) * 5f, 0);
                    g.m_280056_(f_96547_, ch, x, y, (alpha << 24) | 0xE8DCDC, false);
                    g.m_280168_().m_85849_();
                }
                x += f_96547_.m_92895_(ch);
            }
            drawn++; // the line break counts as one character
            y += 11;
        }

        // Called after the panel and text, so what it draws lands on top of them.
        super.m_88315_(g, mouseX, mouseY, delta);
    }
}
