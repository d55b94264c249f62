package com.bribevex.goopy.ui.prestige;

import com.bribevex.Client;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.Widget;

import java.util.function.IntFunction;

/**
 * Prestige-themed drawing primitives: skill icons, count pills, stars, progress bars and bursts.
 * Purple marks progress; gold marks a fully prestiged skill.
 */
public final class PrestigeGfx {

    private PrestigeGfx() {
    }

    /** Prestige progress accents. */
    public static final int PURPLE = 0x9A5CFF;
    public static final int PURPLE_LIGHT = 0xC9A6FF;
    public static final int PURPLE_DARK = 0x3D2370;
    /** Fully prestiged accent. */
    public static final int MAX_GOLD = 0xFFD75E;

    /** Loads a cache sprite by id; replaceable. */
    public static volatile IntFunction<Sprite> spriteLoader =
            id -> Client.spriteCache.lookup(id);

    /** Cache sprite id of the first skill icon; skill n uses this plus n. */
    public static final int FIRST_SKILL_SPRITE = 361;

    /**
     * Both caches are indexed by skill id and sized from NAMES.
     */
    private static final Sprite[] ICONS = new Sprite[PrestigeData.NAMES.length];
    /**
     * Once set, MISSING stays true, so a failed skill is never tried again.
     */
    private static final boolean[] MISSING = new boolean[PrestigeData.NAMES.length];

    /**
     * The skill's icon, loaded once and memoized; a failed load is remembered and not retried.
     * Tries the native skill tab first, then the cache sprite. Null when no usable icon exists.
     */
    static Sprite icon(final int skill) {
        // Out-of-range ids and skills already marked missing return before any loading.
        if (skill < 0 || skill >= ICONS.length || MISSING[skill]) {
            return null;
        }
        Sprite s = ICONS[skill];
        if (s == null) {
            // The native skill tab is tried first; the cache sprite is only the fallback.
            s = fromSkillTab(skill);
            if (s == null) {
                try {
                    s = spriteLoader.apply(FIRST_SKILL_SPRITE + skill);
                } catch (final Throwable t) {
                    s = null;
                }
            }
            // degenerate sprites count as missing
            if (s == null || s.myPixels == null || s.myWidth <= 1 || s.myHeight <= 1) {
                // An empty or 1-pixel-wide or 1-pixel-tall sprite is treated like a failed load
                // and is never retried.
                MISSING[skill] = true;
                return null;
            }
            // The cached copy owns its own pixel array, separate from the source sprite's.
            s = opaqueCopy(s);
            ICONS[skill] = s;
        }
        return s;
    }

    /** The skill's icon from the native skill tab (interface 3917): the sprite seated on its button. */
    private static Sprite fromSkillTab(final int skill) {
        try {
            final Widget[] cache = Widget.interfaceCache;
            final Widget tab = cache == null ? null : cache[3917];
            // Skills beyond BUTTONS have no tab button and go straight to the cache sprite.
            if (tab == null || tab.children == null || skill >= PrestigeMarks.BUTTONS.length) {
                return null;
            }
            int bx = -1;
            int by = -1;
            int bw = 0;
            int bh = 0;
            // The loop does not break, so if several children match, the last one's position wins.
            for (int i = 0; i < tab.children.length; i++) {
                final Widget c = cache[tab.children[i]];
                if (c != null && c.id == PrestigeMarks.BUTTONS[skill]) {
                    bx = tab.childX[i];
                    by = tab.childY[i];
                    bw = c.width;
                    bh = c.height;
                }
            }
            // A bx below 0 means the button was not found. The search runs in tab coordinates,
            // starting from origin (0,0).
            return bx < 0 ? null : findIcon(cache, tab, 0, 0, bx, by, bw, bh, 0);
        } catch (final Throwable t) {
            return null;
        }
    }

