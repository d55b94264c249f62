package com.bribevex.goopy;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Visual effects for rare and high-tier items: a pulsing colour glow and outline behind the
 * icon, a light sweep and sparks over it, and a shimmer band across worn models. A single
 * wall-clock phase drives the worn shimmer and is folded into the appearance key so the model
 * is rebuilt as the band moves.
 */
public final class RareFx {
    private RareFx() {}

    /** Colour marker meaning the glow cycles through the spectrum over time. */
    private static final int RAINBOW = -1;

    private static final int GOLD = 0xFFD45A;

    /** Item id to glow colour (packed RGB). */
    private static final int[][] RARES = {
        {962, GOLD}, {981, GOLD}, {1037, 0xFFB6DC}, {1038, 0xFF4646}, {1040, 0xFFE04E},
        {1042, 0x5592FF}, {1044, 0x4BE27E}, {1046, 0xBC66FF}, {1048, 0xF4F4FF}, {1050, 0xFF4E4E},
        {1053, 0x4BE27E}, {1055, 0x5592FF}, {1057, 0xFF4646}, {1419, GOLD}, {1959, 0xFF9C34},
        {1961, GOLD}, {1989, GOLD},
        {11847, 0xB9A9FF}, {11862, 0xB9A9FF}, {11863, RAINBOW}, {12399, 0x5592FF}, {13173, GOLD},
        {13175, GOLD}, {13343, 0xB9A9FF}, {13344, 0xDCEFFF}, {21859, 0xFF4E4E},
        {32200, 0xFF7A36},
    };

    private static final Map<Integer, Integer> COLOUR = new HashMap<>();
    private static final Map<Integer, Integer> INDEX = new HashMap<>();

    static {
        for (int i = 0; i < RARES.length; i++) {
            COLOUR.put(RARES[i][0], RARES[i][1]);
            INDEX.put(RARES[i][0], i);
        }
        // High-tier weapons get the same treatment with their own colours.
        for (int i = 0; i < HighTierWeapons.WEAPONS.length; i++) {
            int id = HighTierWeapons.WEAPONS[i][0];
            // Weapon indices start after RARES, so every item keeps a distinct stagger index.
            if (!COLOUR.containsKey(id)) { // a RARES entry wins
                COLOUR.put(id, HighTierWeapons.WEAPONS[i][1]);
                INDEX.put(id, RARES.length + i);
            }
        }
    }

    public static boolean has(int itemId) { return COLOUR.containsKey(itemId); }

    /** Item ids listed in RARES (not including the high-tier weapons). */
    public static int[] ids() {
        int[] out = new int[RARES.length];
        for (int i = 0; i < out.length; i++) out[i] = RARES[i][0];
        return out;
    }
    /** Animation step length in milliseconds. */
    public static final int STEP_MS = 80;
    /** Steps per full cycle. */
    public static final int PHASES = 45;
    /**
     * Steps (per cycle) in which the highlight sweep runs over a worn item.
     */
    public static final int SWEEP_PHASES = 16;

    /**
     * Test hook: when >= 0, used instead of the wall clock.
     */
    public static long forcedTime = -1;

    private static long now() { return forcedTime >= 0 ? forcedTime : System.currentTimeMillis(); }

    /**
     * Current step within the cycle.
     */
    public static int phase() { return (int) ((now() / STEP_MS) % PHASES); }

    /**
     * The step of the sweep across a worn item, or -1 outside the sweep part of the cycle.
     */
    public static int wornPhase() {
        int ph = phase();
        return ph < SWEEP_PHASES ? ph : -1;
    }

    /**
     * Salt for the outfit's appearance key: nonzero only while a rare item is worn and the
     * sweep is running, so the worn model is rebuilt once per step during the sweep.
     */
    public static long appearanceSalt(int[] equipment) {
        int wp = wornPhase();
        // Outside the sweep the salt is 0, so the appearance key stays stable and the model is not
        // rebuilt.
        if (wp < 0 || equipment == null) return 0L;
        for (int v : equipment) {
            // Worn item slots are stored as item id + 512.
            if (v >= 512 && has(v - 512)) return wp + 1L;
        }
        return 0L;
    }

