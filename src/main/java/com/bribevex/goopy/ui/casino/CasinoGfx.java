package com.bribevex.goopy.ui.casino;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.graphics.RSFont;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drawing routines for the casino: tables, felt, cards, dice, chips, flowers
 * and display type, drawn with the same soft-pixel renderer the rest of the
 * client uses.
 *
 * There are no sprites here. Cards, chips, the table rim, dice and suits are
 * all drawn from shapes at the size they are asked for.
 */
public final class CasinoGfx {

    private CasinoGfx() {}

    /* ==== palette ================================================================= */

    public static final int FELT = 0x0f5b3d;
    public static final int FELT_DARK = 0x062b1c;
    public static final int FELT_LIGHT = 0x1f8a5a;
    public static final int RAIL = 0x3b2013;
    public static final int RAIL_LIGHT = 0x7a4426;
    public static final int RAIL_DARK = 0x1c0e07;
    public static final int CRIMSON = 0xb3263a;
    public static final int CRIMSON_DARK = 0x5a0e1b;
    public static final int CRIMSON_LIGHT = 0xe35a6d;
    public static final int IVORY = 0xf8f3e7;
    public static final int IVORY_SHADE = 0xe0d6bf;
    public static final int INK = 0x17171c;
    public static final int CARD_RED = 0xc8283a;
    public static final int WIN = 0x52e08e;
    public static final int LOSS = 0xff5f57;
    public static final int PUSH = 0xf2c94c;
    public static final int CHIP_RED = 0xc8283c;
    public static final int CHIP_BLUE = 0x2c6fd6;
    public static final int CHIP_BLACK = 0x2a2a33;
    public static final int CHIP_PURPLE = 0x7d40c8;
    public static final int NIGHT = 0x0a0f0c;
    public static final int ACCENT_55 = 0x4f8df0;
    public static final int ACCENT_BJ = 0x2fbf71;
    public static final int ACCENT_FP = 0xe2588f;
    public static final int ACCENT_DICE = 0xe9a93a;

    /** Per-game accent, so each room reads as its own while staying one family. */
    public static int accent(int game) {
        // Game 4 and any unknown id share the dice accent.
        switch (game) {
            case 1: return ACCENT_55;
            case 2: return ACCENT_BJ;
            case 3: return ACCENT_FP;
            case 4:
            default: return ACCENT_DICE;
        }
    }

    /* ==== table =================================================================== */

    /** Paint the wooden rim and return the playing surface to draw on. */
    public static Rect table(Rect r) {
        // The rail is a 28th of the shorter side, clamped to 5..9. For a 280x200 table that is
        // 200/28 = 7.
        int rail = Math.max(5, Math.min(9, Math.min(r.w, r.h) / 28));
        // Drop shadow below the whole table.
        Gfx.fillRoundRect(r.x, r.y + 2, r.w, r.h, 12, 0x000000, 110);
        // Rim — dark rail around a lit bevel.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 12, RAIL_DARK, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 11, RAIL_LIGHT, RAIL, 256);
        // Inlaid plank grain so the rim reads as timber, not a painted stripe.
        for (int i = 0; i < 6; i++) {
            // The multiply happens before the divide, so the six lines stay within the top rail.
            // With rail 7 the offsets are 0, 0, 1, 2, 3 and 4 pixels.
            int yy = r.y + 2 + i * Math.max(1, rail - 2) / 6;
            Gfx.hline(r.x + 10, yy, r.w - 20, RAIL_DARK, 40);
        }
        // The felt rectangle is returned so callers lay out play inside the rim.
        Rect f = r.inset(rail);
        // Trim line where the felt meets the rim, the felt, its inner edge, and a highlight on the rim.
        Gfx.roundRect(f.x - 1, f.y - 1, f.w + 2, f.h + 2, 8, 0x7d6127, 220);
        felt(f);
        // This radius 7 matches the corner cut inside felt(), so the inner edge line sits on the
        // clipped corners. Change the two together.
        Gfx.roundRect(f.x, f.y, f.w, f.h, 7, 0x000000, 90);
        Gfx.hline(r.x + 12, r.y + 1, r.w - 24, 0xffffff, 40);
        return f;
    }

    private static int[] feltCache;
    private static int feltW;
    private static int feltH;

    /** Bake the baize once for a given size: lit from above, darker towards the
     *  edges, with a faint regular grain and noise across it. */
    public static void felt(Rect r) {
        if (r.w <= 0 || r.h <= 0) return;
        // There is only one cached felt, keyed by its size, so alternating between two felt sizes
        // rebuilds it on every call. A size that has been seen before is only copied.
        if (feltCache == null || feltW != r.w || feltH != r.h) {
            feltW = r.w;
            feltH = r.h;
            feltCache = new int[r.w * r.h];
            // The light sits centred across and 42% of the way down, so the top is lit and the
            // bottom falls off further.
            float cx = r.w / 2f, cy = r.h * 0.42f;
            // maxD is the distance from the light to a bottom corner, so d is about 1 there and
            // less everywhere else on the felt.
            float maxD = (float) Math.sqrt(cx * cx + (r.h - cy) * (r.h - cy));
            for (int y = 0; y < r.h; y++) {
                for (int x = 0; x < r.w; x++) {
                    float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD;
                    // The light-to-base blend saturates at d = 0.8. Darkening towards FELT_DARK
                    // starts only beyond d = 0.55 and reaches a weight of 0.72 at the corners.
                    int c = Gfx.mix(FELT_LIGHT, FELT, Math.min(1f, d * 1.25f));
                    c = Gfx.mix(c, FELT_DARK, Math.max(0f, d - 0.55f) * 1.6f);
                    // Weave — fine value noise plus a brighter regular grain.
                    float n = Gfx.noise(x, y) * 4f + (((x + y) & 3) == 0 ? 2f : 0f)
                        // Faint darker grain running the other diagonal.
                        - (((x - y) & 3) == 0 ? 1.5f : 0f);
                    // `& 3` also works for negative x - y, so both grain diagonals repeat every 4
                    // pixels across the whole felt.
                    feltCache[y * r.w + x] = Gfx.shade(c, Math.round(n));
                }
            }
        }
        // Copy the cache row by row instead of re-deriving every texel every frame.
        int l = Math.max(r.x, Rasterizer2D.leftX), rr = Math.min(r.x + r.w, Rasterizer2D.bottomX);
        int t = Math.max(r.y, Rasterizer2D.topY), b = Math.min(r.y + r.h, Rasterizer2D.bottomY);
        // Only the horizontal overlap is checked here. An empty vertical overlap simply runs the
        // row loop zero times.
        if (rr <= l) return;
        // Rounded corners: a quarter circle of `rad` at each corner, cut off row by row.
        int rad = 7;
        // Each row is cut back by the width of a quarter circle of radius 7. With rad 7: row 0
        // gives dy 7 and inset 7, row 3 gives dy 4 and inset 2 (7 - sqrt(33) = 7 - 5), and row 6
        // gives dy 1 and inset 1. The bottom rows mirror these, so the last row is also inset 7.
        for (int y = t; y < b; y++) {
            int ly = y - r.y, inset = 0;
            if (ly < rad || ly >= r.h - rad) {
                int dy = ly < rad ? rad - ly : ly - (r.h - rad - 1);
                inset = rad - (int) Math.sqrt(Math.max(0, rad * rad - dy * dy));
            }
            // The clip is already applied in l, rr, t and b, so `from` and `to` stay inside both
            // the felt and the drawing area. The cache offset is taken relative to r.x, so a felt
            // partly off the left edge still copies the right texels.
            int from = Math.max(l, r.x + inset), to = Math.min(rr, r.x + r.w - inset);
            if (to > from)
                System.arraycopy(feltCache, ly * r.w + (from - r.x),
                    Rasterizer2D.pixels, y * Rasterizer2D.width + from, to - from);
        }
    }

