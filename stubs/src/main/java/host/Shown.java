// Part of the stand-in host: what the player is shown, in order, for the launcher to print and tests to read.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Shown {
    private static final List<String> LINES = new ArrayList<>();
    /** The launcher prints each line as it comes; tests leave this off and read lines(). */
    public static boolean echo;

    /** One thing shown, as "kind: text" (chat, system, actionbar, title, screen, sound, teleport...). */
    public static synchronized void line(String kind, String text) {
        String s = kind + ": " + text;
        LINES.add(s);
        if (echo) System.out.println(s);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
