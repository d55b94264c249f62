package com.bribevex.goopy.ui.mysterybox;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;

/**
 * Self-contained visual effects. Pure stateless functions of time so they are
 * deterministic and animate smoothly at rest.
 */
final class Fx {

    private Fx() {
    }

    /** Deep rarity colours tuned for the dark metal palette. */
    private static final int[] COLOUR = {0xA9B3AC, 0x3CCF80, 0x4FA6FF, 0xBB78F7, 0xFFC844};
    /** Lighter rarity tints. */
    private static final int[] LIGHT = {0xDFE6E0, 0x9AF0C0, 0xA9D3FF, 0xDCB6FF, 0xFFF0B8};
    private static final String[] LABEL = {"Common", "Uncommon", "Rare", "Very rare", "Jackpot"};

    static int colour(int rarity) {
        // Out-of-range rarities clamp: negatives read as Common and anything past 4 reads as
        // Jackpot.
        return COLOUR[clampRarity(rarity)];
    }

    static int light(int rarity) {
        return LIGHT[clampRarity(rarity)];
    }

    static String label(int rarity) {
        return LABEL[clampRarity(rarity)];
    }

    static boolean special(int rarity) {
        // Rare and above.
        return rarity >= 2;
    }

    static boolean huge(int rarity) {
        // Very rare and above.
        return rarity >= 3;
    }

    private static int clampRarity(int r) {
        // Clamps against COLOUR.length, so LIGHT and LABEL must keep the same length.
        return r < 0 ? 0 : (r >= COLOUR.length ? COLOUR.length - 1 : r);
    }

    /** Deterministic 0..1 hash, the building block for every randomised burst. */
    static float hash(int i, int salt) {
        // Int multiplication wraps on overflow, which the mixing relies on. The same (i, salt)
        // always yields the same value.
        int h = (i * 668265261) + (salt * 374761393);
        h = (h ^ (h >>> 15)) * 739982445;
        h ^= (h >>> 12);
        h *= 695872825;
        h ^= (h >>> 15);
        // Keeps the low 24 bits and divides by 2^24 - 1, so the result covers 0 to 1 inclusive.
        return (h & 0xFFFFFF) / 16777215f;
    }

    static float smooth(float t) {
        t = Math.max(0f, Math.min(1f, t));
        // Smoothstep on a clamped input: 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        return t * t * (3f - 2f * t);
    }

    static float easeOut(float t) {
        t = Math.max(0f, Math.min(1f, t));
        float v = 1f - t;
        // Cubic ease-out: 0.5 maps to 0.875.
        return 1f - (v * v * v);
    }

    /** Quadratic radial glow centred at (cx, cy). */
    static void softGlow(float cx, float cy, float radius, int color, int alpha) {
        if (alpha <= 0 || radius <= 0) {
            return;
        }
        int x0 = (int) Math.floor(cx - radius);
        int x1 = (int) Math.ceil(cx + radius);
        int y0 = (int) Math.floor(cy - radius);
        int y1 = (int) Math.ceil(cy + radius);
        float r2 = radius * radius;
        // Pixels are sampled at their centres, and anything at or beyond the radius is skipped.
        for (int y = y0; y <= y1; y++) {
            float dy = (y + 0.5f) - cy;
            for (int x = x0; x <= x1; x++) {
                float dx = (x + 0.5f) - cx;
                float d2 = dx * dx + dy * dy;
                if (d2 >= r2) {
                    continue;
                }
                float f = 1f - (d2 / r2);
                // Squared falloff: at half the radius f is 0.75, giving 56% of alpha.
                Gfx.pixel(x, y, color, (int) (alpha * f * f));
            }
        }
    }

    /**
     * A four-pointed twinkle: bright centre, faint diamond cross. Size is the
     * long axis in pixels.
     */
    static void sparkle(float cx, float cy, float size, int color, int alpha) {
        // Sparkles below 0.6px are not drawn.
        if (alpha <= 0 || size < 0.6f) {
            return;
        }
        softGlow(cx, cy, size * 1.6f, color, alpha / 3);
        Gfx.line(cx, cy - size * 1.5f, cx, cy + size * 1.5f, Math.max(0.8f, size * 0.32f), color, alpha);
        Gfx.line(cx - size, cy, cx + size, cy, Math.max(0.8f, size * 0.28f), color, (alpha * 3) / 4);
        Gfx.fillCircle(cx, cy, Math.max(0.7f, size * 0.35f), 0xFFFFFF, alpha);
    }

