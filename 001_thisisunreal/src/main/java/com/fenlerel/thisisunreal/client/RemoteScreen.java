/*
 * A terminal-style screen that lists a fixed set of cores and answers numeric queries typed into
 * an edit box. Text appears at a steady rate worked out from wall-clock time: say starts a timed
 * batch, and typedSoFar works out how much of that batch is visible now. The renderer, the
 * per-tick click sound and enter all call typedSoFar, so they share shown, typing and typingFrom.
 * Pressing Enter passes the box text to enter, which closes the screen on 0, prints an error for
 * bad input, or queues a description of the chosen core.
 */
package com.fenlerel.thisisunreal.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * The remote. A listing of cores prints itself, line by line, with a
 * clicking sound. Type a core's number to be told about it; 0 closes it.
 */
public final class RemoteScreen extends Screen {
    private static final int WHITE = 0xE8E8E8, GREEN = 0x44FF77, DIM = 0x2A9A4A,
            RED = 0xFF3A3A, YELLOW = 0xFFB030, GOLD = 0xFFD45A, GREY = 0xA0A0A0;
    /**
     * Characters revealed per second; a 22-character line takes 22 / 110 * 1000 = 200 ms.
     */
    private static final float CPS = 110f;
    /**
     * Extra milliseconds after each finished line before the next one starts.
     */
    private static final float PAUSE_MS = 200f;

    private record Line(String text, int colour) {}

    /** 9 destroyed, 1 weak, 5 the root, 7 the player's own; anything else has none. */
    private static final int[] ACCESS = {9, 1, 0, 0, 1, 5, 7};

