package com.bribevex.goopy.ui;

import com.bribevex.draw.Rasterizer2D;

/**
 * Low level, alpha aware drawing primitives over the 2D rasteriser buffer.
 *
 * <p>Coordinates are floats where it matters and fall back to the integer
 * fast paths where they do not.
 */
public final class Gfx {

    private Gfx() {}

    // ---- clip save/restore ----------------------------------------------------

    // The rasterizer keeps the active drawing area in its static leftX/topY/
    // bottomX/bottomY fields and setDrawingArea() just overwrites them, so the
    // previous clip is saved here and restored on pop. The stack is statically
    // allocated (32 levels * 4 ints). Pushes beyond that depth are still
    // counted but not recorded, and their matching pops only count down.
    private static final int STACK_DEPTH = 32;
    private static final int STACK_STRIDE = 4;
    private static final int[] CLIP_STACK = new int[STACK_DEPTH * STACK_STRIDE];
    private static int clipDepth;

    /** Push the current (drawing area clip) and intersect the next clip region. */
    public static void pushClip(int x, int y, int w, int h) {
        if (clipDepth < STACK_DEPTH) {
            int i = clipDepth * STACK_STRIDE;
            CLIP_STACK[i    ] = Rasterizer2D.leftX;
            CLIP_STACK[i + 1] = Rasterizer2D.topY;
            CLIP_STACK[i + 2] = Rasterizer2D.bottomX;
            CLIP_STACK[i + 3] = Rasterizer2D.bottomY;
        }
        // The depth counts up even when the level is not saved, so pushes and pops still pair up
        // past the stack limit.
        clipDepth++;
        // Intersecting with the current area means a nested clip can only shrink the region, never
        // widen it.
        int l = Math.max(x, Rasterizer2D.leftX);
        int t = Math.max(y, Rasterizer2D.topY);
        int r = Math.min(x + w, Rasterizer2D.bottomX);
        int b = Math.min(y + h, Rasterizer2D.bottomY);
        // A clip that ends up backwards collapses to the empty region at that
        // corner.
        if (r < l) r = l;
        if (b < t) b = t;
        // Arguments go in the order bottom, left, right, top, the same order popClip uses to
        // restore.
        Rasterizer2D.setDrawingArea(b, l, r, t);
    }

    /** Pop the most recent push, restoring the prior clip. No-op without a push. */
    public static void popClip() {
        if (clipDepth <= 0)
            return;
        clipDepth--;
        // Only restore the clip bounds when this level was recorded
        // (depth < STACK_DEPTH after decrement). Overflow pops still count
        // down so the depth remains consistent.
        if (clipDepth < STACK_DEPTH) {
            int i = clipDepth * STACK_STRIDE;
            Rasterizer2D.setDrawingArea(CLIP_STACK[i + 3], CLIP_STACK[i],
                    CLIP_STACK[i + 2], CLIP_STACK[i + 1]);
        }
    }

    /** Pop every outstanding push, restoring the clip in effect before the first one. */
    public static void resetClipStack() {
        while (clipDepth > 0) popClip();
    }

    // ---- colour maths ---------------------------------------------------------

    /** Blend {@code src} over {@code dst} with integer alpha 0..256. */
    public static int blend(int dst, int src, int a) {
        // The early returns pass the colour through with all 32 bits, while a blended result
        // carries only the low 24.
        if (a >= 256) return src;
        if (a <= 0) return dst;
        int ia = 256 - a;
        // Red and blue are blended in one multiply. Each 8-bit channel times a weight of at most
        // 256 fits in 16 bits, so the lanes never carry into each other. The sum can reach
        // 0xff00ff00, which sets the sign bit, so the shift must stay unsigned. Example:
        // blend(0x000000, 0xffffff, 128) gives 0x7f7f7f.
        int rb = ((dst & 0xff00ff) * ia + (src & 0xff00ff) * a) >>> 8 & 0xff00ff;
        int g  = ((dst & 0x00ff00) * ia + (src & 0x00ff00) * a) >>> 8 & 0x00ff00;
        return rb | g;
    }