    /** Twinkling residue drifting atop the idle box. */
    static void ambientSparkles(Rect area, int seed, long now, int count, int color, float intensity) {
        if (intensity <= 0f) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Each sparkle owns a phase and a slow lifetime so they never sync.
            float period = 1100f + hash(i, seed + 3) * 1300f;
            float phase = hash(i, seed + 4);
            float t = (now / period + phase) % 1.0f;
            float tw = (float) Math.sin(t * Math.PI);
            // Squaring sin keeps it near zero at both ends of the cycle, so the jump to a new
            // position happens while invisible.
            tw *= tw; // pinch off so it fades before wrapping
            // Counts completed lifetimes. Feeding it into the position hash moves the sparkle each
            // time it respawns.
            int cycle = (int) (now / period + phase);
            float x = area.x + hash(i * 31 + cycle, seed) * area.w;
            float y = area.y + hash(i * 17 + cycle, seed + 1) * area.h;
            float size = 1.6f + hash(i, seed + 2) * 2.6f;
            sparkle(x, y, size * (0.6f + 0.4f * tw), i % 3 == 0 ? 0xFFFFFF : color,
                    (int) (230 * tw * intensity));
        }
    }

    /** Point burst radiating from (cx, cy); {@code t} runs 0..{@code life} ms. */
    static void burst(float cx, float cy, long t, int life, int count, float reach, int color, int seed) {
        if (t < 0 || t > life) {
            return;
        }
        float k = (float) t / life;
        float fade = (1f - k) * (1f - k);
        for (int i = 0; i < count; i++) {
            double ang = hash(i, seed) * Math.PI * 2.0;
            // easeOut(k * 1.3) reaches full distance at about k = 0.77, then holds there while the
            // particle fades.
            float dist = reach * (0.35f + 0.65f * hash(i, seed + 1)) * easeOut(k * 1.3f);
            float x = cx + (float) Math.cos(ang) * dist;
            // Vertical spread is squashed to 80%, and the drop grows to 18px by the end of life.
            float y = cy + (float) Math.sin(ang) * dist * 0.8f + 18f * k * k; // slight gravity
            float size = 1.2f + 2.2f * hash(i, seed + 2);
            int c = (i % 4 == 0) ? 0xFFFFFF : (i % 4 == 1) ? 0xF2D98E : color;
            // Every third particle is a sparkle; the rest are dots. Colours cycle white, gold,
            // then the given colour twice.
            if (i % 3 == 0) {
                sparkle(x, y, size * 1.2f, c, (int) (240 * fade));
            } else {
                Gfx.fillCircle(x, y, size * 0.7f, c, (int) (230 * fade));
            }
        }
    }

    /** Thin expanding ring with a bright inner lining. */
    static void shockwave(float cx, float cy, long t, int life, float maxRadius, int color) {
        if (t < 0 || t > life) {
            return;
        }
        float k = easeOut((float) t / life);
        float a = 1f - (float) t / life;
        // The outer ring starts at radius 6 and its stroke thins from 3.5 to 1. Both rings fade
        // quadratically.
        Gfx.ring(cx, cy, 6f + maxRadius * k, 1f + 2.5f * (1f - k), color, (int) (200 * a * a));
        Gfx.ring(cx, cy, 6f + maxRadius * k * 0.82f, 1.2f, 0xFFFFFF, (int) (90 * a * a));
    }

    /**
     * Radiates {@code rays} thin beams around (cx, cy) out to {@code outer},
     * optionally rotated by {@code angle}. Per-pixel and bounded to the clip
     * rectangle.
     */
    static void rays(float cx, float cy, float inner, float outer, int rays, double angle, int color, int alpha) {
        if (alpha <= 0 || outer <= inner) {
            return;
        }
        // Bounds are clipped to the raster clip. bottomX and bottomY are exclusive, hence the -1.
        int x0 = Math.max(Rasterizer2D.leftX, (int) Math.floor(cx - outer));
        int x1 = Math.min(Rasterizer2D.bottomX - 1, (int) Math.ceil(cx + outer));
        int y0 = Math.max(Rasterizer2D.topY, (int) Math.floor(cy - outer));
        int y1 = Math.min(Rasterizer2D.bottomY - 1, (int) Math.ceil(cy + outer));

        // Beams start at 70% of inner and fade in over half of inner (at least 1px), so they begin
        // without a hard edge.
        float start = inner * 0.7f;
        for (int y = y0; y <= y1; y++) {
            float dy = (y + 0.5f) - cy;
            for (int x = x0; x <= x1; x++) {
                float dx = (x + 0.5f) - cx;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d < start || d >= outer) {
                    continue;
                }
                double th = Math.atan2(dy, dx) - angle;
                // Only the positive lobes of cos(th * rays) are lit, giving exactly {@code rays}
                // beams.
                float w = (float) Math.cos(th * rays);
                if (w <= 0f) {
                    continue;
                }
                // Alternate ray lengths for a starburst instead of a wheel.
                boolean longRay = Math.cos(th * rays * 0.5) > 0.0;
                float len = longRay ? outer : outer * 0.72f;
                if (d >= len) {
                    continue;
                }
                float edge = w * w; // soft body
                float fadeIn = smooth((d - start) / Math.max(1f, inner * 0.5f));
                float tip = 1f - (d / len);
                int a = (int) (alpha * edge * fadeIn * tip * (0.35f + 0.65f * tip)
                        * (longRay ? 1f : 0.7f));
                if (a > 0) {
                    Gfx.pixel(x, y, color, a);
                }
            }
        }
    }

    /**
     * A '?' drawn from stroked arcs + a dot, so anticipation needs no icon
     * asset. Centred on (cx, cy); {@code size} is the overall glyph height.
     */
    static void questionMark(float cx, float cy, float size, int color, int alpha) {
        float r = size * 0.36f;
        // The stroke is never thinner than 2px.
        float t = Math.max(2f, size * 0.13f);
        // Top hook: an arc from upper-left sweeping over to the right.
        float acx = cx, acy = cy - size * 0.2f;
        float px = 0f, py = 0f;
        for (int i = 0; i <= 14; i++) {
            // 15 points sweep from 1.05π to 2.5π. With y pointing down, the arc ends below its
            // centre, where the stem takes over.
            double a = Math.PI * (1.05 + (i / 14.0) * 1.45);
            float x = acx + (float) Math.cos(a) * r;
            float y = acy + (float) Math.sin(a) * r;
            if (i > 0) {
                Gfx.line(px, py, x, y, t, color, alpha);
            }
            px = x;
            py = y;
        }
        // Stem curving into the dot.
        Gfx.line(px, py, cx, cy + size * 0.1f, t, color, alpha);
        Gfx.line(cx, cy + size * 0.1f, cx, cy + size * 0.2f, t, color, alpha);
        Gfx.fillCircle(cx, cy + size * 0.38f, t * 0.62f, color, alpha);
    }

    /**
     * A diagonal glint sweeping across {@code r} as {@code phase} runs 0..1.
     */
    static void shine(Rect r, float phase, int alpha) {
        // Only phases strictly between 0 and 1 draw anything.
        if (alpha <= 0 || phase <= 0f || phase >= 1f) {
            return;
        }
        float band = 14f;
        // Travel covers the width, the slant and a band on each side, so the glint enters and
        // leaves fully outside the rect.
        float travel = r.w + r.h * 0.6f + band * 2.0f;
        float pos = -band - r.h * 0.6f + travel * phase;
        int l = Math.max(r.x, Rasterizer2D.leftX);
        int rt = Math.min(r.right(), Rasterizer2D.bottomX);
        int t = Math.max(r.y, Rasterizer2D.topY);
        int b = Math.min(r.bottom(), Rasterizer2D.bottomY);
        for (int y = t; y < b; y++) {
            // The slant is greatest at the top row and zero at the bottom.
            float off = (r.bottom() - y) * 0.6f;
            for (int x = l; x < rt; x++) {
                float d = Math.abs((x - r.x) - off - pos);
                if (d >= band) {
                    continue;
                }
                float f = 1f - (d / band);
                Gfx.pixel(x, y, 0xFFFFFF, (int) (alpha * f * f));
            }
        }
    }

}
