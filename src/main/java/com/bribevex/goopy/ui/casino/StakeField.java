/*
 * Keeps the text of one stake entry box and its focus flag, filters typed keys into a short amount
 * string, and draws the box each frame. The owner routes keys through key(), which does nothing
 * while unfocused, and calls render(), which focuses the box on a click and returns true in that
 * case; within this class only setFocused clears focus. value() turns the text into a number
 * through CasinoData.parseStake, and render shows the text in red unless that number is positive.
 */
package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

/**
 * The negotiation's blood-money entry box. A click focuses it; typed text
 * parses through CasinoData.parseStake.
 */
final class StakeField {
    /**
     * Identity passed to ctx.anim, which supplies the blend amount for the hover and focus edge
     * colour.
     */
    private final long key;
    private String text = "";
    private boolean focused;

    StakeField(long key) { this.key = key; }

    String text() { return text; }
    void set(String t) { this.text = t == null ? "" : t; }
    /** Parsed value, or -1 while blank. */
    long value() { return text.isEmpty() ? -1 : CasinoData.parseStake(text); }
    boolean focused() { return focused; }
    void setFocused(boolean f) { this.focused = f; }

    /** Route one typed key; true if consumed. */
    boolean key(int k) {
        if (!focused) return false;
        // Backspace (code 8) is handled before the length cap and the suffix check, so a full or
        // suffixed entry can still be shortened; it counts as consumed even when the text is
        // empty.
        if (k == 8) { // backspace
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        char c = Character.toLowerCase((char) k);
        // At 12 characters further keys add nothing but still return true, so they count as
        // consumed.
        if (text.length() >= CasinoProtocol.CS_NAME_MAX) return true;
        // One suffix char, nothing after it; one decimal point.
        boolean tail = !text.isEmpty()
                && (text.endsWith("k") || text.endsWith("m") || text.endsWith("b"));
        // Once the text ends in k, m or b, only backspace changes it: with "2.5m", typing '0'
        // leaves "2.5m".
        if (tail) return true;
        if ((c >= '0' && c <= '9') || c == ',') {
            text += c;
        } else if (c == '.' && text.indexOf('.') < 0) {
            text += c;
        } else if ((c == 'k' || c == 'm' || c == 'b') && !text.isEmpty()) {
            text += c;
        }
        return true;
    }

    /** Draw the field; a click focuses it. Returns true on that click. */
    boolean render(com.bribevex.goopy.ui.UiContext ctx,
                   com.bribevex.goopy.ui.Rect r, String placeholder, boolean selected) {
        boolean hot = ctx.hover(r);
        float h = ctx.anim(key, hot || focused);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                0x090C0B, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 50);
        int edge = selected ? 0xC8A24A : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, h);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, edge, 256);
        if (focused) Gfx.glow(r.x, r.y, r.w, r.h, 4, 0xC8A24A, 34, 3);

        int ty = Text.centerY(Text.regular, r.y, r.h);
        int tx = r.x + 7;
        if (text.isEmpty()) {
            Text.draw(Text.regular, Text.fit(Text.regular, placeholder, r.w - 12),
                    tx, ty, 0x6E6B5D, -1);
            if (focused && ctx.blink())
                Gfx.vline(tx, r.y + 5, r.h - 10, 0xF2D98E, 220);
        } else {
            String shown = text;
            // Drops leading characters until the text fits within r.w - 14, always keeping at
            // least one, so the caret drawn after the shown width stays inside the box.
            while (shown.length() > 1 && Text.width(Text.regular, shown) > r.w - 14)
                shown = shown.substring(1); // keep the tail (where you type)
            boolean ok = value() > 0;
            Text.draw(Text.regular, shown, tx, ty, ok ? 0xECE4CF : 0xFF5F57, 0);
            if (focused && ctx.blink())
                Gfx.vline(tx + Text.width(Text.regular, shown) + 1, r.y + 5,
                        r.h - 10, 0xF2D98E, 220);
        }
        if (ctx.takeClick(r) != null) { focused = true; return true; }
        return false;
    }
}
