/*
 * Draws immediate-mode dialog chrome and controls into Rasterizer2D's pixel buffer through the
 * Gfx, Text and Icons helpers, returning this frame's click result from UiContext where there is
 * one. frame() paints shadow, background, border and title bar in that order, then returns a Frame
 * holding the content and title rectangles and whether its close button was clicked. Hover and
 * selection fades come from ui.anim keyed by the caller's long id, so each control needs its own
 * id. The panel background is cached in static fields shared by every frame() call and rebuilt
 * only when the panel size or Theme.version changes.
 */
package com.bribevex.goopy.ui;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

import java.util.List;

/**
 * Reusable widget library.  Every control here is immediate-mode:
 *
 *    if (Widgets.button(ctx, bounds, key, "Clear", ButtonStyle.DANGER, true)) clear();
 *
 * paints itself this frame and reports click events.  Hover and animation state
 * live in the {@link UiContext}.
 */
public final class Widgets {

    /**
     * Private so the class is never instantiated; everything is reached through static members.
     */
    private Widgets() {}

    // ---------------------------------------------------------------------------
    //  Frame / chrome
    // ---------------------------------------------------------------------------

    public static final class Frame {
        /** Inner content region below the title bar. */
        public final Rect content;
        /** Title bar strip. */
        public final Rect titleBar;
        /** True if the close button was clicked this frame. */
        public final boolean closeClicked;

        /**
         * Package-private, so only code in this package builds a Frame; other callers just read
         * its three fields.
         */
        Frame(Rect content, Rect titleBar, boolean closeClicked) {
            this.content = content;
            this.titleBar = titleBar;
            this.closeClicked = closeClicked;
        }
    }

    // cached background so we don't recompute the gradient + vignette every frame
    private static int[] bgCache;
    /**
     * Width, height and Theme.version that bgCache was built for; background() rebuilds the cache
     * when any of them differs.
     */
    private static int bgW, bgH, bgVersion;

    /** Draw the dialog chrome (shadow, background, border, title bar) and return the layout. */
    public static Frame frame(UiContext ui, Rect panel, String title, String subtitle) {
        // Order matters: the panel fill covers the inner part of the shadow rings, and the border
        // is painted over the fill's edge.
        shadow(panel);
        background(panel);
        border(panel);

        // The 6-pixel inset clears the border layers, which sit at offsets 0 through 5 from the
        // panel edge.
        Rect inner = panel.inset(6);
        Rect title_bar = inner.top(34);

        // title bar: vertical gradient band + sheen + bottom edge
        Gfx.gradientV(title_bar.x, title_bar.y, title_bar.w, title_bar.h,
                Theme.TITLE_TOP, Theme.TITLE_BOTTOM, 200);
        Gfx.hline(title_bar.x, title_bar.y, title_bar.w, 0xFFFFFF, 10);          // top sheen
        // Bottom edge of the title bar is a stack: a dark line, a dim base at bottom(), a fading
        // gold line over it, and a soft dark line one pixel lower.
        Gfx.hline(title_bar.x, title_bar.bottom() - 1, title_bar.w, 0x040505, 256);
        Gfx.hline(title_bar.x, title_bar.bottom(), title_bar.w, 0x3E3013, 256);
        Gfx.hlineFade(title_bar.x, title_bar.bottom(), title_bar.w, 0xC8A24A, 200);
        Gfx.hline(title_bar.x, title_bar.bottom() + 1, title_bar.w, 0x040505, 120);

        // title text with a small gem + optional subtitle
        int ty = Text.centerY(Text.bold, title_bar.y, title_bar.h);
        Icons.gem(title_bar.x + 16, title_bar.cy(), 5, Theme.EMERALD, 256);
        int tx = title_bar.x + 30;
        Text.draw(Text.bold, title, tx, ty, 0xF2D98E, 0);
        if (subtitle != null && !subtitle.isEmpty()) {
            // The subtitle starts 10 px after the title, and the separator dot sits at sx - 5,
            // halfway into that gap.
            int sx = tx + Text.width(Text.bold, title) + 10;
            Gfx.fillCircle(sx - 5 + 0.5f, title_bar.cy() + 0.5f, 1.5f, 0x7D6127, 256);
            // The subtitle is fitted to stop 40 px short of the bar's right edge so it clears the
            // close button; for example, with right() = 500 and sx = 200 it gets 260 px.
            Text.draw(Text.small, Text.fit(Text.small, subtitle, title_bar.right() - 40 - sx),
                    sx + 2, Text.centerY(Text.small, title_bar.y, title_bar.h), 0xA39D88, 0);
        }

        // A 22x22 box ending 6 px from the bar's right edge (right - 28 + 22), centred vertically:
        // with a 34 px bar the offset is (34 - 22) / 2 = 6.
        Rect close = new Rect(title_bar.right() - 28, title_bar.y + (title_bar.h - 22) / 2, 22, 22);
        // The id is a fixed constant, so close buttons of different frames share one hover
        // animation.
        boolean clicked = closeButton(ui, close, 0x7FFF0001L);

        // Content begins 2 px below the title bar and runs to the inner bottom, so its height is
        // inner.bottom() - title_bar.bottom() - 2.
        Rect content = new Rect(inner.x, title_bar.bottom() + 2, inner.w,
                inner.bottom() - title_bar.bottom() - 2);
        return new Frame(content, title_bar, clicked);
    }

