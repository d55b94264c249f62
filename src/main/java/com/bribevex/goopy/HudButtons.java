package com.bribevex.goopy;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Theme;

/**
 * Right-side HUD button set (battle pass / progression / collection log /
 * evolving armour).
 *
 * <p>Split into three layers:
 * <ul>
 *     <li><b>Render</b>: {@link #draw} paints the rounded-square badge (gold
 *         bezel, emerald face) plus a glyph, via {@link Gfx}.</li>
 *     <li><b>Click</b>: menu entries come from {@link #BUTTONS}
 *         ({@link #forAction} maps a menu action id back to a button).</li>
 *     <li><b>Layout</b>: {@link #positions} places the four buttons around the
 *         minimap for fixed and resizable UI modes.</li>
 * </ul>
 */
public final class HudButtons {

    private HudButtons() {
    }

    /** One entry: the menu label, its command and its menu action id. */
    public static final class Button {
        public final String menuText;   // e.g. "Open @gre@Battle Pass"
        public final String command;
        public final int menuAction;

        Button(String menuText, String command, int menuAction) {
            this.menuText = menuText;
            this.command = command;
            this.menuAction = menuAction;
        }
    }

    // Button indices, in BUTTONS order.
    public static final int BATTLE_PASS = 0;
    public static final int PROGRESSION = 1;
    public static final int COLLECTION_LOG = 2;
    public static final int ARMOUR = 3;

    /**
     * Array order must match the index constants above, since draw switches on those indices and
     * forAction returns an index into this array. Menu action ids should stay distinct.
     */
    public static final Button[] BUTTONS = {
            new Button("Open @gre@Battle Pass", "bp", 852),
            new Button("Open @gre@Weapon Progression", "progression", 854),
            new Button("Open @gre@Collection Log", "log", 856),
            new Button("Open @gre@Evolving Armour", "armour", 862),
    };

