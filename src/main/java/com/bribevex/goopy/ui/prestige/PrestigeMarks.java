package com.bribevex.goopy.ui.prestige;

/**
 * Prestige marks on the native skill tab: count badges on the skill buttons and a prestige line
 * in their tooltips, both read from {@link PrestigeData#count}.
 */
public final class PrestigeMarks {

    private PrestigeMarks() {
    }

    /** Native skill tab button widget ids, indexed by skill. */
    public static final int BUTTONS[] = {
        8654, 8660, 8657, 8655, 8663, 8666,
        8669, 8665, 8671, 8670, 8662, 8668,
        8667, 8659, 8656, 8661, 8658, 8664,
        12162, 13928, 8672, 18801, 18829
    };

    /**
     * Sets both the gold look and the "(max)" suffix. Volatile so a write from another thread is
     * seen by the drawing code.
     */
    static volatile int maxPrestige = 10;

    /** Last drawn position of each button; SEEN marks the ones drawn since the last {@link #draw}. */
    private static final int[] X = new int[BUTTONS.length];
    private static final int[] Y = new int[BUTTONS.length];
    private static final int[] W = new int[BUTTONS.length];
    /**
     * All four arrays are indexed by skill id, like BUTTONS.
     */
    private static final boolean[] SEEN = new boolean[BUTTONS.length];

    /** Skill of this button widget, or -1. */
    public static int skillOf(final int widgetId) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == widgetId) {
                return i;
            }
        }
        return -1;
    }

    /** Records where a skill button was drawn so {@link #draw} can badge it. */
    public static void remember(final int widgetId, final int x, final int y, final int w, final int h) {
        // Widgets that are not skill buttons are ignored.
        final int s = skillOf(widgetId);
        if (s >= 0) {
            X[s] = x;
            Y[s] = y;
            W[s] = w;
            SEEN[s] = true;
        }
    }

    /**
     * Appends the prestige count to a skill button's tooltip. The skill comes from the operand of
     * the widget's first script when that script's opcode is 6.
     */
    public static String tooltip(final int[][] scripts, final String message) {
        if (scripts != null && scripts.length != 0 && scripts[0] != null && scripts[0].length >= 2
                && scripts[0][0] == 6) {
            // The operand is used as a skill id; count() gives 0 for out-of-range ids, and no line
            // is added then.
            final int p = PrestigeData.count(scripts[0][1]);
            if (p <= 0) {
                return message;
            }
            // The string holds a literal backslash followed by n, not a newline character. E.g.
            // "…\nPrestige: 3 / 10".
            return message + "\\nPrestige: " + p + " / " + maxPrestige + (p >= maxPrestige ? " (max)" : "");
        }
        return message;
    }

    /** Badges every button remembered since the last call, then forgets them. */
    public static void draw() {
        for (int s = 0; s < BUTTONS.length; s++) {
            if (SEEN[s]) {
                // The mark is cleared before drawing, so a button not remembered again before the
                // next call loses its badge.
                SEEN[s] = false;
                final int p = PrestigeData.count(s);
                if (p > 0) {
                    try {
                        // The badge's bottom-right corner sits 34 pixels right of and 30 pixels
                        // below the button's recorded origin.
                        PrestigeGfx.tabBadge(X[s] + 34, Y[s] + 30, p, p >= maxPrestige);
                    } catch (final RuntimeException e) {
                        // a failed badge must not break the tab
                    }
                }
            }
        }
    }
}
