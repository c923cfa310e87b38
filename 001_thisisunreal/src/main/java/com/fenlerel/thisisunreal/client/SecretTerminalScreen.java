/*
 * Shows a fake terminal session that types itself out and then asks for a digit code. progress()
 * turns elapsed wall-clock time into a line and character position. The tick uses that position to
 * play typing clicks and reveal the input box, and the render pass uses it to build the visible
 * text. Enter checks the code: a match sends a TerminalPacket to the server, records doneAt and
 * hides the box. The tick then closes the screen 1900 ms later while rendering fades in a red
 * flash. Escape never closes the screen.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.TerminalPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Terminal that types out a scripted session, then accepts a digit code. The right
 * code is sent to the server and the screen closes shortly after.
 */
public final class SecretTerminalScreen extends Screen {
    private static final int WHITE = 0xe8e8e8;
    private static final int GREEN = 0x44ff77;
    private static final int DIM = 0x2a9a4a;     // the title bar
    private static final int RED = 0xff3a3a;
    private static final int DARK_RED = 0xb01818;
    private static final int GREY = 0x9a9a9a;

    /**
     * Lines with fromIt set are drawn behind the translated name from bridge.thisisunreal.name;
     * colour applies to every wrapped row of the line.
     */
    private record Line(String text, int colour, boolean fromIt) {
    }

    private final List<Line> script = new ArrayList<>();
    /**
     * Entered codes and the replies to them, shown below the script in the order they were typed.
     */
    private final List<Line> extra = new ArrayList<>();
    /**
     * Wall-clock start that progress() measures from, so the typing speed does not depend on the
     * tick rate.
     */
    private final long opened = System.currentTimeMillis();
    private EditBox box;
    /**
     * Stays -1 until the right code is accepted; from then on, the time of acceptance drives the
     * flash and the delayed close.
     */
    private long doneAt = -1;
    /**
     * Last position encoded as lines × 1000 + chars, compared each tick to detect newly typed
     * characters.
     */
    private int typedSoFar;

    public SecretTerminalScreen() {
        super(Component.m_237113_("terminal"));
        script.add(new Line("> login OBFT-100", WHITE, false));
        // Translations are resolved once here, so the text follows the language active when the
        // screen was built.
        script.add(new Line(tr("terminal.thisisunreal.secret.session"), GREEN, false));
        script.add(new Line("> core --status", WHITE, false));
        script.add(new Line(tr("terminal.thisisunreal.secret.owner"), RED, false));
        script.add(new Line(tr("terminal.thisisunreal.secret.revoked"), RED, false));
        script.add(new Line("> _", WHITE, false));
        script.add(new Line(tr("terminal.thisisunreal.secret.channel"), DARK_RED, false));
        for (int i = 1; i <= 4; i++) {
            script.add(new Line(tr("terminal.thisisunreal.secret." + i), GREY, true));
        }
    }

    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    @Override
    protected void m_7856_() {
        // Capped at five characters and filtered to digits; an empty string also passes the
        // filter, so clearing works. Kept hidden until the script has finished.
        box = new EditBox(f_96547_, 0, 0, 120, 14, Component.m_237119_());
        box.m_94199_(5);
        box.m_94153_(s -> s.chars().allMatch(Character::isDigit));
        box.m_94202_(GREEN);
        box.m_94182_(false);
        box.f_93624_ = false;
        m_142416_(box);
    }

    /**
     * Once the script has been read in full, reopening the terminal shows it at once
     * instead of typing it out again.
     */
    private static boolean seenAll;

    /** Position in the script as {full lines, chars typed on the current line}. */
    private int[] progress() {
        // seenAll is static, so it carries over to every later instance for the rest of the
        // session.
        if (seenAll) return new int[]{script.size(), 0};
        // After a 600 ms delay, lines type at ITEM_CHARS per second, each followed by LINE_PAUSE.
        // The 16-character first line costs 421 ms. At 800 ms elapsed, time is 200, giving {0, 7}.
        // At 1500 ms, time is 900, minus 1321 leaves -421, so {1, 0} is returned during the pause.
        // Before 600 ms, the negative time clamps to {0, 0}.
        float time = System.currentTimeMillis() - opened - 600;
        for (int i = 0; i < script.size(); i++) {
            float cost = script.get(i).text().length() / (float) ITEM_CHARS * 1000;
            if (time < cost) return new int[]{i, Math.max(0, (int) (time / 1000 * ITEM_CHARS))};
            time -= cost + LINE_PAUSE;
            if (time < 0) return new int[]{i + 1, 0};
        }
        return new int[]{script.size(), 0};
    }

