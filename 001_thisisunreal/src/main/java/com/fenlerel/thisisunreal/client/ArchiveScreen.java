/*
 * A full-screen terminal dialogue in which lines are typed out character by character and the
 * player answers by typing into a single input box. Lines waiting to be typed sit in typing, and
 * finished or cut-off lines move into shown; typedSoFar works out from the clock how much of
 * typing is visible, and both rendering and the tick sound read it. A new reply goes through say,
 * which first keeps whatever was visible. enter decides between the menu, a topic, an unknown
 * answer and the leave confirmation, with the confirming flag changing how the next answer is
 * read.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TerminalPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The Archive's terminal: green text on black, typed out a line at a time,
 * answered with numbered choices.
 */
public final class ArchiveScreen extends Screen {

    /**
     * Text colours are plain RGB without alpha; they are drawn with the shadow flag off.
     */
    private static final int WHITE = 0xE8E8E8, GREEN = 0x44FF77, DIM = 0x2A9A4A,
            RED = 0xFF3A3A, GREY = 0xB4B4B4, GOLD = 0xFFD45A;
    /**
     * At 70 characters per second, a 35-character line takes 500 ms to type.
     */
    private static final float TYPE = 70.0F;  // characters per second
    private static final float GAP = 350.0F;  // ms between lines

    /** One line on screen: what it says, its colour, and who is saying it. */
    private record Line(String text, int colour, boolean fromIt) {}

    /** How many lines each topic (1-4) has. */
    private static final int[] TOPIC_LINES = {0, 6, 7, 5, 12};

    /**
     * Lines already fully or partly typed; they are never removed, so the rendering code scrolls
     * by showing only the newest wrapped rows.
     */
    private final List<Line> shown = new ArrayList<>();
    /**
     * The batch currently being typed, timed from typingFrom.
     */
    private List<Line> typing = new ArrayList<>();
    private long typingFrom;
    /**
     * Set while the leave question is open, so the next answer is read as yes or no.
     */
    private boolean confirming;
    private EditBox box;
    /**
     * Character count heard at the last tick sound, compared each tick to decide whether to click
     * again.
     */
    private int clicks;

    public ArchiveScreen() {
        super(Component.m_237113_("archive"));
        // The greeting and menu begin typing as soon as the screen is built.
        menu();
    }