    /** Blend {@code b} over {@code a} with a float alpha 0..1. */
    public static int mix(int a, int b, float t) {
        // t is clamped first, so 1 maps to 256 (src) and 0.5 to 128.
        return blend(a, b, (int) (Math.max(0, Math.min(1, t)) * 256f));
    }

    /** Shift each rgb channel by {@code amount}, clamped to 0..255. */
    public static int shade(int c, int amount) {
        int r = clamp((c >> 16 & 0xff) + amount);
        int g = clamp((c >> 8 & 0xff) + amount);
        int b = clamp((c & 0xff) + amount);
        return r << 16 | g << 8 | b;
    }

    /** Greyscale a colour (for disabled states). */
    public static int grey(int c) {
        // The weights add to 256, so white stays 255 after the shift.
        int l = ((c >> 16 & 0xff) * 77 + (c >> 8 & 0xff) * 150 + (c & 0xff) * 29) >> 8;
        return (l << 16) | (l << 8) | l;
    }

    private static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

    // ---- deterministic noise for parchment grain ------------------------------

    /** A cheap, stable hash noise in [-1, 1] for a pixel position. */
    public static float noise(int x, int y) {
        // Integer overflow is intended and wraps. The same x, y always give the same value.
        int n = x * 374761393 + y * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= n >>> 16;
        // The low 16 bits, 0..65535, are scaled to 0..2 and then shifted to -1..1.
        return ((n & 0xffff) / 32767.5f) - 1f;
    }

    // ---- individual pixel (with alpha) ----------------------------------------

    private static void plot(int x, int y, int color, int alpha) {
        // bottomX and bottomY are exclusive, as in fillRect.
        if (x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
                || y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY)
            return;
        int i = x + y * Rasterizer2D.width;
        Rasterizer2D.pixels[i] = blend(Rasterizer2D.pixels[i], color, alpha);
    }

    /** A single alpha-blended pixel at integer coords. */
    public static void pixel(int x, int y, int color, int alpha) {
        plot(x, y, color, alpha);
    }

    // ---- filled / stroked rects -----------------------------------------------

    public static void fillRect(int x, int y, int w, int h, int color) {
        fillRect(x, y, w, h, color, 256);
    }

    public static void fillRect(int x, int y, int w, int h, int color, int alpha) {
        int l = Math.max(x, Rasterizer2D.leftX);
        int t = Math.max(y, Rasterizer2D.topY);
        int r = Math.min(x + w, Rasterizer2D.bottomX);
        int b = Math.min(y + h, Rasterizer2D.bottomY);
        if (r <= l || b <= t || alpha <= 0) return;
        int[] px = Rasterizer2D.pixels;
        int width = Rasterizer2D.width;
        for (int yy = t; yy < b; yy++) {
            int i = l + yy * width;
            // Opaque fills write the colour directly and skip the blend.
            if (alpha >= 256) {
                for (int xx = l; xx < r; xx++) px[i++] = color;
            } else {
                for (int xx = l; xx < r; xx++, i++) {
                    px[i] = blend(px[i], color, alpha);
                }
            }
        }
    }

    /** A vertical two-stop gradient fill. */
    public static void gradientV(int x, int y, int w, int h, int top, int bottom, int alpha) {
        if (h <= 0) return;
        for (int yy = 0; yy < h; yy++) {
            // The first row is exactly top and the last exactly bottom. Example h = 5: weights 0,
            // 64, 128, 192, 256. The h == 1 case avoids dividing by zero.
            int c = blend(top, bottom, h == 1 ? 0 : yy * 256 / (h - 1));
            fillRect(x, y + yy, w, 1, c, alpha);
        }
    }

    /** A gradient axis: horizontal (left->right) two-stop fill. */
    public static void gradientH(int x, int y, int w, int h, int left, int right, int alpha) {
        if (w <= 0) return;
        for (int xx = 0; xx < w; xx++) {
            int c = blend(left, right, w == 1 ? 0 : xx * 256 / (w - 1));
            fillRect(x + xx, y, 1, h, c, alpha);
        }
    }

