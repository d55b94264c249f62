/*
 * Draws the hub's vector icons by layering `Gfx` primitives, with `Icons` used for gems, swords
 * and skulls. `rankColor` maps a tier to a jewel colour that callers can pass to `crown`. `perk`
 * and `facility` dispatch on the protocol kind codes to the private glyph painters, each of which
 * falls back to a default icon for unknown kinds. `crown`, `lock`, `check` and `up` scale with a
 * radius, while the per-kind glyphs use fixed pixel offsets around their centre. Within every
 * glyph the paint order matters, since later fills cover earlier ones and dark `0x040505`
 * underlays act as outlines.
 */
package com.bribevex.goopy.ui.donatorhub;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Theme;

/**
 * The hub's own small glyphs, drawn with {@link Gfx} and {@link Icons}.
 */
final class HubGlyphs {

    /** One colour per rank tier. */
    static final int RUBY = 0xe0564a;
    /**
     * RGB values with no alpha byte; alpha is passed separately to each draw call.
     */
    static final int SAPPHIRE = 0x4aa8ff;
    static final int EMERALD = Theme.EMERALD;
    static final int NONE = 0x8a8676;

    private HubGlyphs() {
    }

    /**
     * Tiers 1 to 3 get a jewel colour, and any other value, including 0 for no rank, gets the
     * neutral `NONE` grey.
     */
    static int rankColor(int tier) {
        switch (tier) {
            case 1:
                return RUBY;
            case 2:
                return SAPPHIRE;
            case 3:
                return EMERALD;
            default:
                return NONE;
        }
    }

    /** A crown with a jewelled band; drawn in dull colours when not lit. */
    static void crown(float cx, float cy, float r, int gemColor,
            boolean lit, int alpha) {
        // Unlit crowns swap the gold trio for greys, so a locked rank keeps its shape but loses
        // its colour.
        int gold = lit ? 0xc8a24a : 0x6e6a5c;
        int light = lit ? 0xf2d98e : 0x9d9888;
        int dark = lit ? 0x7d6127 : 0x3d3b33;
        // Example: with r = 10 and cy = 0, top is -6.2, band is 2.8 and bottom is 6.2, so the
        // points rise above the centre and the band sits below it.
        float top = cy - r * 0.62f;
        float band = cy + r * 0.28f;
        float bottom = cy + r * 0.62f;
        // Nine outline points: four tips, at x offsets of -r, -0.42r, +0.42r and +r, alternating
        // with three valleys, then two base corners on the band line, each 0.86r out from the
        // centre.
        float[] xs = {cx - r, cx - r * 0.62f, cx - r * 0.42f, cx,
            cx + r * 0.42f, cx + r * 0.62f, cx + r, cx + r * 0.86f, cx - r * 0.86f};
        float[] ys = {top + r * 0.12f, band - r * 0.3f, top - r * 0.02f,
            band - r * 0.42f, top - r * 0.02f, band - r * 0.3f, top + r * 0.12f,
            band, band};
        // Dark rim: the same outline scaled up around the centre, drawn under the crown.
        float[] ox = new float[xs.length];
        float[] oy = new float[ys.length];
        for (int i = 0; i < xs.length; i++) {
            ox[i] = cx + (xs[i] - cx) * 1.12f;
            oy[i] = cy + (ys[i] - cy) * 1.12f;
        }
        // The rim goes down first so that the gold body covers all of it except a margin about 12%
        // wider.
        Gfx.fillPolygon(ox, oy, 0x040505, alpha);
        Gfx.fillPolygon(xs, ys, gold, alpha);
        // The band is 1.8r wide; for r = 10 that is 18 px starting at cx - 9.
        int bx = Math.round(cx - r * 0.9f);
        int bw = Math.round(r * 1.8f);
        int by = Math.round(band - 1);
        // The height is clamped to 3 px so the band stays visible at small radii; r = 10 gives
        // round(4.4) = 4.
        int bh = Math.max(3, Math.round(bottom - band + 1));
        Gfx.fillRoundRect(bx - 1, by - 1, bw + 2, bh + 2, 2, 0x040505, alpha);
        Gfx.gradientRoundRect(bx, by, bw, bh, 2, light, dark, alpha);
        // `alpha * 70 >> 8` scales the highlight to about 27% of the glyph alpha; at alpha 255
        // that is 69.
        Gfx.hline(bx + 2, by, bw - 4, 0xffffff, alpha * 70 >> 8);
        float pr = Math.max(1.4f, r * 0.13f);
        // One bead sits on each of the four tips; the bead radius is never below 1.4 px.
        Gfx.fillCircle(cx - r, top + r * 0.1f, pr, light, alpha);
        Gfx.fillCircle(cx - r * 0.42f, top - r * 0.05f, pr, light, alpha);
        Gfx.fillCircle(cx + r * 0.42f, top - r * 0.05f, pr, light, alpha);
        Gfx.fillCircle(cx + r, top + r * 0.1f, pr, light, alpha);
        // The centre gem keeps its own colour only when lit; otherwise it uses a dull grey.
        Icons.gem(cx, band + (bottom - band) * 0.5f, Math.max(2f, r * 0.24f),
                lit ? gemColor : 0x55534a, alpha);
        // The two side studs use the gem colour darkened by 20 when lit, or the dark band shade
        // when not.
        Gfx.fillCircle(cx - r * 0.55f, band + (bottom - band) * 0.5f,
                Math.max(1f, r * 0.09f), lit ? Gfx.shade(gemColor, -20) : dark, alpha);
        Gfx.fillCircle(cx + r * 0.55f, band + (bottom - band) * 0.5f,
                Math.max(1f, r * 0.09f), lit ? Gfx.shade(gemColor, -20) : dark, alpha);
        Gfx.line(cx - r * 0.82f, band - r * 0.1f, cx - r * 0.62f, band - r * 0.45f,
                1f, 0xffffff, alpha * 60 >> 8);
    }