    // Every line of dialogue is a translation key.
    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    /**
     * Builds the question, numbered entries 1 to 4 and the dimmed leave entry 0, all taken from
     * translation keys.
     */
    private void menu() {
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(tr("captured.thisisunreal.archive.ask"), GREY, true));
        for (int i = 1; i <= 4; i++) {
            lines.add(new Line(i + " — " + tr("captured.thisisunreal.archive.menu" + i), WHITE, false));
        }
        lines.add(new Line("0 — " + tr("captured.thisisunreal.archive.menu0"), DIM, false));
        say(lines);
    }

    /** Adds new lines underneath, typing only the new ones. */
    private void say(List<Line> lines) {
        // Only lines that had started typing carry over; lines of the old batch not yet begun are
        // dropped.
        shown.addAll(typedSoFar());  // an interrupted line stays as far as it got
        typing = lines;
        typingFrom = System.currentTimeMillis();
    }

    /** What the screen shows of the lines still typing. */
    private List<Line> typedSoFar() {
        List<Line> out = new ArrayList<>();
        float t = System.currentTimeMillis() - typingFrom;
        for (Line line : typing) {
            // An empty line takes 0 ms, so it appears at once and only adds the gap.
            float takes = line.text().length() / TYPE * 1000.0F;
            if (t >= takes) {
                out.add(line);
                t -= takes + GAP;
                // A finished line followed by the gap still running shows nothing of the next line
                // yet.
                if (t < 0) break;
            } else {
                // The clamp keeps the substring length at zero or more.
                out.add(new Line(line.text().substring(0, Math.max(0, (int) (t / 1000.0F * TYPE))),
                        line.colour(), line.fromIt()));
                break;
            }
        }
        return out;
    }

    /**
     * Counts the gap after the last line as well, so the answer box appears 350 ms after the final
     * character.
     */
    private boolean doneTyping() {
        float t = System.currentTimeMillis() - typingFrom;
        for (Line line : typing) t -= line.text().length() / TYPE * 1000.0F + GAP;
        return t >= 0;
    }

    @Override
    protected void m_7856_() {
        // The box is placed at 0,0 here; the render code moves it under the terminal each frame.
        box = new EditBox(f_96547_, 0, 0, 120, 14, Component.m_237119_());
        box.m_94199_(8);
        box.m_94202_(GREEN);
        box.m_94182_(false);
        m_142416_(box);
        m_264313_(box);
    }

    @Override
    public void m_86600_() {
        // a soft teletype tick while the Archive is talking
        int now = typedSoFar().stream().mapToInt(l -> l.text().length()).sum();
        if (now != clicks) {
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12215_.m_203334_(), 1.7F, 0.1F));
            clicks = now;
        }
    }

    /**
     * Escape opens the leave question only once; pressing it again while asking does nothing.
     */
    void escape() {
        if (!confirming) askToLeave();
    }

    void enter(String raw) {
        // Matching uses the trimmed lower-case form, while the echoed line keeps the player's own
        // capitals.
        String text = raw.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return;

        // Freezes the visible part of any reply still typing before echoing the answer below it.
        shown.addAll(typedSoFar());
        typing = new ArrayList<>();
        shown.add(new Line("> " + raw.trim(), GREEN, false));

        if (confirming) {
            // Only these four words confirm; any other answer cancels the question and brings the
            // menu back.
            if (text.equals("да") || text.equals("д") || text.equals("yes") || text.equals("y")) {
                // The server is told about the exit before the screen closes.
                ArgNetwork.CHANNEL.sendToServer(new TerminalPacket(3, "exit"));
                onCloseForReal();
            } else {
                confirming = false;
                menu();
            }
            return;
        }

        switch (text) {
            case "1", "2", "3", "4" -> {
                int topic = Integer.parseInt(text);
                List<Line> lines = new ArrayList<>();
                lines.add(new Line("", WHITE, false));
                // TOPIC_LINES is indexed by the topic number, so topic 4 reads keys from
                // captured.thisisunreal.archive.4.1 to captured.thisisunreal.archive.4.12.
                for (int i = 1; i <= TOPIC_LINES[topic]; i++) {
                    String key = "captured.thisisunreal.archive." + topic + "." + i;
                    String said = tr(key);
                    // A line starting with a bracket is red, a line containing ROOT is gold, and
                    // any other line is grey.
                    int colour = said.startsWith("[") ? RED
                            : said.contains("ROOT") ? GOLD : GREY;
                    // Bracketed lines and lines starting with a digit are shown without the
                    // Archive's name.
                    boolean fromIt = !said.startsWith("[") && !Character.isDigit(said.charAt(0));
                    lines.add(new Line(said, colour, fromIt));
                }
                lines.add(new Line("", WHITE, false));
                lines.add(new Line(tr("captured.thisisunreal.archive.more"), GREY, true));
                say(lines);
            }
            case "0", "выход", "exit" -> askToLeave();
            default -> say(List.of(new Line(tr("captured.thisisunreal.archive.what"), GREY, true)));
        }
    }

    private void askToLeave() {
        confirming = true;
        say(List.of(new Line(tr("captured.thisisunreal.archive.sure"), WHITE, false)));
    }

    private void onCloseForReal() {
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // 257 and 335 are the GLFW codes for the main and keypad Enter keys; the box is emptied
        // before the answer is handled.
        if (key == 257 || key == 335) {           // enter
            String text = box.m_94155_();
            box.m_94144_("");
            enter(text);
            return true;
        }
        // 256 is the GLFW Escape code; it is always consumed here so it cannot reach the default
        // handler.
        if (key == 256) {                         // esc
            if (!confirming) askToLeave();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The terminal is at most 460 by 300 and leaves a 20 px margin on each side and 15 px
        // above and below; on a 400-wide screen it is 360 wide with its left edge at 20.
        int w = Math.min(f_96543_ - 40, 460);
        int h = Math.min(f_96544_ - 30, 300);
        int x0 = (f_96543_ - w) / 2, y0 = (f_96544_ - h) / 2;

        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);               // world dimmed behind
        g.m_280509_(x0 - 3, y0 - 3, x0 + w + 3, y0 + h + 3, 0xFF2A2A2A);
        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xFF040706);           // black terminal
        for (int y = y0; y < y0 + h; y += 3)                  // faint scanlines
            g.m_280509_(x0, y, x0 + w, y + 1, 0x16000000);

        g.m_280056_(f_96547_, tr("captured.thisisunreal.archive.title"), x0 + 8, y0 + 6, DIM, false);
        g.m_280509_(x0 + 6, y0 + 17, x0 + w - 6, y0 + 18, 0xFF1A4A2A);

        // the conversation, newest at the bottom, wrapped to the window
        List<Line> lines = new ArrayList<>(shown);
        lines.addAll(typedSoFar());
        List<String> drawn = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (Line line : lines) {
            // the Archive's lines carry its name in front
            String text = line.fromIt() && !line.text().isEmpty()
                    ? "<" + tr("bridge.thisisunreal.name") + "> " + line.text()
                    : line.text();
            // Empty lines still take one row so spacing survives wrapping.
            if (text.isEmpty()) { drawn.add(""); colours.add(WHITE); continue; }
            // Each line is wrapped to the inner width, and each piece is turned back into a plain
            // string so it can be drawn in the line's own colour.
            for (FormattedCharSequence part : f_96547_.m_92923_(Component.m_237113_(text), w - 16)) {
                StringBuilder sb = new StringBuilder();
                part.m_13731_((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
                drawn.add(sb.toString());
                colours.add(line.colour());
            }
        }
        int lineHeight = 10;
        // With a 300-high terminal, 25 rows fit; only the last 25 wrapped rows are drawn.
        int room = (h - 42) / lineHeight;
        int from = Math.max(0, drawn.size() - room);
        int y = y0 + 23;
        for (int i = from; i < drawn.size(); i++, y += lineHeight)
            g.m_280056_(f_96547_, drawn.get(i), x0 + 8, y, colours.get(i), false);

        // the answer line, only once the Archive has finished talking
        boolean ready = doneTyping();
        // ready is written to the box every frame, so it follows the typing state.
        box.f_93624_ = ready;
        g.m_280056_(f_96547_, "> ", x0 + 8, y0 + h - 15, GREEN, false);
        box.m_252865_(x0 + 8 + f_96547_.m_92895_("> "));
        box.m_253211_(y0 + h - 15);
        // The underscore cursor blinks every 450 ms and shows only while the box is empty.
        if (ready && box.m_94155_().isEmpty() && (System.currentTimeMillis() / 450) % 2 == 0)
            g.m_280056_(f_96547_, "_", x0 + 8 + f_96547_.m_92895_("> "), y0 + h - 15, GREEN, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