    /** A horizontal hairline whose alpha falls off toward the ends, for ornament rules. */
    public static void hlineFade(int x, int y, int w, int color, int alpha) {
        for (int i = 0; i < w; i++) {
            // Sampling at pixel centres means the ends never reach t = 1. Example w = 4: a is
            // 0.58, 0.98, 0.98, 0.58.
            float t = Math.abs(((i + 0.5f) / w) * 2f - 1f);   // 0 centre, 1 ends
            float a = 1f - t * t * t;                          // strong middle, soft feather to the long ends
            plot(x + i, y, color, (int) (alpha * a));
        }
    }

    public static void hline(int x, int y, int w, int color, int alpha) {
        fillRect(x, y, w, 1, color, alpha);
    }

    public static void vline(int x, int y, int h, int color, int alpha) {
        fillRect(x, y, 1, h, color, alpha);
    }

    /** A square (non rounded) 1px stroke. */
    public static void rect(int x, int y, int w, int h, int color, int alpha) {
        if (w <= 0 || h <= 0) return;
        hline(x, y, w, color, alpha);
        hline(x, y + h - 1, w, color, alpha);
        // When h is 2 or less, the two horizontal lines already cover every row, so the sides are
        // skipped.
        if (h > 2) {
            vline(x, y + 1, h - 2, color, alpha);
            vline(x + w - 1, y + 1, h - 2, color, alpha);
        }
    }

    // ---- anti-aliased rounded geometry ----------------------------------------

    /**
     * Coverage for a pixel against a rounded rect ({@code px} integer pixel).
     * Returns 0..1 where 1 is fully inside; only the corner arcs are
     * antialiased.
     */
    private static float roundCoverage(int px, int py, int x, int y, int w, int h, float r) {
        // distance from the pixel centre to the inner rect, in rounded corner terms
        float cx = px + 0.5f;
        float cy = py + 0.5f;
        // This is how far the centre lies past the straight section. Both ax and ay are non-zero
        // only inside a corner square.
        float ax = Math.max(Math.max(x + r - cx, cx - (x + w - r)), 0f);
        float ay = Math.max(Math.max(y + r - cy, cy - (y + h - r)), 0f);
        if (ax == 0f || ay == 0f) {
            // outside the corner regions: the pixel centre is either in or out
            return cx >= x && cx <= x + w && cy >= y && cy <= y + h ? 1f : 0f;
        }
        float d = (float) Math.sqrt(ax * ax + ay * ay);
        // The 0.5 offset gives a one-pixel ramp: a centre exactly on the arc gets half coverage,
        // and one that is half a pixel inside or outside gets full or none.
        return Math.max(0f, Math.min(1f, (r - d) + 0.5f));
    }

    /** A filled rounded rect with antialiased corners. */
    public static void fillRoundRect(int x, int y, int w, int h, int r, int color, int alpha) {
        if (w <= 0 || h <= 0) return;
        // Capping r at half the shorter side keeps h - 2r and w - 2r from going negative.
        r = Math.min(r, Math.min(w, h) / 2);
        if (r <= 0) { fillRect(x, y, w, h, color, alpha); return; }

        // straight interior bands
        fillRect(x, y + r, w, h - 2 * r, color, alpha);
        for (int yy = 0; yy < r; yy++) {
            fillRect(x + r, y + yy, w - 2 * r, 1, color, alpha);
            fillRect(x + r, y + h - 1 - yy, w - 2 * r, 1, color, alpha);
            // corner pixels
            for (int xx = 0; xx < r; xx++) {
                // Coverage is computed once in the top-left corner and mirrored to the other
                // three, which relies on the shape being symmetric.
                float c = roundCoverage(x + xx, y + yy, x, y, w, h, r);
                if (c <= 0f) continue;
                int a = (int) (alpha * c);
                plot(x + xx, y + yy, color, a);
                plot(x + w - 1 - xx, y + yy, color, a);
                plot(x + xx, y + h - 1 - yy, color, a);
                plot(x + w - 1 - xx, y + h - 1 - yy, color, a);
            }
        }
    }