    /**
     * Finished transcript lines. Nothing removes them; the renderer only scrolls to the end.
     */
    private final List<Line> shown = new ArrayList<>();
    /**
     * The batch now being revealed, timed from typingFrom in milliseconds.
     */
    private List<Line> typing = new ArrayList<>();
    private long typingFrom;
    private EditBox box;
    /**
     * Visible character count at the last tick, so the click sound plays only when it changes.
     */
    private int clicks;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new RemoteScreen());
    }

    public RemoteScreen() {
        super(Component.m_237113_("remote"));
        List<Line> boot = new ArrayList<>();
        boot.add(new Line(tr("remote.thisisunreal.search"), GREEN));
        boot.add(new Line(Component.m_237110_("remote.thisisunreal.found", ACCESS.length).getString(), GREEN));
        boot.add(new Line("", WHITE));
        for (int i = 0; i < ACCESS.length; i++) {
            boot.add(entry(i));
        }
        boot.add(new Line("", WHITE));
        boot.add(new Line(tr("remote.thisisunreal.pick"), DIM));
        // typing is still empty here, so say moves nothing into shown.
        say(boot);
    }

    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    /** A deterministic grid reference per core and player: stable from one open to the next. */
    private static String where(int index) {
        // The seed is the player's UUID low bits, or 0 with no player, plus index * 7919. Each
        // nextInt(12000) - 6000 then falls in -6000..5999.
        var minecraft = Minecraft.m_91087_();
        long seed = (minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.m_20148_().getLeastSignificantBits())
                + index * 7919L;
        var rng = new Random(seed);
        return "X " + (rng.nextInt(12000) - 6000) + "  Z " + (rng.nextInt(12000) - 6000);
    }

    private Line entry(int i) {
        // Zero-padded, so i = 0 gives "#01 ".
        String number = String.format("#%02d ", i + 1);
        String phrase = tr("remote.thisisunreal.core" + (i + 1));
        return switch (ACCESS[i]) {
            case 9 -> new Line(number + phrase + " — " + tr("remote.thisisunreal.destroyed"), RED);
            case 1 -> new Line(number + phrase + " — " + tr("remote.thisisunreal.weak")
                    + " — " + where(i), YELLOW);
            case 5 -> new Line(number + phrase + " — " + tr("remote.thisisunreal.root"), GOLD);
            // Code 7 formats core7 with the player's name, or "?" with no player, in place of the
            // plain phrase.
            case 7 -> {
                var you = Minecraft.m_91087_().f_91074_;
                String name = you == null ? "?" : you.m_36316_().getName();
                yield new Line(number + Component.m_237110_("remote.thisisunreal.core7", name).getString()
                        + " — " + tr("remote.thisisunreal.searching"), WHITE);
            }
            default -> new Line(number + phrase + " — " + tr("remote.thisisunreal.none")
                    + " — " + tr("remote.thisisunreal.hidden"), GREY);
        };
    }

    /**
     * Only the visible part of the old batch is kept. An unfinished line is cut at its visible
     * length, and unstarted lines are dropped.
     */
    private void say(List<Line> lines) {
        shown.addAll(typedSoFar());
        typing = lines;
        typingFrom = System.currentTimeMillis();
    }

    private List<Line> typedSoFar() {
        List<Line> out = new ArrayList<>();
        // t is elapsed milliseconds. Each whole line uses up its reveal time plus PAUSE_MS.
        // Example: a 220-character line then another line, at 2300 ms. The first costs 2000, so t
        // = 300 - 200 = 100, and the second shows 100 / 1000 * 110 = 11 characters.
        float t = System.currentTimeMillis() - typingFrom;
        for (Line line : typing) {
            // Despite its name, this holds milliseconds. An empty line costs 0, so only its pause
            // delays what follows.
            float secs = line.text().length() / CPS * 1000f;
            if (t >= secs) {
                out.add(line);
                t -= secs + PAUSE_MS;
                // A negative t means the clock is still inside the pause after this line.
                if (t < 0) {
                    break;
                }
            } else {
                out.add(new Line(line.text().substring(0,
                        Math.max(0, (int) (t / 1000f * CPS))), line.colour()));
                break;
            }
        }
        return out;
    }

    @Override
    protected void m_7856_() {
        // Position 0,0 is a placeholder; the render method moves the box every frame.
        box = new EditBox(f_96547_, 0, 0, 120, 14, Component.m_237119_());
        box.m_94199_(8);
        box.m_94202_(GREEN);
        box.m_94182_(false);
        m_142416_(box);
        m_264313_(box);
    }

    @Override
    public void m_86600_() {
        // At most one click per tick, whatever the number of new characters. A drop to zero after
        // enter clears the batch also counts as a change.
        int chars = typedSoFar().stream().mapToInt(l -> l.text().length()).sum();
        if (chars != clicks) {
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12215_.m_203334_(), 1.9f, 0.08f));
            clicks = chars;
        }
    }

    /** Handles one line typed at the prompt. */
    void enter(String raw) {
        String query = raw.trim();
        // Blank or whitespace-only input does nothing, not even an echo.
        if (query.isEmpty()) {
            return;
        }
        // The visible text is flushed and the batch cleared so the echoed query lands after it;
        // anything not yet revealed is discarded.
        shown.addAll(typedSoFar());
        typing = new ArrayList<>();
        shown.add(new Line("> " + query, GREEN));
        int n;
        try {
            n = Integer.parseInt(query);
        } catch (NumberFormatException e) {
            // Non-numeric input becomes -1 and falls through to the range check's error line.
            n = -1;
        }
        if (n == 0) {
            m_7379_();
            return;
        }
        if (n < 1 || n > ACCESS.length) {
            say(List.of(new Line(tr("remote.thisisunreal.what"), GREY)));
            return;
        }
        List<Line> answer = new ArrayList<>();
        answer.add(entry(n - 1));
        for (int a = 1; a <= 2; a++) {
            // Up to two optional lines per core. A result equal to its own key is treated as a
            // missing translation and skipped.
            String s = tr("remote.thisisunreal.about" + n + "." + a);
            if (!s.equals("remote.thisisunreal.about" + n + "." + a)) {
                answer.add(new Line(s, ACCESS[n - 1] == 5 ? GOLD : WHITE));
            }
        }
        // Destroyed cores get no control line; the root gets control_root and every other code
        // gets control_denied.
        if (ACCESS[n - 1] != 9) {
            answer.add(new Line(tr(ACCESS[n - 1] == 5
                    ? "remote.thisisunreal.control_root"
                    : "remote.thisisunreal.control_denied"), RED));
        }
        answer.add(new Line("", WHITE));
        answer.add(new Line(tr("remote.thisisunreal.pick"), DIM));
        say(answer);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Both Enter keys clear the box before submitting and return true so the key is consumed;
        // other keys go to the superclass.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            String text = box.m_94155_();
            box.m_94144_("");
            enter(text);
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The panel is capped at 480 by 300, with at least 20 and 15 pixels of margin per side.
        int w = Math.min(f_96543_ - 40, 480);
        int h = Math.min(f_96544_ - 30, 300);
        int x0 = (f_96543_ - w) / 2;
        int y0 = (f_96544_ - h) / 2;

        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);       // dim the world behind
        g.m_280509_(x0 - 3, y0 - 3, x0 + w + 3, y0 + h + 3, 0xFF2A2A2A);
        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xFF040706);
        for (int y = y0; y < y0 + h; y += 3) {                 // CRT scanlines
            g.m_280509_(x0, y, x0 + w, y + 1, 0x16000000);
        }

        g.m_280056_(f_96547_, tr("remote.thisisunreal.title"), x0 + 8, y0 + 6, DIM, false);
        g.m_280509_(x0 + 6, y0 + 17, x0 + w - 6, y0 + 18, 0xFF1A4A2A);

        // The transcript, wrapped and clipped to what fits; the end stays in view.
        List<Line> lines = new ArrayList<>(shown);
        lines.addAll(typedSoFar());
        List<String> wrapped = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (Line line : lines) {
            if (line.text().isEmpty()) {
                wrapped.add("");
                colours.add(WHITE);
                continue;
            }
            // Each wrapped piece is rebuilt as a plain string from its code points and keeps the
            // colour of its source line.
            for (FormattedCharSequence piece : f_96547_.m_92923_(Component.m_237113_(line.text()), w - 16)) {
                StringBuilder sb = new StringBuilder();
                piece.m_13731_((i, style, cp) -> {
                    sb.appendCodePoint(cp);
                    return true;
                });
                wrapped.add(sb.toString());
                colours.add(line.colour());
            }
        }
        int rowH = 10;
        // With h = 300, fit = 25 rows, and start keeps only the last 25 wrapped rows.
        int fit = (h - 42) / rowH;
        int start = Math.max(0, wrapped.size() - fit);
        int y = y0 + 23;
        // Flips every 450 ms; drives both the prompt cursor and the gold blink.
        boolean caret = (System.currentTimeMillis() / 450) % 2 == 0;
        for (int i = start; i < wrapped.size(); i++) {
            int colour = colours.get(i);
            // Gold rows alternate with a darker shade in step with the cursor.
            if (colour == GOLD && !caret) {
                colour = 0xB08A30;
            }
            g.m_280056_(f_96547_, wrapped.get(i), x0 + 8, y, colour, false);
            y += rowH;
        }

        // The prompt.
        g.m_280056_(f_96547_, "> ", x0 + 8, y0 + h - 15, GREEN, false);
        // Keeps the box just right of the "> " prefix at the panel's bottom edge.
        box.m_252865_(x0 + 8 + f_96547_.m_92895_("> "));
        box.m_253211_(y0 + h - 15);
        // The underscore cursor is drawn only while the box is empty.
        if (box.m_94155_().isEmpty() && caret) {
            g.m_280056_(f_96547_, "_", x0 + 8 + f_96547_.m_92895_("> "), y0 + h - 15, GREEN, false);
        }
        // Called last, so the superclass draws the edit box over the panel.
        super.m_88315_(g, mouseX, mouseY, partial);
    }
}