    /** A painted line on the felt — where the cards stand, where the bet belongs. */
    public static void feltLine(Rect r, int alpha) {
        // The radius is half the height, capped at 40, so short marks become pill-shaped.
        Gfx.roundRect(r.x, r.y, r.w, r.h, Math.min(r.h / 2, 40), 0xc8a24a, alpha);
    }

    /* ==== suits ==================================================================== */

    public static final int SPADE = 0, HEART = 1, DIAMOND = 2, CLUB = 3;

    public static boolean red(int suit) {
        return suit == HEART || suit == DIAMOND;
    }

    /** A suit pip centred at (cx, cy), about s wide. Drawn from shapes, so no
     *  glyph font is needed at any size. */
    public static void suit(int suit, float cx, float cy, float s, int color, int alpha) {
        // `& 3` folds any int, negatives included, into one of the four suits.
        switch (suit & 3) {
            case HEART: {
                // Two lobes and a point.
                float d = s * 0.53f;
                Gfx.fillCircle(cx - s * 0.48f, cy - s * 0.28f, d, color, alpha);
                Gfx.fillCircle(cx + s * 0.48f, cy - s * 0.28f, d, color, alpha);
                Gfx.fillPolygon(new float[]{cx - s * 1.0f, cx + s * 1.0f, cx},
                    new float[]{cy - s * 0.12f, cy - s * 0.12f, cy + s * 1.0f}, color, alpha);
                break;
            }
            case DIAMOND: {
                Gfx.diamond(cx, cy, s * 0.74f, s * 1.02f, color, alpha);
                break;
            }
            case CLUB: {
                // Three lobes and a stem.
                float d = s * 0.44f;
                Gfx.fillCircle(cx, cy - s * 0.48f, d, color, alpha);
                Gfx.fillCircle(cx - s * 0.5f, cy + s * 0.12f, d, color, alpha);
                Gfx.fillCircle(cx + s * 0.5f, cy + s * 0.12f, d, color, alpha);
                Gfx.fillCircle(cx, cy, s * 0.3f, color, alpha);
                Gfx.fillPolygon(new float[]{cx, cx - s * 0.38f, cx + s * 0.38f},
                    new float[]{cy, cy + s * 1.0f, cy + s * 1.0f}, color, alpha);
                break;
            }
            case SPADE:
            default: {
                // Two lobes, an upward point, and a stem.
                float d = s * 0.5f;
                Gfx.fillCircle(cx - s * 0.48f, cy + s * 0.2f, d, color, alpha);
                Gfx.fillCircle(cx + s * 0.48f, cy + s * 0.2f, d, color, alpha);
                Gfx.fillPolygon(new float[]{cx - s * 0.97f, cx + s * 0.97f, cx},
                    new float[]{cy + s * 0.28f, cy + s * 0.28f, cy - s * 1.0f}, color, alpha);
                Gfx.fillPolygon(new float[]{cx, cx - s * 0.36f, cx + s * 0.36f},
                    new float[]{cy + s * 0.2f, cy + s * 1.0f, cy + s * 1.0f}, color, alpha);
                break;
            }
        }
    }

    /**
     * This is deterministic in its inputs, and the mask keeps the result in 0..3. For example,
     * seat 0, index 1 and rank 2 give 3 + 10 = 13, and 13 & 3 is 1, which is HEART.
     */
    public static int suitFor(int seat, int index, int rank) {
        // Stable per card so a card does not change suit when the screen redraws.
        return ((seat * 7 + index * 3 + rank * 5) & 3);
    }

    /* ==== cards =================================================================== */

    /** A card, drawn to the size it is given, with its rank and suit in both corners. */
    public static void card(int x, int y, int w, int h, int rank, int suit, boolean faceUp, int alpha) {
        // The corner radius scales with width, with a floor of 3. A 48-wide card gets 6.
        int rad = Math.max(3, w / 8);
        // Shadow so the cards sit on the baize rather than stickered to it.
        Gfx.fillRoundRect(x + 1, y + 2, w, h, rad, 0x000000, alpha * 90 >> 8);
        Gfx.fillRoundRect(x + 2, y + 4, w, h, rad + 1, 0x000000, alpha * 40 >> 8);
        // Rank 254 marks a card whose face is hidden.
        if (!faceUp || rank == 254) {
            cardBack(x, y, w, h, alpha);
            return;
        }
        Gfx.fillRoundRect(x, y, w, h, rad, 0x8a826e, alpha);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, rad - 1, IVORY, IVORY_SHADE, alpha);
        Gfx.hline(x + rad, y + 1, w - 2 * rad, 0xffffff, alpha * 160 >> 8);
        int ink = red(suit) ? CARD_RED : INK;
        // The clamp only guards the RANKS index. The body below still branches on the unclamped
        // rank.
        String r = CasinoData.RANKS[Math.max(0, Math.min(12, rank))];