    /**
     * Brightens the faces of a worn model that lie under a band sweeping across it. The band
     * starts and ends beyond the model's bounds. No-op outside the sweep part of the cycle.
     */
    public static void shimmer(int itemId, Model model) {
        // The numTriangles check also keeps the bounds loop's sentinel extremes from reaching
        // later arithmetic unused.
        if (model == null || !has(itemId) || model.triangleColours == null || model.numTriangles == 0) return;
        int wp = wornPhase();
        if (wp < 0) return;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int v = 0; v < model.numVertices; v++) {
            minX = Math.min(minX, model.vertexX[v]);
            maxX = Math.max(maxX, model.vertexX[v]);
            minY = Math.min(minY, model.vertexY[v]);
            maxY = Math.max(maxY, model.vertexY[v]);
        }
        // Max(1, ...) avoids division by zero on a model that is flat along an axis.
        double rx = Math.max(1, maxX - minX), ry = Math.max(1, maxY - minY);
        // Travel the band over the sweep's length, not the whole cycle.
        double t = (wp + 0.5) / SWEEP_PHASES;
        // For t from 1/32 to 31/32 the centre runs from -0.25 to 1.25, while w spans 0..1. The
        // band therefore starts and ends off the model.
        double centre = -0.3 + 1.6 * t;
        for (int f = 0; f < model.numTriangles; f++) {
            // Textured faces are left alone.
            if (model.texture != null && model.texture[f] != -1) continue;
            int a = model.facePointA[f], b = model.facePointB[f], c = model.facePointC[f];
            double cy = (model.vertexY[a] + model.vertexY[b] + model.vertexY[c]) / 3.0;
            double cx = (model.vertexX[a] + model.vertexX[b] + model.vertexX[c]) / 3.0;
            // Band runs diagonally: across and upwards combined.
            double up = (maxY - cy) / ry;
            double side = (cx - minX) / rx;
            double w = side * 0.65 + up * 0.35;
            double d = (w - centre) / 0.14;
            double weight = Math.exp(-(d * d));
            // A weight below 0.04 means |w - centre| is more than about 0.25, so the face is left
            // unchanged.
            if (weight < 0.04) continue;
            int hsl = model.triangleColours[f] & 0xFFFF;
            // The packed colour is 6 bits hue, 3 bits saturation and 7 bits lightness.
            int hue = (hsl >> 10) & 0x3F, sat = (hsl >> 7) & 0x7, lum = hsl & 0x7F;
            // At full weight, lightness moves 48% of the way to 122. For example, lum 50 becomes
            // 50 + round(72 * 0.48) = 85.
            lum += (int) Math.round((122 - lum) * 0.48 * weight);
            // Lower saturation so the highlight whitens rather than shifting hue.
            sat -= (int) Math.round(sat * 0.50 * weight);
            // Lightness is clamped to 1..126 before repacking into the short.
            model.triangleColours[f] = (short) (hue << 10 | Math.max(0, sat) << 7 | Math.max(1, Math.min(126, lum)));
        }
    }

    /**
     * The item's glow colour; RAINBOW items cycle through the spectrum over time.
     */
    private static int glowRgb(int itemId) {
        Integer c = COLOUR.get(itemId);
        // Reached only for items without an entry, which callers filter out with has().
        if (c == null) return GOLD;
        if (c == RAINBOW) {
            // The rainbow hue completes one turn every 6000 ms.
            float hue = now() % 6000L / 6000.0f;
            return Platform.hsbToRgb(hue, 0.60f, 1.0f) & 0xffffff;
        }
        return c;
    }

    /** Stable per-item index, used to stagger the animations. */
    private static int index(int itemId) {
        Integer i = INDEX.get(itemId);
        return i == null ? 0 : i.intValue();
    }

    /**
     * Draws the pulsing glow and outline behind a 32x32 item icon.
     */
    public static void drawBehind(int itemId, int x, int y, Sprite icon) { drawBehind(itemId, x, y, 32, 32, 32, icon); }

    /**
     * As above at an arbitrary size, with effect sizes scaled by {@code fx / 32}.
     */
    public static void drawBehind(int itemId, int x, int y, int w, int h, int fx, Sprite icon) {
        if (!has(itemId)) return;
        long t = now();
        // Slow pulse, offset per item so items don't pulse in sync.
        double pulse = 0.5 + 0.5 * Math.sin((t + index(itemId) * 437) / 560.0);
        int rgb = glowRgb(itemId);
        float s = fx / 32f;
        // Small, close glow centred on the item.
        glow(x + w / 2, y + h / 2, Math.round(17 * s), rgb, 38 + (int) (26 * pulse), 1.6);

        // Outline: a coloured rim traced along the icon's silhouette, fading outward.
        if (icon != null && icon.myWidth > 0 && icon.myHeight > 0) {
            int rim = Math.max(2, Math.round(4 * s));
            int sw = icon.myWidth, sh = icon.myHeight;
            // Converts the rim from draw pixels to icon pixels. For rim 4, sw 32, w 64 this is
            // ceil(2.0) = 2.
            int rs = (int) Math.ceil((double) rim * sw / w); // icon-pixel span of the rim
            byte[] dist = distances(icon, rs);
            int gw = sw + 2 * rs; // grid width matches the cache's stride
            int maxA = (int) (120 + 90 * pulse);
            int r0 = (rgb >> 16) & 0xff, g0 = (rgb >> 8) & 0xff, b0 = rgb & 0xff;
            for (int by = -rim; by < h + rim; by++) {
                int py = y + by;
                if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) continue;
                // floorDiv rounds negative rim rows down rather than toward zero. For by=-1,
                // sh=32, h=64 it gives -1, where plain division would give 0 and redraw the icon's
                // first row.
                int sy = Math.floorDiv(by * sh, h) + rs;
                if (sy < 0 || sy >= sh + 2 * rs) continue;
                for (int bx = -rim; bx < w + rim; bx++) {
                    int px = x + bx;
                    if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX) continue;
                    int sx = Math.floorDiv(bx * sw, w) + rs;
                    if (sx < 0 || sx >= gw) continue;
                    int d = dist[sx + sy * gw] & 0xff;
                    if (d == 0 || d == 255) continue; // inside the item, or beyond the rim
                    // Quarter pixels to sprite pixels, then scaled by w/sw into draw pixels.
                    double db = (d / 4.0) * w / sw; // back to draw-space distance
                    // The 0.6 offset lets f go above 1 right at the silhouette. That value is
                    // clamped to 1 below, so the first ring draws at full maxA.
                    double f = 1.0 - (db - 0.6) / rim; // strongest at the edge, fading outward
                    if (f <= 0) continue;
                    blend(px + py * Rasterizer2D.width, r0, g0, b0, (int) (maxA * Math.pow(Math.min(1.0, f), 1.5)));
                }
            }
            // Returns early so the fallback glow is drawn only when there is no usable icon.
            return;
        }
        // No usable icon: fall back to a second, lighter glow.
        glow(x + w / 2, y + h / 2, Math.round(12 * s), lighten(rgb, 0.30), 60 + (int) (50 * pulse), 1.3);
    }

    /** Per-cell distance to the nearest opaque sprite pixel over the sprite plus a margin, in quarter-pixel units: 0 on opaque pixels, 255 beyond the margin. Cached per sprite. */
    private static final Map<Sprite, byte[]> DIST = new WeakHashMap<>();

    private static byte[] distances(Sprite icon, int margin) {
        byte[] cached = DIST.get(icon);
        int sw = icon.myWidth, sh = icon.myHeight;
        int gw = sw + 2 * margin, gh = sh + 2 * margin;
        // Grid size grows strictly with the margin, so a matching length means the cached grid was
        // built with the same margin.
        if (cached != null && cached.length == gw * gh) return cached;
        byte[] out = new byte[gw * gh];
        int[] pixels = icon.myPixels;
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int x0 = gx - margin, y0 = gy - margin;
                if (x0 >= 0 && y0 >= 0 && x0 < sw && y0 < sh && pixels[x0 + y0 * sw] != 0) {
                    out[gx + gy * gw] = 0;
                    continue;
                }
                int best = Integer.MAX_VALUE;
                for (int dy = -margin; dy <= margin; dy++) {
                    int yy = y0 + dy;
                    if (yy < 0 || yy >= sh) continue;
                    for (int dx = -margin; dx <= margin; dx++) {
                        int xx = x0 + dx;
                        if (xx < 0 || xx >= sw || pixels[xx + yy * sw] == 0) continue;
                        best = Math.min(best, dx * dx + dy * dy);
                    }
                }
                double d = Math.sqrt(best);
                // Distances are stored in quarter pixels, and 255 means beyond the margin, so a
                // margin above 63 would round past 254 and wrap. Max(1, ...) keeps a transparent
                // cell from reading as 0, which means opaque.
                out[gx + gy * gw] = (byte) (best == Integer.MAX_VALUE || d > margin ? 255 : Math.max(1, (int) Math.round(d * 4)));
            }
        }
        DIST.put(icon, out);
        return out;
    }

    /**
     * Draws the light sweep and sparks over a 32x32 item icon.
     */
    public static void drawFront(int itemId, int x, int y, Sprite icon) { drawFront(itemId, x, y, 32, 32, 32, icon); }

    /** As above at an arbitrary size, scaled by {@code fx} like the glow. */
    public static void drawFront(int itemId, int x, int y, int w, int h, int fx, Sprite icon) {
        if (!has(itemId)) return;
        long t = now();
        int idx = index(itemId);
        int rgb = glowRgb(itemId);
        float s = fx / 32f;

        // Sweep: one diagonal band of light crossing the opaque part of the icon.
        if (icon != null) {
            int period = 3600 + (idx % 5) * 170; // staggered per item
            long pt = t + idx * 733L;
            // The crossing lasts 560 ms of a 3600 to 4280 ms period.
            double life = (pt % period) / 560.0; // crossing takes a fixed time; the rest of the period is idle
            if (life < 1.0) {
                double centre = -0.25 + 1.5 * life;
                for (int yy = 0; yy < h; yy++) {
                    for (int xx = 0; xx < w; xx++) {
                        double u = (xx + yy) / (double) (w + h);
                        // A pixel is lit when xx + yy lies within 3.2 * s of the band centre,
                        // measured along the diagonal.
                        double d = Math.abs(u - centre) * (w + h) / (3.2 * s);
                        if (d >= 1) continue;
                        if (!onItem(icon, xx, yy, w, h)) continue;
                        int a = (int) (150 * Math.pow(1.0 - d, 1.6));
                        plot(x + xx, y + yy, 0xffffff, a);
                    }
                }
            }
        }

        // Sparks: up to three short-lived crosses, each on its own staggered clock.
        int core = 0xffffff;
        int arm = lighten(rgb, 0.55); // arms take a lightened item colour
        for (int k = 0; k < 3; k++) {
            int period = 1500 + k * 260 + (idx % 3) * 90;
            long pt = t + idx * 389L + k * 577L;
            long cycle = pt / period;
            // Dividing by 0.62 makes each spark lit for the first 62% of its period.
            double life = (pt % period) / (double) period / 0.62;
            if (life >= 1.0) continue; // dark for the rest of the cycle
            // Pick a pseudo-random spot per cycle, retrying until it lands on the item's opaque pixels.
            int seed = (int) (cycle * 7919L + k * 104729 + itemId * 31);
            int sx = -1, sy = -1;
            // Gives up after 12 misses. With no icon the first candidate is accepted.
            for (int tries = 0; tries < 12 && sx < 0; tries++) {
                // The int multiply overflows and wraps, which is well defined in Java and gives
                // the pseudo-random sequence.
                seed = seed * 1103515245 + 12345;
                // floorMod keeps the offset non-negative despite seed overflow. w and h must
                // exceed 4, because floorMod by zero throws ArithmeticException.
                int px = 2 + Math.floorMod(seed >> 8, w - 4);
                int py = 2 + Math.floorMod(seed >> 18, h - 4);
                if (icon == null || onItem(icon, px, py, w, h)) {
                    sx = x + px;
                    sy = y + py;
                }
            }
            if (sx < 0) continue; // no spot found this cycle
            double b = Math.sin(Math.PI * life); // fade in and out
            int alpha = (int) (255 * b);
            // At fx 32 the arm length ranges from 1 to 3 pixels as brightness rises and falls.
            int len = Math.max(1, Math.round((1 + 2 * (float) b) * s)); // arm length in screen px, scaled by brightness and fx
            plot(sx, sy, core, alpha); // bright centre
            for (int i = 1; i <= len; i++) { // arms fade toward their ends
                // For len 3 and alpha 200, the arms step 150, 100, 50.
                int a = alpha * (len + 1 - i) / (len + 1);
                plot(sx - i, sy, arm, a);
                plot(sx + i, sy, arm, a);
                plot(sx, sy - i, arm, a);
                plot(sx, sy + i, arm, a);
            }
            if (len >= 3) { // faint diagonals on larger sparks
                int a = alpha / 4;
                plot(sx - 1, sy - 1, arm, a);
                plot(sx + 1, sy - 1, arm, a);
                plot(sx - 1, sy + 1, arm, a);
                plot(sx + 1, sy + 1, arm, a);
            }
        }
    }

    /**
     * True where the drawn cell lands on an opaque sprite pixel. Draw coordinates are scaled
     * down to sprite space since the draw size may differ from the sprite size.
     */
    private static boolean onItem(Sprite icon, int xx, int yy, int w, int h) {
        // Integer division truncates, so draw cells map onto sprite pixels by nearest-lower index.
        int sx = xx * icon.myWidth / w, sy = yy * icon.myHeight / h;
        if (sx < 0 || sy < 0 || sx >= icon.myWidth || sy >= icon.myHeight) return false;
        int p = icon.myPixels[sx + sy * icon.myWidth];
        // Pixels with these values count as background, not as part of the item.
        return p != 0 && p != 1 && p != 0x302020; // colours treated as background
    }

    /** Blend the colour toward white by f (0..1). */
    private static int lighten(int rgb, double f) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        r += (int) ((255 - r) * f); g += (int) ((255 - g) * f); b += (int) ((255 - b) * f);
        return (r << 16) | (g << 8) | b;
    }

    /** Radial alpha-blended disc centred on (cx,cy): {@code maxAlpha} at the centre, fading to 0 at {@code radius}. Higher {@code falloff} keeps it bright less far from the centre. */
    private static void glow(int cx, int cy, int radius, int rgb, int maxAlpha, double falloff) {
        int r0 = (rgb >> 16) & 0xff, g0 = (rgb >> 8) & 0xff, b0 = rgb & 0xff;
        int rr = radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            int py = cy + dy;
            if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) continue;
            for (int dx = -radius; dx <= radius; dx++) {
                int px = cx + dx;
                if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX) continue;
                int d2 = dx * dx + dy * dy;
                if (d2 > rr) continue;
                double f = 1.0 - (Math.sqrt(d2) / radius); // 1 at the centre, 0 at the rim
                int a = (int) (maxAlpha * Math.pow(f, falloff));
                if (a > 0) blend(px + py * Rasterizer2D.width, r0, g0, b0, a);
            }
        }
    }

    /** Alpha-blend one pixel, clipped to the raster's clip bounds. */
    private static void plot(int x, int y, int rgb, int alpha) {
        if (alpha <= 0 || x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
                || y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY) return;
        blend(x + y * Rasterizer2D.width, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, Math.min(255, alpha));
    }

    /** Alpha blend a colour with weight {@code a} (0..256) over pixel {@code pos} on the software raster. */
    private static void blend(int pos, int r0, int g0, int b0, int a) {
        int[] px = Rasterizer2D.pixels;
        // Rejects positions outside the pixel array, so callers may pass unclipped offsets.
        if (pos < 0 || pos >= px.length) return;
        // With a = 256 the pixel is fully replaced. plot caps alpha at 255, so it never fully
        // replaces.
        int c = px[pos], inv = 256 - a;
        int r = (((c >> 16) & 0xff) * inv + r0 * a) >> 8;
        int g = (((c >> 8) & 0xff) * inv + g0 * a) >> 8;
        int b = ((c & 0xff) * inv + b0 * a) >> 8;
        px[pos] = (r << 16) | (g << 8) | b;
    }
}