    /** A rounded rect outline (1px) with antialiased corners. */
    public static void roundRect(int x, int y, int w, int h, int r, int color, int alpha) {
        if (w <= 0 || h <= 0) return;
        r = Math.min(r, Math.min(w, h) / 2);
        if (r <= 0) { rect(x, y, w, h, color, alpha); return; }

        hline(x + r, y, w - 2 * r, color, alpha);
        hline(x + r, y + h - 1, w - 2 * r, color, alpha);
        vline(x, y + r, h - 2 * r, color, alpha);
        vline(x + w - 1, y + r, h - 2 * r, color, alpha);
        for (int yy = 0; yy < r; yy++) {
            for (int xx = 0; xx < r; xx++) {
                float outer = roundCoverage(x + xx, y + yy, x, y, w, h, r);
                // The 1px outline is the outer coverage minus coverage of a rect inset one pixel
                // with radius r - 1.
                float inner = roundCoverage(x + xx, y + yy, x + 1, y + 1, w - 2, h - 2, Math.max(0, r - 1));
                float c = outer - inner;
                if (c <= 0f) continue;
                int a = (int) (alpha * c);
                plot(x + xx, y + yy, color, a);
                plot(x + w - 1 - xx, y + yy, color, a);
                plot(x + xx, y + h - 1 - yy, color, a);
                plot(x + w - 1 - xx, y + h - 1 - yy, color, a);
            }
        }
    }

    /** A filled rounded rect where the fill is a vertical gradient. */
    public static void gradientRoundRect(int x, int y, int w, int h, int r, int top, int bottom, int alpha) {
        if (w <= 0 || h <= 0) return;
        r = Math.min(r, Math.min(w, h) / 2);
        for (int yy = 0; yy < h; yy++) {
            int c = blend(top, bottom, h == 1 ? 0 : yy * 256 / (h - 1));
            // find the horizontal extent of this row (inset at the ends)
            int inset = 0;
            if (yy < r || yy >= h - r) {
                // compute horizontal span from coverage in the corner band
                int ry = yy < r ? yy : h - 1 - yy;
                for (int xx = 0; xx < r; xx++) {
                    float cov = roundCoverage(x + xx, y + ry, x, y, w, h, r);
                    // The first fully covered pixel ends the scan. Before that, inset counts every
                    // partial pixel, so the row fill starts just after the antialiased ones.
                    if (cov >= 1f) { inset = xx; break; }
                    if (cov > 0f) {
                        plot(x + xx, y + yy, c, (int) (alpha * cov));
                        plot(x + w - 1 - xx, y + yy, c, (int) (alpha * cov));
                    }
                    // advance inset past partially covered pixels
                    inset = xx + 1;
                }
            }
            // Inset is at most r, and r is at most half of w, so this width never goes negative.
            fillRect(x + inset, y + yy, w - 2 * inset, 1, c, alpha);
        }
    }

    // ---- glows, rings, dithers -------------------------------------------------

    /** Paint a soft outward glow as several growing, fading rounded rects. */
    public static void glow(int x, int y, int w, int h, int r, int color, int alpha, int spread) {
        for (int i = 1; i <= spread; i++) {
            // f runs from just under 1 down toward 0, and alpha falls with f squared. Example
            // spread 4: alpha scales by 0.77, 0.39, 0.14 and 0.02.
            float f = 1f - (i - 0.5f) / spread;
            roundRect(x - i, y - i, w + 2 * i, h + 2 * i, r + i, color, (int) (alpha * f * f));
        }
    }

    /** An inner shadow along the top & left edges of a rect, for recessed wells. */
    public static void innerShadow(int x, int y, int w, int h, int alpha) {
        for (int i = 0; i < 3; i++) {
            // Alpha halves on each step, and the left edge uses half of that. Example alpha 96:
            // the top rows get 96, 48, 24 and the left columns 48, 24, 12.
            int a = alpha >> i;
            hline(x + 1, y + 1 + i, w - 2, 0x000000, a);
            vline(x + 1 + i, y + 1, h - 2, 0x000000, a / 2);
        }
    }

    // ---- filled/stroked circles & geometry ------------------------------------