    /** Map a menu action id back to a button index, or -1. */
    public static int forAction(int menuAction) {
        // Linear scan where the first matching id wins. Any id not listed gives -1, which draw
        // renders as a blank plate.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i].menuAction == menuAction) {
                return i;
            }
        }
        return -1;
    }

    // ---- layout ----

    /** Square badge side, px. */
    public static final int SIZE = 26;
    /** Gap between buttons, px. */
    public static final int GAP = 3;
    /** Slot stride, px (one badge + one gap). */
    public static final int STEP = SIZE + GAP;

    /**
     * Top-left {x,y} for each of the four buttons. Fixed mode uses a vertical
     * rail. Resizable mode places a row near the side panel, moving it when it
     * would overlap the minimap.
     */
    public static int[][] positions(boolean fixed, int frameWidth, int frameHeight, boolean stackSideStones,
                                    boolean showTabComponents) {
        final int n = BUTTONS.length;
        final int[][] out = new int[n][];
        if (fixed) {
            // The rail is anchored by its bottom edge at y=123. With four buttons, top = 123 -
            // 3*29 - 26 = 10, giving y = 10, 39, 68, 97, and the last badge ends at 123.
            final int top = 123 - (n - 1) * STEP - SIZE;
            for (int i = 0; i < n; i++) {
                out[i] = new int[]{739, top + i * STEP};
            }
            return out;
        }

        int btnX;
        int btnY;
        int dx = STEP;
        int dy = 0;
        if (!stackSideStones) {
            // Row above the side panel; slide it left if it overlaps the minimap.
            final int regionLeft = frameWidth - 239;
            // Leaves one GAP between the row's bottom edge and y = frameHeight - 336.
            btnY = frameHeight - 336 - SIZE - GAP;
            btnX = regionLeft;
            // The row is 3*29 + 26 = 113 px wide, so with no shift its right edge is at frameWidth
            // - 126.
            if (hitsMinimap(btnX, btnY, n, frameWidth)) {
                // Shifts the row left so its right edge sits one GAP left of the minimap block.
                btnX = frameWidth - MINIMAP_BLOCK_W - GAP - ((n - 1) * STEP + SIZE);
            }
        } else if (showTabComponents) {
            // Row above the tab panel; falls back to a vertical column beside
            // it when the row would overlap the minimap.
            final int panelTop = frameWidth >= 1000 ? frameHeight - 311 : frameHeight - 348;
            btnX = frameWidth - 202;
            btnY = panelTop - SIZE - 2;
            if (hitsMinimap(btnX, btnY, n, frameWidth)) {
                // A column of badges whose right edge sits GAP px left of x = frameWidth - 204,
                // running downward from 2 px below the panel top.
                btnX = frameWidth - 204 - SIZE - GAP;
                btnY = panelTop + 2;
                dx = 0;
                dy = STEP;
            }
        } else {
            // Tab panel hidden: row just above the bottom stones.
            final boolean wide = frameWidth >= 1000;
            btnX = wide ? frameWidth - 415 : frameWidth - 224;
            btnY = (wide ? frameHeight - 37 : frameHeight - 73) - SIZE - 2;
        }

        for (int i = 0; i < n; i++) {
            out[i] = new int[]{btnX + i * dx, btnY + i * dy};
        }
        return out;
    }

    /** True if a horizontal row of {@code n} badges at {@code (x,y)} overlaps
     *  the minimap rect. */
    private static boolean hitsMinimap(int x, int y, int n, int frameWidth) {
        // Right edge of the whole row. For n = 4 this is x + 113.
        int right = x + (n - 1) * STEP + SIZE;
        // Only the row's top y and right edge are tested, so a row is treated as clear only if it
        // starts at y >= 175 or ends at or left of frameWidth - 217. Vertical layouts are not
        // passed through this check.
        return y < 175 && right > frameWidth - MINIMAP_BLOCK_W;
    }

    private static final int MINIMAP_BLOCK_W = 217;
    private static final int MINIMAP_BLOCK_H = 172;

    private static final int GLYPH_SHADOW = 0x0B1F14; // dark green drop shadow

    // ------------------------------------------------------------------ RENDER

    /**
     * Paint one button. {@code index} 0=battle pass (crown), 1=progression
     * (sword), 2=collection log (book), 3=evolving armour (chestplate).
     * {@code dot} adds a small pulsing dot in the top-right corner.
     */
    public static void draw(int index, int x, int y, boolean hover, boolean dot, long now) {
        badge(x, y, hover);
        // Glyph helpers take a float centre, so a 26 px badge centres at x + 13.
        float cx = x + SIZE / 2f;
        float cy = y + SIZE / 2f;
        switch (index) {
            case BATTLE_PASS -> battlePassGlyph(cx, cy, hover);
            case PROGRESSION -> progressionGlyph(cx, cy, hover);
            case COLLECTION_LOG -> collectionLogGlyph(cx, cy, hover);
            case ARMOUR -> armourGlyph(cx, cy, hover);
            default -> { /* unknown glyph: blank plate */ }
        }
        if (dot) {
            // Maps sin to the range 0..1 for the colour mix. One full cycle takes 2π*260 ≈ 1634
            // units of now.
            float pulse = (float) (0.5 + 0.5 * Math.sin(now / 260.0));
            // The dot centre sits 3.5 px in from the top-right corner. The 4.4 px dark ring
            // therefore overhangs the badge edge by about 0.9 px.
            float dcx = x + SIZE - 3.5f;
            float dcy = y + 3.5f;
            Gfx.fillCircle(dcx, dcy, 4.4f, 0x040505, 240);
            Gfx.fillCircle(dcx, dcy, 3.4f, Gfx.mix(0xE0A812, 0xFFD94A, pulse), 256);
            Gfx.fillCircle(dcx - 0.9f, dcy - 0.9f, 1.2f, 0xFFF6C8, 190);
        }
    }

    /**
     * The badge plate: drop shadow, optional hover glow, dark outline, gold
     * gradient bezel, dark inner ring, emerald gradient face with a top sheen.
     */
    private static void badge(int x, int y, boolean hover) {
        // Layers are painted back to front and each one covers the previous. Reordering the calls
        // hides the bezel or face.
        final int s = SIZE;
        final int r = 6;

        // 1) drop shadow, hover glow and dark outline.
        Gfx.fillRoundRect(x + 1, y + 2, s, s, r, 0x000000, 110);
        if (hover) Gfx.glow(x, y, s, s, r, 0xF2D98E, 90, 3);
        // This opaque outline is painted after the glow, so the glow only shows outside the badge.
        Gfx.fillRoundRect(x, y, s, s, r, 0x040505, 256);

        // 2) gold gradient bezel.
        Gfx.gradientRoundRect(x + 1, y + 1, s - 2, s - 2, r - 1,
                hover ? 0xFFF0B8 : 0xF2D98E,
                hover ? 0xC8A24A : 0x7D6127, 256);

        // 3) dark inner ring.
        Gfx.fillRoundRect(x + 3, y + 3, s - 6, s - 6, r - 2, 0x3E3013, 256);

        // 4) emerald face, brighter when hovered, with a top sheen.
        int intrinsicTop = hover ? 0x3FD283 : 0x27A862;
        int intrinsicBottom = hover ? 0x19703F : Theme.EMERALD_DARK;
        // Insets of 1, 3 and 4 px paired with radii r-1, r-2 and r-3 keep the corner curves
        // roughly concentric.
        Gfx.gradientRoundRect(x + 4, y + 4, s - 8, s - 8, r - 3,
                intrinsicTop, intrinsicBottom, 256);
        Gfx.fillRoundRect(x + 5, y + 5, s - 10, 7, r - 4, 0xFFFFFF, hover ? 46 : 30);
        Gfx.innerShadow(x + 4, y + 4, s - 8, s - 8, 40);
    }

    /** Glyph gold, brighter when hovered. */
    private static int gold(boolean hover) {
        return hover ? 0xFFE7A0 : 0xF2D98E;
    }

    /** Slot 0: a crown with two down-chevrons beneath it. */
    private static void battlePassGlyph(float cx, float cy, boolean hover) {
        int glyphColor = gold(hover);
        // A shadow copy offset by +0.6 px is drawn first, so the gold crown covers all of it
        // except a thin lower-right edge.
        crown(cx + 0.6f, cy - 2.4f, GLYPH_SHADOW, 200);
        crown(cx, cy - 3.0f, glyphColor, 256);
        Gfx.fillRect(Math.round(cx - 5), Math.round(cy - 0.6f), 10, 1, 0x7D6127, 200);
        Gfx.fillCircle(cx, cy - 7.6f, 1.15f, Theme.EMERALD_LIGHT, 256);

        chevronDown(cx, cy + 3.6f, GLYPH_SHADOW, 170, 0.6f);
        chevronDown(cx, cy + 3.0f, hover ? 0xFFE7A0 : 0xC8A24A, 256, 0f);
        chevronDown(cx, cy + 6.6f, GLYPH_SHADOW, 170, 0.6f);
        chevronDown(cx, cy + 6.0f, hover ? 0xF2D98E : 0x7D6127, 256, 0f);
    }

    private static void crown(float cx, float cy, int color, int alpha) {
        Gfx.fillPolygon(new float[]{cx - 6.5f, cx + 6.5f, cx + 6.5f, cx - 6.5f},
                new float[]{cy + 1.6f, cy + 1.6f, cy + 4.0f, cy + 4.0f}, color, alpha);
        Gfx.fillPolygon(new float[]{cx - 6.5f, cx - 6.5f, cx - 3.2f, cx, cx + 3.2f, cx + 6.5f, cx + 6.5f},
                new float[]{cy + 2.0f, cy - 3.6f, cy - 0.4f, cy - 4.6f, cy - 0.4f, cy - 3.6f, cy + 2.0f},
                color, alpha);
    }

    /** A "v" shape centred on (cx, cy), shifted right by {@code dx}. */
    private static void chevronDown(float cx, float cy, int color, int alpha, float dx) {
        // dx moves the whole chevron and is used only to offset the shadow copies.
        Gfx.line(cx - 5.0f + dx, cy - 1.6f, cx + dx, cy + 1.4f, 1.7f, color, alpha);
        Gfx.line(cx + dx, cy + 1.4f, cx + 5.0f + dx, cy - 1.6f, 1.7f, color, alpha);
    }

    /**
     * Slot 1: a sword with a gold crossguard beside three up-chevrons whose
     * colour brightens towards gold up the ladder.
     */
    private static void progressionGlyph(float cx, float cy, boolean hover) {
        float sx = cx - 3.5f;
        sword(sx + 0.6f, cy + 0.6f, GLYPH_SHADOW, 190);
        sword(sx, cy, hover ? 0xFFF6DC : 0xE9E4D4, 256);
        Gfx.fillRect(Math.round(sx - 3.5f), Math.round(cy + 2.5f), 7, 2, gold(hover), 256);
        Gfx.fillRect(Math.round(sx - 0.5f), Math.round(cy + 4.5f), 1, 3, 0x7D6127, 256);
        Gfx.fillCircle(sx, cy + 8.2f, 1.2f, gold(hover), 256);
        float tx = cx + 5.2f;
        // Colours run from darkest (bottom chevron, i = 0) to brightest (top chevron, i = 2).
        int[] stepColor = {hover ? 0xD8B65E : 0x7D6127, hover ? 0xF2D98E : 0xC8A24A, gold(hover)};
        for (int i = 0; i < 3; i++) {
            // Chevrons step up 4.6 px each, with centres at cy+6.0, cy+1.4 and cy-3.2.
            float ty = cy + 6.0f - i * 4.6f;
            chevronUp(tx + 0.5f, ty + 0.6f, GLYPH_SHADOW, 170);
            chevronUp(tx, ty, stepColor[i], 256);
        }
    }

    private static void sword(float x, float cy, int color, int alpha) {
        Gfx.fillPolygon(new float[]{x - 1.4f, x, x + 1.4f, x + 1.4f, x - 1.4f},
                new float[]{cy - 6.6f, cy - 8.8f, cy - 6.6f, cy + 2.6f, cy + 2.6f},
                color, alpha);
    }

    private static void chevronUp(float cx, float cy, int color, int alpha) {
        Gfx.line(cx - 3.2f, cy + 1.3f, cx, cy - 1.3f, 1.6f, color, alpha);
        Gfx.line(cx, cy - 1.3f, cx + 3.2f, cy + 1.3f, 1.6f, color, alpha);
    }

    /**
     * Slot 2: a gold book with a dark spine, a page edge and an emerald
     * checkmark on the cover.
     */
    private static void collectionLogGlyph(float cx, float cy, boolean hover) {
        int bx = Math.round(cx - 6.0f);
        int by = Math.round(cy - 7.0f);
        int bw = 12;
        int bh = 14;
        // The shadow is one px larger than the book so that it shows past the right and bottom
        // edges.
        Gfx.fillRoundRect(bx + 1, by + 1, bw + 1, bh + 1, 2, GLYPH_SHADOW, 190);
        // This page layer sits 1 px down-right of a cover that is 1 px smaller, leaving a pale
        // page edge on the right and bottom.
        Gfx.fillRoundRect(bx + 1, by + 1, bw, bh, 1, 0xF3EAD2, 256);
        Gfx.gradientRoundRect(bx, by, bw - 1, bh - 1, 2, gold(hover), hover ? 0xC8A24A : 0x7D6127, 256);
        Gfx.fillRect(bx, by, 3, bh - 1, 0x3E3013, 150);
        Gfx.vline(bx + 3, by + 1, bh - 3, 0xFFF3C4, 120);
        float kx = bx + 7.4f;
        float ky = by + 7.2f;
        Gfx.line(kx - 2.6f, ky - 0.2f, kx - 0.7f, ky + 2.0f, 2.0f, Theme.EMERALD_DARK, 256);
        Gfx.line(kx - 0.7f, ky + 2.0f, kx + 3.0f, ky - 2.6f, 2.0f, Theme.EMERALD_DARK, 256);
        Gfx.line(kx - 2.6f, ky - 0.7f, kx - 0.7f, ky + 1.5f, 1.0f, Theme.EMERALD_LIGHT, 200);
        Gfx.line(kx - 0.7f, ky + 1.5f, kx + 3.0f, ky - 3.1f, 1.0f, Theme.EMERALD_LIGHT, 200);
    }

    /**
     * Slot 3: a gold chestplate with two pauldrons, seam lines and an emerald
     * gem in the centre.
     */
    private static void armourGlyph(float cx, float cy, boolean hover) {
        // The shadow pass also uses GLYPH_SHADOW for the pauldrons, so the offset silhouette is a
        // single colour.
        chestplate(cx + 0.6f, cy + 0.6f, GLYPH_SHADOW, 200, GLYPH_SHADOW);
        chestplate(cx, cy, gold(hover), 256, hover ? 0xC8A24A : 0x7D6127);
        Gfx.line(cx, cy - 1.6f, cx, cy + 6.2f, 1.0f, 0x7D6127, 190);
        Gfx.line(cx - 3.7f, cy + 4.3f, cx + 3.7f, cy + 4.3f, 1.0f, 0x7D6127, 170);
        Gfx.fillCircle(cx, cy + 1.1f, 2.4f, GLYPH_SHADOW, 230);
        Gfx.fillCircle(cx, cy + 0.9f, 1.9f, hover ? 0x7BEAA9 : Theme.EMERALD, 256);
        Gfx.fillCircle(cx - 0.6f, cy + 0.3f, 0.75f, 0xC9A6FF, 230);
    }

    private static void chestplate(float cx, float cy, int color, int alpha, int pauldron) {
        Gfx.fillPolygon(new float[]{cx - 4.8f, cx - 2.0f, cx, cx + 2.0f, cx + 4.8f,
                        cx + 4.5f, cx + 3.5f, cx + 3.8f, cx - 3.8f, cx - 3.5f, cx - 4.5f},
                new float[]{cy - 5.0f, cy - 5.0f, cy - 2.4f, cy - 5.0f, cy - 5.0f,
                        cy + 0.8f, cy + 4.4f, cy + 6.6f, cy + 6.6f, cy + 4.4f, cy + 0.8f},
                color, alpha);
        Gfx.fillCircle(cx - 5.4f, cy - 3.9f, 2.7f, pauldron, alpha);
        Gfx.fillCircle(cx + 5.4f, cy - 3.9f, 2.7f, pauldron, alpha);
        // The inner circles are offset 0.2 px left and 0.4 px up from the pauldrons, leaving a rim
        // of pauldron colour on the lower right.
        Gfx.fillCircle(cx - 5.6f, cy - 4.3f, 1.9f, color, alpha);
        Gfx.fillCircle(cx + 5.2f, cy - 4.3f, 1.9f, color, alpha);
    }
}
