package com.bribevex.goopy.ui.auction;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

/**
 * A focusable number field in coin notation: digits, a decimal point and the
 * k/m/b suffixes (5.2m = 5,200,000), rendered with a coin glyph and
 * thousands separators. A suffix appends to the digits, so typing 5 then m
 * yields 5m.
 */
final class CoinField {

    private final long key;
    private String text = "";
    private boolean focused;
    /** Ceiling the value is clamped to. */
    long max = Integer.MAX_VALUE;
    boolean coins = true;

    CoinField(long key) {
        this.key = key;
    }

    long value() {
        return parse(text, max);
    }

    void set(long v) {
        // Zero or negative clears the text; anything above max is stored as max.
        text = v <= 0 ? "" : Long.toString(Math.min(max, v));
    }

    void clear() {
        text = "";
    }

    boolean focused() {
        return focused;
    }

    void setFocused(boolean f) {
        focused = f;
    }

    /** Forgiving coin-notation parse (5, 2.5k, 5m, .5b), clamped and never negative. */
    static long parse(String s, long max) {
        if (s == null || s.isEmpty()) return 0;
        String t = s.trim().toLowerCase();
        long mul = 1;
        // Only a final k, m or b counts as a suffix, so 5.2m gives 5,200,000.
        char last = t.isEmpty() ? ' ' : t.charAt(t.length() - 1);
        if (last == 'k' || last == 'm' || last == 'b') {
            mul = last == 'k' ? 1_000 : last == 'm' ? 1_000_000 : 1_000_000_000;
            t = t.substring(0, t.length() - 1);
        }
        // A bare suffix or a lone point parses as 0.
        if (t.isEmpty() || t.equals(".")) return 0;
        try {
            double v = Double.parseDouble(t) * mul;
            // At or above the ceiling returns max before the cast to long.
            if (v >= max) return max;
            // The nudge absorbs floating error: 2.3 * 1000 is 2299.9999999999995, which would
            // otherwise floor to 2299.
            return Math.max(0, (long) Math.floor(v + 1e-6));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns whether the key was consumed; unfocused fields consume nothing.
     */
    boolean key(int k) {
        if (!focused) return false;
        // Backspace
        if (k == 8) {
            // Backspace on empty text is not consumed.
            if (text.isEmpty()) return false;
            text = text.substring(0, text.length() - 1);
            return true;
        }
        char c = Character.toLowerCase((char) k);
        // After a suffix the value is complete: only backspace works there.
        boolean suffixed = !text.isEmpty() && "kmb".indexOf(text.charAt(text.length() - 1)) >= 0;
        if (suffixed || text.length() >= 12) return false;
        if (c >= '0' && c <= '9') {
            // A lone 0 is replaced instead of producing leading zeros.
            if (text.equals("0")) text = "";
            text = text + c;
            // Clamp to the ceiling.
            if (parse(text, Long.MAX_VALUE) > max) text = Long.toString(max);
            return true;
        }
        if (c == '.' && text.indexOf('.') < 0) {
            // A leading point is stored as 0.
            text = text + (text.isEmpty() ? "0." : ".");
            return true;
        }
        if ((c == 'k' || c == 'm' || c == 'b') && !text.isEmpty()) {
            text = text + c;
            if (parse(text, Long.MAX_VALUE) > max) text = Long.toString(max);
            return true;
        }
        return false;
    }

    /**
     * Draws the field and reports whether it was clicked this frame (the
     * caller owns the focus policy).
     */
    boolean render(UiContext ctx, Rect r, String placeholder, boolean error) {
        boolean hot = ctx.hover(r);
        float h = ctx.anim(key, hot || focused);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 592907, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 50);
        int edge = error ? 14828602 : Gfx.mix(Theme.WELL_EDGE, 8216871, h);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, edge, 256);
        if (focused) Gfx.glow(r.x, r.y, r.w, r.h, 4, error ? 14828602 : 13148746, 34, 3);

        int x = r.x + 7;
        if (coins) {
            AuctionScreen.coin(r.x + 11, r.cy() + 0.5f, 4.5f);
            x = r.x + 20;
        }
        int ty = Text.centerY(Text.regular, r.y, r.h);
        boolean digits = !text.isEmpty();
        for (int i = 0; i < text.length(); i++) digits &= Character.isDigit(text.charAt(i));
        // Raw text such as 5.2m is shown only while focused; otherwise the parsed value is shown
        // with separators.
        String shown = text.isEmpty() ? "" : (focused && !digits ? text : AuctionData.fmt(value()));
        if (shown.isEmpty() && !focused) {
            Text.draw(Text.regular, Text.fit(Text.regular, placeholder, r.right() - x - 5), x, ty, 7236445, -1);
        } else {
            // Drop leading characters until the text fits.
            while (shown.length() > 1 && Text.width(Text.regular, shown) > r.right() - x - 7) shown = shown.substring(1);
            Text.draw(Text.regular, shown, x, ty, error ? 16751242 : 15525071, 0);
            if (focused && ctx.blink()) {
                Gfx.vline(x + Text.width(Text.regular, shown) + 1, r.y + 5, r.h - 10, 15915406, 220);
            }
        }
        if (focused && shown.isEmpty() && ctx.blink()) {
            Gfx.vline(x, r.y + 5, r.h - 10, 15915406, 220);
        }
        return ctx.takeClick(r) != null;
    }
}