        // Rank + suit in opposite corners, two lines each, like an actual card.
        RSFont f = w >= 40 ? Text.bold : Text.small;
        // The corner insets scale with the card, with floors so that small cards keep a margin.
        int ix = x + Math.max(3, w / 12);
        int iy = y + Math.max(2, h / 22);
        Text.draw(f, r, ix, iy, ink, -1, alpha);
        float ss = Math.max(2.6f, w / 13f);
        suit(suit, ix + Text.width(f, r) / 2f, iy + Text.lineHeight(f) + ss + 1, ss, ink, alpha);
        int bw = Text.width(f, r);
        // This mirrors the top-left corner from the bottom-right, using the same inset and text
        // width.
        suit(suit, x + w - Math.max(3, w / 12) - bw / 2f, y + h - Math.max(3, h / 22) - Text.lineHeight(f) - ss - 1, ss, ink, alpha);
        Text.draw(f, r, x + w - Math.max(3, w / 12) - bw, y + h - Math.max(3, h / 22) - Text.lineHeight(f) + 1, ink, -1, alpha);

        // The body: pips for number cards, a painted figure for court cards, a great
        // glyph for the ace.
        float cx = x + w / 2f, cy = y + h / 2f;
        // Ranks 10, 11 and 12 get court panels (jack blade, queen tiara, king crown), rank 0 gets
        // one large pip, and the rest get rank + 1 pips.
        if (rank >= 10) {
            int pw = Math.round(w * 0.5f), ph = Math.round(h * 0.52f);
            int px = Math.round(cx - pw / 2f), py = Math.round(cy - ph / 2f);
            Gfx.fillRoundRect(px, py, pw, ph, 3, red(suit) ? 0xf6e3e0 : 0xe4e8ee, alpha);
            Gfx.roundRect(px, py, pw, ph, 3, 0x7d6127, alpha);
            Gfx.roundRect(px + 2, py + 2, pw - 4, ph - 4, 2, 0xc8a24a, alpha * 150 >> 8);
            float s = Math.min(pw, ph) * 0.34f;
            if (rank == 12) crown(cx, cy, s, 0xc8a24a, alpha);
            else if (rank == 11) tiara(cx, cy, s, ink, alpha);
            else blade(cx, cy, s, ink, alpha);
        } else if (rank == 0) {
            suit(suit, cx, cy, Math.min(w, h) * 0.24f, ink, alpha);
        } else {
            pips(rank + 1, suit, x, y, w, h, ink, alpha);
        }
    }

    /** Number-card pips in classic layouts about three columns wide. */
    private static void pips(int n, int suit, int x, int y, int w, int h, int ink, int alpha) {
        float l = x + w * 0.34f, m = x + w * 0.5f, r = x + w * 0.66f;
        float t = y + h * 0.27f, b = y + h * 0.73f, s = Math.max(2.2f, w / 11f);
        float mid = (t + b) / 2f, q1 = t + (b - t) / 3f, q2 = t + 2 * (b - t) / 3f;
        float[][] at;
        // Ten pips is the fall-through layout for any n outside 2..9.
        switch (n) {
            case 2: at = new float[][]{{m, t}, {m, b}}; break;
            case 3: at = new float[][]{{m, t}, {m, mid}, {m, b}}; break;
            case 4: at = new float[][]{{l, t}, {r, t}, {l, b}, {r, b}}; break;
            case 5: at = new float[][]{{l, t}, {r, t}, {m, mid}, {l, b}, {r, b}}; break;
            case 6: at = new float[][]{{l, t}, {r, t}, {l, mid}, {r, mid}, {l, b}, {r, b}}; break;
            case 7: at = new float[][]{{l, t}, {r, t}, {m, (t + mid) / 2f}, {l, mid}, {r, mid}, {l, b}, {r, b}}; break;
            case 8: at = new float[][]{{l, t}, {r, t}, {m, (t + mid) / 2f}, {l, mid}, {r, mid}, {m, (mid + b) / 2f}, {l, b}, {r, b}}; break;
            case 9: at = new float[][]{{l, t}, {r, t}, {l, q1}, {r, q1}, {m, mid}, {l, q2}, {r, q2}, {l, b}, {r, b}}; break;
            default: at = new float[][]{{l, t}, {r, t}, {m, (t + q1) / 2f}, {l, q1}, {r, q1}, {l, q2}, {r, q2}, {m, (q2 + b) / 2f}, {l, b}, {r, b}}; break;
        }
        for (float[] p : at) suit(suit, p[0], p[1], s, ink, alpha);
    }

    public static void cardBack(int x, int y, int w, int h, int alpha) {
        int rad = Math.max(3, w / 8);
        Gfx.fillRoundRect(x, y, w, h, rad, 0x2a0710, alpha);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, rad - 1, IVORY, IVORY_SHADE, alpha);
        int ix = x + 3, iy = y + 3, iw = w - 6, ih = h - 6;
        Gfx.gradientRoundRect(ix, iy, iw, ih, Math.max(2, rad - 2), CRIMSON, CRIMSON_DARK, alpha);
        // Crosshatch, clipped to the inset panel.
        Gfx.pushClip(ix + 1, iy + 1, iw - 2, ih - 2);
        int step = Math.max(5, w / 7);
        // The range starts at -ih and ends past iw + ih so that the 45° lines, each ih wide, cover
        // the panel's corners. The clip trims the overshoot.
        for (int k = -ih; k < iw + ih; k += step) {
            Gfx.line(ix + k, iy, ix + k + ih, iy + ih, 1, 0xc8a24a, alpha * 70 >> 8);
            Gfx.line(ix + k + ih, iy, ix + k, iy + ih, 1, 0xc8a24a, alpha * 70 >> 8);
        }
        Gfx.popClip();
        Gfx.roundRect(ix, iy, iw, ih, Math.max(2, rad - 2), 0xc8a24a, alpha * 200 >> 8);
        float s = Math.min(iw, ih) * 0.2f;
        Gfx.diamond(x + w / 2f, y + h / 2f, s + 1.5f, s * 1.35f + 1.5f, CRIMSON_DARK, alpha);
        Gfx.diamond(x + w / 2f, y + h / 2f, s, s * 1.35f, 0xc8a24a, alpha);
        Gfx.diamond(x + w / 2f - s * 0.2f, y + h / 2f - s * 0.3f, s * 0.35f, s * 0.45f, 0xf2d98e, alpha);
    }

    /* ==== court figures ================================================================ */
    /** A small painted crown, `s` to a side — gold band, three points, beads — for the king. */
    public static void crown(float cx, float cy, float s, int color, int alpha) {
        float[] xs = {cx - s, cx - s, cx - s * 0.5f, cx, cx + s * 0.5f, cx + s, cx + s};
        float[] ys = {cy + s * 0.6f, cy - s * 0.5f, cy, cy - s * 0.75f, cy, cy - s * 0.5f, cy + s * 0.6f};
        Gfx.fillPolygon(xs, ys, 0x7d6127, alpha);
        // Each point is pulled 10% towards the centre, leaving a rim of the darker first fill.
        for (int i = 0; i < xs.length; i++) {
            xs[i] += (cx - xs[i]) * 0.1f;
            ys[i] += (cy - ys[i]) * 0.1f;
        }
        Gfx.fillPolygon(xs, ys, color, alpha);
        Gfx.fillRect(Math.round(cx - s), Math.round(cy + s * 0.55f), Math.round(2 * s), Math.max(2, Math.round(s * 0.28f)), 0x7d6127, alpha);
        // Beads on the points.
        Gfx.fillCircle(cx, cy - s * 0.75f, Math.max(1.2f, s * 0.14f), CRIMSON, alpha);
        Gfx.fillCircle(cx - s, cy - s * 0.5f, Math.max(1f, s * 0.11f), 0x4f8df0, alpha);
        Gfx.fillCircle(cx + s, cy - s * 0.5f, Math.max(1f, s * 0.11f), 0x4f8df0, alpha);
    }

    /** Tiara with a jewel — for the queen. */
    private static void tiara(float cx, float cy, float s, int color, int alpha) {
        Gfx.ring(cx, cy + s * 0.5f, s * 0.95f, Math.max(1.4f, s * 0.2f), 0x7d6127, alpha);
        Gfx.fillCircle(cx, cy - s * 0.45f, s * 0.32f, color, alpha);
        Gfx.fillCircle(cx - s * 0.6f, cy - s * 0.1f, s * 0.2f, color, alpha);
        Gfx.fillCircle(cx + s * 0.6f, cy - s * 0.1f, s * 0.2f, color, alpha);
        Gfx.fillCircle(cx - s * 0.1f, cy - s * 0.55f, s * 0.1f, 0xffffff, alpha * 150 >> 8);
    }

    /** A sword standing upright — for the jack. */
    private static void blade(float cx, float cy, float s, int color, int alpha) {
        // Blade with a highlight down its middle.
        Gfx.fillPolygon(new float[]{cx, cx + s * 0.22f, cx + s * 0.22f, cx - s * 0.22f, cx - s * 0.22f},
            new float[]{cy - s * 1.05f, cy - s * 0.75f, cy + s * 0.35f, cy + s * 0.35f, cy - s * 0.75f},
            0x9aa4b2, alpha);
        Gfx.line(cx, cy - s * 0.9f, cx, cy + s * 0.3f, 1f, 0xffffff, alpha * 120 >> 8);
        // Quillons, grip and pommel.
        Gfx.fillRect(Math.round(cx - s * 0.6f), Math.round(cy + s * 0.35f), Math.round(s * 1.2f), Math.max(2, Math.round(s * 0.18f)), 0x7d6127, alpha);
        Gfx.fillRect(Math.round(cx - s * 0.1f), Math.round(cy + s * 0.5f), Math.max(2, Math.round(s * 0.2f)), Math.round(s * 0.45f), color, alpha);
        Gfx.fillCircle(cx, cy + s * 1.0f, Math.max(1.2f, s * 0.14f), 0xc8a24a, alpha);
    }

    /* ==== dice ===================================================================== */

    /** A die face, `pips` showing, with depth so it reads as cut ivory. */
    public static void die(float cx, float cy, float size, int pips, int alpha) {
        int s = Math.round(size);
        int x = Math.round(cx - size / 2f), y = Math.round(cy - size / 2f);
        int rad = Math.max(2, s / 5);
        Gfx.fillRoundRect(x + 1, y + 2, s, s, rad, 0x000000, alpha * 100 >> 8);
        Gfx.fillRoundRect(x, y, s, s, rad, 0x6e6555, alpha);
        Gfx.gradientRoundRect(x + 1, y + 1, s - 2, s - 2, rad - 1, 0xffffff, IVORY_SHADE, alpha);
        Gfx.hline(x + rad, y + 1, s - 2 * rad, 0xffffff, alpha);
        float r = Math.max(1.3f, size * 0.09f);
        float l = x + s * 0.27f, m = x + s * 0.5f, rr = x + s * 0.73f;
        float t = y + s * 0.27f, mid = y + s * 0.5f, b = y + s * 0.73f;
        float[][] at;
        // Pip counts outside 1..6 are clamped rather than drawing nothing.
        switch (Math.max(1, Math.min(6, pips))) {
            case 1: at = new float[][]{{m, mid}}; break;
            case 2: at = new float[][]{{l, t}, {rr, b}}; break;
            case 3: at = new float[][]{{l, t}, {m, mid}, {rr, b}}; break;
            case 4: at = new float[][]{{l, t}, {rr, t}, {l, b}, {rr, b}}; break;
            case 5: at = new float[][]{{l, t}, {rr, t}, {m, mid}, {l, b}, {rr, b}}; break;
            default: at = new float[][]{{l, t}, {rr, t}, {l, mid}, {rr, mid}, {l, b}, {rr, b}}; break;
        }
        for (float[] p : at) {
            Gfx.fillCircle(p[0], p[1], r, CRIMSON_DARK, alpha);
            Gfx.fillCircle(p[0] - r * 0.15f, p[1] - r * 0.2f, r * 0.8f, CRIMSON, alpha);
        }
    }

    /** A five-sided percentile die with an optional label on its face. */
    public static void percentile(float cx, float cy, float size, String label, int color, int alpha) {
        float r = size / 2f;
        float[] xs = {cx, cx + r * 0.95f, cx + r * 0.62f, cx - r * 0.62f, cx - r * 0.95f};
        float[] ys = {cy - r, cy - r * 0.15f, cy + r * 0.85f, cy + r * 0.85f, cy - r * 0.15f};
        // Shadow, offset down and to the right.
        float[] sx = new float[5], sy = new float[5];
        for (int i = 0; i < 5; i++) {
            sx[i] = xs[i] + 1f;
            sy[i] = ys[i] + 3f;
        }
        Gfx.fillPolygon(sx, sy, 0x000000, alpha * 110 >> 8);
        Gfx.fillPolygon(xs, ys, Gfx.shade(color, -70), alpha);
        float[] ix = new float[5], iy = new float[5];
        // The face is the outline scaled to 90%, leaving a darker edge from the previous fill.
        for (int i = 0; i < 5; i++) {
            ix[i] = cx + (xs[i] - cx) * 0.9f;
            iy[i] = cy + (ys[i] - cy) * 0.9f;
        }
        Gfx.fillPolygon(ix, iy, color, alpha);
        // Lit upper facet, then edges from the lower centre out to each corner.
        Gfx.fillPolygon(new float[]{cx, ix[1], cx, ix[4]}, new float[]{iy[0], iy[1], cy + r * 0.3f, iy[4]},
            Gfx.shade(color, 40), alpha * 150 >> 8);
        for (int i = 0; i < 5; i++) {
            Gfx.line(cx, cy + r * 0.3f, ix[i], iy[i], 1f, Gfx.shade(color, -50), alpha * 120 >> 8);
        }
        if (label != null) {
            int h = Math.max(10, Math.round(size * 0.34f));
            bigText(label, cx, cy - h / 2f + r * 0.08f, h, 0xffffff, alpha, 0);
        }
    }

    /* ==== flowers ================================================================== */

    private static final int[][] PETALS = {{0xf7b6d2, 0xcbb8f8, 0xb8f0d8, 0xfde3a7, 0xf7b6d2, 0xcbb8f8}, {0xe0303a},
        {0x3d72e6}, {0xf4d03a}, {0x9346dc}, {0xf28a22}, {0xe8343c, 0xf2902a, 0xf4d63a, 0x46c35c, 0x3d72e6, 0x9346dc},
        {0xf6f6f0}, {0x2a2a32}};
    private static final int[] CENTRE = {0xfff1b0, 0xffd34a, 0xffe27a, 0xd9851c, 0xffe27a, 0xffe27a, 0xffffff, 0xd9c14a,
        0xc23a3a};

    /** A six-petal flower of the given type, opening as `bloom` goes from 0 to 1. */
    public static void flower(float cx, float cy, float r, int type, float bloom, int alpha) {
        // Nothing is drawn until bloom is positive. Values above 1 are held at full bloom.
        if (bloom <= 0f) return;
        float b = Math.min(1f, bloom);
        // This is an ease-out. At bloom 0.5, e = 0.75 and the petal radius is r * (0.35 + 0.4875),
        // about 0.84r.
        float e = 1f - (1f - b) * (1f - b);
        float rr = r * (0.35f + 0.65f * e);
        // Alpha reaches its full value at bloom 0.4, well before the flower is fully open.
        int a = (int) (alpha * Math.min(1f, b * 2.5f));
        // Stem and two leaves.
        Gfx.line(cx, cy + rr * 0.3f, cx + r * 0.08f, cy + r * 1.55f, Math.max(1.4f, r * 0.13f), 0x2c7a2e, a);
        ellipse(cx - r * 0.38f, cy + r * 1.05f, r * 0.36f, r * 0.15f, -0.5f, 0x3c9a3a, a);
        ellipse(cx + r * 0.46f, cy + r * 1.2f, r * 0.34f, r * 0.14f, 0.55f, 0x358c34, a);
        // Types are clamped to 0..8, the row count of both PETALS and CENTRE.
        int t = Math.max(0, Math.min(8, type));
        int[] pc = PETALS[t];
        // The white and black flowers get a stronger, lighter outline.
        int outline = t == 7 ? 0x9a9a92 : t == 8 ? 0x8a8a96 : 0x000000;
        int outlineAlpha = t >= 7 ? 200 : 90;
        // The flower unwinds as it opens. Each type also starts at its own angle.
        float spin = t * 0.4f + (1f - e) * 0.8f;
        // All outlines are drawn before any petal, so a neighbour's outline never lies over a
        // petal's fill.
        for (int i = 0; i < 6; i++) {
            float ang = spin + i * 1.0471976f;
            float px = cx + (float) Math.cos(ang) * rr * 0.55f;
            float py = cy + (float) Math.sin(ang) * rr * 0.55f;
            ellipse(px, py, rr * 0.5f + 0.8f, rr * 0.3f + 0.8f, ang, outline, a * outlineAlpha >> 8);
        }
        for (int i = 0; i < 6; i++) {
            float ang = spin + i * 1.0471976f;
            float px = cx + (float) Math.cos(ang) * rr * 0.55f;
            float py = cy + (float) Math.sin(ang) * rr * 0.55f;
            // Single-colour types repeat their one colour. Six-colour types give each petal its
            // own.
            int col = pc[i % pc.length];
            ellipse(px, py, rr * 0.5f, rr * 0.3f, ang, col, a);
            // Highlight on each petal.
            ellipse(px - (float) Math.cos(ang) * rr * 0.08f, py - (float) Math.sin(ang) * rr * 0.08f - rr * 0.05f,
                rr * 0.28f, rr * 0.12f, ang, Gfx.shade(col, 45), a * 120 >> 8);
        }
        Gfx.fillCircle(cx, cy, rr * 0.27f + 0.8f, Gfx.shade(CENTRE[t], -80), a);
        Gfx.fillCircle(cx, cy, rr * 0.27f, CENTRE[t], a);
        Gfx.fillCircle(cx - rr * 0.08f, cy - rr * 0.08f, rr * 0.1f, 0xffffff, a * 140 >> 8);
    }

    /** A small mound of earth under a flower of radius r. */
    public static void soil(float cx, float cy, float r, int alpha) {
        ellipse(cx, cy + r * 1.55f, r * 0.9f, r * 0.32f, 0f, 0x2a1a0e, alpha);
        ellipse(cx, cy + r * 1.5f, r * 0.75f, r * 0.24f, 0f, 0x4a2f19, alpha);
        Gfx.fillCircle(cx - r * 0.25f, cy + r * 1.45f, Math.max(1f, r * 0.07f), 0x6b4527, alpha);
        Gfx.fillCircle(cx + r * 0.3f, cy + r * 1.5f, Math.max(1f, r * 0.06f), 0x6b4527, alpha);
    }

    /** A filled ellipse rotated by `angle` radians, drawn as a 14-sided polygon. */
    public static void ellipse(float cx, float cy, float rx, float ry, float angle, int color, int alpha) {
        // Fourteen vertices are used, fixed regardless of size.
        int n = 14;
        float[] xs = new float[n], ys = new float[n];
        float ca = (float) Math.cos(angle), sa = (float) Math.sin(angle);
        for (int i = 0; i < n; i++) {
            double t = i * 2 * Math.PI / n;
            float ex = (float) Math.cos(t) * rx;
            float ey = (float) Math.sin(t) * ry;
            xs[i] = cx + ex * ca - ey * sa;
            ys[i] = cy + ex * sa + ey * ca;
        }
        Gfx.fillPolygon(xs, ys, color, alpha);
    }

    /* ==== chips ==================================================================== */

    /** A chip with inlaid edge sectors, seen top-down. */
    public static void chip(float cx, float cy, float r, int color, int alpha) {
        Gfx.fillCircle(cx + 0.5f, cy + 1.5f, r, 0x000000, alpha * 110 >> 8);
        Gfx.fillCircle(cx, cy, r, Gfx.shade(color, -60), alpha);
        Gfx.fillCircle(cx, cy, r - 1f, color, alpha);
        // Inlay sectors — what makes a chip read as a chip.
        for (int i = 0; i < 6; i++) {
            // The six inlays are 60° apart, each 0.32 radians wide, running from the rim to 72% of
            // the radius.
            double a0 = i * Math.PI / 3, a1 = a0 + 0.32;
            float[] xs = {cx + (float) Math.cos(a0) * (r - 1), cx + (float) Math.cos(a1) * (r - 1),
                cx + (float) Math.cos(a1) * (r * 0.72f), cx + (float) Math.cos(a0) * (r * 0.72f)};
            float[] ys = {cy + (float) Math.sin(a0) * (r - 1), cy + (float) Math.sin(a1) * (r - 1),
                cy + (float) Math.sin(a1) * (r * 0.72f), cy + (float) Math.sin(a0) * (r * 0.72f)};
            Gfx.fillPolygon(xs, ys, IVORY, alpha);
        }
        Gfx.ring(cx, cy, r * 0.62f, Math.max(1f, r * 0.08f), IVORY, alpha * 220 >> 8);
        Gfx.fillCircle(cx, cy, r * 0.5f, Gfx.shade(color, -20), alpha);
        Gfx.fillCircle(cx - r * 0.3f, cy - r * 0.35f, r * 0.22f, 0xffffff, alpha * 70 >> 8);
    }

    /** A stack of chips seen at a tilt — each face is an ellipse over a straight side wall. */
    public static void chipStack(float cx, float by, float r, int n, int color, int alpha) {
        float th = Math.max(2f, r * 0.28f);
        // Chips are painted from the bottom up, so each upper chip covers the one beneath. An n of
        // zero or less draws nothing.
        for (int i = 0; i < n; i++) {
            float y = by - i * th;
            // Side wall.
            ellipse(cx, y, r, r * 0.38f, 0, Gfx.shade(color, -70), alpha);
            Gfx.fillRect(Math.round(cx - r), Math.round(y - th), Math.round(2 * r), Math.round(th), Gfx.shade(color, -40), alpha);
            for (int k = -2; k <= 2; k += 2) {
                Gfx.fillRect(Math.round(cx + k * r * 0.38f - 1), Math.round(y - th), 2, Math.round(th), IVORY, alpha * 200 >> 8);
            }
            // Top face.
            ellipse(cx, y - th, r, r * 0.38f, 0, color, alpha);
            Gfx.ring(cx, y - th, r * 0.55f, 1, IVORY, alpha * 120 >> 8);
        }
    }

    /**
     * Boundaries are exclusive upwards. 999,999 is red, 1,000,000 is blue, 10,000,000 is black and
     * 50,000,000 or more is purple.
     */
    public static int chipColor(long stake) {
        return stake < 1_000_000 ? CHIP_RED : stake < 10_000_000 ? CHIP_BLUE
            : stake < 50_000_000 ? CHIP_BLACK : CHIP_PURPLE;
    }

    /* ==== game illustrations =========================================================== */

    public static void gameIcon(int game, float cx, float cy, float size, int alpha) {
        float s = size;
        switch (game) {
            case 1: {
                // A percentile die marked 55.
                percentile(cx, cy, s * 0.92f, "55", ACCENT_55, alpha);
                break;
            }
            case 2: {
                // An ace of spades laid over a king of hearts.
                int w = Math.round(s * 0.5f), h = Math.round(s * 0.7f);
                card(Math.round(cx - s * 0.42f), Math.round(cy - s * 0.4f), w, h, 12, HEART, true, alpha);
                card(Math.round(cx - s * 0.08f), Math.round(cy - s * 0.3f), w, h, 0, SPADE, true, alpha);
                break;
            }
            case 3: {
                // Two flowers.
                flower(cx - s * 0.2f, cy - s * 0.12f, s * 0.24f, 1, 1f, alpha);
                flower(cx + s * 0.22f, cy - s * 0.18f, s * 0.24f, 6, 1f, alpha);
                break;
            }
            case 4:
            default: {
                die(cx - s * 0.18f, cy - s * 0.05f, s * 0.48f, 6, alpha);
                die(cx + s * 0.22f, cy + s * 0.12f, s * 0.42f, 3, alpha);
                break;
            }
        }
    }

    /* ==== draw-in banners ============================================================== */

    /**
     * A title on a band of colour that opens out and fades in as `t` goes from 0
     * to 1. Returns the band as drawn.
     */
    public static Rect banner(Rect band, String title, String sub, int color, float t) {
        Rect area = band;
        // Ease-out: fast at first, settling at the end.
        float e = 1f - (1f - Math.min(1, t)) * (1f - Math.min(1, t));
        // The band's full height is clamped to 24..84. During the opening it runs from 60% of that
        // to 100%, so 84 grows from 50 to 84.
        int h = Math.max(24, Math.min(84, band.h));
        int bh = Math.round(h * (0.6f + 0.4f * e));
        int y = area.cy() - bh / 2;
        // The band is fully opaque from t = 0.625 onwards.
        int a = (int) (256 * Math.min(1, t * 1.6f));
        // A dark band so the title has somewhere to sit against any room.
        Gfx.gradientV(area.x, y, area.w, bh, 0x000000, 0x000000, a * 225 >> 8);
        Gfx.fillRect(area.x, y, area.w, 2, color, a);
        Gfx.fillRect(area.x, y + bh - 2, area.w, 2, color, a);
        Gfx.hlineFade(area.x, y + 3, area.w, Gfx.mix(color, 0xffffff, 0.5f), a * 150 >> 8);
        // Soft glow spreading out from the middle of the band.
        for (int i = 0; i < 6; i++) {
            // There are six widening layers whose alpha falls from 18/256 to 3/256, building a
            // glow that is brightest at the centre.
            Gfx.fillRoundRect(area.cx() - 60 - i * 14, y + 6, 120 + i * 28, bh - 12, 10,
                color, a * (18 - i * 3) >> 8);
        }
        // Shrink the title until it fits the band with a margin, so it is never clipped mid-word.
        boolean roomy = bh >= 50;
        // A band of 50 or more reserves about 30 pixels for the subtitle under the title.
        // Otherwise the title takes nearly the whole height.
        int th = Math.max(13, Math.min(32, bh - (roomy ? 30 : 8)));
        while (th > 12 && bigTextWidth(title, th) > area.w - 12) th--;
        // The shrink loop stops at 12, so a very long title may still run wider than the band.
        int ty = y + (roomy ? 6 : (bh - th) / 2);
        bigText(title, area.cx(), ty, th, Gfx.mix(color, 0xffffff, 0.35f), a, 0);
        if (roomy && sub != null && !sub.isEmpty()) {
            String s = Text.fit(Text.regular, sub, area.w - 20);
            Text.center(Text.regular, s, area.cx(), ty + th + 6, 0xece4cf, 0, a);
        }
        // The rectangle returned is the band's current animated size, not the one passed in.
        return new Rect(area.x, y, area.w, bh);
    }

    /* ==== small display type =============================================================
       Text is drawn once at the bold font's own size into a mask, cached, and then
       scaled to the wanted height with bilinear sampling. */

    private static final Map<String, float[]> MASKS =
        new LinkedHashMap<String, float[]>(32, 0.75f, true) {
            // The map is access-ordered (the third constructor argument), so a get refreshes an
            // entry. Once more than 48 texts are cached, the least recently used one is evicted.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, float[]> e) {
                return size() > 48;
            }
        };

    /** Draw `text` at cap-height `height`, scaled from a cached mask of the bold font. */
    public static int bigText(String text, float cx, float top, int height, int color, int alpha, int shadow) {
        if (text == null || text.isEmpty() || Text.bold == null) return 0;
        RSFont f = Text.bold;
        // Masks are keyed by text alone. Every mask is drawn in Text.bold, and height is applied
        // only when scaling.
        float[] m = MASKS.get(text);
        if (m == null) {
            int mw = Text.width(f, text) + 4, mh = f.baseCharacterHeight + 5;
            int[] buf = new int[mw * mh];
            // RSFont draws into whatever the drawing area points at, so point it at
            // the mask buffer for the duration and restore it afterwards.
            int[] oldPx = Rasterizer2D.pixels;
            int ow = Rasterizer2D.width, oh = Rasterizer2D.height, ot = Rasterizer2D.topY,
                ob = Rasterizer2D.bottomY, ol = Rasterizer2D.leftX, orr = Rasterizer2D.bottomX;
            try {
                // initDrawingArea is given the height before the width, which is the reverse of
                // the mask's own layout.
                Rasterizer2D.initDrawingArea(mh, mw, buf);
                Text.draw(f, text, 2, 1, 0xffffff, -1);
            } finally {
                // This must run even if drawing throws. Otherwise every later draw would write
                // into the small mask buffer with the wrong width and clip.
                Rasterizer2D.pixels = oldPx;
                Rasterizer2D.width = ow;
                Rasterizer2D.height = oh;
                // setDrawingArea takes bottom, left, right, top in that order, the reverse of how
                // the values were saved.
                Rasterizer2D.setDrawingArea(ob, ol, orr, ot);
            }
            // The mask layout is m[0] = width and m[1] = height, followed by mw*mh coverage values
            // of 0 or 1. sample() skips those two header slots.
            m = new float[mw * mh + 2];
            m[0] = mw;
            m[1] = mh;
            for (int i = 0; i < mw * mh; i++) m[i + 2] = buf[i] != 0 ? 1f : 0f;
            MASKS.put(text, m);
        }
        int mw = (int) m[0], mh = (int) m[1];
        // The scale is relative to the font's cap height, not its full line height. For example, a
        // cap height of 10 and a requested height of 30 give a scale of 3, so a 60x17 mask is
        // drawn at 180x51.
        float scale = height / (float) Math.max(1, Text.capHeight(f));
        int dw = Math.round(mw * scale), dh = Math.round(mh * scale);
        // This raises the mask so that the top of the capital letters, not the padded top of the
        // mask, lands on `top`.
        int x0 = Math.round(cx - dw / 2f), y0 = Math.round(top - (f.baseCharacterHeight - Text.capHeight(f) - 1) * scale);
        // A negative shadow means no shadow is drawn. The shadow is offset by at least one pixel
        // and drawn at two thirds of the text alpha.
        if (shadow >= 0) blit(m, mw, mh, x0 + Math.max(1, dw / 90), y0 + Math.max(1, Math.round(scale)), dw, dh, shadow, alpha * 170 >> 8, -1);
        blit(m, mw, mh, x0, y0, dw, dh, color, alpha, Gfx.shade(color, -55));
        return dw;
    }

    public static int bigTextWidth(String text, int height) {
        if (text == null || Text.bold == null) return 0;
        // This follows the dw arithmetic of bigText, including the 4 pixels of mask padding, so a
        // title can be measured without building its mask. Rounding may differ from the drawn
        // width by a pixel.
        return Math.round((Text.width(Text.bold, text) + 4) * height
            / (float) Math.max(1, Text.capHeight(Text.bold)));
    }

    private static void blit(float[] m, int mw, int mh, int x0, int y0, int dw, int dh, int color, int alpha, int bottom) {
        for (int y = 0; y < dh; y++) {
            int py = y0 + y;
            if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) continue;
            // These are pixel-centre mappings. With mh 10 and dh 30, row 0 samples source y of
            // about -0.33, so iy is -1 and fy is about 0.67. The out-of-range sample reads as 0,
            // which lets the edges fade instead of wrapping.
            float sy = (y + 0.5f) * mh / dh - 0.5f;
            int iy = (int) Math.floor(sy);
            float fy = sy - iy;
            // A bottom of -1 means a flat colour. Otherwise the colour leans towards `bottom` down
            // the glyph and reaches a 0.9 weight at the last row.
            int col = bottom == -1 ? color : Gfx.mix(color, bottom, y / (float) Math.max(1, dh) * 0.9f);
            for (int x = 0; x < dw; x++) {
                int px = x0 + x;
                if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX) continue;
                float sx = (x + 0.5f) * mw / dw - 0.5f;
                int ix = (int) Math.floor(sx);
                float fx = sx - ix;
                float c = sample(m, mw, mh, ix, iy) * (1 - fx) * (1 - fy)
                    + sample(m, mw, mh, ix + 1, iy) * fx * (1 - fy)
                    + sample(m, mw, mh, ix, iy + 1) * (1 - fx) * fy
                    + sample(m, mw, mh, ix + 1, iy + 1) * fx * fy;
                // Near-empty coverage is skipped before any blending work.
                if (c <= 0.02f) continue;
                // Hard-ish falloff after the blur so the edge is sure, not mushy.
                float k = Math.max(0, Math.min(1, (c - 0.12f) / 0.7f));
                // Coverage at 0.12 or below maps to 0 and at 0.82 or above maps to 1. Between
                // them, smoothstep eases the edge, so c = 0.47 gives k = 0.5.
                k = k * k * (3 - 2 * k);
                Gfx.pixel(px, py, col, (int) (alpha * k));
            }
        }
    }

    private static float sample(float[] m, int mw, int mh, int x, int y) {
        // Anything outside the mask reads as empty. This is what lets the bilinear taps run past
        // the edges.
        return x < 0 || y < 0 || x >= mw || y >= mh ? 0f : m[2 + y * mw + x];
    }

    /* ==== UI bits ======================================================================== */

    /** A little rounded badge: label on a darkened version of its colour. */
    public static int pill(int x, int y, String text, int color) {
        // The badge has a fixed height of 13. The width is returned so the caller can place the
        // next badge alongside.
        int w = Text.width(Text.small, text) + 10, h = 13;
        Gfx.fillRoundRect(x, y, w, h, 6, Gfx.blend(color, 0x000000, 150), 240);
        Gfx.roundRect(x, y, w, h, 6, color, 220);
        Text.draw(Text.small, text, x + 5, Text.centerY(Text.small, y, h), Gfx.mix(color, 0xffffff, 0.45f), 0);
        return w;
    }

    /** A dial that drains as its moment runs out, the number in the middle. */
    public static void timer(float cx, float cy, float r, float left, int seconds, int color) {
        Gfx.fillCircle(cx, cy, r, 0x000000, 150);
        Gfx.ring(cx, cy, r, 2.2f, Gfx.shade(color, -90), 230);
        // Sweep shrinks from full as the moment passes.
        int steps = Math.max(1, Math.round(64 * Math.max(0, Math.min(1, left))));
        // The full dial is 64 dots. `left` is clamped to 0..1, so 0.5 draws 32 dots from the top
        // round to the bottom, clockwise on screen. At least one dot always shows.
        for (int i = 0; i < steps; i++) {
            double a = -Math.PI / 2 + i * 2 * Math.PI / 64;
            Gfx.fillCircle(cx + (float) Math.cos(a) * (r - 1.1f), cy + (float) Math.sin(a) * (r - 1.1f), 1.25f, color, 240);
        }
        String s = Integer.toString(seconds);
        Text.center(Text.bold, s, Math.round(cx), Text.centerY(Text.bold, Math.round(cy - r), Math.round(2 * r)), 0xece4cf, 0);
    }

    /** A seated figure glyph — head and shoulders — for seat markers. */
    public static void person(float cx, float cy, float r, int color, int alpha) {
        Gfx.fillCircle(cx, cy - r * 0.35f, r * 0.42f, color, alpha);
        ellipse(cx, cy + r * 0.55f, r * 0.75f, r * 0.45f, 0, color, alpha);
    }

    /** A chevron-check mark. */
    public static void tick(float cx, float cy, float r, int color, int alpha) {
        Gfx.line(cx - r, cy, cx - r * 0.25f, cy + r * 0.7f, 1.8f, color, alpha);
        Gfx.line(cx - r * 0.25f, cy + r * 0.7f, cx + r, cy - r * 0.75f, 1.8f, color, alpha);
    }

    /** A filled star. */
    public static void star(float cx, float cy, float r, int color, int alpha) {
        Icons.star(cx, cy, r, true, color, alpha);
    }

}
