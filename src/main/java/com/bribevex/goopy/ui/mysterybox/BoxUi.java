package com.bribevex.goopy.ui.mysterybox;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.graphics.RSFont;

import java.util.List;

/**
 * Drawing helpers specific to the Mystery Box page: the glowing medallion,
 * the rarity odds bar and a few spaced-letter headings.
 */
final class BoxUi {

    private BoxUi() {
    }

    /** The illuminated, faceted medallion behind a box illustration. */
    static void medallion(float cx, float cy, int r, int accent, float accentTint) {
        // Soft falloff glow holding the eye.
        for (int i = 0; i < 6; i++) {
            // Six 1px rings at radii r+4 to r+9 fade from alpha 50 to 10 in steps of 8. They sit
            // 2px low, so the glow spreads more below the medallion.
            Gfx.ring(cx, cy + 2, r + 4 + i, 1f, 0, 50 - i * 8);
        }
        Gfx.fillCircle(cx, cy, r + 3, 0x040505, 256);
        Gfx.fillCircle(cx, cy, r + 2, 0x7D6127, 256);
        Gfx.ring(cx, cy, r + 2, 1.2f, 0xC8A24A, 256);
        Gfx.fillCircle(cx, cy, r - 1, 0x040505, 256);
        // Inner light falls off so the box reads as lit from within.
        int base = Gfx.mix(0x3A4D42, accent, accentTint);
        // Discs shrink in 2px steps, each one shifted up by a quarter of its inset. With r=20, the
        // i=10 disc sits 2px above centre, so the bright core rides high.
        for (int i = r - 2; i > 0; i -= 2) {
            float fall = (float) i / r;
            Gfx.fillCircle(cx, cy - (r - 2 - i) * 0.25f, i, Gfx.mix(base, 0x0D1210, fall), 256);
        }
        Gfx.ring(cx, cy, r - 2, 1.2f, accent, 210);
        Gfx.ring(cx, cy, r - 4, 1f, Gfx.blend(accent, 0, 140), 140);
    }

