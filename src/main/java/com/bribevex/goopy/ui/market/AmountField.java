package com.bribevex.goopy.ui.market;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

/**
 * One typed-amount entry box: digits plus the k / m / b shorthand ({@code k} is a thousand, and the
 * leading digits may be a decimal, as in 1.5k).
 */
final class AmountField {
    private final long key;
    private String text = "";
    private boolean focused;
    /**
     * True while the text came from set() rather than typing; the next digit or dot replaces the
     * whole value instead of adding to it.
     */
    private boolean fresh;
    /**
     * Upper bound for both parse() and typing. Lower it before set() so the shown value is
     * clamped.
     */
    long max = Integer.MAX_VALUE;

    AmountField(long key) {
        this.key = key;
    }

    /** The typed amount, clamped to {@code max}. */
    long value() {
        return parse(text, max);
    }

    /** Show a value, blanking a non-positive one; the next digit typed replaces it. */
    void set(long v) {
        text = v <= 0 ? "" : Long.toString(Math.min(max, v));
        fresh = !text.isEmpty();
    }

    /** Empty the box, the untouched starting state. */
    void clear() {
        text = "";
        fresh = false;
    }

    boolean focused() {
        return focused;
    }

    void setFocused(boolean f) {
        focused = f;
    }

    /** Digits and shorthand to a number, clamped at {@code max}. Anything unreadable reads as 0. */
    static long parse(String s, long max) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        String t = s.trim().toLowerCase();
        long mul = 1;
        // A string that is all spaces trims to empty; ' ' then stands in so no suffix is found.
        char last = t.isEmpty() ? ' ' : t.charAt(t.length() - 1);
        if (last == 'k' || last == 'm' || last == 'b') {
            mul = last == 'k' ? 1000L : last == 'm' ? 1_000_000L : 1_000_000_000L;
            t = t.substring(0, t.length() - 1);
        }
        // A bare suffix ("k") or a lone dot reads as 0 rather than failing.
        if (t.isEmpty() || t.equals(".")) {
            return 0;
        }
        try {
            double v = Double.parseDouble(t) * mul;
            // Compared as a double before the cast, so "9999999b" clamps to max instead of
            // overflowing the long.
            if (v >= max) {
                return max;
            }
            // The 1e-6 nudge absorbs float error: 1.15 * 1000 can come out as 1149.999..., which
            // would floor to 1149 instead of 1150. The max(0) keeps a parsed negative at 0.
            return Math.max(0, (long) Math.floor(v + 1e-6));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Feed one keystroke. Digits extend the number, one {@code k} / {@code m} / {@code b} suffix makes it
     * shorthand, and a dot starts the decimal the suffix multiplies in ("1.5k", "2.m"). More text past a
     * suffix, a second dot or anything past the width cap is refused.
     *
     * @return true when the keystroke was consumed.
     */
    boolean key(int k) {
        if (!focused) {
            return false;
        }
        char typed = Character.toLowerCase((char) k);
        if (fresh && ((typed >= '0' && typed <= '9') || typed == '.')) {
            // Overwrite rather than extend a value that was set rather than typed.
            text = "";
        }
        fresh = false;
        // Checked after fresh is cleared, so backspace on a set value trims one character instead
        // of blanking it.
        if (k == 8 /* backspace */) {
            if (!text.isEmpty()) {
                text = text.substring(0, text.length() - 1);
                return true;
            }
            return false;
        }
        char c = Character.toLowerCase((char) k);
        boolean suffixed = !text.isEmpty() && "kmb".indexOf(text.charAt(text.length() - 1)) >= 0;
        // Once a suffix is typed, only backspace can change the text. The 12-character cap also
        // stops the text from growing.
        if (suffixed || text.length() >= 12) {
            return false;
        }
        if (c >= '0' && c <= '9') {
            // Avoids a leading zero: typing 5 after "0" gives "5", not "05".
            if (text.equals("0")) {
                text = "";
            }
            text = text + c;
            // Clamp while typing, not just at confirm.
            if (parse(text, Long.MAX_VALUE) > max) {
                text = Long.toString(max);
            }
            return true;
        }
        if (c == '.' && text.indexOf('.') < 0) {
            // A leading dot becomes "0." so the text always starts with a digit.
            text = text + (text.isEmpty() ? "0." : ".");
            return true;
        }
        if (c == 'k' || c == 'm' || c == 'b') {
            if (text.isEmpty()) {
                return false;
            }
            text = text + c;
            // A suffix can push past max: "3b" is 3,000,000,000, so with the default max the text
            // becomes "2147483647".
            if (parse(text, Long.MAX_VALUE) > max) {
                text = Long.toString(max);
            }
            return true;
        }
        return false;
    }

    /**
     * Draw the box at {@code r} and say whether it was clicked. {@code placeholder} is what an empty,
     * unfocused box shows.
     */
    boolean render(UiContext ctx, Rect r, String placeholder, boolean error) {
        boolean hot = ctx.hover(r);
        // The animation is keyed by this box's key, so each box fades on its own.
        float h = ctx.anim(key, hot || focused);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 592907, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 50);
        int edge = error ? 14828602 : Gfx.mix(Theme.WELL_EDGE, 8216871, h);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, edge, 256);
        if (focused) {
            // A red ring when the amount itself is wrong.
            Gfx.glow(r.x, r.y, r.w, r.h, 4, error ? 14828602 : 13148746, 34, 3);
        }
        int ty = Text.centerY(Text.regular, r.y, r.h);
        int tx = r.x + 7;
        boolean digits = !text.isEmpty();
        for (int i = 0; i < text.length(); i++) {
            digits &= Character.isDigit(text.charAt(i));
        }
        // Plain digits get thousands separators; while focused, shorthand and decimals are shown as typed.
        String shown = text.isEmpty() ? "" : (focused && !digits) ? text : MarketData.fmt(value());
        if (shown.isEmpty() && !focused) {
            Text.draw(Text.regular, Text.fit(Text.regular, placeholder, r.w - 12), tx, ty, 7236445, -1);
        } else {
            // Trim from the front so the end of the number stays visible.
            for (; shown.length() > 1 && Text.width(Text.regular, shown) > r.w - 14; shown = shown.substring(1)) {
            }
            Text.draw(Text.regular, shown, tx, ty, error ? 16751242 : 15525071, 0);
            if (focused && ctx.blink()) {
                Gfx.vline(tx + Text.width(Text.regular, shown) + 1, r.y + 5, r.h - 10, 15915406, 220);
            }
        }
        // An empty, focused box still shows the caret.
        if (focused && shown.isEmpty() && ctx.blink()) {
            Gfx.vline(tx, r.y + 5, r.h - 10, 15915406, 220);
        }
        return ctx.takeClick(r) != null;
    }
}
