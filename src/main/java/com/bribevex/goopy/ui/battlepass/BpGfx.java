/*
 * Stateless drawing helpers for the battle pass screen. Rarity and category numbers map to colors
 * and labels, and out-of-range values fall back to a fixed entry. A deterministic integer hash and
 * two easing curves drive the procedural effects, so the same arguments always produce the same
 * picture. The glow, ray and shine fills visit every pixel in a box clipped to the Rasterizer2D
 * bounds and write each one with a computed alpha through Gfx.pixel. The timed effects
 * (ambientSparkles, burst) take the time from the caller and keep no state, so the caller redraws
 * them each frame, and the glyphs are built from Gfx primitives and Icons.
 */
package com.bribevex.goopy.ui.battlepass;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Theme;

/**
 * Drawing primitives for the battle pass UI: procedural shapes, particles, glows
 * and light-sweeps composed from the core {@link Gfx} brush. No raster assets.
 */
final class BpGfx {
    /**
     * The private constructor blocks instances, since every member is static.
     */
    private BpGfx() {
    }

    // rarity 0..4: common, uncommon, rare, epic, legendary
    private static final int[] RARITY = {0xA9B3AC, 0x3CCF80, 0x4FA6FF, 0xBB78F7, 0xFFC844};
    private static final String[] RARITY_LABEL = {"Common", "Uncommon", "Rare", "Epic", "Legendary"};

    static int rarity(int r) {
        // The index is clamped to the table bounds, so rarity(-3) gives the common color and
        // rarity(9) gives the legendary color.
        return RARITY[Math.max(0, Math.min(RARITY.length - 1, r))];
    }

    static String rarityLabel(int r) {
        // Uses the same clamping as rarity, so a rarity number always yields a label and a color
        // from the same slot.
        return RARITY_LABEL[Math.max(0, Math.min(RARITY_LABEL.length - 1, r))];
    }

    /** Deterministic 0..1 hash for procedural variety. */
    static float hash(int i, int salt) {
        // Int multiplication wraps modulo 2^32 with no error, so any i and salt give a valid mix.
        int h = (i * 668265261) + (salt * 374761393);
        h = (h ^ (h >>> 15)) * 739982445;
        h ^= h >>> 12;
        h *= 695872825;
        h ^= h >>> 15;
        // Keeps the low 24 bits and divides by 0xFFFFFF, so the result lies in 0..1 inclusive and
        // reaches exactly 1.0 when all 24 bits are set.
        return (h & 0xFFFFFF) / (float) 0xFFFFFF;
    }