    /** Padlock; when open the shackle is shifted to the left. */
    static void lock(float cx, float cy, float r, boolean open, int color, int alpha) {
        float bw = r * 1.5f;
        float bh = r * 1.1f;
        // Opening only moves the shackle, by half the radius to the left; the body does not
        // change.
        float shx = open ? -r * 0.5f : 0f;
        // Drawn before the body so the body covers the shackle's lower part: the ring spans down
        // to cy + 0.15r and the body starts at cy - 0.05r.
        Gfx.ring(cx + shx, cy - r * 0.35f, r * 0.5f, 1.3f, color, alpha);
        // A dark rectangle with the coloured one inset 1 px inside it leaves a 1 px outline.
        Gfx.fillRect(Math.round(cx - bw / 2f), Math.round(cy - r * 0.05f),
                Math.round(bw), Math.round(bh), 0x040505, alpha);
        Gfx.fillRect(Math.round(cx - bw / 2f + 1), Math.round(cy - r * 0.05f + 1),
                Math.round(bw - 2), Math.round(bh - 2), color, alpha);
        // Keyhole slit: 1 px wide and at least 2 px tall.
        Gfx.fillRect(Math.round(cx - 0.5f), Math.round(cy + r * 0.25f), 1,
                Math.max(2, Math.round(r * 0.4f)), 0x040505, alpha);
    }

    /** A check tick. */
    static void check(float cx, float cy, float r, int color, int alpha) {
        // Two strokes meeting at (cx - 0.3r, cy + 0.7r) form the tick.
        Gfx.line(cx - r, cy, cx - r * 0.3f, cy + r * 0.7f, 1.6f, color, alpha);
        Gfx.line(cx - r * 0.3f, cy + r * 0.7f, cx + r, cy - r * 0.7f, 1.6f, color, alpha);
    }

    /** An up arrow. */
    static void up(float cx, float cy, float r, int color, int alpha) {
        // Seven points: a head from (cx - r, cy) up to the tip at (cx, cy - r) and back to (cx +
        // r, cy), then a stem 0.7r wide reaching down to cy + r.
        Gfx.fillPolygon(new float[]{cx, cx + r, cx + r * 0.35f, cx + r * 0.35f,
            cx - r * 0.35f, cx - r * 0.35f, cx - r},
                new float[]{cy - r, cy, cy, cy + r, cy + r, cy, cy},
                color, alpha);
    }

