package com.bribevex.goopy.ui;

/**
 * A single-line filter/search box. Click to focus, type to edit, Backspace deletes.
 * It is a plain text buffer: callers gather keyboard input and feed {@link #key}.
 * Draw with {@link #render} (a themed box, blinking caret, clear button when not empty).
 */
public final class SearchField {

    private final long key;
    public final int maxLength;
    private String text = "";
    /**
     * The field starts focused, so typing works before any click.
     */
    private boolean focused = true;

    public SearchField(long key, int maxLength) {
        this.key = key;
        this.maxLength = maxLength;
    }

    public String text() {
        return text;
    }

    /** Lower-cased, trimmed query for filtering; empty when blank. */
    public String query() {
        return text.trim().toLowerCase();
    }

    public boolean isEmpty() {
        return text.trim().isEmpty();
    }

    public void clear() {
        text = "";
    }

    public boolean focused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Feed one key event (a printable char code, or 8 for backspace). Returns true when the
     * text changed. Ignored while not focused.
     */
    public boolean key(int k) {
        if (!focused) return false;
        if (k == 8) { // backspace
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                return true;
            }
            return false;
        }
        // Only printable ASCII (32..126) is accepted, and nothing is added past maxLength.
        if (k >= 32 && k <= 126 && text.length() < maxLength) {
            // Only a leading space is refused; inner and trailing spaces are kept, and query()
            // trims them.
            if (k == 32 && text.isEmpty()) return false; // no leading space
            text = text + (char) k;
            return true;
        }
        return false;
    }

    /**
     * Draw the themed search box into rect r. Consumes a click anywhere on the box to gain
     * focus, and, when the field has text, a click on the X to clear. Returns true when the
     * query was JUST cleared (the caller should reset its list scroll/state).
     */
    public boolean render(UiContext ctx, Rect r, String placeholder) {
        boolean hot  = ctx.hover(r);
        float   h    = ctx.anim(key, hot || focused);

        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, Theme.OUTLINE, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.WELL, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 50);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Gfx.mix(Theme.WELL_EDGE, Theme.GOLD_DARK, h), 256);
        // The glow marks the field that will receive keys.
        if (focused) Gfx.glow(r.x, r.y, r.w, r.h, 4, Theme.GOLD, 34, 3);

        Icons.magnifier(r.x + 13, r.cy() + .5f, 6f, focused ? Theme.GOLD : Theme.TEXT_DIM, 256);

        int tx = r.x + 24;
        int ty = Text.centerY(Text.regular, r.y, r.h);
        Rect clear = new Rect(r.right() - 20, r.y + 3, 17, r.h - 6);
        // 24px on the left is reserved for the magnifier. On the right, 24px is reserved for the
        // clear button when there is text, 6px when there is not.
        int maxW = r.w - 24 - (text.isEmpty() ? 6 : 24);

        if (text.isEmpty()) {
            Text.draw(Text.regular, Text.fit(Text.regular, placeholder, maxW), tx, ty, Theme.TEXT_DIM, -1);
            if (focused && ctx.blink()) Gfx.vline(tx, r.y + 6, r.h - 12, Theme.GOLD_LIGHT, 220);
        } else {
            // show the TAIL of a too-long query (the caret end) - stays readable as you type
            String shown = text;
            while (shown.length() > 1 && Text.width(Text.regular, shown) > maxW) shown = shown.substring(1);
            // The loop keeps at least one character, so a single very wide character can still
            // overflow maxW.
            Text.draw(Text.regular, shown, tx, ty, Theme.TEXT, Theme.TEXT_SHADOW);
            if (focused && ctx.blink())
                Gfx.vline(tx + Text.width(Text.regular, shown) + 1, r.y + 6, r.h - 12, Theme.GOLD_LIGHT, 220);

            // clear button: empties the text and keeps the field focused
            boolean ch = ctx.hover(clear);
            Gfx.fillCircle(clear.cx() + .5f, clear.cy() + .5f, 6.5f,
                    ch ? 0x3A2A14 : 0x1A201D, 256);
            Icons.cross(clear.cx() + .5f, clear.cy() + .5f, 2.6f, 1.3f,
                    ch ? Theme.GOLD_LIGHT : Theme.TEXT_MUTED, 256);
            // Returning here skips the box click check below for this frame.
            if (ctx.clicked(clear)) {
                text = "";
                focused = true;
                return true;
            }
        }
        // any other click on the box gives it focus (so you can type after clicking it)
        if (ctx.takeClick(r) != null) focused = true;
        // A click elsewhere on the box only sets focus and never reports a clear.
        return false;
    }
}