    static float smooth(float t) {
        // Classic smoothstep after clamping: t=0.25 gives 0.0625*2.5=0.15625, and t=0.5 gives 0.5.
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    static float easeOut(float t) {
        // Cubic ease-out: t=0.5 gives 1-0.125=0.875. Clamping holds the result at 1 for larger
        // inputs, which burst relies on when k*1.3 passes 1.
        t = Math.max(0f, Math.min(1f, t));
        float v = 1f - t;
        return 1f - v * v * v;
    }

    /** Soft radial glow (alpha peaks at center, fades to edge). */
    static void softGlow(float cx, float cy, float radius, int color, int alpha) {
        if (alpha <= 0 || radius <= 0f) {
            return;
        }
        // The box is clamped to the clip area: leftX and topY are treated as inclusive, and
        // bottomX and bottomY as exclusive, hence the -1 with the inclusive loops below.
        int x0 = Math.max(Rasterizer2D.leftX, (int) Math.floor(cx - radius));
        int x1 = Math.min(Rasterizer2D.bottomX - 1, (int) Math.ceil(cx + radius));
        int y0 = Math.max(Rasterizer2D.topY, (int) Math.floor(cy - radius));
        int y1 = Math.min(Rasterizer2D.bottomY - 1, (int) Math.ceil(cy + radius));
        float r2 = radius * radius;
        for (int y = y0; y <= y1; y++) {
            // Distances are measured from pixel centers, so a glow centered on an integer
            // coordinate stays symmetric.
            float dy = (y + 0.5f) - cy;
            for (int x = x0; x <= x1; x++) {
                float dx = (x + 0.5f) - cx;
                float d2 = dx * dx + dy * dy;
                if (d2 < r2) {
                    // Alpha falls off as (1-d²/r²)². Halfway out, d²=r²/4 gives f=0.75, so alpha
                    // 200 becomes 112, and it reaches zero at the radius.
                    float f = 1f - d2 / r2;
                    Gfx.pixel(x, y, color, (int) (alpha * f * f));
                }
            }
        }
    }

    /** A soft four-point sparkle with a bright core. */
    static void sparkle(float cx, float cy, float size, int color, int alpha) {
        if (alpha <= 0 || size < 0.6f) {
            return;
        }
        // A halo at a third of the alpha, a vertical streak 3 sizes long, a shorter horizontal
        // streak at 3/4 alpha, and a white core. Sizes under 0.6 are skipped above.
        softGlow(cx, cy, size * 1.6f, color, alpha / 3);
        Gfx.line(cx, cy - size * 1.5f, cx, cy + size * 1.5f, Math.max(0.8f, size * 0.3f), color, alpha);
        Gfx.line(cx - size, cy, cx + size, cy, Math.max(0.8f, size * 0.26f), color, alpha * 3 / 4);
        Gfx.fillCircle(cx, cy, Math.max(0.7f, size * 0.35f), 0xFFFFFF, alpha);
    }

    /** Continuous ambient twinkles over an area; intensity 0..1 scales opacity. */
    static void ambientSparkles(Rect area, int seed, long now, int count, int color, float intensity) {
        if (intensity <= 0f) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Each index gets its own period of 1300 to 2800 ms and its own phase from the hash,
            // so the twinkles pulse out of step.
            float period = 1300f + hash(i, seed + 3) * 1500f;
            float phase = hash(i, seed + 4);
            // t is the fractional part of the cycle, and sin²(πt) rises from 0 to 1 and back to 0
            // within each cycle.
            float t = ((now / period) + phase) % 1f;
            float tw = (float) Math.sin(t * Math.PI);
            tw = tw * tw;                                   // soft pulse 0..1
            // The whole-cycle count feeds the position hash, so each sparkle moves to a new spot
            // exactly when its pulse is at zero.
            int cycle = (int) ((now / period) + phase);
            float x = area.x + hash(i * 31 + cycle, seed) * area.w;
            float y = area.y + hash(i * 17 + cycle, seed + 1) * area.h;
            // The base size is 1.4 to 3.6 and shrinks to 60% while dim. Every third sparkle is
            // white, and the peak alpha is 210 times intensity.
            float size = 1.4f + hash(i, seed + 2) * 2.2f;
            sparkle(x, y, size * (0.6f + 0.4f * tw), (i % 3 == 0) ? 0xFFFFFF : color, (int) (210f * tw * intensity));
        }
    }

    /** One-shot particle burst from a point. */
    static void burst(float cx, float cy, long t, int life, int count, float reach, int color, int seed) {
        // t is the time elapsed since the burst, in the same unit as life. Outside 0..life nothing
        // is drawn, so the caller may call this every frame.
        if (t < 0 || t > life) {
            return;
        }
        float k = t / (float) life;
        // k is progress from 0 to 1, and the fade is quadratic: at k=0.5 alpha is a quarter of its
        // peak.
        float fade = (1f - k) * (1f - k);
        for (int i = 0; i < count; i++) {
            // Angles and distances depend only on the seed and i, so every frame of one burst
            // reuses the same particle directions.
            double ang = hash(i, seed) * Math.PI * 2;
            // Each particle flies 35 to 100% of reach and arrives at about k=0.77 because of the
            // 1.3 factor. With reach 40 and a hash of 0.5, that is 27 px.
            float dist = reach * (0.35f + 0.65f * hash(i, seed + 1)) * easeOut(k * 1.3f);
            float x = cx + (float) Math.cos(ang) * dist;
            // Vertical spread is squashed to 0.8, and a drop of 12k² px pulls particles down by 12
            // px at the end.
            float y = cy + (float) Math.sin(ang) * dist * 0.8f + 12f * k * k; // slight gravity
            float size = 1.1f + 1.9f * hash(i, seed + 2);
            // Colors cycle by i%4 as white, pale gold, then the given color twice. Every third
            // particle is drawn as a sparkle, the rest as dots.
            int c = (i % 4 == 0) ? 0xFFFFFF : (i % 4 == 1) ? 0xF2D98E : color;
            if (i % 3 == 0) {
                sparkle(x, y, size * 1.2f, c, (int) (240f * fade));
            } else {
                Gfx.fillCircle(x, y, size * 0.7f, c, (int) (230f * fade));
            }
        }
    }