    /** The small sprite child whose centre sits inside the button box, searched up to three levels deep. */
    private static Sprite findIcon(final Widget[] cache, final Widget w, final int ox, final int oy,
                                   final int bx, final int by, final int bw, final int bh, final int depth) {
        // Recursion stops once depth passes 3, which bounds the search on deep or cyclic widget
        // trees.
        if (w.children == null || depth > 3) {
            return null;
        }
        for (int i = 0; i < w.children.length; i++) {
            final Widget c = cache[w.children[i]];
            if (c == null) {
                continue;
            }
            final int x = ox + w.childX[i];
            final int y = oy + w.childY[i];
            // Type 0 children are searched with their offset added. Type 5 children with a sprite,
            // no larger than 30x30, are candidates, and the first one in child order wins.
            if (c.type == 0) {
                final Sprite s = findIcon(cache, c, x, y, bx, by, bw, bh, depth + 1);
                if (s != null) {
                    return s;
                }
            } else if (c.type == 5 && c.disabledSprite != null && c.width <= 30 && c.height <= 30) {
                final int cx = x + c.width / 2;
                final int cy = y + c.height / 2;
                // Half-open test: a centre exactly on the right or bottom edge of the button falls
                // outside.
                if (cx >= bx && cx < bx + bw && cy >= by && cy < by + bh) {
                    return c.disabledSprite;
                }
            }
        }
        return null;
    }