    private static void shadow(Rect p) {
        // smooth rounded drop shadow: layered rounded rings offset downward by a few px,
        // fading out quadratically with distance
        final int spread = 10, dy = 3;
        // Ring i grows the panel by i px on every side, uses corner radius i + 2 and is shifted
        // down 3 px. Alpha is 110 * f * f with f = 1 - i/11: about 90 at i = 1, and it truncates
        // to 0 at i = 10.
        for (int i = 1; i <= spread; i++) {
            float f = 1f - i / (float) (spread + 1);
            Gfx.roundRect(p.x - i, p.y - i + dy, p.w + 2 * i, p.h + 2 * i, i + 2, 0x000000,
                    (int) (110 * f * f));
        }
    }

    private static void background(Rect p) {
        int w = p.w, h = p.h;
        // The cache is rebuilt on first use, on a size change, or when Theme.version changes after
        // a theme switch.
        if (bgCache == null || bgW != w || bgH != h || bgVersion != Theme.version) {
            bgCache = new int[w * h];
            bgW = w; bgH = h; bgVersion = Theme.version;
            for (int y = 0; y < h; y++) {
                // Each row gets a vertical blend weight from 0 at the top to 256 at the bottom;
                // Math.max(1, h - 1) avoids division by zero when h is 1.
                int row = Gfx.blend(Theme.BG_TOP, Theme.BG_BOTTOM, y * 256 / Math.max(1, h - 1));
                for (int x = 0; x < w; x++) {
                    // radial vignette: darken toward the corners
                    float fx = (x - w / 2f) / (w / 2f), fy = (y - h / 2f) / (h / 2f);
                    // fx and fy run from -1 to 1, and vertical distance weighs more. At a corner
                    // 0.6 + 0.8 = 1.4 clamps to 1, giving a darkening weight of 70; at the centre
                    // the weight is 0.
                    float rr = Math.min(1f, fx * fx * 0.6f + fy * fy * 0.8f);
                    int c = Gfx.blend(row, 0x000000, (int) (rr * 70));
                    // subtle fabric texture (two noise octaves)
                    float n = (Gfx.noise(x, y) * 5f + Gfx.noise(x / 3, y / 3) * 2.5f);
                    c = Gfx.shade(c, Math.round(n));
                    bgCache[y * w + x] = c;
                }
            }
        }
        // blit, clipped to the current clip
        int lx = Math.max(p.x, Rasterizer2D.leftX), rx = Math.min(p.x + w, Rasterizer2D.bottomX);
        int ty = Math.max(p.y, Rasterizer2D.topY), by = Math.min(p.y + h, Rasterizer2D.bottomY);
        // Only an empty horizontal span needs a check; an empty vertical span just skips the loop
        // below.
        if (rx <= lx) return;
        // Each visible row is copied straight into the pixel buffer, overwriting whatever is there
        // without blending. The source offset skips clipped rows and columns of the cache.
        for (int y = ty; y < by; y++)
            System.arraycopy(bgCache, (y - p.y) * w + (lx - p.x), Rasterizer2D.pixels,
                    y * Rasterizer2D.width + lx, rx - lx);
    }