    /** An antialiased filled circle. */
    public static void fillCircle(float cx, float cy, float r, int color, int alpha) {
        // The box is padded by a pixel on each side so the antialiased fringe is included.
        int x0 = (int) Math.floor(cx - r - 1), x1 = (int) Math.ceil(cx + r + 1);
        int y0 = (int) Math.floor(cy - r - 1), y1 = (int) Math.ceil(cy + r + 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                float c = (r - d) + 0.5f;
                if (c <= 0f) continue;
                plot(x, y, color, (int) (alpha * Math.min(1, c)));
            }
        }
    }

    /** An antialiased circle ring of the given thickness. */
    public static void ring(float cx, float cy, float r, float thickness, int color, int alpha) {
        int x0 = (int) Math.floor(cx - r - 1), x1 = (int) Math.ceil(cx + r + 1);
        int y0 = (int) Math.floor(cy - r - 1), y1 = (int) Math.ceil(cy + r + 1);
        float half = thickness / 2f;
        // Centring the band at r - half puts the ring's outer edge on r.
        float mid = r - half;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                float c = half - Math.abs(d - mid) + 0.5f;
                if (c <= 0f) continue;
                plot(x, y, color, (int) (alpha * Math.min(1, c)));
            }
        }
    }

    /**
     * An antialiased convex/concave-tolerant filled polygon, given float vertex
     * arrays. Uses scanline coverage over the polygon's bounding box, by tallying
     * how many of a fixed sub-pixel sample pattern land inside it.
     */
    public static void fillPolygon(float[] xs, float[] ys, int color, int alpha) {
        // ys must be at least as long as xs. With no vertices the box comes out inverted and
        // nothing is drawn.
        int n = xs.length;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
        }
        int x0 = (int) Math.floor(minX), x1 = (int) Math.ceil(maxX);
        int y0 = (int) Math.floor(minY), y1 = (int) Math.ceil(maxY);
        // 4x4 sub-pixel sample fractions (centres of each 1/4 square)
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int hits = 0;
                for (int sy = 0; sy < 4; sy++) {
                    float py = y + (sy + 0.5f) / 4f;
                    for (int sx = 0; sx < 4; sx++) {
                        float px = x + (sx + 0.5f) / 4f;
                        if (inside(xs, ys, px, py)) hits++;
                    }
                }
                // Coverage is the share of the 16 samples that fall inside. Example: 8 hits at
                // alpha 256 blends at 128.
                if (hits > 0)
                    plot(x, y, color, (alpha * hits) / 16);
            }
        }
    }

    private static boolean inside(float[] xs, float[] ys, float px, float py) {
        // even odd rule
        boolean in = false;
        // j trails i, so every edge is tested, including the closing edge from the last vertex to
        // the first. The first test is false for horizontal edges, so the division never sees a
        // zero denominator.
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if (((ys[i] > py) != (ys[j] > py))
                    && (px < (xs[j] - xs[i]) * (py - ys[i]) / (ys[j] - ys[i]) + xs[i]))
                in = !in;
        }
        return in;
    }

    /** A stroked line (antialiased, variable thickness) by distance to the segment. */
    public static void line(float x0, float y0, float x1, float y1, float thickness,
                            int color, int alpha) {
        float half = thickness / 2f;
        // bounding box
        int minX = (int) Math.floor(Math.min(x0, x1) - half - 1);
        int maxX = (int) Math.ceil(Math.max(x0, x1) + half + 1);
        int minY = (int) Math.floor(Math.min(y0, y1) - half - 1);
        int maxY = (int) Math.ceil(Math.max(y0, y1) + half + 1);
        float dx = x1 - x0, dy = y1 - y0;
        float len2 = dx * dx + dy * dy;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float px = x + 0.5f, py = y + 0.5f;
                // Clamping the projection to 0..1 measures distance to the segment's end points
                // past the ends, which gives round caps. A zero-length line draws a dot.
                float t = len2 == 0 ? 0 : ((px - x0) * dx + (py - y0) * dy) / len2;
                t = Math.max(0, Math.min(1, t));
                float ex = x0 + t * dx - px, ey = y0 + t * dy - py;
                float d = (float) Math.sqrt(ex * ex + ey * ey);
                float c = (half - d) + 0.5f;
                if (c <= 0f) continue;
                plot(x, y, color, (int) (alpha * Math.min(1, c)));
            }
        }
    }

    /** A small filled diamond (rhombus), for ornaments. */
    public static void diamond(float cx, float cy, float rx, float ry, int color, int alpha) {
        float[] xs = { cx, cx + rx, cx, cx - rx };
        float[] ys = { cy - ry, cy, cy + ry, cy };
        fillPolygon(xs, ys, color, alpha);
    }
}