    /** Angular god-ray area fill, centered at a point. */
    static void rays(float cx, float cy, float inner, float outer, int count, double angle, int color, int alpha) {
        if (alpha <= 0 || outer <= inner) {
            return;
        }
        int x0 = Math.max(Rasterizer2D.leftX, (int) Math.floor(cx - outer));
        int x1 = Math.min(Rasterizer2D.bottomX - 1, (int) Math.ceil(cx + outer));
        int y0 = Math.max(Rasterizer2D.topY, (int) Math.floor(cy - outer));
        int y1 = Math.min(Rasterizer2D.bottomY - 1, (int) Math.ceil(cy + outer));
        // Rays begin at 0.7×inner and fade in over max(1, inner/2) px. With inner=20 they start at
        // 14 and reach full strength at 24.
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
                // cos(count·θ) is positive over half of each period, giving count beams. With
                // count=6, beams are centered every 60° and each is 30° wide, and angle rotates
                // the whole set.
                float w = (float) Math.cos(th * count);
                if (w <= 0f) {
                    continue;
                }
                // w² softens the beam sides, and (1-d/outer)² fades each beam to zero at the outer
                // radius.
                float edge = w * w;
                float fadeIn = smooth((d - start) / Math.max(1f, inner * 0.5f));
                float tip = 1f - (d / outer);
                int a = (int) (alpha * edge * fadeIn * tip * tip);
                if (a > 0) {
                    Gfx.pixel(x, y, color, a);
                }
            }
        }
    }

    /** Diagonal light sweep across a rect (phase 0..1), with alpha falloff across the band. */
    static void shine(Rect r, float phase, int alpha) {
        if (alpha <= 0 || phase <= 0f || phase >= 1f) {
            return;
        }
        // The band's half-width is 10 px. travel covers the width, the slant of 0.6 px per row and
        // a band on each side. For w=100 and h=50, travel=150 and pos runs from -40 to 110, so the
        // band starts and ends outside the rect.
        float band = 10f;
        float travel = r.w + r.h * 0.6f + band * 2f;
        float pos = -band - r.h * 0.6f + travel * phase;
        int l = Math.max(r.x, Rasterizer2D.leftX);
        // The right and bottom limits are used as exclusive bounds with the < loops below.
        int rt = Math.min(r.right(), Rasterizer2D.bottomX);
        int t = Math.max(r.y, Rasterizer2D.topY);
        int b = Math.min(r.bottom(), Rasterizer2D.bottomY);
        for (int y = t; y < b; y++) {
            // Rows nearer the top shift the band right by 0.6 px per row counted up from the
            // bottom, which tilts the sweep diagonally.
            float off = (r.bottom() - y) * 0.6f;
            for (int x = l; x < rt; x++) {
                float d = Math.abs((x - r.x) - off - pos);
                if (d < band) {
                    // Quadratic falloff from the band center gives full alpha on the center line
                    // and zero at 10 px away.
                    float f = 1f - (d / band);
                    Gfx.pixel(x, y, 0xFFFFFF, (int) (alpha * f * f));
                }
            }
        }
    }

    /** Vector checkmark / lock glyphs (font-independent). */
    static void check(float cx, float cy, float r, int color, int alpha) {
        // The stroke is at least 1.3 px thick. Both strokes share the corner (cx-0.3r, cy+0.7r),
        // so they join without a gap.
        float t = Math.max(1.3f, r * 0.42f);
        Gfx.line(cx - r, cy, cx - r * 0.3f, cy + r * 0.7f, t, color, alpha);
        Gfx.line(cx - r * 0.3f, cy + r * 0.7f, cx + r, cy - r * 0.75f, t, color, alpha);
    }

    static void lock(float cx, float cy, float r, int color, int alpha) {
        // The body is 1.7r by 1.3r with its top just above center. The shackle ring is centered
        // near that top edge and drawn first, so the body paints over where they overlap.
        int bw = Math.round(r * 1.7f);
        int bh = Math.round(r * 1.3f);
        int bx = Math.round(cx - bw / 2f);
        int by = Math.round(cy - r * 0.15f);
        // shackle
        Gfx.ring(cx, by - r * 0.05f, r * 0.55f, Math.max(1f, r * 0.24f), color, alpha);
        Gfx.fillRoundRect(bx, by, bw, bh, 1, color, alpha);
        // The keyhole is a 1 px slot across the middle third of the body, drawn in black at half
        // alpha.
        Gfx.fillRect(Math.round(cx), by + bh / 3, 1, Math.max(1, bh / 3), 0x000000, alpha / 2);
    }

    /** A badged checkmark on a green disc. */
    static void checkBadge(float cx, float cy, float r, int alpha) {
        // The disc one pixel larger than r forms a dark outline under the fill. The check is
        // raised 0.3 px for optical centering.
        Gfx.fillCircle(cx, cy, r + 1f, 0x040505, alpha);
        Gfx.fillCircle(cx, cy, r, Theme.EMERALD_DARK, alpha);
        Gfx.ring(cx, cy, r, 1f, Theme.EMERALD, alpha);
        check(cx, cy - 0.3f, r * 0.55f, 0xFFFFFF, alpha);
    }

    /** A locked badge. */
    static void lockBadge(float cx, float cy, float r, int alpha) {
        // Uses the same layering as checkBadge, in a gold palette with the lock scaled to 0.62r.
        Gfx.fillCircle(cx, cy, r + 1f, 0x040505, alpha);
        Gfx.fillCircle(cx, cy, r, 0x241D0C, alpha);
        Gfx.ring(cx, cy, r, 1f, 0x7D6127, alpha);
        lock(cx, cy, r * 0.62f, 0xC8A24A, alpha);
    }

    /** A royal crown. */
    static void crown(float cx, float cy, float r, int color, int alpha) {
        // Seven vertices run from the bottom left, up to the left tip, down to a valley, up to the
        // center peak, and mirror on the right. The band, the three tip balls and the emerald gem
        // are drawn over this outline.
        float[] xs = {cx - r, cx - r, cx - r * 0.5f, cx, cx + r * 0.5f, cx + r, cx + r};
        float[] ys = {cy + r * 0.55f, cy - r * 0.55f, cy - r * 0.05f, cy - r * 0.8f, cy - r * 0.05f, cy - r * 0.55f, cy + r * 0.55f};
        Gfx.fillPolygon(xs, ys, color, alpha);
        Gfx.fillRect(Math.round(cx - r), Math.round(cy + r * 0.62f), Math.round(r * 2f), Math.max(1, Math.round(r * 0.28f)), color, alpha);
        Gfx.fillCircle(cx, cy - r * 0.86f, Math.max(0.9f, r * 0.17f), color, alpha);
        Gfx.fillCircle(cx - r, cy - r * 0.62f, Math.max(0.8f, r * 0.14f), color, alpha);
        Gfx.fillCircle(cx + r, cy - r * 0.62f, Math.max(0.8f, r * 0.14f), color, alpha);
        Gfx.fillCircle(cx, cy + r * 0.22f, Math.max(0.8f, r * 0.17f), Theme.EMERALD, alpha);
    }

    /** Clock face; delegates to the shared {@link Icons#clock}. */
    static void clock(float cx, float cy, float r, int color, int alpha) {
        Icons.clock(cx, cy, r, color, alpha);
    }

    /** A reward-kind procedural glyph centered at a point, sized for a medallion. */
    static void rewardGlyph(int category, float cx, float cy, float r, int color, int alpha) {
        // Categories 7, 8 and 9 have dedicated glyphs. Any other value, negatives included, draws
        // the generic badge.
        switch (category) {
            case 7: // title
                titleScroll(cx, cy, r, color, alpha);
                break;
            case 8: // emote
                emote(cx, cy, r, color, alpha);
                break;
            case 9: // aura
                swirl(cx, cy, r, color, alpha);
                break;
            default:
                badge(cx, cy, r, color, alpha);
                break;
        }
    }

    /** Rolled parchment with a title ribbon. */
    static void titleScroll(float cx, float cy, float r, int color, int alpha) {
        float w = r * 1.5f;
        float h = r * 0.62f;
        // dark is the body color shaded by -70 and is used for the scroll ends and the two text
        // bars.
        int dark = Gfx.shade(color, -70);
        // Each end is a five-point polygon that sticks out 0.42r past the body and has a notch at
        // the 0.2r point. The ends are drawn first so the body covers their inner edge.
        Gfx.fillPolygon(new float[]{cx - w - r * 0.42f, cx - w + r * 0.1f, cx - w + r * 0.1f, cx - w - r * 0.42f, cx - w - r * 0.2f},
                new float[]{cy - h * 0.25f, cy - h * 0.25f, cy + h * 1.15f, cy + h * 1.15f, cy + h * 0.45f}, dark, alpha);
        Gfx.fillPolygon(new float[]{cx + w + r * 0.42f, cx + w - r * 0.1f, cx + w - r * 0.1f, cx + w + r * 0.42f, cx + w + r * 0.2f},
                new float[]{cy - h * 0.25f, cy - h * 0.25f, cy + h * 1.15f, cy + h * 1.15f, cy + h * 0.45f}, dark, alpha);
        Gfx.fillRoundRect(Math.round(cx - w), Math.round(cy - h), Math.round(w * 2f), Math.round(h * 2f), 2, color, alpha);
        // A one-pixel highlight along the top edge at a quarter of the alpha.
        Gfx.hline(Math.round(cx - w + 2f), Math.round(cy - h + 1f), Math.round(w * 2f - 4f), 0xFFFFFF, alpha / 4);
        Gfx.fillRect(Math.round(cx - w * 0.62f), Math.round(cy - h * 0.32f), Math.round(w * 1.24f), Math.max(1, Math.round(r * 0.13f)), dark, alpha);
        Gfx.fillRect(Math.round(cx - w * 0.42f), Math.round(cy + h * 0.22f), Math.round(w * 0.84f), Math.max(1, Math.round(r * 0.13f)), dark, alpha);
    }

    /** Stylized waving figure with motion arcs. */
    static void emote(float cx, float cy, float r, int color, int alpha) {
        // Limbs are at least 1.2 px thick. The head sits 0.62r above center, and the arm raised
        // toward the upper right marks the wave.
        float t = Math.max(1.2f, r * 0.2f);
        Gfx.fillCircle(cx - r * 0.1f, cy - r * 0.62f, r * 0.24f, color, alpha);          // head
        Gfx.line(cx - r * 0.1f, cy - r * 0.34f, cx - r * 0.05f, cy + r * 0.32f, t, color, alpha); // body
        Gfx.line(cx - r * 0.05f, cy + r * 0.32f, cx - r * 0.38f, cy + r * 0.92f, t, color, alpha);  // leg
        Gfx.line(cx - r * 0.05f, cy + r * 0.32f, cx + r * 0.3f, cy + r * 0.92f, t, color, alpha);
        Gfx.line(cx - r * 0.08f, cy - r * 0.18f, cx - r * 0.55f, cy + r * 0.15f, t, color, alpha); // arm
        Gfx.line(cx - r * 0.08f, cy - r * 0.18f, cx + r * 0.48f, cy - r * 0.62f, t, color, alpha); // raised arm
        // Draws two motion arcs of radius 0.32r and 0.54r around a point right of the head. Each
        // spans 90° from -0.55π in six segments, and the inner arc uses 2/3 alpha while the outer
        // uses 1/3.
        for (int i = 0; i < 2; i++) {
            float rr = r * (0.32f + i * 0.22f);
            float px = 0f, py = 0f;
            for (int s = 0; s <= 6; s++) {
                double ang = -Math.PI * 0.55 + (s / 6.0) * Math.PI * 0.5;
                float x = cx + r * 0.5f + (float) Math.cos(ang) * rr;
                float y = cy - r * 0.62f + (float) Math.sin(ang) * rr;
                // The first sample only seeds px and py, so the zero start values are never drawn.
                if (s > 0) {
                    Gfx.line(px, py, x, y, 1f, color, alpha * (2 - i) / 3);
                }
                px = x;
                py = y;
            }
        }
    }

    /** Spiral aura swirl. */
    static void swirl(float cx, float cy, float r, int color, int alpha) {
        float px = cx, py = cy;
        int steps = 34;
        // 34 segments trace 1.6 turns (3.2π) as the radius grows from 12% to 100% of r. Thickness
        // rises from 0.9 to 2.3 and alpha from 45% to 100%, and y is squashed to 0.86.
        for (int s = 1; s <= steps; s++) {
            double k = s / (double) steps;
            double ang = k * Math.PI * 3.2;
            float rr = (float) (r * (0.12 + 0.88 * k));
            float x = cx + (float) Math.cos(ang) * rr;
            float y = cy + (float) Math.sin(ang) * rr * 0.86f;
            Gfx.line(px, py, x, y, (float) (0.9 + 1.4 * k), color, (int) (alpha * (0.45 + 0.55 * k)));
            px = x;
            py = y;
        }
        // The white core covers the spiral's start at the center.
        Gfx.fillCircle(cx, cy, Math.max(1f, r * 0.16f), 0xFFFFFF, alpha * 3 / 4);
    }

    /** Generic trophy badge. */
    static void badge(float cx, float cy, float r, int color, int alpha) {
        // The outer shield is shaded darker, and the inset inner shield in the base color leaves a
        // rim of about 0.17r.
        float[] xs = {cx - r * 0.85f, cx + r * 0.85f, cx + r * 0.8f, cx, cx - r * 0.8f};
        float[] ys = {cy - r * 0.85f, cy - r * 0.85f, cy + r * 0.15f, cy + r, cy + r * 0.15f};
        Gfx.fillPolygon(xs, ys, Gfx.shade(color, -60), alpha);
        float[] xi = {cx - r * 0.68f, cx + r * 0.68f, cx + r * 0.64f, cx, cx - r * 0.64f};
        float[] yi = {cy - r * 0.7f, cy - r * 0.7f, cy + r * 0.1f, cy + r * 0.8f, cy + r * 0.1f};
        Gfx.fillPolygon(xi, yi, color, alpha);
        Icons.star(cx, cy - r * 0.05f, r * 0.42f, true, 0xFFF6D8, alpha);
    }

    /* ----------------- chapter / stage icons ----------------- */

    /** Accent color for a stage category. */
    static int categoryColor(int category) {
        // Any category outside 0..4 gets the gold accent.
        switch (category) {
            case 0: // PvM
                return 0xE0784A;
            case 1: // PvP
                return 0xE2443A;
            case 2: // skilling
                return 0x6FC2E8;
            case 3: // minigame
                return 0xBB78F7;
            case 4: // exploration
                return 0x3CCF80;
            default:
                return 0xC8A24A;
        }
    }

    static String categoryLabel(int category) {
        // Cases match categoryColor, and any other value shows "Challenge".
        switch (category) {
            case 0:
                return "PvM";
            case 1:
                return "PvP";
            case 2:
                return "Skilling";
            case 3:
                return "Minigame";
            case 4:
                return "Exploration";
            default:
                return "Challenge";
        }
    }

    /** Category glyph (sword, skull, scythe, trophy, compass, star). */
    static void categoryGlyph(int category, float cx, float cy, float r, int color, int alpha) {
        switch (category) {
            case 0: { // sword
                // The blade runs from lower left to upper right, the crossguard is perpendicular
                // across its lower part, and a pommel dot sits at the end.
                Gfx.line(cx - r * 0.7f, cy + r * 0.7f, cx + r * 0.75f, cy - r * 0.75f, Math.max(1.4f, r * 0.24f), color, alpha);
                Gfx.line(cx - r * 0.75f, cy + r * 0.15f, cx - r * 0.15f, cy + r * 0.75f, Math.max(1.2f, r * 0.2f), color, alpha);
                Gfx.fillCircle(cx - r * 0.8f, cy + r * 0.8f, Math.max(1f, r * 0.17f), color, alpha);
                break;
            }
            case 1: // skull
                Icons.skull(cx, cy, r * 0.9f, color, alpha);
                break;
            case 2: { // scythe
                Gfx.line(cx - r * 0.6f, cy + r * 0.8f, cx + r * 0.35f, cy - r * 0.35f, Math.max(1.3f, r * 0.2f), Gfx.shade(color, -40), alpha);
                // The blade is an arc from 1.05π to 1.95π built from 8 segments around a point
                // 0.62r down and right of center, so it curves over the handle's upper end.
                for (int s = 0; s < 8; s++) {
                    double a0 = Math.PI * (1.05 + (s / 8.0) * 0.9);
                    double a1 = Math.PI * (1.05 + ((s + 1) / 8.0) * 0.9);
                    float rr = r * 0.95f;
                    float ox = cx + r * 0.62f, oy = cy + r * 0.62f;
                    Gfx.line(ox + (float) Math.cos(a0) * rr, oy + (float) Math.sin(a0) * rr,
                            ox + (float) Math.cos(a1) * rr, oy + (float) Math.sin(a1) * rr,
                            Math.max(1.4f, r * 0.26f), color, alpha);
                }
                break;
            }
            case 3: { // trophy
                // A six-point cup, two ring handles at the sides, a stem under the cup and a
                // rounded base at least 2 px tall.
                Gfx.fillPolygon(new float[]{cx - r * 0.8f, cx + r * 0.8f, cx + r * 0.6f, cx + r * 0.2f, cx - r * 0.2f, cx - r * 0.6f},
                        new float[]{cy - r * 0.8f, cy - r * 0.8f, cy - r * 0.1f, cy + r * 0.2f, cy + r * 0.2f, cy - r * 0.1f}, color, alpha);
                Gfx.ring(cx - r * 0.78f, cy - r * 0.45f, r * 0.3f, 1f, color, alpha);
                Gfx.ring(cx + r * 0.78f, cy - r * 0.45f, r * 0.3f, 1f, color, alpha);
                Gfx.fillRect(Math.round(cx - r * 0.12f), Math.round(cy + r * 0.2f), Math.max(1, Math.round(r * 0.24f)), Math.round(r * 0.4f), color, alpha);
                Gfx.fillRoundRect(Math.round(cx - r * 0.5f), Math.round(cy + r * 0.55f), Math.round(r * 1f), Math.max(2, Math.round(r * 0.3f)), 1, color, alpha);
                break;
            }
            case 4: { // compass
                Gfx.ring(cx, cy, r * 0.88f, Math.max(1f, r * 0.14f), color, alpha);
                // A diamond needle from 0.68r above to 0.68r below center. Its upper half is
                // overdrawn in white at 2/3 alpha to mark north.
                Gfx.fillPolygon(new float[]{cx, cx + r * 0.24f, cx, cx - r * 0.24f},
                        new float[]{cy - r * 0.68f, cy, cy + r * 0.68f, cy}, color, alpha);
                Gfx.fillPolygon(new float[]{cx, cx + r * 0.24f, cx - r * 0.24f},
                        new float[]{cy - r * 0.68f, cy, cy}, 0xFFFFFF, alpha * 2 / 3);
                break;
            }
            default:
                // Any other category gets a filled star at full radius.
                Icons.star(cx, cy, r, true, color, alpha);
                break;
        }
    }

    /** Circular medallion backdrop in a category color (already-done fill vs. locked). */
    static void medallion(float cx, float cy, float r, int color, boolean done, int alpha) {
        Gfx.fillCircle(cx, cy, r + 1f, 0x040505, alpha);
        // The disc blends the dark base with the category color, with weight 40 when done and 22
        // otherwise. The rim is plain gold when done, or a gold blend with the category color
        // otherwise.
        Gfx.fillCircle(cx, cy, r, Gfx.blend(0x111613, color, done ? 40 : 22), alpha);
        Gfx.ring(cx, cy, r, 1.2f, done ? 0xC8A24A : Gfx.blend(0x7D6127, color, 90), alpha);
        // A faint black inner ring 2.5 px in from the rim, drawn at a third of the alpha, gives
        // the medallion depth.
        Gfx.ring(cx, cy, r - 2.5f, 1f, 0x000000, alpha / 3);
    }
}