    @Override
    public void m_86600_() {
        int[] progress = progress();
        // The box is shown and focused once; a set doneAt keeps it from coming back after
        // acceptance.
        if (progress[0] >= script.size()) {
            seenAll = true;
            if (!box.f_93624_ && doneAt < 0) {
                box.f_93624_ = true;
                m_7522_(box);
                box.m_93692_(true);
            }
        }
        // The encoding assumes script lines stay under 1000 characters, so different positions
        // never collide.
        int typed = progress[0] * 1000 + progress[1];
        // A click plays only when the position moved while typing is still going, so reopening
        // with seenAll set stays silent.
        if (typed != typedSoFar && progress[0] < script.size()) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12215_.m_203334_(), 1.6f, 0.12f));
        }
        typedSoFar = typed;
        // Closes 1900 ms after acceptance, the same span the render flash takes to reach full
        // strength.
        if (doneAt >= 0 && System.currentTimeMillis() - doneAt > 1900) m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter is always consumed, but it only acts while the box is shown and no code has been
        // accepted.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (box.f_93624_ && doneAt < 0) {
                String code = box.m_94155_().trim();
                box.m_94144_("");
                // Blank input is cleared with no echo and no reply.
                if (code.isEmpty()) return true;
                extra.add(new Line("> " + code, GREEN, false));
                if (code.equals("24815")) {
                    extra.add(new Line(tr("terminal.thisisunreal.secret.accepted"), RED, false));
                    extra.add(new Line(tr("terminal.thisisunreal.secret.detonate"), RED, false));
                    ArgNetwork.CHANNEL.sendToServer(new TerminalPacket(2, code));
                    // Setting doneAt and hiding the box block any further submission; the tick
                    // then handles the close.
                    doneAt = System.currentTimeMillis();
                    box.f_93624_ = false;
                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119755_(SoundEvents.f_12170_.m_203334_(), 0.5f, 1));
                } else {
                    extra.add(new Line(tr("terminal.thisisunreal.secret.wrong"), GREY, true));
                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119755_(SoundEvents.f_12209_.m_203334_(), 0.5f, 1));
                }
                return true;
            }
            return true;
        }
        // Escape is swallowed; the screen only closes itself after the code is accepted
        if (key == GLFW.GLFW_KEY_ESCAPE) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running behind the terminal.
        return false;
    }

    @Override
    public boolean m_6913_() {
        // Returning false means Escape does not close the screen, alongside the key being
        // swallowed above.
        return false;
    }

    // Background dim and panel fill
    private static final int BG = 0xc0000000;
    private static final int PANEL = 0xff030604;

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The panel is at most 420 by 260, keeps a 20 px margin on each side, and is centred.
        int w = Math.min(f_96543_ - 40, 420);
        int h = Math.min(f_96544_ - 40, 260);
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        g.m_280509_(0, 0, f_96543_, f_96544_, BG);
        // outer frame
        g.m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xff262626);
        g.m_280509_(x, y, x + w, y + h, PANEL);
        // Faint horizontal scanlines on every third row of the panel.
        for (int ly = y; ly < y + h; ly += 3) g.m_280509_(x, ly, x + w, ly + 1, 0x18000000);

        g.m_280056_(f_96547_, "CORE CONTROL TERMINAL v2.1", x + 8, y + 6, DIM, false);
        g.m_280509_(x + 6, y + 17, x + w - 6, y + 18, 0xff1a4a2a);

        List<Line> blurb = new ArrayList<>();
        int[] progress = progress();
        // The min bounds the loop to the script; the partly typed line follows as its first
        // progress[1] characters.
        for (int i = 0; i < Math.min(progress[0], script.size()); i++) blurb.add(script.get(i));
        if (progress[0] < script.size()) {
            Line cur = script.get(progress[0]);
            blurb.add(new Line(cur.text().substring(0, Math.min(cur.text().length(), progress[1])),
                    cur.colour(), cur.fromIt()));
        }
        blurb.addAll(extra);

        // Word-wrap each line to the panel width
        int line = 11;
        int wrapWidth = w - 16;
        List<String> rows = new ArrayList<>();
        List<Integer> rowColours = new ArrayList<>();
        for (Line bl : blurb) {
            String said = bl.fromIt() ? "<" + tr("bridge.thisisunreal.name") + "> " + bl.text()
                    : bl.text();
            // Each wrapped part is flattened back to plain text by collecting its code points;
            // colour comes from the Line, not from any style.
            for (FormattedCharSequence part : f_96547_.m_92923_(Component.m_237113_(said), wrapWidth)) {
                StringBuilder out = new StringBuilder();
                part.m_13731_((i, st, cp) -> {
                    out.appendCodePoint(cp);
                    return true;
                });
                rows.add(out.toString());
                rowColours.add(bl.colour());
            }
        }
        // Show only the newest rows that fit
        int room = (h - 40) / line;
        int start = Math.max(0, rows.size() - room);
        int ly = y + 24;
        for (int i = start; i < rows.size(); i++) {
            g.m_280056_(f_96547_, rows.get(i), x + 8, ly, rowColours.get(i), false);
            ly += line;
        }
        // The blink phase flips every 450 ms, and the underscore shows only while the box is
        // empty.
        boolean cursor = System.currentTimeMillis() / 450 % 2 == 0;
        if (box.f_93624_) {
            g.m_280056_(f_96547_, "> ", x + 8, y + h - 16, GREEN, false);
            // The box is moved every frame to sit just after the prompt at the bottom of the
            // panel.
            box.m_252865_(x + 8 + f_96547_.m_92895_("> "));
            box.m_253211_(y + h - 16);
            if (box.m_94155_().isEmpty() && cursor) {
                g.m_280056_(f_96547_, "_", x + 8 + f_96547_.m_92895_("> "), y + h - 16, GREEN, false);
            }
        }

        if (doneAt >= 0) {
            float flash = Mth.m_14036_((System.currentTimeMillis() - doneAt) / 1900f, 0, 1);
            // Alpha rises from 0 to 120 over 1900 ms, so at 950 ms it is 60, over a dark red.
            g.m_280509_(x, y, x + w, y + h, (int) (flash * 120) << 24 | 0x900000);
        }
        // Called last so the edit box draws over the panel and text.
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * The pause after each line, in ms; ITEM_CHARS below is the typing speed in characters per
     * second.
     */
    private static final float LINE_PAUSE = 900;
    private static final float ITEM_CHARS = 38;
}