    /**
     * A private pixel copy. If the sprite carries alpha, pixels below alpha 110 become transparent
     * (0) and the rest opaque RGB; sprites without alpha are copied unchanged.
     */
    private static Sprite opaqueCopy(final Sprite s) {
        final int[] src = s.myPixels;
        final int[] out = new int[src.length];
        boolean argb = false;
        for (final int c : src) {
            // A partial alpha anywhere marks the sprite as ARGB at once. A 0xFF alpha also marks
            // it but keeps scanning. Only a sprite whose alpha bytes are all 0 is copied
            // unchanged.
            if (c >>> 24 != 0 && c >>> 24 != 0xFF) {
                argb = true;
                break;
            } else if (c >>> 24 == 0xFF) {
                argb = true;
            }
        }
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            if (argb) {
                // For example, alpha 109 gives 0, and alpha 200 with RGB 0x123456 gives 0x123456.
                c = c >>> 24 < 110 ? 0 : (c & 0xFFFFFF);
                if (c == 0 && (src[i] >>> 24) >= 110) {
                    c = 1; // opaque pure black: keep it distinct from transparent 0
                }
            }
            out[i] = c;
        }
        // The copy is built with zero offsets.
        return new Sprite(s.myWidth, s.myHeight, 0, 0, out);
    }

    /**
     * The skill icon centred at (cx,cy). {@code dim} uses Icons' locked look. A missing sprite draws
     * a two-letter chip instead.
     */
    static void skillIcon(final int skill, final int cx, final int cy, final int size,
                          final boolean dim, final int alpha) {
        final Sprite s = icon(skill);
        final Icons.Style style = dim ? Icons.Style.LOCKED : Icons.Style.NORMAL;
        if (s == null) {
            // The chip shows the first two letters of the name, e.g. "At" for Attack. Every name
            // has at least two letters.
            final String l = skill >= 0 && skill < PrestigeData.NAMES.length
                    ? PrestigeData.NAMES[skill].substring(0, 2) : "?";
            Gfx.fillCircle(cx, cy, size / 2.0f, Theme.CARD_EDGE_LIGHT, alpha);
            Text.center(Text.small, l, cx, Text.centerY(Text.small, cy - size / 2, size),
                    dim ? 0x6E6B5D : 0xECE4CF, -1, alpha);
            return;
        }
        // Icons that fit are drawn at their native size, never scaled up.
        if (s.myWidth <= size && s.myHeight <= size) {
            Icons.drawSprite(s, cx - s.myWidth / 2, cy - s.myHeight / 2, style, alpha);
            return;
        }
        // Larger icons are scaled down to fit.
        final float k = Math.min(size / (float) s.myWidth, size / (float) s.myHeight);
        // Aspect ratio is kept: a 40x20 sprite in size 30 gets k = 0.75 and draws at 30x15. The
        // floor of 1 keeps extreme ratios from collapsing to zero.
        final int w = Math.max(1, Math.round(s.myWidth * k));
        final int h = Math.max(1, Math.round(s.myHeight * k));
        Icons.drawScaled(s, cx - w / 2, cy - h / 2, w, h, style, alpha);
    }

    /** The skill icon scaled to fit a size x size box, centred. */
    static void skillIconLarge(final int skill, final int cx, final int cy, final int size, final int alpha) {
        final Sprite s = icon(skill);
        if (s == null) {
            skillIcon(skill, cx, cy, size, false, alpha);
            return;
        }
        // Unlike skillIcon, this scales small icons up as well as large ones down.
        final float k = Math.min(size / (float) s.myWidth, size / (float) s.myHeight);
        final int w = Math.max(1, Math.round(s.myWidth * k));
        final int h = Math.max(1, Math.round(s.myHeight * k));
        Icons.drawScaled(s, cx - w / 2, cy - h / 2, w, h, Icons.Style.NORMAL, alpha);
    }

    /** The prestige accent: gold at max, light purple before it. */
    static int color(final int prestige, final int max) {
        // A max of 0 or less never turns gold.
        return max > 0 && prestige >= max ? MAX_GOLD : PURPLE_LIGHT;
    }

    // ---- count pill ----

    /** Star + count pill with its right edge at rightX; returns the pill width. */
    public static int badge(final int rightX, final int y, final int prestige, final boolean maxed, final int alpha) {
        final String n = Integer.toString(prestige);
        final int tw = Text.width(Text.small, n);
        // The 15 extra pixels hold the star and the padding; text 10 pixels wide gives a 25-pixel
        // pill.
        final int w = tw + 15;
        final int h = 13;
        final int x = rightX - w;
        final int col = maxed ? MAX_GOLD : PURPLE_LIGHT;
        // Fill and edge alpha are scaled by the caller's alpha; at alpha 256 the fill gets 235.
        Gfx.fillRoundRect(x, y, w, h, 6, Gfx.blend(maxed ? 0x3A2C08 : PURPLE_DARK, 0x000000, 90), (alpha * 235) >> 8);
        Gfx.roundRect(x, y, w, h, 6, maxed ? Gfx.mix(MAX_GOLD, 0x7D6127, 0.30f) : PURPLE, (alpha * 220) >> 8);
        Icons.star(x + 7, y + 6.5f, 4.2f, true, col, alpha);
        Text.draw(Text.small, n, x + 12, Text.centerY(Text.small, y, h), col, 0, alpha);
        return w;
    }

    /**
     * The count pill for a skill tab button, anchored at (rightX, bottomY) as its bottom-right
     * corner; returns the pill width.
     */
    public static int tabBadge(final int rightX, final int bottomY, final int prestige, final boolean maxed) {
        final String n = Integer.toString(prestige);
        final int tw = Text.width(Text.small, n);
        final int w = tw + 13;
        final int h = 11;
        final int x = rightX - w;
        final int y = bottomY - h;
        final int col = maxed ? MAX_GOLD : PURPLE_LIGHT;
        Gfx.fillRoundRect(x, y, w, h, 5, 0x040505, 220);
        Gfx.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 4,
                maxed ? 0x4A3608 : PURPLE_DARK, 250);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 4,
                maxed ? Gfx.mix(MAX_GOLD, 0x7D6127, 0.25f) : PURPLE, 230);
        // This badge is always drawn at full strength; 256 is the opaque alpha here.
        Icons.star(x + 6, y + 5.5f, 3.4f, true, col, 256);
        Text.draw(Text.small, n, x + 10, Text.centerY(Text.small, y, h), col, -1);
        return w;
    }

    // ---- stars ----

    /**
     * A row of {@code max} stars starting at x, centred vertically on cy, the first {@code filled}
     * filled; {@code r} is the star radius. {@code pulse} (0..1) brightens the glow of the newest
     * filled star. At max the whole row goes gold.
     */
    static void stars(final int x, final int cy, final int max, final int filled, final float r,
                      final int gap, final float pulse, final int alpha) {
        final boolean maxed = max > 0 && filled >= max;
        for (int i = 0; i < max; i++) {
            // Star centres are 2r + gap apart, and the first sits at x + r, so the row starts
            // exactly at x.
            final float cx = x + r + i * (2 * r + gap);
            if (i < filled) {
                final int col = maxed ? MAX_GOLD : PURPLE_LIGHT;
                if (i == filled - 1 || maxed) { // the newest (or every, at max) star glows
                    // The glow alpha runs from 40 at pulse 0 to 90 at pulse 1, scaled by alpha /
                    // 256.
                    Gfx.fillCircle(cx, cy, r + 2.5f, maxed ? MAX_GOLD : PURPLE, (int) ((40 + 50 * pulse) * alpha / 256));
                }
                Icons.star(cx, cy + 0.5f, r + 0.8f, true, 0x040505, alpha); // shadow
                Icons.star(cx, cy, r, true, col, alpha);
            } else {
                Icons.star(cx, cy, r, false, 0x6E6B5D, (alpha * 200) >> 8);
            }
        }
    }

    static int starsWidth(final int max, final float r, final int gap) {
        // For example, max 5, r 4, gap 2 gives 40 + 8 = 48. A max of 0 gives 0, not a negative
        // gap.
        return Math.round(max * 2 * r + Math.max(0, max - 1) * gap);
    }

    // ---- progress bar ----

    static void bar(final int x, final int y, final int w, final int h,
                    final float progress, final int light, final int dark, final String label) {
        // Progress is clamped so the fill never spills outside the track.
        final float p = Math.max(0f, Math.min(1f, progress));
        Gfx.fillRoundRect(x, y, w, h, 4, 0x040505, 256); // border
        Gfx.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 3, 0x090C0B, 256);
        Gfx.innerShadow(x + 1, y + 1, w - 2, h - 2, 60);
        // The fill sits inside a 2-pixel inset; w 104 at p 0.5 gives a fill 50 pixels wide.
        final int fw = Math.round((w - 4) * p);
        if (fw > 0) {
            Gfx.gradientRoundRect(x + 2, y + 2, fw, h - 4, 2, light, dark, 256);
            Gfx.hline(x + 3, y + 2, Math.max(0, fw - 2), 0xFFFFFF, 70);
        }
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 3, Theme.WELL_EDGE, 200);
        if (label != null) {
            Text.center(Text.small, label, x + w / 2, Text.centerY(Text.small, y, h), 0xECE4CF, 0);
        }
    }

    // ---- burst ----

    /** One-shot ring and star scatter at (cx, cy); {@code t} runs 0..1 over the whole effect. */
    static void burst(final int cx, final int cy, final float radius, final float t, final int color) {
        // Outside the open range 0..1 nothing is drawn, so callers may keep passing t after the
        // effect ends.
        if (t <= 0f || t >= 1f) {
            return;
        }
        // Ease-out: at t = 0.5 the spread is already 0.75 of its reach.
        final float e = 1f - (1f - t) * (1f - t);
        // Fades linearly from 230 to 0; the ring uses half that alpha.
        final int a = (int) (230 * (1f - t));
        Gfx.ring(cx, cy, 4f + radius * e, 1.6f, color, a / 2);
        for (int i = 0; i < 10; i++) {
            // Ten stars 36 degrees apart, with the pattern turning 0.8 radians over the effect.
            final double ang = i * Math.PI / 5 + t * 0.8;
            final float d = 6f + radius * 1.15f * e;
            Icons.star(cx + (float) Math.cos(ang) * d, cy + (float) Math.sin(ang) * d,
                    2.6f * (1f - t * 0.5f), true, color, a);
        }
    }

}