    public static void border(Rect p) {
        int x = p.x, y = p.y, w = p.w, h = p.h;
        // multi-layer bevel: dark outline → bright gold → mid → deep
        Gfx.rect(x, y, w, h, 0x040505, 256);
        // The outer bevel's top-left colour is mixed 35% toward the lighter gold, so it reads as a
        // highlight against the darker bottom-right.
        bevel(x + 1, y + 1, w - 2, h - 2, Gfx.mix(0xC8A24A, 0xF2D98E, 0.35f), 0x7D6127);
        bevel(x + 2, y + 2, w - 4, h - 4, 0xC8A24A, Gfx.mix(0x7D6127, 0x3E3013, 0.5f));
        Gfx.rect(x + 3, y + 3, w - 6, h - 6, 0x3E3013, 256);
        Gfx.rect(x + 4, y + 4, w - 8, h - 8, 0x040505, 220);     // inner dark line
        Gfx.rect(x + 5, y + 5, w - 10, h - 10, 0x7D6127, 150);   // inner gold inlay

        // corner ornaments: curled accent lines + a gem socket
        corner(x, y, 1, 1);
        // The sign arguments point each corner ornament inward from its corner.
        corner(x + w - 1, y, -1, 1);
        corner(x, y + h - 1, 1, -1);
        corner(x + w - 1, y + h - 1, -1, -1);

        // crest on the top edge
        float cx = x + w / 2f;
        // An 80 px fading line centred on the top edge sits behind the crest gem.
        Gfx.hlineFade((int) cx - 40, y + 2, 80, 0xF2D98E, 200);
        Icons.gem(cx, y + 3, 5, Theme.EMERALD, 256);
        Gfx.fillCircle(cx - 12, y + 3, 1.6f, 0xF2D98E, 230);
        Gfx.fillCircle(cx + 12, y + 3, 1.6f, 0xF2D98E, 230);
    }

    /**
     * Both top-left lines are drawn before the bottom-right ones, so the top-right and bottom-left
     * corner pixels end up in the br colour.
     */
    private static void bevel(int x, int y, int w, int h, int tl, int br) {
        Gfx.hline(x, y, w, tl, 256);            // top
        Gfx.vline(x, y, h, tl, 256);            // left
        Gfx.hline(x, y + h - 1, w, br, 256);    // bottom
        Gfx.vline(x + w - 1, y, h, br, 256);    // right
    }

    private static void corner(int cx, int cy, int dx, int dy) {
        // an "L" of fading gold plus a tiny gem in a socket at the corner
        int len = 14, off = 9;
        // The ornament anchor sits 9 px inward from the corner along both axes.
        int kx = cx + dx * off, ky = cy + dy * off;
        for (int i = 0; i < len; i++) {
            // Alpha falls by 14 per step, from 230 at i = 0 to 48 at i = 13.
            int a = 230 - i * 14;
            Gfx.pixel(kx + dx * i, ky, 0xC8A24A, a);
            Gfx.pixel(kx, ky + dy * i, 0xC8A24A, a);
        }
        Gfx.pixel(kx + dx, ky + dy, 0xF2D98E, 200);
        // End dots are placed 16 steps out (len + 2), just past the tip of each arm.
        Gfx.pixel(kx + dx * (len + 2), ky, 0x7D6127, 160);
        Gfx.pixel(kx, ky + dy * (len + 2), 0x7D6127, 160);
        // gem socket
        Gfx.fillRect(Math.min(cx, cx + dx * 6), Math.min(cy, cy + dy * 6), 7, 7, 0x3E3013, 256);
        Gfx.rect(Math.min(cx, cx + dx * 6), Math.min(cy, cy + dy * 6), 7, 7, 0x7D6127, 256);
        // Offsetting by 3 + 0.5 centres the gem in the 7-pixel socket.
        Icons.gem(cx + dx * 3 + 0.5f, cy + dy * 3 + 0.5f, 2.6f, 0xF2D98E, 256);
    }

