package com.bribevex.goopy.ui;

import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Named access to the game's four fonts plus shared text helpers: escaped width/draw,
 * ellipsis truncation, and word wrapping. The fonts are set through {@link #init};
 * {@link #ready} tells whether that has happened.
 *
 * The draw baseline sits baseCharacterHeight below the given row top, and the nominal
 * line height is 14 (12 for small).
 */
public final class Text {

    private Text() {
    }

    /**
     * These are null until init() and can be replaced at any time, so callers should read them at
     * use.
     */
    public static RSFont small, regular, bold, fancy;

    public static void init(RSFont small, RSFont regular, RSFont bold, RSFont fancy) {
        Text.small = small;
        Text.regular = regular;
        Text.bold = bold;
        Text.fancy = fancy;
    }

    public static boolean ready() {
        // fancy is not checked, so it may still be null when this returns true.
        return small != null && regular != null && bold != null;
    }

    /** Nominal line step of a font (12 for small, 14 for the rest). */
    public static int lineHeight(RSFont f) {
        // Fonts are compared by reference against the small slot.
        return f == small ? 12 : 14;
    }

    /**
     * The font's cap height: slightly shorter than {@code baseCharacterHeight}.
     * Used by {@link #centerY}.
     */
    public static int capHeight(RSFont f) {
        // Example: if baseCharacterHeight were 12, regular would give 9 and small 10.
        return f.baseCharacterHeight - (f == small ? 2 : 3);
    }

    /**
     * Neutralise text before it hits the font's markup processing:
     * <code>&lt;</code> and <code>&gt;</code> become the &lt;lt&gt; and &lt;gt&gt; tags,
     * and '@' is replaced by a non-breaking space. Run dynamic strings through this before drawing.
     */
    public static String escape(String s) {
        if (s == null) return "";
        // When there is nothing to escape, the same string comes back with no copy.
        if (s.indexOf('<') < 0 && s.indexOf('>') < 0 && s.indexOf('@') < 0) return s;
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("<lt>");
            else if (c == '>') b.append("<gt>");
            else if (c == '@') b.append('\u00a0'); // nbsp
            else b.append(c);
        }
        return b.toString();
    }

    public static int width(RSFont f, String s) {
        // Width is measured on the escaped text so it matches what draw() renders.
        return f.getTextWidth(escape(s));
    }

    /** Draw with a drop shadow color ({@code -1} = none). */
    public static void draw(RSFont f, String s, int x, int y, int color, int shadow) {
        draw(f, s, x, y, color, shadow, 256);
    }

    /**
     * As {@link #draw}, but composite at {@code alpha} (0..256). The font's default text effect
     * values are restored afterwards so later draws are not affected.
     */
    public static void draw(RSFont f, String s, int x, int y, int color, int shadow, int alpha) {
        if (s == null || s.isEmpty() || alpha <= 0) return;
        String e = escape(s);
        f.setDefaultTextEffectValues(color, shadow, Math.min(256, alpha));
        f.drawBasicString(e, x, y + f.baseCharacterHeight);
        // The reset runs after every draw so a caller's colour or alpha cannot leak into the next
        // one.
        f.setDefaultTextEffectValues(0, -1, 256); // restore opaque default for the next draw
    }

    /** Draw horizontally centered on {@code cx}. */
    public static void center(RSFont f, String s, int cx, int y, int color, int shadow) {
        draw(f, s, cx - width(f, s) / 2, y, color, shadow, 256);
    }

    /** Draw horizontally centered on {@code cx} at {@code alpha} (0..256). */
    public static void center(RSFont f, String s, int cx, int y, int color, int shadow, int alpha) {
        draw(f, s, cx - width(f, s) / 2, y, color, shadow, alpha);
    }

    /** Draw right-aligned to {@code rx}. */
    public static void right(RSFont f, String s, int rx, int y, int color, int shadow) {
        draw(f, s, rx - width(f, s), y, color, shadow, 256);
    }

    /** Top-y to pass {@code draw} so text sits visually centered in a row of height h. */
    public static int centerY(RSFont f, int y, int h) {
        // Example: h=24, cap height 9, baseCharacterHeight 12 gives y + 7 - 3 + 1 = y + 5.
        return y + (h - capHeight(f)) / 2 - (f.baseCharacterHeight - capHeight(f)) + 1;
    }

    /** Prefix-preserving ellipsis truncation to fit {@code maxWidth} px. */
    public static String fit(RSFont f, String s, int maxWidth) {
        if (s == null) return "";
        if (width(f, s) <= maxWidth) return s;
        int dots = width(f, "...");
        // Invariant: the first lo characters plus "..." fit. lo can end at 0, which leaves just
        // "...".
        int lo = 0, hi = s.length();
        // binary search the longest prefix that still fits with the ellipsis
        while (lo < hi) {
            // mid rounds up so that lo = mid always makes progress and the loop ends.
            int mid = (lo + hi + 1) / 2;
            if (width(f, s.substring(0, mid)) + dots <= maxWidth) lo = mid;
            else hi = mid - 1;
        }
        // trim stops a cut at a word gap from leaving a space before the dots.
        return s.substring(0, lo).trim() + "...";
    }

    /** Greedy word wrap to lines no wider than {@code maxWidth}; a too-wide word is truncated with an ellipsis. */
    public static List<String> wrap(RSFont f, String s, int maxWidth) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        String[] words = s.split(" ");
        StringBuilder line = new StringBuilder();
        for (String w : words) {
            String candidate = line.length() == 0 ? w : line + " " + w;
            if (width(f, candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
            } else {
                if (line.length() > 0) out.add(line.toString());
                line.setLength(0);
                // A word that does not fit starts a new line, and a word wider than a whole line
                // is ellipsized.
                line.append(width(f, w) <= maxWidth ? w : fit(f, w, maxWidth));
            }
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    /**
     * Draw {@code s} word-wrapped into at most {@code maxLines} rows starting at
     * {@code y} (line-stepped), ellipsizing the final line on overflow. Returns the
     * pixel height consumed.
     */
    public static int paragraph(RSFont f, String s, int x, int y, int maxWidth, int maxLines, int color, int shadow) {
        List<String> lines = wrap(f, s, maxWidth);
        int lh = lineHeight(f);
        int n = Math.min(lines.size(), maxLines);
        for (int i = 0; i < n; i++) {
            String line = lines.get(i);
            // " ..." is added to the last shown line and the result refitted, so the cut is marked
            // even when that line itself fits.
            if (i == n - 1 && lines.size() > n) line = fit(f, line + " ...", maxWidth);
            draw(f, line, x, y + i * lh, color, shadow);
        }
        // The height counts only drawn lines, so it is 0 for empty text or maxLines 0.
        return n * lh;
    }
}
