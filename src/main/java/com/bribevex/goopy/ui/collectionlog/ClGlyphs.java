/*
 * Static drawing helpers for the collection log view, each building a shape from Gfx primitives
 * around a centre point and radius, or inside a given rectangle. The glyph methods are stateless
 * and take a colour and alpha; bar also reads the UI clock to animate its sheen.
 */
package com.bribevex.goopy.ui.collectionlog;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

/** Drawn glyphs: check, lock and trophy, vector-drawn from the primitive layer. */
final class ClGlyphs
{
    private ClGlyphs() {}

    /**
     * Draws a tick as two strokes meeting below and left of centre; stroke width scales with r but
     * never drops under 1.3, so small glyphs stay visible.
     */
    static void check(float cx, float cy, float r, int c, int a)
    {
        float t = Math.max(1.3f, r * 0.42f);
        Gfx.line(cx - r, cy, cx - r * 0.3f, cy + r * 0.7f, t, c, a);
        Gfx.line(cx - r * 0.3f, cy + r * 0.7f, cx + r, cy - r * 0.75f, t, c, a);
    }

    /**
     * Draws a padlock: a ring for the shackle sits on a rounded body 1.7r wide and 1.25r tall,
     * then a one-pixel dark slit is drawn in the middle third of the body at half alpha.
     */
    static void lock(float cx, float cy, float r, int c, int a)
    {
        int bw = Math.round(r * 1.7f), bh = Math.round(r * 1.25f);
        int bx = Math.round(cx - bw / 2f), by = Math.round(cy - r * 0.15f);
        Gfx.ring(cx, by - r * 0.05f, r * 0.55f, Math.max(1f, r * 0.24f), c, a);
        Gfx.fillRoundRect(bx, by, bw, bh, 1, c, a);
        Gfx.fillRect(Math.round(cx) - 0, by + bh / 3, 1, Math.max(1, bh / 3), 0, a / 2);
    }

    /**
     * The cup is a six-point polygon, 2r wide at the top and 0.5r at its foot; a ring on each side
     * forms a handle, then come a stem, a base plate at least 2 pixels tall and a faint white
     * highlight stroke.
     */
    static void trophy(float cx, float cy, float r, int c, int a)
    {
        float[] xs = {cx - r, cx + r, cx + r * 0.75f, cx + r * 0.25f, cx - r * 0.25f, cx - r * 0.75f};
        float[] ys = {cy - r, cy - r, cy - r * 0.15f, cy + r * 0.25f, cy + r * 0.25f, cy - r * 0.15f};
        Gfx.fillPolygon(xs, ys, c, a);
        Gfx.ring(cx - r * 0.95f, cy - r * 0.55f, r * 0.38f, 1f, c, a);
        Gfx.ring(cx + r * 0.95f, cy - r * 0.55f, r * 0.38f, 1f, c, a);
        Gfx.fillRect(Math.round(cx - r * 0.15f), Math.round(cy + r * 0.2f),
                Math.max(1, Math.round(r * 0.3f)), Math.round(r * 0.45f), c, a);
        Gfx.fillRoundRect(Math.round(cx - r * 0.6f), Math.round(cy + r * 0.62f),
                Math.round(r * 1.2f), Math.max(2, Math.round(r * 0.36f)), 1, c, a);
        Gfx.line(cx - r * 0.5f, cy - r * 0.8f, cx - r * 0.35f, cy - r * 0.2f,
                1f, 0xFFFFFF, a / 3);
    }

    /** Per-pixel alpha fade along x, quadratic from full alpha to zero. */
    static void fadeH(int x, int y, int w, int h, int rgb, int alpha)
    {
        // Example with w = 4: t runs 1, 0.75, 0.5 and 0.25, so the columns get 100%, 56%, 25% and
        // 6% of alpha; a width of zero or less draws nothing.
        for (int i = 0; i < w; i++)
        {
            float t = 1f - (float) i / w;
            Gfx.vline(x + i, y, h, rgb, (int) (alpha * t * t));
        }
    }

    /** Emerald progress bar; completion turns it gold and adds a sweeping sheen. */
    static void bar(UiContext ctx, Rect r, float progress, boolean complete, boolean sheen)
    {
        float p = Math.max(0f, Math.min(1f, progress));
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x090C0B, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 60);
        // A nonzero fill narrower than 3 is widened to 3 so tiny progress stays visible; for
        // example, w = 104 and progress 0.01 give round(1.0) = 1, which is drawn as 3.
        int fw = Math.round((r.w - 4) * p);
        if (fw > 0 && fw < 3)
        {
            fw = 3;
        }
        if (fw > 0)
        {
            int top = complete ? 0xF2D98E : Theme.EMERALD_LIGHT;
            int bottom = complete ? 0x7D6127 : Theme.EMERALD_DARK;
            Gfx.gradientRoundRect(r.x + 2, r.y + 2, fw, r.h - 4, 2, top, bottom, 256);
            Gfx.hline(r.x + 3, r.y + 2, Math.max(0, fw - 2), 0xFFFFFF, 70);
            if (sheen || complete)
            {
                // The 16-pixel band starts 20 px left of the fill, moves one pixel per 12 ms of
                // ctx.now and wraps every fw + 40 pixels; columns outside the fill are skipped,
                // and alpha follows a half sine that peaks near 30.
                int sx = (int) ((ctx.now / 12) % (fw + 40)) - 20;
                for (int i = 0; i < 16; i++)
                {
                    int xx = r.x + 2 + sx + i;
                    if (xx >= r.x + 2 && xx < r.x + 2 + fw)
                    {
                        Gfx.vline(xx, r.y + 2, r.h - 4, 0xFFFFFF, (int) (30 * Math.sin(i / 15.0 * Math.PI)));
                    }
                }
            }
        }
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, complete ? 0x3E3013 : Theme.WELL_EDGE, 200);
    }
}