    /** A perk's icon by kind; unknown kinds draw the tag. */
    static void perk(int kind, float cx, float cy, int color, int alpha) {
        // Clover, island and chest ignore `color`, and the supplies flask always uses a fixed red;
        // the other kinds use the caller's colour.
        switch (kind) {
            case DonatorHubProtocol.DH_PERK_TAG:
                tag(cx, cy, color, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_YELL:
                megaphone(cx, cy, color, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_LUCK:
                clover(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_TRADING:
                exchange(cx, cy, color, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_ZONE:
                island(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_ARMOURY:
                Icons.swords(cx, cy, 4.2f, color, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_SUPPLIES:
                flask(cx, cy, 0xd2524a, alpha);
                break;
            case DonatorHubProtocol.DH_PERK_BANK:
                chest(cx, cy, alpha);
                break;
            // Unknown kinds look the same as `DH_PERK_TAG`.
            default:
                tag(cx, cy, color, alpha);
                break;
        }
    }

    /** A facility's icon by kind; unknown kinds draw a gem. */
    static void facility(int kind, float cx, float cy, int alpha) {
        // No facility glyph takes a colour; each one uses fixed colours.
        switch (kind) {
            case DonatorHubProtocol.DH_FAC_BANK:
                chest(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_POOL:
                droplet(cx, cy, 0x5fc8e8, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_SHOP:
                coins(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_FORGE:
                anvil(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_MINING:
                pickaxe(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_BOSS:
                Icons.skull(cx, cy, 4.6f, 0xe2443a, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_MONSTERS:
                Icons.swords(cx, cy, 4.2f, 0xf2d98e, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_WOODCUTTING:
                tree(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_PORTAL:
                portal(cx, cy, alpha);
                break;
            case DonatorHubProtocol.DH_FAC_COOKING:
                flame(cx, cy, alpha);
                break;
            // Kinds outside the protocol set draw a small gold gem.
            default:
                Icons.gem(cx, cy, 3f, 0xc8a24a, alpha);
                break;
        }
    }

    // ---- perk glyphs -------------------------------------------------------

    private static void tag(float cx, float cy, int color, int alpha) {
        // A label shape pointing right, about 10.5 px wide, with a dark hole punched near its tip.
        float[] xs = {cx - 5f, cx + 2f, cx + 5.5f, cx + 2f, cx - 5f};
        float[] ys = {cy - 3.5f, cy - 3.5f, cy, cy + 3.5f, cy + 3.5f};
        Gfx.fillPolygon(xs, ys, color, alpha);
        Gfx.fillCircle(cx + 1.5f, cy, 1.1f, 0x040505, alpha);
    }

    private static void megaphone(float cx, float cy, int color, int alpha) {
        // The horn polygon widens from a narrow mouth at the left to 10 px tall at the right; the
        // handle is a 2x4 rectangle below it.
        Gfx.fillPolygon(new float[]{cx - 4f, cx - 1f, cx + 5f, cx + 5f, cx - 1f, cx - 4f},
                new float[]{cy - 1.8f, cy - 1.8f, cy - 5f, cy + 5f, cy + 1.8f, cy + 1.8f},
                color, alpha);
        Gfx.fillRect(Math.round(cx - 3f), Math.round(cy + 1f), 2, 4, color, alpha);
    }

    private static void clover(float cx, float cy, int alpha) {
        int g = 0x4fcf6e;
        // Four 2.4 px leaves offset by 2.2 px overlap into one clover, and the lighter centre disc
        // covers the joins.
        Gfx.fillCircle(cx - 2.2f, cy - 2.2f, 2.4f, g, alpha);
        Gfx.fillCircle(cx + 2.2f, cy - 2.2f, 2.4f, g, alpha);
        Gfx.fillCircle(cx - 2.2f, cy + 2.2f, 2.4f, g, alpha);
        Gfx.fillCircle(cx + 2.2f, cy + 2.2f, 2.4f, g, alpha);
        Gfx.fillCircle(cx, cy, 1.4f, Theme.EMERALD_LIGHT, alpha);
        Gfx.line(cx + 1f, cy + 2f, cx + 4f, cy + 5.5f, 1.1f, 0x2b7a3e, alpha);
    }

    private static void exchange(float cx, float cy, int color, int alpha) {
        // Two opposite arrows: the upper one points right and the lower one left, each a line
        // capped by a triangle head.
        Gfx.line(cx - 4.5f, cy - 2f, cx + 4f, cy - 2f, 1.3f, color, alpha);
        Gfx.fillPolygon(new float[]{cx + 5.5f, cx + 2.5f, cx + 2.5f},
                new float[]{cy - 2f, cy - 4.5f, cy + 0.5f}, color, alpha);
        Gfx.line(cx + 4.5f, cy + 2.5f, cx - 4f, cy + 2.5f, 1.3f, color, alpha);
        Gfx.fillPolygon(new float[]{cx - 5.5f, cx - 2.5f, cx - 2.5f},
                new float[]{cy + 2.5f, cy, cy + 5f}, color, alpha);
    }

    private static void island(float cx, float cy, int alpha) {
        // `alpha * 200 >> 8` draws the water disc at about 78% of the glyph alpha, so it sits
        // fainter behind the green hill.
        Gfx.fillCircle(cx, cy + 2.5f, 5f, 0x2a6f8f, alpha * 200 >> 8);
        Gfx.fillPolygon(new float[]{cx - 4.5f, cx - 1f, cx + 1.5f, cx + 4.5f},
                new float[]{cy + 3f, cy - 1.5f, cy + 0.5f, cy + 3f},
                0x3fae5c, alpha);
        Icons.gem(cx + 0.5f, cy - 3.5f, 1.8f, 0xf2d98e, alpha);
    }

    /** Potion flask: neck, bulb, liquid. */
    static void flask(float cx, float cy, int liquid, int alpha) {
        // Package-private, unlike the other fixed-size glyphs, and takes the liquid colour from
        // the caller; the dark 4.2 px disc under the 3.4 px liquid leaves a 0.8 px rim.
        Gfx.fillRect(Math.round(cx - 1.5f), Math.round(cy - 5f), 3, 3,
                0xb9ad8f, alpha);
        Gfx.fillCircle(cx, cy + 1.5f, 4.2f, 0x040505, alpha);
        Gfx.fillCircle(cx, cy + 1.5f, 3.4f, liquid, alpha);
        Gfx.fillCircle(cx - 1.2f, cy + 0.3f, 1.0f, 0xffffff, alpha * 120 >> 8);
    }

    private static void chest(float cx, float cy, int alpha) {
        int x = Math.round(cx - 5f);
        int y = Math.round(cy - 3f);
        // The 12x10 dark underlay extends 1 px beyond the 10 px chest on each side to act as its
        // outline.
        Gfx.fillRoundRect(x - 1, y - 2, 12, 10, 2, 0x040505, alpha);
        Gfx.fillRoundRect(x, y - 1, 10, 4, 2, 0x8a5a2b, alpha);
        Gfx.fillRect(x, y + 3, 10, 4, 0x6b4320, alpha);
        Gfx.hline(x, y + 3, 10, 0xc8a24a, alpha);
        Gfx.fillRect(x + 4, y + 2, 2, 3, 0xf2d98e, alpha);
    }

    private static void droplet(float cx, float cy, int color, int alpha) {
        // The triangle's tip rises to cy - 5.5, and the circle rounds off its base into a drop.
        Gfx.fillPolygon(new float[]{cx, cx + 3.6f, cx - 3.6f},
                new float[]{cy - 5.5f, cy + 0.5f, cy + 0.5f}, color, alpha);
        Gfx.fillCircle(cx, cy + 1.6f, 3.7f, color, alpha);
        Gfx.fillCircle(cx - 1.2f, cy + 1f, 1.1f, 0xffffff, alpha * 150 >> 8);
    }

    private static void coins(float cx, float cy, int alpha) {
        // Coin centres are cy - 1.8, cy + 0.6 and cy + 3.0 for i = 2, 1, 0. The top, lighter coin
        // is drawn first, so each lower coin paints over the one above it and only the top coin's
        // upper part stays visible.
        for (int i = 2; i >= 0; i--) {
            float y = cy + 3 - i * 2.4f;
            Gfx.fillCircle(cx - 0.5f, y, 4.0f, 0x040505, alpha);
            Gfx.fillCircle(cx - 0.5f, y - 0.4f, 3.4f,
                    i == 2 ? 0xf2d98e : 0xc8a24a, alpha);
        }
    }

    private static void anvil(float cx, float cy, int alpha) {
        int c = 0x9aa3a8;
        // The eight points trace the horn on the right, the face and the narrow waist of the
        // anvil; the base below is the same grey darkened by 40.
        Gfx.fillPolygon(new float[]{cx - 6f, cx + 4f, cx + 5.5f, cx + 2.5f,
            cx + 2f, cx - 2f, cx - 2.5f, cx - 3.5f},
                new float[]{cy - 3f, cy - 3f, cy - 1.5f, cy - 0.5f, cy + 1.5f,
                    cy + 1.5f, cy - 0.5f, cy - 0.5f}, c, alpha);
        Gfx.fillRect(Math.round(cx - 4f), Math.round(cy + 2f), 8, 2,
                Gfx.shade(c, -40), alpha);
        Gfx.hline(Math.round(cx - 5f), Math.round(cy - 3f), 9, 0xffffff, alpha * 90 >> 8);
    }

    private static void pickaxe(float cx, float cy, int alpha) {
        // The handle is drawn first so the steel head polygon covers its upper end.
        Gfx.line(cx - 3.5f, cy + 4.5f, cx + 2.5f, cy - 2.5f, 1.4f, 0x8a5a2b, alpha);
        float[] xs = {cx - 3.5f, cx + 1f, cx + 5.5f, cx + 4f, cx + 1f, cx - 2f};
        float[] ys = {cy - 4.5f, cy - 5.5f, cy - 1f, cy - 1f, cy - 3.6f, cy - 3.4f};
        Gfx.fillPolygon(xs, ys, 0xb6c0c4, alpha);
    }

    private static void tree(float cx, float cy, int alpha) {
        // Trunk first, then an outlined canopy over its top, then a translucent highlight on the
        // upper left.
        Gfx.fillRect(Math.round(cx - 1f), Math.round(cy + 1f), 2, 5, 0x7a4f27, alpha);
        Gfx.fillCircle(cx, cy - 1.5f, 4.6f, 0x040505, alpha);
        Gfx.fillCircle(cx, cy - 1.5f, 3.9f, 0x3f9a4f, alpha);
        Gfx.fillCircle(cx - 1.3f, cy - 2.8f, 1.4f, 0x7fd28a, alpha * 160 >> 8);
    }

    private static void portal(float cx, float cy, int alpha) {
        // A dark disc filled in behind a bright outer ring and a fainter inner ring.
        Gfx.fillCircle(cx, cy, 4.8f, 0x2e1a4a, alpha);
        Gfx.ring(cx, cy, 4.6f, 1.6f, 0xb07cf0, alpha);
        Gfx.ring(cx, cy, 2.3f, 1.0f, 0xd8b8ff, alpha * 180 >> 8);
    }

    private static void flame(float cx, float cy, int alpha) {
        Gfx.fillPolygon(new float[]{cx, cx + 4f, cx + 3f, cx - 3f, cx - 4f},
                new float[]{cy - 6f, cy, cy + 4f, cy + 4f, cy},
                0xe8742c, alpha);
        // The inner yellow flame is drawn after the orange one so it sits inside it, sharing the
        // same base line at cy + 4.
        Gfx.fillPolygon(new float[]{cx, cx + 2f, cx + 1.5f, cx - 1.5f, cx - 2f},
                new float[]{cy - 2f, cy + 1f, cy + 4f, cy + 4f, cy + 1f},
                0xf8d26a, alpha);
    }
}