    /** Horizontally centred text with a spacing between glyphs for the heading feel. */
    static void spaced(RSFont f, String s, int cx, int y, int color, int shadow, int alpha, int spacing) {
        // Spacing is added only between glyphs, not after the last one. "ABC" with spacing 2
        // measures its glyph widths plus 4. An empty string draws nothing.
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += Text.width(f, String.valueOf(s.charAt(i))) + (i < s.length() - 1 ? spacing : 0);
        }
        // Integer halving, so an odd total width sits half a pixel to the left.
        int x = cx - (w / 2);
        for (int i = 0; i < s.length(); i++) {
            String c = String.valueOf(s.charAt(i));
            Text.draw(f, c, x, y, color, shadow, alpha);
            x += Text.width(f, c) + spacing;
        }
    }

    /** Small section label. */
    static void label(String s, int x, int y) {
        Text.draw(Text.small, s, x, y, 0x6E6B5D, -1);
    }

    /** A dark panel with an optional accent rim. */
    static void card(Rect r, int accent, int accentAlpha) {
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x070908, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Theme.CARD_TOP, Gfx.shade(Theme.CARD, -6), 256);
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, 16);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Theme.CARD_EDGE_LIGHT, 200);
        if (accentAlpha > 0) {
            Gfx.hlineFade(r.x + 2, r.y, r.w - 4, accent, accentAlpha);
        }
    }

    /** A small framed item slot tinted for its rarity, with the item centred. */
    static void itemSlot(UiContext ctx, Rect r, int itemId, int rarity, int iconSize, float hover) {
        int col = Fx.colour(rarity);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x070A09, 235);
        Fx.softGlow(r.cx(), r.cy(), r.w * 0.55f, col, Fx.special(rarity) ? 70 : 34);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 4, col,
                (int) (rarity == 0 ? 90 + hover * 80 : 170 + hover * 60));
        Gfx.hline(r.x + 3, r.bottom() - 2, r.w - 6, col, rarity == 0 ? 70 : 150);
        Icons.drawItemFit(itemId, r.cx(), r.cy(), iconSize, Icons.Style.NORMAL, 256);
    }

    /**
     * Draws the segmented rarity odds bar into {@code r} (height fixed) and,
     * when {@code legend} is set, a wrapped line beneath. Returns the total
     * height consumed so callers can lay out following content.
     */
    static int oddsBar(Rect r, List<MysteryBoxData.Tier> tiers, boolean legend) {
        // Summed as a long so many large ppm weights cannot overflow an int.
        long total = 0;
        for (MysteryBoxData.Tier t : tiers) {
            total += t.ppm;
        }
        final int h = 10;
        Gfx.fillRoundRect(r.x, r.y, r.w, h, 5, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, h - 2, 4, 0x090C0B, 256);
        // An empty list or all-zero weights leaves the track empty and avoids dividing by zero.
        if (total > 0) {
            // Segment widths are distributed by weight but always sum to the
            // full inner width, with the last segment absorbing rounding.
            int inner = r.w - 2;
            int x = r.x + 1;
            int drawn = 0;
            // Segments run from Common on the left to Jackpot on the right. Tiers with a rarity
            // outside 0..4 are never drawn or counted.
            for (int rar = 0; rar < 5; rar++) {
                for (MysteryBoxData.Tier t : tiers) {
                    if (t.rarity != rar) {
                        continue;
                    }
                    drawn++;
                    // Every tier gets at least 2px so tiny odds stay visible. With inner=198, ppm
                    // 500 of 1,000,000 rounds to 0 and becomes 2.
                    int w = (int) Math.max(2, Math.round((double) inner * t.ppm / total));
                    if (drawn == tiers.size()) {
                        w = (r.x + 1) + inner - x;
                    }
                    // Minimum widths can overrun the track, so each segment is capped at the space
                    // left. Once the track is full, later segments get 0 and are skipped.
                    w = Math.min(w, (r.x + 1) + inner - x);
                    if (w <= 0) {
                        x += w;
                        continue;
                    }
                    int c = Fx.colour(rar);
                    Gfx.gradientV(x, r.y + 1, w, h - 2,
                            Gfx.mix(c, 0xFFFFFF, 0.25f), Gfx.blend(c, 0, 80), 256);
                    // No divider at the very left edge.
                    if (x > r.x + 1) {
                        Gfx.vline(x, r.y + 1, h - 2, 0, 140); // divider
                    }
                    x += w;
                }
            }
            // Bright top sheen across the filled portion.
            Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, 40);
        }
        Gfx.roundRect(r.x, r.y, r.w, h, 5, 0x3E3013, 220);

        if (!legend) {
            return h;
        }
        // Legend wraps onto additional lines rather than running off the edge.
        int lx = r.x;
        int ly = r.y + h + 5;
        int lines = 1;
        // The legend lists rarities in reverse, Jackpot first.
        for (int rar = 4; rar >= 0; rar--) {
            for (MysteryBoxData.Tier t : tiers) {
                if (t.rarity != rar) {
                    continue;
                }
                String s = Fx.label(rar) + " " + t.chance;
                int w = Text.width(Text.small, s) + 14;
                // Wraps only when the entry is not already at the line start, so an entry wider
                // than the bar still gets placed.
                if (lx + w > r.right() && lx > r.x) {
                    lx = r.x;
                    ly += 13;
                    lines++;
                }
                Gfx.fillCircle(lx + 3.5f, ly + 6, 3, Fx.colour(rar), 256);
                Gfx.ring(lx + 3.5f, ly + 6, 3.5f, 1f, 0, 160);
                Text.draw(Text.small, s, lx + 10, ly, Gfx.mix(Fx.colour(rar), 0xECE4CF, 0.45f), 0);
                lx += w + 4;
            }
        }
        // Bar height, a 5px gap, then 13px per legend line. Two lines give 10 + 5 + 26 = 41.
        return h + 5 + lines * 13;
    }

    /** The reward's name when known, otherwise its definition name, otherwise a placeholder. */
    static String itemName(MysteryBoxData.Box box, int itemId) {
        // A null box falls through to the definition lookup.
        String n = box == null ? null : box.nameOf(itemId);
        if (n != null) {
            return n;
        }
        // Any runtime failure in the lookup falls back to the placeholder instead of breaking the
        // frame.
        try {
            ItemDefinition d = ItemDefinition.lookup(itemId);
            return d != null && d.name != null ? d.name : "Item";
        } catch (RuntimeException e) {
            return "Item";
        }
    }
}