    // ---------------------------------------------------------------------------
    //  Buttons
    // ---------------------------------------------------------------------------

    public static boolean closeButton(UiContext ui, Rect r, long id) {
        boolean hover = ui.hover(r);
        // anim moves toward 1 while hovered and toward 0 otherwise; every colour below blends from
        // dark green-gold to red by it.
        float anim = ui.anim(id, hover);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.mix(0x26302A, 0x5A1F1A, anim), Gfx.mix(0x141A17, 0x3A1310, anim), 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.mix(0x7D6127, 0xE2443A, anim), 256);
        Icons.cross(r.cx() + 0.5f, r.cy() + 0.5f, 3.6f, 1.6f, Gfx.mix(0xF2D98E, 0xFFFFFF, anim), 256);
        if (hover) ui.tooltip(r, id, "Close (Esc)");
        // The click is reported through ui.clicked alone, whatever the hover animation shows.
        return ui.clicked(r);
    }

    public enum ButtonStyle { PRIMARY, SECONDARY, DANGER, GHOST }

    /** A text button with hover/press animation and style variants.  True once per click. */
    public static boolean button(UiContext ui, Rect r, long id, String label, ButtonStyle style, boolean enabled) {
        // A disabled button never counts as hovered, so its animation decays back to 0.
        boolean hover = enabled && ui.hover(r);
        // Pressed means the mouse is still down, the press started inside r, and the pointer is
        // still over it.
        boolean pressed = hover && ui.mouseDown && r.contains(ui.pressX, ui.pressY);
        float a = ui.anim(id, hover);

        int top, bot, edge, textCol, textShadow = 0;
        RSFont font = Text.bold;
        switch (style) {
            case PRIMARY:
                top = Gfx.mix(0xE0BF68, 0xF3D684, a); bot = Gfx.mix(0x9B7A2C, 0xB48F36, a);
                edge = 0x2A1F08; textCol = 0x221A08; textShadow = -1; break;
            case DANGER:
                top = Gfx.mix(0xC9493D, 0xE05A4C, a); bot = Gfx.mix(0x7A2119, 0x922A20, a);
                edge = 0x220806; textCol = 0xFFF3E6; break;
            case GHOST:
                top = Gfx.mix(Theme.BG_TOP, Theme.CARD_HOVER, a); bot = top;
                edge = Gfx.mix(Theme.BG_TOP, 0x7D6127, a); textCol = Gfx.mix(0xA39D88, 0xF2D98E, a);
                font = Text.regular; break;
            default: // SECONDARY
                top = Gfx.mix(0x27332C, 0x2F3E35, a); bot = Gfx.mix(0x161D19, 0x1B241F, a);
                edge = 0x040505; textCol = Gfx.mix(0xF2D98E, 0xFFF2C8, a);
                font = Text.regular; break;
        }
        // Disabled colours are greyed, then blended 120/256 toward the background bottom.
        if (!enabled) {
            top = Gfx.blend(Gfx.grey(top), Theme.BG_BOTTOM, 120);
            bot = Gfx.blend(Gfx.grey(bot), Theme.BG_BOTTOM, 120);
            textCol = 0x6E6B5D;
        }
        // Swapping gives a reversed gradient: the top takes a slightly darker copy of the bottom
        // colour, and the bottom takes the old top.
        if (pressed) { int t = top; top = Gfx.shade(bot, -10); bot = t; }  // invert on press

        // outer glow halo while hovered
        if (style != ButtonStyle.GHOST && enabled && a > 0f)
            Gfx.glow(r.x, r.y, r.w, r.h, 4, style == ButtonStyle.DANGER ? 0xE2443A : 0xC8A24A, (int) (70 * a), 4);

        // The edge fill shows only as a 1-pixel outline, because the gradient is drawn 1 px inside
        // it.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, edge, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, top, bot, 256);
        // inner outline, top sheen or hover outline depending on style
        if (style == ButtonStyle.SECONDARY)
            Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Gfx.mix(0x7D6127, 0xC8A24A, a), enabled ? 256 : 90);
        else if (style != ButtonStyle.GHOST)
            Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, enabled ? 90 : 30);
        else
            Gfx.roundRect(r.x, r.y, r.w, r.h, 4, edge, (int) (256 * a));

        // The label drops 1 px while pressed to match the inverted fill.
        int ty = Text.centerY(font, r.y, r.h) + (pressed ? 1 : 0);
        // PRIMARY first draws a light copy 1 px lower at alpha 110, which shows beneath the main
        // label.
        if (style == ButtonStyle.PRIMARY && enabled)
            Text.center(font, label, r.cx(), ty + 1, 0xF7E3A4, -1, 110);
        Text.center(font, label, r.cx(), ty, textCol, textShadow);
        // The enabled check comes first, so ui.clicked is not evaluated for disabled buttons.
        return enabled && ui.clicked(r);
    }

    // ---------------------------------------------------------------------------
    //  List / dashboard rows
    // ---------------------------------------------------------------------------

    public interface Glyph { void draw(int cx, int cy, int color, int alpha); }

    /** A dashboard tab row: icon (item sprite or glyph), animated label, right-aligned count. */
    public static boolean tab(UiContext ui, Rect r, long id, int itemId, Glyph icon,
                              String label, String meta, boolean selected) {
        boolean hover = ui.hover(r);
        float a = ui.anim(id, hover);
        // The selection fade uses a second key, id XOR a constant, so it does not share state with
        // the hover fade that uses id itself.
        float sel = ui.anim(id ^ 0x5E1EC7L, selected, 180);

        // sel keeps fading after deselection, so the selected card is still drawn, growing
        // fainter, for a few frames.
        if (sel > 0f) {
            // selected card: gradient fill, accent strip + glow
            Gfx.gradientH(r.x, r.y, r.w, r.h, Theme.CARD_SELECTED, Theme.BG_TOP, (int) (230 * sel));
            Gfx.hline(r.x, r.y, r.w, Theme.EMERALD, (int) (40 * sel));
            Gfx.hline(r.x, r.bottom() - 1, r.w, 0x000000, (int) (120 * sel));
            // Scales the pulse so the accent strips vary between 0.6 and 1.0 times ui.pulse()'s
            // full effect.
            float pulse = 0.6f + 0.4f * ui.pulse();
            Gfx.fillRect(r.x, r.y + 3, 3, r.h - 6, Theme.EMERALD, (int) (256 * sel));
            Gfx.fillRect(r.x + 3, r.y + 3, 2, r.h - 6, Theme.EMERALD_LIGHT, (int) (70 * sel * pulse));
            Gfx.fillRect(r.x + 5, r.y + 4, 3, r.h - 8, Theme.EMERALD, (int) (30 * sel * pulse));
        }
        // Hover fill is skipped while selected, so it never stacks on the selected card.
        if (a > 0f && !selected)
            Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.CARD_HOVER, (int) (170 * a));

        // icon
        int icx = r.x + 18, icy = r.cy();
        // A positive item id takes precedence over the glyph; with neither, no icon is drawn.
        if (itemId > 0)
            Icons.drawItemFit(itemId, icx, icy, 22, Icons.Style.NORMAL, 256);
        else if (icon != null)
            icon.draw(icx, icy, selected ? 0xF2D98E : Gfx.mix(0xC8A24A, 0xF2D98E, a), 256);

        int labelCol = selected ? 0xF2D98E : Gfx.mix(0xECE4CF, 0xFFFFFF, a);
        int right = r.right() - 6;
        // metaW reserves the count's width plus a 6 px gap. For example, r.w = 200 and a 20 px
        // meta give metaW = 26, leaving 200 - 36 - 26 = 138 px for the label.
        int metaW = meta == null ? 0 : Text.width(Text.small, meta) + 6;
        Text.draw(Text.regular, Text.fit(Text.regular, label, r.w - 36 - metaW), r.x + 34,
                Text.centerY(Text.regular, r.y, r.h), labelCol, 0);
        if (meta != null)
            Text.right(Text.small, meta, right, Text.centerY(Text.small, r.y, r.h),
                    selected ? Theme.EMERALD_LIGHT : 0x6E6B5D, 0);

        return ui.clicked(r);
    }

    // ---------------------------------------------------------------------------
    //  Chips & meters
    // ---------------------------------------------------------------------------

    /** Width of badge(x, y, text, color, icon). */
    public static int badgeWidth(String text, boolean hasIcon) {
        // 5 px padding on each side, plus 11 px for an icon; badge() uses this same width, so both
        // must change together.
        return Text.width(Text.small, text) + 10 + (hasIcon ? 11 : 0);
    }

    /** A small rounded status chip with optional icon.  Returns its width. */
    public static int badge(int x, int y, String text, int color, Glyph icon) {
        int w = badgeWidth(text, icon != null), h = 14;
        Gfx.fillRoundRect(x, y, w, h, 7, Gfx.blend(color, 0x000000, 170), 235);
        Gfx.roundRect(x, y, w, h, 7, color, 210);
        Gfx.hline(x + 5, y + 1, w - 10, 0xFFFFFF, 18);
        int tx = x + 5;
        // The icon is centred at x + 9, y + 7, vertically mid-chip for the 14 px height, and the
        // text shifts right 11 px to clear it.
        if (icon != null) { icon.draw(x + 9, y + 7, color, 256); tx += 11; }
        Text.draw(Text.small, text, tx, Text.centerY(Text.small, y, h), Gfx.mix(color, 0xFFFFFF, 0.35f), 0);
        return w;
    }

    /** Wilderness-level badge: skull chip in the danger colour, or green "Safe". Returns width. */
    public static int dangerBadge(int x, int y, int wildLevel) {
        // Levels of zero or below show the green Safe chip without an icon.
        if (wildLevel <= 0) return badge(x, y, "Safe", 0x2FBF71, null);
        return badge(x, y, "Wild " + wildLevel, Theme.dangerColor(wildLevel), SKULL);
    }

    /**
     * Shared stateless glyph instances, usable wherever a Glyph is taken.
     */
    public static final Glyph SKULL = new Glyph() {
        public void draw(int cx, int cy, int c, int a) { Icons.skull(cx, cy, 4, c, a); }
    };
    public static final Glyph SWORDS = new Glyph() {
        public void draw(int cx, int cy, int c, int a) { Icons.swords(cx, cy, 3.5f, c, a); }
    };

    /** Animated progress bar with moving shine; label centered. progress 0..1. */
    public static void progressBar(UiContext ui, Rect r, float progress, String label) {
        // progress is clamped to 0..1 so the fill never leaves the bar.
        float p = Math.max(0f, Math.min(1f, progress));
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x090C0B, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 60);
        // The fill spans the interior of width r.w - 4; with r.w = 104 and progress 0.5 it is 50
        // px.
        int fill = Math.round((r.w - 4) * p);
        if (fill > 0) {
            Gfx.gradientRoundRect(r.x + 2, r.y + 2, fill, r.h - 4, 2, Theme.EMERALD_LIGHT, Theme.EMERALD_DARK, 256);
            Gfx.hline(r.x + 3, r.y + 2, Math.max(0, fill - 2), 0xFFFFFF, 70);
            // moving shine band
            int shine = (int) ((ui.now / 12) % (fill + 40)) - 20;
            // Sixteen columns are weighted by a sine arch peaking near alpha 28, and columns
            // outside the filled part are skipped.
            for (int i = 0; i < 16; i++) {
                int sx = r.x + 2 + shine + i;
                if (sx >= r.x + 2 && sx < r.x + 2 + fill)
                    Gfx.vline(sx, r.y + 2, r.h - 4, 0xFFFFFF, (int) (28 * Math.sin(i / 15.0 * Math.PI)));
            }
        }
        // The outline is drawn after the fill so it covers the fill's edges.
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.WELL_EDGE, 200);
        if (label != null)
            Text.center(Text.small, label, r.cx(), Text.centerY(Text.small, r.y, r.h), 0xECE4CF, 0);
    }

    /** A faded separator line with a tiny gem in the middle. */
    public static void separator(int x, int y, int w) {
        Gfx.hlineFade(x, y, w, 0x7D6127, 230);
        Gfx.hlineFade(x, y + 1, w, 0x000000, 120);
        // The gem is centred horizontally on the line.
        Icons.gem(x + w / 2f, y + 0.5f, 2.5f, 0xC8A24A, 256);
    }

    /** An inset "well" background — list areas, fields, progress bars. */
    public static void well(Rect r) {
        // The inner shadow goes over the fill and under the edge outline, which sits on top.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x090C0B, 200);
        Gfx.innerShadow(r.x, r.y, r.w, r.h, 50);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 3, Theme.WELL_EDGE, 220);
        // faint bottom highlight
        Gfx.hline(r.x + 2, r.bottom(), r.w - 4, 0xFFFFFF, 10);
    }

    /** Drawn when a list is empty. */
    public static void emptyState(Rect r, Glyph icon, String title, String body) {
        // Layout hangs off cy, 18 px above centre: the icon disc at cy - 6, the title at cy + 20,
        // and body lines from cy + 38 at 12 px spacing.
        int cy = r.cy() - 18;
        if (icon != null) {
            Gfx.fillCircle(r.cx(), cy - 6, 18, Theme.CARD, 200);
            Gfx.ring(r.cx(), cy - 6, 18, 1.2f, 0x7D6127, 200);
            icon.draw(r.cx(), cy - 6, 0xC8A24A, 256);
        }
        Text.center(Text.bold, title, r.cx(), cy + 20, 0xECE4CF, 0);
        if (body != null) {
            // The wrap width never drops below 60 px, and at most three wrapped lines are drawn.
            List<String> lines = Text.wrap(Text.small, body, Math.max(60, r.w - 40));
            for (int i = 0; i < lines.size() && i < 3; i++)
                Text.center(Text.small, lines.get(i), r.cx(), cy + 38 + i * 12, 0xA39D88, 0);
        }
    }

    /** Overlay tooltip box clamped to the viewport. */
    public static void tooltipBox(Rect area, int mx, int my, String text) {
        int w = Text.width(Text.small, text) + 12, h = 18;
        // The box is placed right of and below the cursor, then flipped left or up if it would
        // cross area's edge. For example, mx = 490, w = 80 and right() = 500 give x = 502, which
        // flips to 404.
        int x = mx + 12, y = my + 16;
        if (x + w > area.right() - 2) x = mx - w - 6;
        if (y + h > area.bottom() - 2) y = my - h - 6;
        // Clamping to the left and top comes last, so those edges win when the box is larger than
        // the area.
        x = Math.max(area.x + 2, x); y = Math.max(area.y + 2, y);
        Gfx.fillRoundRect(x + 1, y + 2, w, h, 3, 0x000000, 90);
        Gfx.fillRoundRect(x, y, w, h, 3, 0x0B0F0D, 245);
        Gfx.roundRect(x, y, w, h, 3, 0x7D6127, 256);
        Text.draw(Text.small, text, x + 6, Text.centerY(Text.small, y, h), 0xECE4CF, 0);
    }

    /** Bottom toast: card with coloured outline + dot + text. Alpha 0..255. */
    public static void toastBox(int cx, int y, String text, int kind, int alpha) {
        // kind 1 is emerald, 2 orange, 3 red, and any other value gold.
        int color = kind == 1 ? Theme.EMERALD : kind == 2 ? 0xEC8A2C : kind == 3 ? 0xE2443A : 0xC8A24A;
        int w = Text.width(Text.regular, text) + 40, h = 26;
        int x = cx - w / 2;
        // Each layer's alpha is scaled by alpha / 256 through the shift; at alpha 255 the drop
        // shadow gets 99.
        Gfx.fillRoundRect(x + 1, y + 3, w, h, 6, 0, alpha * 100 >> 8);
        Gfx.fillRoundRect(x, y, w, h, 6, 0x040505, alpha);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 0x1D2622, 0x0F1311, alpha * 245 >> 8);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 5, color, alpha * 200 >> 8);
        Gfx.fillCircle(x + 14, y + h / 2f, 4, color, alpha);
        Gfx.fillCircle(x + 13, y + h / 2f - 1, 1.5f, 0xFFFFFF, alpha * 120 >> 8);
        // Text takes the same alpha so the whole toast fades together.
        Text.draw(Text.regular, text, x + 26, Text.centerY(Text.regular, y, h), 0xECE4CF, 0, alpha);
    }
}
