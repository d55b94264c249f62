/*
 * Renders a launcher's pre-login visuals with Java2D: a welcome card, a login form, a second
 * message screen, a loading card with a progress bar, and a notice card. Each public render method
 * clamps the canvas size, reuses a cached opaque back buffer, paints the animated background in
 * canvas pixels, then translates to the centred 765x503 artwork origin to draw the logo, the card
 * and the screen's content. The static layers (sky and vignette, hill tiles, particle sprites,
 * logo with mascot frames, glass card) are built lazily into static fields on first use and are
 * only blitted afterwards; each frame adds just the moving parts. All motion is a function of a
 * seconds value t and the stateless hash rnd, so equal inputs give identical frames. The render
 * entry points are synchronized on the class because they share these caches, and each returns its
 * live buffer, which the next call of the same kind overwrites.
 */
package com.bribevex.goopy;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.time.LocalDate;
import java.time.Month;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Pre-login screen for Goopy's RSPS.
 *
 * <p>Draws the welcome, login, loading and notice screens with Java2D into a cached
 * back buffer of whatever canvas size it is handed. The hit boxes below are in
 * 765x503 artwork coordinates; the artwork is placed at the origin given by
 * {@link #originX}/{@link #originY}.
 */
public final class GoopyLoginScreen {

    /**
     * Never instantiated; every member is static and the caches are shared across all callers.
     */
    private GoopyLoginScreen() {
    }


    /**
     * The painted artwork's width/height in artwork units.
     */
    public static final int WIDTH = 765;
    /**
     * WIDTH and HEIGHT are both the box that originX/originY centre and the minimum that
     * canvasSize enforces, so the artwork is never cropped by a small canvas.
     */
    public static final int HEIGHT = 503;
    /**
     * Cap on the canvas size so the back buffer stays bounded on very large displays.
     */
    public static final int MAX_CANVAS = 4096;

    /**
     * Hit boxes as {left, right, top, bottom} in artwork coordinates.
     */
    public static final int[] WELCOME_LOGIN = {315, 450, 275, 307};
    /**
     * Bounds are inclusive, because in() tests with >= and <=. login() paints this button from
     * top+1 with a fixed height of 31, so the painted face covers rows 306 to 336 inside this box.
     */
    public static final int[] LOGIN_BUTTON = {222, 410, 305, 339};
    /**
     * When State.hideButtons is set, the wait pill spans from LOGIN_BUTTON's left edge (222) to
     * this box's right edge (543), a width of 321.
     */
    public static final int[] CANCEL_BUTTON = {418, 543, 305, 339};
    /**
     * checkbox() reads only the left and top entries (the 14 px box corner), and the label starts
     * 20 px to the right. The full rectangle is the area the caller hit-tests.
     */
    public static final int[] REMEMBER_USER = {224, 334, 279, 292};
    public static final int[] REMEMBER_PASS = {420, 530, 279, 292};
    /**
     * Hover for this link reaches the renderer through State.forgotHover instead of being tested
     * against the mouse here.
     */
    public static final int[] FORGOT = {300, 465, 345, 359};
    /**
     * Row bands are half-open (top inclusive, bottom exclusive) in login(), so y = 252 belongs
     * only to the password row and the two rows share a boundary without overlapping.
     */
    public static final int USER_ROW_TOP = 228, USER_ROW_BOTTOM = 252;
    public static final int PASS_ROW_TOP = 252, PASS_ROW_BOTTOM = 274;


    /**
     * Left edge of the centred artwork on a canvas of the given width.
     */
    public static int originX(int canvasWidth) {
        // The result is never negative because canvasSize has already raised the width to at least
        // WIDTH. Example: a 1280 px canvas gives (1280 - 765) / 2 = 257, so artwork x 0 lands at
        // canvas x 257.
        return Math.max(0, (canvasWidth - WIDTH) / 2);
    }

    /**
     * Same centring vertically. Example: 720 px tall gives (720 - 503) / 2 = 108 (integer
     * division).
     */
    public static int originY(int canvasHeight) {
        return Math.max(0, (canvasHeight - HEIGHT) / 2);
    }

    /**
     * Music toggle / website link rects, relative to the canvas size.
     */
    public static int[] musicButton(int canvasWidth, int canvasHeight) {
        int sx = canvasWidth, sy = canvasHeight;
        // Unlike the hit boxes above, this rectangle is in canvas pixels anchored to the
        // bottom-right corner, and footer() tests it against the untranslated mouse. Example on
        // 1280x720: {1235, 1269, 677, 709}, a 34x32 button.
        return new int[]{sx - 45, sx - 11, sy - 43, sy - 11};
    }

    public static int[] websiteLink(int canvasWidth, int canvasHeight) {
        int sx = canvasWidth, sy = canvasHeight;
        // A 124x20 strip centred horizontally near the bottom. Example at 765x503: 765 / 2 = 382
        // gives {320, 444, 475, 495}.
        return new int[]{sx / 2 - 62, sx / 2 + 62, sy - 28, sy - 8};
    }

    /**
     * Clamps into [min, MAX_CANVAS]. Zero or negative sizes become min, for example 600 becomes
     * 765 and 5000 becomes 4096; if min exceeded MAX_CANVAS, the outer max would return min.
     */
    public static int canvasSize(int size, int min) {
        return Math.max(min, Math.min(MAX_CANVAS, size));
    }

    /**
     * Everything the skin needs to know about the current launcher state.
     */
    public static final class State {
        /**
         * 0 welcome, 1 Discord, otherwise login
         */
        public int screen;
        /**
         * These must be non-null: field() calls isEmpty() on the value, and the password is
         * rendered only as one dot per character.
         */
        public String username = "", password = "";
        /**
         * 0 username, 1 password
         */
        public int cursor;
        /**
         * Either line may be null or empty. messageKind and statusPill treat null as "", and
         * screen 1 skips empty lines with notEmpty.
         */
        public String message1 = "", message2 = "";
        /**
         * These flags only change the checkbox tick and border colour; toggling them is left to
         * the caller.
         */
        public boolean rememberUser, rememberPass;
        /**
         * The hover flags are supplied by the caller, while button and field hover is computed
         * here from mouseX/mouseY. music switches the note glyph colour and the red slash in
         * footer().
         */
        public boolean rememberUserHover, rememberPassHover, forgotHover, music;
        /**
         * Cursor position in window pixels (converted to artwork coords when drawing).
         */
        public int mouseX, mouseY;
        /**
         * Hide LOG IN / CANCEL while waiting on the server.
         */
        public boolean hideButtons;
        /**
         * Back-buffer size in pixels.
         */
        public int canvasWidth = WIDTH, canvasHeight = HEIGHT;
        /**
         * Whether the website link is shown.
         */
        public boolean showWebsite = true;
        /**
         * Low-graphics mode: the orbs are baked into the static background and fewer
         * floating particles are drawn; everything else is drawn normally.
         */
        public boolean lite;
    }


    /**
     * The palette used by every drawing method; translucent variants are produced on demand with
     * alpha() rather than stored as more constants.
     */
    private static final Color GOOP = new Color(0x8FD14F);
    private static final Color GOOP_LIGHT = new Color(0xD4FF8A);
    private static final Color GOOP_PALE = new Color(0xE2FFA6);
    private static final Color GOOP_MID = new Color(0x5FAE35);
    private static final Color GOOP_DARK = new Color(0x3E8F25);
    private static final Color GOOP_DEEP = new Color(0x1D4424);
    private static final Color GOOP_INK = new Color(0x0C1F08);
    private static final Color GOOP_OUTLINE = new Color(0x123A0C);
    private static final Color NIGHT = new Color(0x050A07);
    private static final Color PURPLE = new Color(0x8A4FE0);
    private static final Color GOLD = new Color(0xC8A24A);
    private static final Color GOLD_LIGHT = new Color(0xF2D98E);
    private static final Color GOLD_BRIGHT = new Color(0xFFC24A);
    private static final Color GOLD_PALE = new Color(0xFFF0A8);
    private static final Color GOLD_DEEP = new Color(0xC47A12);
    private static final Color GOLD_INK = new Color(0x5A3A00);
    private static final Color TEXT = new Color(0xECE4CF);
    private static final Color MUTED = new Color(0xA39D88);
    private static final Color DIM = new Color(0x6E6B5D);
    private static final Color WELL = new Color(0x090C0B);
    private static final Color WELL_EDGE = new Color(0x2C3A32);
    private static final Color ERROR = new Color(0xFF6B5E);
    private static final Color ERROR_DEEP = new Color(0xE2443A);
    private static final Color DISCORD = new Color(0x8C95FF);


    /**
     * These are null until fonts() runs. Every render entry point calls fonts() first, so the
     * drawing helpers and buildLogo can use them without checks.
     */
    private static Font logoFont, rspsFont, titleFont, uiFont, uiPlain, smallFont, smallBold,
            tinyBold;

    private static void fonts() {
        // uiFont doubles as the "already initialised" flag; it is assigned after the fonts before
        // it, so a non-null value means the later ones are set in the same call too.
        if (uiFont != null) {
            return;
        }
        Set<String> have = new HashSet<>();
        // Listing installed families can throw in a headless or broken graphics setup. The failure
        // is swallowed and `have` stays empty, so pick falls through to the logical sans-serif
        // family.
        try {
            have.addAll(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getAvailableFontFamilyNames()));
        } catch (Throwable ignored) {
        }
        // Candidates are in preference order. The heavy face takes the chosen body family as its
        // last candidate, so the logo degrades to the body font before falling to the logical
        // default.
        String family = pick(have, "Segoe UI", "Verdana", "Tahoma", "DejaVu Sans",
                "SansSerif");
        String heavy = pick(have, "Segoe UI Black", "Arial Black", family);
        logoFont = new Font(heavy, Font.BOLD, 56);
        rspsFont = new Font(heavy, Font.BOLD, 21);
        titleFont = new Font(family, Font.BOLD, 18);
        uiFont = new Font(family, Font.BOLD, 13);
        uiPlain = new Font(family, Font.PLAIN, 13);
        smallFont = new Font(family, Font.PLAIN, 11);
        smallBold = new Font(family, Font.BOLD, 11);
        tinyBold = new Font(family, Font.BOLD, 10);
    }

    /**
     * Returns the first candidate present in `have`. If none is present, it returns
     * Font.SANS_SERIF even when that name was not among the candidates.
     */
    private static String pick(Set<String> have, String... names) {
        for (String n : names) {
            if (have.contains(n)) {
                return n;
            }
        }
        return Font.SANS_SERIF;
    }


    /**
     * The cached back buffer, reallocated only when the canvas size changes.
     */
    private static BufferedImage frame;

    /**
     * Renders the full skin for the current time.
     */
    public static BufferedImage render(State s) {
        // Milliseconds are reduced modulo one hour before converting to seconds, so t stays in [0,
        // 3600). Every animation phase therefore jumps once per hour when the modulo wraps.
        return render(s, System.currentTimeMillis() % 3_600_000 / 1000.0);
    }

    /**
     * Renders the skin for the given animation time; rebuilds the cached back buffer
     * only when the canvas size changes.
     */
    public static synchronized BufferedImage render(State s, double t) {
        // Fonts are resolved before anything else because buildLogo and every text helper read the
        // static font fields.
        fonts();
        // Example: a 500x300 window gives a 765x503 buffer with origin (0, 0); the caller's
        // display scales or crops it.
        int w = canvasSize(s.canvasWidth, WIDTH), h = canvasSize(s.canvasHeight, HEIGHT);
        // The buffer is reallocated only on a size change. The returned image is this shared
        // buffer, so its contents change on the next render() call.
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }

        // A new Graphics is created each frame and disposed at the end, so rendering hints must be
        // set again every time.
        Graphics2D g = frame.createGraphics();
        hints(g);

        // The opaque base image covers the whole buffer, so the previous frame never needs
        // clearing.
        background(g, w, h, t, s.lite);
        int ox = originX(w), oy = originY(h);
        g.translate(ox, oy);                   // everything below is in artwork coords
        logo(g, t);
        // The mouse is shifted into artwork coordinates here so the card's hit tests compare
        // against the fixed 765x503 boxes. Example: canvas x 400 with origin 257 becomes artwork x
        // 143.
        card(g, s, t, s.mouseX - ox, s.mouseY - oy);
        // The translation is undone so the footer is laid out in canvas pixels, matching
        // musicButton and websiteLink, which footer() tests against the raw mouse position.
        g.translate(-ox, -oy);
        footer(g, s, w, h, t);

        g.dispose();
        return frame;
    }

    /**
     * Pure stroke control turns off the geometry normalisation, so the many +.5 outline offsets
     * used below are rasterised at exactly the position given.
     */
    private static void hints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /**
     * A fresh, cleared (fully transparent) premultiplied ARGB image.
     */
    private static BufferedImage argb(int w, int h) {
        // BufferedImage rejects zero or negative sizes, so each side is raised to at least 1. A
        // degenerate sprite radius therefore yields a 1x1 transparent image instead of an
        // exception.
        return new BufferedImage(Math.max(1, w), Math.max(1, h),
                BufferedImage.TYPE_INT_ARGB_PRE);
    }

    /**
     * A color with the given alpha (0..255).
     */
    private static Color alpha(Color c, int a) {
        // The Color constructor throws for components outside 0..255, so the clamp lets callers
        // pass computed values directly. Example: the spinner passes 255 - 7 * 28 = 59, and a
        // fading splat can reach 0.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, a)));
    }

    /**
     * Deterministic hash of (i, k) to a value in [0,1) (no java.util.Random state -
     * results are stable across frames).
     */
    private static double rnd(int i, int k) {
        // Mixes (i, k) with fixed multiplies and xor-shifts, with no shared state, so it is safe
        // to call from any frame in any order. k acts as a channel: rnd(i, 11) and rnd(i, 12) give
        // unrelated x and y values for the same index i.
        long x = i * -7046029254386353131L + k * -4417276706812531889L + 1609587929392839161L;
        x ^= x >>> 33;
        x *= -49064778989728563L;
        x ^= x >>> 33;
        x *= -4265267296055464877L;
        x ^= x >>> 33;
        // Keeps the top 53 bits of the mixed value and scales by 2^-53, giving a double in [0, 1).
        // The largest result is (2^53 - 1) / 2^53, so multiplying by an array length always yields
        // a valid index.
        return (x >>> 11 & (1L << 53) - 1) / (double) (1L << 53);
    }

    /**
     * Separable box blur (ARGB, three passes approximates a gaussian).
     */
    private static BufferedImage blur(BufferedImage src, int radius) {
        // The source is first copied into a fresh premultiplied ARGB image so the pixel array has
        // a known int layout whatever the source type. Averaging premultiplied values lets
        // transparent neighbours darken edges without colour fringes.
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage work = argb(w, h);
        Graphics2D g = work.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        // getData exposes the raster's backing array, so blurring px in place changes `work`
        // directly.
        int[] px = ((DataBufferInt) work.getRaster().getDataBuffer()).getData();
        int[] tmp = new int[px.length];
        // Each pass runs horizontally from px into tmp and then vertically from tmp back into px,
        // so after three passes the result sits in px, which is `work`.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, tmp, w, h, radius, true);
            boxBlur(tmp, px, w, h, radius, false);
        }
        BufferedImage out = argb(w, h);
        g = out.createGraphics();
        g.drawImage(work, 0, 0, null);
        g.dispose();
        return out;
    }

    /**
     * A sliding-window box filter over each row or column. The window sum is primed with indices
     * clamped to the line, which repeats the edge pixel, and then updated by adding one pixel and
     * removing one per step. Example with r = 1 on [a, b, c]: the sum starts as a + a + b, giving
     * out0 = (2a + b) / 3, then a + b + c, then b + 2c.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int len = horizontal ? w : h, lines = horizontal ? h : w, div = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[idx(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
                // Alpha uses an unsigned shift to avoid sign extension, and the colour channels
                // are masked. Each sum is at most 255 * (2r + 1), which fits easily in an int.
                sa += p >>> 24;
                sr += p >> 16 & 0xFF;
                sg += p >> 8 & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each channel. The packed result keeps the
                // premultiplied ARGB layout of the input.
                out[idx(line, i, w, horizontal)] = (sa / div) << 24 | (sr / div) << 16
                        | (sg / div) << 8 | sb / div;
                int add = in[idx(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int sub = in[idx(line, Math.max(0, i - r), w, horizontal)];
                sa += (add >>> 24) - (sub >>> 24);
                sr += (add >> 16 & 0xFF) - (sub >> 16 & 0xFF);
                sg += (add >> 8 & 0xFF) - (sub >> 8 & 0xFF);
                sb += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    /**
     * Horizontal lines are rows (line * w + i); vertical lines walk a column (i * w + line). w is
     * the image width in both cases, so one loop body serves both directions.
     */
    private static int idx(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    // -----------------------------------------------------------------------
    // Background: vignette, purple aurora, spores, drifting slime orbs, hills
    // -----------------------------------------------------------------------

    // Composite-once background: the static layers - night fill, aurora, spores and
    // vignette - are drawn a single time into `base` (rebuilt only when the canvas
    // size or lite mode changes); each frame blits it and draws the moving orbs, the
    // two scrolling hill strips, the floating particles and the top drips.

    private static final int ORBS = 4, TILE = 512;
    /**
     * These are also the hill tile image heights. Each strip is drawn at h minus its height so its
     * bottom sits on the canvas's bottom edge.
     */
    private static final int BACK_HILL_H = 120, FRONT_HILL_H = 78;
    /**
     * base depends on the canvas size and lite flag and is rebuilt when either changes. The hill
     * tiles and the glow and bubble sprites do not depend on the canvas and are built once,
     * guarded by backHill == null.
     */
    private static BufferedImage base, backHill, frontHill;
    /**
     * One pre-rendered radial blob per orb, with side 2r from orbRadius, so these are rebuilt with
     * base whenever the canvas size changes.
     */
    private static BufferedImage[] orbSprites;
    private static BufferedImage[][] glowSprites;   // [colour][size]
    private static BufferedImage[] bubbleSprites;   // [size]

    /**
     * Sprite diameters in pixels. A particle picks one with (int) (rnd * length), which gives 0..3
     * because rnd is below 1.
     */
    private static final int[] GLOW_SIZES = {7, 10, 14, 19};
    /**
     * Bubble sprites are size + 2 pixels square; see bubbleSprite.
     */
    private static final int[] BUBBLE_SIZES = {8, 12, 16, 22};
    /**
     * Index order matters: background() picks index 0 for 55% of fireflies, 1 for 25%, 2 for 12%
     * and 3 for 8%.
     */
    private static final Color[] GLOW_COLOURS = {GOOP_LIGHT, GOOP, GOOP_PALE,
            new Color(0xC9A6FF)};

    /**
     * Slime colour for orb i: goopy greens plus two purples (the aurora palette).
     */
    private static Color orbColour(int i) {
        // Indices repeat every four, so any orb count reuses this palette cyclically.
        switch (i % 4) {
            case 0:
                return new Color(110, 200, 70);
            case 1:
                return new Color(138, 79, 224);
            case 2:
                return new Color(60, 170, 120);
            default:
                return new Color(170, 110, 240);
        }
    }

    // Orb geometry and motion depend only on the orb index (+ canvas size), so they
    // live in helpers shared by buildBackground and background.
    private static double orbRadius(int i, int w, int h) {
        // The radius is 20% to 28% of the shorter canvas side. Example at 765x503: about 100.6 to
        // 140.8 px.
        return Math.min(w, h) * (0.20 + 0.08 * rnd(i, 7));
    }

    private static double[] orbPos(int i, int w, int h, double t) {
        // Home x steps by the golden-ratio fraction 0.618 per orb plus jitter, keeping only the
        // fractional part, which spreads the orbs across 12% to 88% of the width.
        double hx = (0.12 + 0.76 * ((i * 0.618 + rnd(i, 1) * 0.3) % 1.0)) * w;
        // Home y falls between 18% and 73% of the height.
        double hy = (0.18 + 0.55 * rnd(i, 2)) * h;
        // Horizontal drift amplitude is 40 to 90 px and vertical is 25 to 55 px.
        double ax = 40 + 50 * rnd(i, 3), ay = 25 + 30 * rnd(i, 4);
        // The angular speeds of 0.05 to 0.09 rad/s in x give periods of about 70 to 126 s. The
        // offsets i * 1.7 and i * 2.3 keep the orbs out of step with each other.
        return new double[]{
                hx + ax * Math.sin(t * (0.05 + 0.04 * rnd(i, 5)) + i * 1.7),
                hy + ay * Math.cos(t * (0.04 + 0.03 * rnd(i, 6)) + i * 2.3)};
    }

    /**
     * (Re)builds base + hill tiles + the sprite stamps for the given canvas size.
     */
    private static void buildBackground(int w, int h, boolean lite) {
        // The cache key is recorded first; background() compares it with each frame's size and
        // lite flag to decide whether to rebuild.
        baseW = w;
        baseH = h;
        baseLite = lite;

        // Orb sprites, cached per size - a per-frame drawImage is far cheaper than
        // rebuilding a gradient paint each frame.
        orbSprites = new BufferedImage[ORBS];
        for (int i = 0; i < ORBS; i++) {
            int r = (int) orbRadius(i, w, h);
            BufferedImage o = argb(r * 2, r * 2);
            Graphics2D og = o.createGraphics();
            Color c = orbColour(i);
            // The gradient fades from alpha 58 to 0 at radius r. Beyond r the default no-cycle
            // paint repeats the last stop, so the sprite's corners are fully transparent.
            og.setPaint(new RadialGradientPaint(r, r, r, new float[]{0f, 0.45f, 1f},
                    new Color[]{alpha(c, 58), alpha(c, 22), alpha(c, 0)}));
            og.fillRect(0, 0, r * 2, r * 2);
            og.dispose();
            orbSprites[i] = o;
        }

        // An opaque image: every later layer is composited onto the first full-canvas fill.
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        hints(g);

        // night sky gradient
        float big = Math.max(w, h);
        // The sky's brightest point sits at 40% of the height and fades to NIGHT at 0.8 of the
        // longer side.
        g.setPaint(new RadialGradientPaint(w / 2f, h * 0.4f, big * 0.8f,
                new float[]{0f, 0.45f, 1f}, new Color[]{
                new Color(0x1F4A28), new Color(0x0D2015), NIGHT}));
        g.fillRect(0, 0, w, h);

        // purple aurora off the bottom corners, teal glow from the top
        g.setPaint(new RadialGradientPaint(0, h, big * 0.55f, new float[]{0f, 1f},
                new Color[]{new Color(120, 60, 200, 70),
                        new Color(120, 60, 200, 0)}));
        g.fillRect(0, 0, w, h);
        // The second aurora comes from the bottom-right corner, while the first, slightly smaller
        // one comes from the bottom-left.
        g.setPaint(new RadialGradientPaint(w, h, big * 0.5f, new float[]{0f, 1f},
                new Color[]{new Color(140, 70, 220, 60),
                        new Color(140, 70, 220, 0)}));
        g.fillRect(0, 0, w, h);
        // This glow is centred 10% above the top edge, so only its lower part reaches the canvas.
        g.setPaint(new RadialGradientPaint(w * 0.5f, -h * 0.1f, big * 0.45f,
                new float[]{0f, 1f}, new Color[]{new Color(80, 190, 150, 34),
                new Color(80, 190, 150, 0)}));
        g.fillRect(0, 0, w, h);

        // static spores, paid once here
        int spores = w * h / 2600;
        // The spore count scales with area: 765x503 gives 384475 / 2600 = 147. Spores are kept in
        // the top 85% of the height.
        for (int i = 0; i < spores; i++) {
            double x = rnd(i, 11) * w, y = rnd(i, 12) * h * 0.85;
            int a = 18 + (int) (60 * rnd(i, 13));
            double r = 0.6 + 1.1 * rnd(i, 14);
            // About 80% of spores are light green and the rest violet, chosen by a separate hash
            // channel.
            g.setColor(rnd(i, 15) < 0.8 ? alpha(GOOP_LIGHT, a) : alpha(new Color(0xC9A6FF), a));
            g.fill(new Ellipse2D.Double(x - r, y - r, r * 2, r * 2));
        }

        // lite mode bakes the orbs into base at their t=0 positions instead of
        // moving them every frame
        if (lite) {
            // Baked orbs are drawn before the vignette and so are darkened by it. In normal mode
            // the orbs are drawn each frame on top of base, above the vignette.
            for (int i = 0; i < ORBS; i++) {
                double[] p = orbPos(i, w, h, 0);
                int r = orbSprites[i].getWidth() / 2;
                g.drawImage(orbSprites[i], (int) p[0] - r, (int) p[1] - r, null);
            }
        }

        // vignette darkening toward the edges
        g.setPaint(new RadialGradientPaint(w / 2f, h * 0.45f, big * 0.72f,
                new float[]{0f, 0.55f, 1f}, new Color[]{new Color(0, 0, 0, 0),
                new Color(0, 0, 0, 40), new Color(0, 0, 0, 175)}));
        // The vignette is clear in the centre, reaches alpha 40 at 55% of its radius and alpha 175
        // at the rim.
        g.fillRect(0, 0, w, h);

        g.dispose();
        // Published only after drawing is complete; the method runs under the class lock of the
        // render entry points.
        base = b;

        // Hill tiles and particle sprites are canvas-independent, so later size or lite changes
        // rebuild only base and the orb sprites.
        if (backHill == null) {
            backHill = hillTile(BACK_HILL_H, false);
            frontHill = hillTile(FRONT_HILL_H, true);

            // 4 colours by 4 sizes make 16 firefly sprites, indexed [colour][size].
            glowSprites = new BufferedImage[GLOW_COLOURS.length][GLOW_SIZES.length];
            for (int c = 0; c < GLOW_COLOURS.length; c++) {
                for (int k = 0; k < GLOW_SIZES.length; k++) {
                    glowSprites[c][k] = glowSprite(GLOW_SIZES[k], GLOW_COLOURS[c]);
                }
            }
            bubbleSprites = new BufferedImage[BUBBLE_SIZES.length];
            for (int k = 0; k < BUBBLE_SIZES.length; k++) {
                bubbleSprites[k] = bubbleSprite(BUBBLE_SIZES[k]);
            }
        }
    }

    /**
     * -1 never equals a clamped canvas size, which is at least 765 by 503.
     */
    private static int baseW = -1, baseH = -1;
    /**
     * Together with baseW and baseH, this is the key for the cached base image.
     */
    private static boolean baseLite;

    // Hill heightfield (tile-relative y): only whole harmonics of 2*pi/TILE, so the
    // tiles join seamlessly.
    private static double hillY(boolean front, double x) {
        // p completes one cycle per tile, and every term uses a whole multiple of p, so hillY(x)
        // equals hillY(x + TILE) and adjacent tiles meet without a step. Example front hill at x =
        // 0: 26 + 6.91 + 1.77 - 1.89 = 32.8.
        double p = 2 * Math.PI * x / TILE;
        if (front) {
            return 26 + 8 * Math.sin(2 * p + 2.1) + 6 * Math.sin(5 * p + 0.3)
                    + 2.5 * Math.sin(9 * p + 4.0);
        }
        // The back crest ranges over 42 +/- 28, which is 14 to 70 px inside its 120 px tile. The
        // front crest ranges over 26 +/- 16.5 inside 78 px.
        return 42 + 15 * Math.sin(p + 0.5) + 9 * Math.sin(3 * p + 1.7)
                + 4 * Math.sin(7 * p);
    }

    /**
     * The path starts at the bottom-left corner, follows the crest every 2 px up to x = TILE
     * inclusive (512 is even), drops to the bottom-right and closes along the bottom.
     */
    private static BufferedImage hillTile(int height, boolean front) {
        BufferedImage img = argb(TILE, height);
        Graphics2D g = img.createGraphics();
        hints(g);
        GeneralPath p = new GeneralPath();
        p.moveTo(0, height);
        for (int x = 0; x <= TILE; x += 2) {
            p.lineTo(x, hillY(front, x));
        }
        p.lineTo(TILE, height);
        p.closePath();

        if (front) {
            // The front fill shades from GOOP_DARK at y 14 down to a deep green at the tile
            // bottom.
            g.setPaint(new GradientPaint(0, 14, GOOP_DARK, 0, height, new Color(0x123210)));
            g.fill(p);
            // rim light along the crest
            GeneralPath rim = new GeneralPath();
            // The rim follows the crest 2 px lower, so the round-capped 2.2 px stroke lies along
            // the top of the fill.
            rim.moveTo(0, hillY(true, 0) + 2);
            for (int x = 2; x <= TILE; x += 2) {
                rim.lineTo(x, hillY(true, x) + 2);
            }
            g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(alpha(GOOP_LIGHT, 150));
            g.draw(rim);
            // a few embedded bubbles
            for (int i = 0; i < 9; i++) {
                // x stays 20 px from each tile edge. With radius at most 6, no bubble is cut at a
                // tile seam.
                double x = 20 + rnd(i, 21) * (TILE - 40);
                // y runs from 12 px below the local crest down to 10 px above the tile bottom,
                // because crest + 12 + (height - crest - 22) = height - 10.
                double y = hillY(true, x) + 12 + rnd(i, 22) * (height - hillY(true, x) - 22);
                // Radius is 2 to 6 px, outlined faintly and given a small white highlight toward
                // the upper-left.
                double r = 2 + 4 * rnd(i, 23);
                g.setColor(alpha(GOOP_LIGHT, 60));
                g.setStroke(new BasicStroke(1.2f));
                g.draw(new Ellipse2D.Double(x - r, y - r, r * 2, r * 2));
                g.setColor(alpha(Color.WHITE, 90));
                g.fill(new Ellipse2D.Double(x - r * 0.5, y - r * 0.6, r * 0.6, r * 0.45));
            }
        } else {
            // The back hill is darker, with a thinner rim 1 px below its crest and no bubbles.
            g.setPaint(new GradientPaint(0, 20, new Color(0x173D27), 0, height,
                    new Color(0x08140D)));
            g.fill(p);
            GeneralPath rim = new GeneralPath();
            rim.moveTo(0, hillY(false, 0) + 1);
            for (int x = 2; x <= TILE; x += 2) {
                rim.lineTo(x, hillY(false, x) + 1);
            }
            g.setStroke(new BasicStroke(1.5f));
            g.setColor(new Color(90, 200, 140, 70));
            g.draw(rim);
        }
        g.dispose();
        return img;
    }

    /**
     * Colour runs from a near-white core through the tint at 25% of the radius to transparent at
     * the edge; size is the diameter.
     */
    private static BufferedImage glowSprite(int size, Color c) {
        BufferedImage img = argb(size, size);
        Graphics2D g = img.createGraphics();
        float r = size / 2f;
        g.setPaint(new RadialGradientPaint(r, r, r, new float[]{0f, 0.25f, 1f},
                new Color[]{alpha(Color.WHITE, 230), alpha(c, 170), alpha(c, 0)}));
        g.fillRect(0, 0, size, size);
        g.dispose();
        return img;
    }

    private static BufferedImage bubbleSprite(int size) {
        // One pixel of margin on each side keeps the 1.1 px outline, which straddles the circle's
        // edge, inside the image.
        BufferedImage img = argb(size + 2, size + 2);
        Graphics2D g = img.createGraphics();
        hints(g);
        double r = size / 2.0;
        g.setPaint(new RadialGradientPaint((float) (r + 1), (float) (r + 1),
                (float) r, new float[]{0f, 0.7f, 1f},
                new Color[]{alpha(GOOP, 10), alpha(GOOP, 40),
                        alpha(GOOP_LIGHT, 90)}));
        g.fill(new Ellipse2D.Double(1, 1, size, size));
        g.setStroke(new BasicStroke(1.1f));
        g.setColor(alpha(GOOP_PALE, 170));
        g.draw(new Ellipse2D.Double(1, 1, size, size));
        g.setColor(alpha(Color.WHITE, 200));
        // A small white oval offset toward the upper-left inside the circle acts as the bubble's
        // highlight.
        g.fill(new Ellipse2D.Double(1 + r * 0.45, 1 + r * 0.35, r * 0.55, r * 0.4));
        g.dispose();
        return img;
    }

    private static void background(Graphics2D g, int w, int h, double t, boolean lite) {
        // Rebuilds when nothing is cached yet, when the canvas size changes, or when lite mode
        // flips.
        if (base == null || baseW != w || baseH != h || baseLite != lite) {
            buildBackground(w, h, lite);
        }
        g.drawImage(base, 0, 0, null);

        // The composite is saved because the particle loop changes alpha per sprite; it is
        // restored before the front hills are drawn.
        Composite normal = g.getComposite();

        // orbs drifting around their home positions (lite mode has them baked into base)
        if (!lite) {
            // Orbs are positioned at truncated integer coordinates and centred using half the
            // sprite width.
            for (int i = 0; i < ORBS; i++) {
                double[] p = orbPos(i, w, h, t);
                int r = orbSprites[i].getWidth() / 2;
                g.drawImage(orbSprites[i], (int) p[0] - r, (int) p[1] - r, null);
            }
        }

        // back hill strip, scrolling slowly
        int backY = h - BACK_HILL_H;
        // The back strip scrolls 7 px/s. Tiling starts at -off and repeats until past w. Example t
        // = 10: off = 70, so tiles sit at -70 and 442, covering up to 954.
        int off = (int) (t * 7 % TILE);
        for (int x = -off; x < w; x += TILE) {
            g.drawImage(backHill, x, backY, null);
        }

        // rising bubbles and glowing fireflies, stamped from prebuilt sprites
        int n = lite ? 16 : Math.max(26, Math.min(110, w * h / 9000));
        // The particle count n is 16 in lite mode, otherwise area / 9000 clamped to 26..110 (42 at
        // 765x503). Each particle's rise wraps every h + 40 px.
        double cycle = h + 40;
        for (int i = 0; i < n; i++) {
            double speed = 10 + 26 * rnd(i, 31);
            // Particles start at h - 50 and rise at 10 to 36 px/s; rnd(i, 32) staggers their start
            // heights. y therefore runs from h - 50 up to -90 before wrapping.
            double y = h - 50 - ((t * speed + rnd(i, 32) * cycle) % cycle);
            double x = rnd(i, 33) * w + (6 + 16 * rnd(i, 34))
                    * Math.sin(t * (0.35 + 0.7 * rnd(i, 35)) + i);
            // fade in low, fade out high in the sky
            double fadeIn = Math.min(1, (h - 50 - y) / 70.0);
            // Alpha ramps up over the first 70 px of rise and fades out across the top 35% of the
            // canvas. Example h = 503: fully visible from y 383, half faded at y 88, invisible at
            // y 0 or above.
            double fadeOut = Math.min(1, Math.max(0, y / (h * 0.35)));
            float a = (float) Math.max(0, Math.min(1, fadeIn * fadeOut));
            // Nearly invisible particles are skipped without setting a composite or blitting.
            if (a <= 0.02f) {
                continue;
            }
            BufferedImage sprite;
            // Every third index is a bubble; the others are fireflies with a colour and size
            // picked from separate hash channels.
            if (i % 3 == 2) {
                sprite = bubbleSprites[(int) (rnd(i, 36) * BUBBLE_SIZES.length)];
            } else {
                // 0 light, 1 goopy, 2 pale, 3 violet; fireflies flicker
                double c = rnd(i, 37);
                int colour = c < 0.55 ? 0 : c < 0.8 ? 1 : c < 0.92 ? 2 : 3;
                sprite = glowSprites[colour][(int) (rnd(i, 38) * GLOW_SIZES.length)];
                // The flicker factor swings between 0.55 and 1.0 with a period of about 2.9 s,
                // phased per particle.
                float flicker = 0.55f + 0.45f * (float) (0.5 + 0.5 * Math.sin(t * 2.2 + i * 1.3));
                a *= flicker;
            }
            // Sprites are shared, so each particle's opacity is applied through the composite
            // rather than baked into the image.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
            g.drawImage(sprite, (int) x - sprite.getWidth() / 2, (int) y - sprite.getHeight() / 2,
                    null);
        }
        g.setComposite(normal);

        // front hill strip, scrolling faster
        int frontY = h - FRONT_HILL_H;
        // The front strip scrolls faster (16 px/s) and is drawn after the particles, so it hides
        // particles near the bottom.
        off = (int) (t * 16 % TILE);
        for (int x = -off; x < w; x += TILE) {
            g.drawImage(frontHill, x, frontY, null);
        }

        // The drips are drawn over everything else in the background, along the top edge.
        drips(g, w, t);

        // CHRISTMAS is fixed when the class loads, so this branch is either taken for the whole
        // run or never.
        if (CHRISTMAS) {
            snow(g, w, h, t, lite);
            fairyLights(g, w, t);
        }
    }

    // -----------------------------------------------------------------------
    // Christmas decorations: snow drifting down the whole screen and fairy lights
    // strung along the top edge.
    // -----------------------------------------------------------------------

    /**
     * Snowflake tint - pale blue-white, reads over the dark night sky and the aurora.
     */
    private static final Color SNOWFLAKE = new Color(0xF4FBFF);

    /**
     * Whether Christmas decorations show: 2 November through 31 December. Can be
     * forced with the system property goopy.christmas (true/false).
     */
    static final boolean CHRISTMAS = christmasActive();

    /**
     * Evaluated once, for the static CHRISTMAS field, so a running process keeps its decision
     * across a date change. Any non-empty property value wins over the date; Boolean.parseBoolean
     * yields true only for "true" in any letter case, and every other value means false.
     */
    static boolean christmasActive() {
        String forced = System.getProperty("goopy.christmas");
        if (forced != null && !forced.isEmpty()) {
            return Boolean.parseBoolean(forced);
        }
        return christmasActive(LocalDate.now());
    }

    /**
     * Takes the date as a parameter, so the month and day test can be checked for any date without
     * the system clock.
     */
    static boolean christmasActive(LocalDate d) {
        return (d.getMonth() == Month.NOVEMBER && d.getDayOfMonth() >= 2)
                || d.getMonth() == Month.DECEMBER;
    }

    /**
     * Flakes over the whole canvas: 60-220 dots (40 in lite mode), each falling at its
     * own speed (18-52 px/s) with a slow drift and sway; both the fall and the drift
     * wrap around the canvas. Same deterministic rnd() style as the spores and bubbles.
     */
    private static void snow(Graphics2D g, int w, int h, double t, boolean lite) {
        // The flake count is 40 in lite mode, otherwise area / 4500 clamped to 60..220 (85 at
        // 765x503).
        int n = lite ? 40 : Math.max(60, Math.min(220, w * h / 4500));
        Composite normal = g.getComposite();
        for (int i = 0; i < n; i++) {
            double speed = 18 + 34 * rnd(i, 61);
            double size = 1.6 + 3.0 * rnd(i, 62);
            double cycle = h + 20;
            // The fall wraps over h + 20 and is shifted up by 10, so flakes appear above the top
            // edge and leave below the bottom.
            double y = ((t * speed + rnd(i, 63) * cycle) % cycle) - 10;
            // The horizontal position drifts 6 to 14 px/s plus a 10 px sway and wraps over w + 40,
            // shifted left 20, so flakes enter and leave past the side edges.
            double x = ((rnd(i, 64) * (w + 40) + t * (6 + 8 * rnd(i, 65))
                    + 10 * Math.sin(t * 0.8 + i)) % (w + 40)) - 20;
            float a = (float) (0.55 + 0.45 * rnd(i, 66));
            // Each flake has its own fixed opacity of 0.55 to 1.0, set through the composite and
            // restored after the loop.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
            g.setColor(SNOWFLAKE);
            g.fill(new Ellipse2D.Double(x - size / 2, y - size / 2, size, size));
        }
        g.setComposite(normal);
    }

    /**
     * Fairy lights: a wire sagging in a sine curve per 64 px span with a bulb every
     * 16 px, colours cycling red/gold/green/blue and bulbs switching off in turn.
     * A soft halo in the bulb colour is drawn first, the bulb on top.
     */
    private static void fairyLights(Graphics2D g, int w, double t) {
        Color[] bulbs = {new Color(0xE0453A), new Color(0xF2C94C), new Color(0x6CFF6A),
                new Color(0x5CC8FF)};
        int span = 64;
        g.setStroke(new BasicStroke(1.4f));
        g.setColor(new Color(20, 40, 24));
        GeneralPath wire = new GeneralPath();
        wire.moveTo(0, 14);
        // The sag is 7 * sin(pi * (x mod 64) / 64): zero at every multiple of 64 and 7 px at
        // mid-span. Example x = 32 gives y 21. The wire runs past w by one span so it never ends
        // short of the right edge.
        for (int x = 0; x <= w + span; x += 4) {
            double sag = 7 * Math.sin(Math.PI * ((x % span) / (double) span));
            wire.lineTo(x, 14 + sag);
        }
        g.draw(wire);

        int i = 0;
        // Bulbs sit every 16 px from x 8, and i counts bulbs so colours cycle through all four.
        for (int x = 8; x < w; x += 16, i++) {
            double sag = 7 * Math.sin(Math.PI * ((x % span) / (double) span));
            double y = 17 + sag;
            Color c = bulbs[i % bulbs.length];
            // The step (int) (t * 2.5) advances 2.5 times a second. A bulb is off when (step + i)
            // % 4 == 0, so exactly one in every four consecutive bulbs is dark and the dark slot
            // moves each step. Example step 5: bulbs 3, 7, 11 and so on are off.
            boolean on = ((int) (t * 2.5) + i) % 4 != 0;       // ~1-in-4 flicker off
            if (on) {
                g.setColor(alpha(c, 70));
                g.fill(new Ellipse2D.Double(x - 7, y - 5, 14, 14));  // glow halo
            }
            // Dark bulbs keep their colour darkened twice and get a fainter glint instead of the
            // halo.
            g.setColor(on ? c : c.darker().darker());
            g.fill(new Ellipse2D.Double(x - 3, y - 1, 6, 8));
            g.setColor(new Color(255, 255, 255, on ? 170 : 40));
            g.fill(new Ellipse2D.Double(x - 1.5, y, 2, 3));      // filament glint
        }
    }

    /**
     * Red knitted scarf: a band at the mascot's neck (with white stripes via clip)
     * plus a short hanging tail. Drawn AFTER the mascot so it sits over the slime
     * body. Translate/scale mirror mascotImage so the band lines up with the body.
     */
    private static void scarf(Graphics2D g, int sx, int sy) {
        AffineTransform at = g.getTransform();
        // Coordinates below are in the mascot's unscaled 0..120 space; the saved transform is
        // restored at the end, so the caller's translation is untouched.
        g.translate(sx + 4, sy + 4);
        g.scale(0.95, 0.95);
        Shape band = new RoundRectangle2D.Double(14, 84, 92, 11, 10, 10);
        g.setColor(new Color(0xC62F27));
        g.fill(band);
        Shape clip = g.getClip();
        // Clipping to the band keeps the 20 px tall stripes (every 12 px) inside the band. The
        // saved clip is restored before the tail is drawn.
        g.clip(band);
        g.setColor(new Color(0xF4F4F0));
        for (int x = 14; x < 110; x += 12) {
            g.fill(new Rectangle2D.Double(x, 80, 5, 20));
        }
        g.setClip(clip);
        g.setColor(new Color(0xC62F27));
        // The tail starts inside the band (y 89) and hangs to y 111, with one white stripe near
        // its end.
        g.fill(new RoundRectangle2D.Double(82, 89, 12, 22, 8, 8));   // the tail
        g.setColor(new Color(0xF4F4F0));
        g.fill(new Rectangle2D.Double(82, 102, 12, 4));
        g.setColor(new Color(0x5A1410));
        g.setStroke(new BasicStroke(1.6f));
        g.draw(band);
        g.setTransform(at);
    }

    /**
     * The dripping goo band along the top edge plus falling drops.
     */
    private static void drips(Graphics2D g, int w, double t) {
        // top band: a gently wobbling goo curtain
        GeneralPath band = new GeneralPath();
        // The band runs from the top edge down to a wavy lower edge about 7 px down. Two sines of
        // different wavelength move in opposite directions, so the edge wobbles between roughly 3
        // and 11 px.
        band.moveTo(0, 0);
        band.lineTo(0, 7);
        for (int x = 0; x <= w; x += 6) {
            band.lineTo(x, 7 + 2.5 * Math.sin(x / 37.0 + t * 0.6)
                    + 1.5 * Math.sin(x / 13.0 - t * 0.4));
        }
        band.lineTo(w, 0);
        band.closePath();
        g.setPaint(new GradientPaint(0, 0, GOOP, 0, 10, GOOP_DARK));
        g.fill(band);
        g.setColor(alpha(GOOP_LIGHT, 120));
        // A 1 px highlight along the very top row.
        g.fillRect(0, 0, w, 1);

        // falling drops: each lives a slice of a staggered cycle
        int count = w / 58 + 1;
        // One paint is shared by every drop; its vertical gradient spans y 4..46 in canvas space.
        GradientPaint dripPaint = new GradientPaint(0, 4, GOOP_MID, 0, 46, GOOP_DEEP);
        for (int i = 0; i < count; i++) {
            // The drop count is w / 58 + 1 (14 at width 765). Drops are spaced 58 px apart with up
            // to 22 px of jitter.
            double x = 18 + i * 58 + 22 * rnd(i, 41);
            // Each drop cycles at 0.18 to 0.30 cycles/s, so a cycle lasts about 3.3 to 5.6 s;
            // rnd(i, 43) staggers their phases.
            double life = ((t * (0.18 + 0.12 * rnd(i, 42)) + rnd(i, 43)) % 1.0);
            double dw = 6 + 4 * rnd(i, 44);
            // The stem grows from 3 px to its full length (3 plus 10 to 30) over the first 80% of
            // the cycle and then holds.
            double len = 3 + (10 + 20 * rnd(i, 45)) * Math.min(1, life / 0.8);
            g.setPaint(dripPaint);
            g.fill(new Ellipse2D.Double(x - dw, 2, dw * 2, 9));              // top neck
            g.fill(new RoundRectangle2D.Double(x - dw * 0.38, 5, dw * 0.76, len,
                    dw * 0.76, dw * 0.76));
            g.fill(new Ellipse2D.Double(x - dw * 0.55, 5 + len - dw * 0.7, dw * 1.1,
                    dw * 1.2));                                             // bead
            g.setColor(alpha(GOOP_LIGHT, 130));
            g.fill(new Ellipse2D.Double(x - dw * 0.32, 5 + len - dw * 0.45, dw * 0.3,
                    dw * 0.4));
            // In the last 20% of the cycle a separate drop falls 1600 px per cycle unit below the
            // bead while fading from alpha 230 to 0. Example life 0.9: 160 px below at alpha 115.
            if (life > 0.8) {                                               // splat
                double fy = 5 + len + (life - 0.8) * 1600;
                g.setColor(alpha(GOOP_MID,
                        (int) (230 * (1 - (life - 0.8) / 0.2))));
                g.fill(new Ellipse2D.Double(x - dw * 0.4, fy, dw * 0.8, dw * 1.1));
            }
        }
    }

    // -----------------------------------------------------------------------
    // Logo: the drippy word with the goblin mascot beside it
    // -----------------------------------------------------------------------

    // Composite-once logo: the word with its glow, strokes and gradients, the RSPS
    // line and the tagline are drawn a single time into `logoLayer`, plus an
    // open-eyed and a blinking mascot frame; each frame blits them and adds only the
    // shine sweep, clipped to the saved word outline.
    private static BufferedImage logoLayer;
    /**
     * The two mascot frames are pre-rendered; logo() chooses one per frame for blinking.
     */
    private static BufferedImage mascotOpen, mascotBlink;
    /**
     * The word outline plus its drips in artwork coordinates, used by logo() to clip the shine
     * sweep.
     */
    private static Shape wordShape;
    /**
     * logoTop is the artwork row where logoLayer's first row is drawn. mascotX and mascotY place
     * the mascot's unscaled origin.
     */
    private static int logoTop, mascotX, mascotY;

    // Mascot body: blob silhouette on a 0..120 scale (baked at 0.95).
    private static final double MASCOT_SCALE = 0.95;

    /**
     * Built once, on the first logo() call; it relies on fonts() having run, which every render
     * entry point does first.
     */
    private static void buildLogo() {
        // No transform, with antialiasing and fractional metrics, so the word is measured
        // independently of any target Graphics.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        String word = "GOOPY'S";
        Font lf = logoFont;
        TextLayout tl = new TextLayout(word, lf, frc);
        // shrink the word until it fits 330 px (not below 30 pt)
        while (tl.getAdvance() > 330 && lf.getSize() > 30) {
            // Shrinks 2 pt at a time. From 56 the loop stops at the first size whose advance is at
            // most 330, or at 30 pt, which may still be wider than 330.
            lf = lf.deriveFont(lf.getSize2D() - 2);
            tl = new TextLayout(word, lf, frc);
        }
        // 114 is the mascot body width at 0.95 scale (120 * 0.95); the 10 px gap separates it from
        // the word.
        int mascotW = 114, gap = 10;
        float wordW = tl.getAdvance();
        int groupW = (int) (mascotW + gap + wordW);
        // The mascot, gap and word are centred as one group across WIDTH. Example: wordW 300 gives
        // groupW 424, gx 170 and the word at x 294.
        int gx = (WIDTH - groupW) / 2;
        int baseline = 98;
        float wx = gx + mascotW + gap;
        mascotX = gx;
        mascotY = 22;
        // An Area, so the drips can be unioned into one outline for the glow, stroke, fill and
        // shine clip.
        Area wordArea = new Area(tl.getOutline(AffineTransform.getTranslateInstance(wx, baseline)));
        FontMetrics lfm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
                .getFontMetrics(lf);

        // goo drips hanging off a few letters: {letter index, length, x nudge}
        double[][] letterDrips = {{1, 9, -2}, {3, 6, -7}, {6, 8, 3}};
        // Each drip is centred under its letter: the prefix width plus half the letter's width
        // plus a nudge. It joins a rounded stem starting 8 px above the baseline, a bead at its
        // end and a flat collar at the baseline into the word outline.
        for (double[] d : letterDrips) {
            int i = (int) d[0];
            double dx = wx + lfm.stringWidth(word.substring(0, i)) + lfm.charWidth(word.charAt(i)) / 2.0 + d[2];
            double dw = 9, len = d[1];
            Area drip = new Area(new RoundRectangle2D.Double(dx - dw / 2, baseline - 8, dw, len + 8,
                    dw, dw));
            drip.add(new Area(new Ellipse2D.Double(dx - dw * 0.7, baseline + len - dw * 0.95,
                    dw * 1.4, dw * 1.4)));
            drip.add(new Area(new Ellipse2D.Double(dx - dw, baseline - 5, dw * 2, 7)));
            wordArea.add(drip);
        }
        // The bounds of the word plus drips drive the fill gradient, the gloss height and the
        // shine sweep.
        Rectangle2D wb = wordArea.getBounds2D();
        wordShape = wordArea;

        // The layer covers artwork rows 6..168 (162 px). Translating by -top lets everything below
        // be drawn in artwork coordinates.
        int top = 6, bottom = 168;
        logoTop = top;
        BufferedImage layer = argb(WIDTH, bottom - top);
        Graphics2D g = layer.createGraphics();
        hints(g);
        g.translate(0, -top);

        // soft green glow behind the word and the mascot silhouette
        BufferedImage glowSrc = argb(WIDTH, bottom - top);
        Graphics2D gg = glowSrc.createGraphics();
        hints(gg);
        gg.translate(0, -top);
        // The glow source is the filled word with an 8 px stroke, plus the mascot body at the same
        // placement and scale the mascot frames use.
        gg.setColor(new Color(130, 230, 80, 200));
        gg.setStroke(new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        gg.fill(wordArea);
        gg.draw(wordArea);
        gg.translate(mascotX, mascotY);
        gg.scale(0.95, 0.95);
        gg.fill(mascotBody());
        gg.dispose();
        // The blurred image is already in layer pixels, so the translation is undone before
        // blitting it at 0.55 opacity; otherwise the glow would be shifted up 6 px. The artwork
        // translation is then reapplied.
        g.translate(0, top);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));
        // The blur allocates its own working images, so glowSrc itself is not modified.
        g.drawImage(blur(glowSrc, 7), 0, 0, null);
        g.setComposite(AlphaComposite.SrcOver);
        g.translate(0, -top);

        // drop shadow, thick ink outline, then the gradient fill
        g.setColor(new Color(0, 0, 0, 120));
        // The shadow is the word offset 2 px right and 5 px down at alpha 120.
        g.fill(AffineTransform.getTranslateInstance(2, 5).createTransformedShape(wordArea));
        g.setColor(GOOP_INK);
        // The 6 px ink stroke is drawn before the fill, so the fill covers its inner half and only
        // a 3 px outline remains outside.
        g.setStroke(new BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(wordArea);
        float wt = (float) wb.getY();
        // The gradient ends 18 px below the baseline so the drips also shade from green to dark
        // green.
        float wbm = baseline + 18;
        g.setPaint(new LinearGradientPaint(0, wt, 0, wbm, new float[]{0f, 0.45f, 0.8f, 1f},
                new Color[]{GOOP_PALE, GOOP, GOOP_DARK, new Color(0x2F7A1C)}));
        g.fill(wordArea);

        // gloss over the upper part of the letters
        Shape oldClip = g.getClip();
        // The gloss is clipped to the word and limited to the top 42% of its bounds, fading to
        // transparent.
        g.clip(wordArea);
        g.setPaint(new GradientPaint(0, wt, new Color(255, 255, 255, 120),
                0, wt + (float) wb.getHeight() * 0.42f, new Color(255, 255, 255, 0)));
        g.fill(new Rectangle2D.Double(wb.getX(), wt, wb.getWidth(), wb.getHeight() * 0.42));
        g.setClip(oldClip);
        g.setColor(new Color(255, 255, 255, 60));
        g.setStroke(new BasicStroke(1f));
        // A faint white copy of the outline 1 px lower gives an edge highlight, followed by a thin
        // ink line on top.
        g.draw(AffineTransform.getTranslateInstance(0, 1).createTransformedShape(wordArea));
        g.setColor(GOOP_INK);
        g.setStroke(new BasicStroke(1.4f));
        g.draw(wordArea);

        // "RSPS" in spaced gold letters under the word, with fading rules either side
        int ry = baseline + 31;
        g.setFont(rspsFont);
        int spacing = 9;
        // Letter-spaced by 9 px: the string width plus 3 * 9 for "RSPS".
        int rw = spacedWidth(g, "RSPS", spacing);
        // Centred under the word (wx + wordW / 2), not under the whole mascot-and-word group.
        int rcx = (int) (wx + wordW / 2);
        int rx = rcx - rw / 2;
        // The letters become one outline so they can be stroked in ink and then filled with a gold
        // gradient.
        Shape rs = spacedOutline(g, "RSPS", rx, ry, spacing);
        g.setColor(GOLD_INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(rs);
        Rectangle2D rb = rs.getBounds2D();
        g.setPaint(new LinearGradientPaint(0, (float) rb.getY(), 0, (float) rb.getMaxY(),
                new float[]{0f, 0.5f, 1f}, new Color[]{GOLD_PALE, GOLD_BRIGHT, GOLD_DEEP}));
        g.fill(rs);
        int lineY = (int) rb.getCenterY();
        // Rule length is half the word width minus half the "RSPS" width minus 14, at least 24.
        // Example: wordW 300 and rw 80 give 96.
        int lineLen = Math.max(24, (int) (wordW / 2 - rw / 2 - 14));
        // The left rule fades in toward the text and the right rule fades out away from it;
        // diamonds mark their inner ends 10 px from the text.
        g.setPaint(new GradientPaint(rx - 10 - lineLen, 0, alpha(GOLD_BRIGHT, 0), rx - 10, 0,
                GOLD_BRIGHT));
        g.fillRect(rx - 10 - lineLen, lineY - 1, lineLen, 2);
        g.setPaint(new GradientPaint(rx + rw + 10, 0, GOLD_BRIGHT, rx + rw + 10 + lineLen, 0,
                alpha(GOLD_BRIGHT, 0)));
        g.fillRect(rx + rw + 10, lineY - 1, lineLen, 2);
        diamond(g, rx - 10, lineY, 3.5, GOLD_PALE);
        diamond(g, rx + rw + 10, lineY, 3.5, GOLD_PALE);

        // tagline, words separated by small diamonds
        String[] tag = {"TRAIN", "PK", "GET RICH"};
        g.setFont(smallBold);
        // The total is the sum of spaced word widths plus 22 px per separator, so the tagline can
        // be centred across WIDTH.
        int tsp = 3, sep = 22, total = 0;
        for (int i = 0; i < tag.length; i++) {
            total += spacedWidth(g, tag[i], tsp) + (i > 0 ? sep : 0);
        }
        int tx = (WIDTH - total) / 2, ty = 158;
        for (int i = 0; i < tag.length; i++) {
            if (i > 0) {
                // Each separator diamond sits in the middle of its 22 px gap, 4 px above the
                // baseline.
                diamond(g, tx + sep / 2.0, ty - 4, 2.6, GOOP);
                tx += sep;
            }
            g.setColor(new Color(0, 0, 0, 170));
            drawSpaced(g, tag[i], tx + 1, ty + 1, tsp);
            g.setColor(new Color(0xC9D6BD));
            drawSpaced(g, tag[i], tx, ty, tsp);
            tx += spacedWidth(g, tag[i], tsp);
        }
        g.dispose();
        // The layer is stored before the mascot frames are built; all of this runs under the
        // render lock.
        logoLayer = layer;
        mascotOpen = mascotImage(false);
        mascotBlink = mascotImage(true);
    }

    private static void logo(Graphics2D g, double t) {
        if (logoLayer == null) {
            buildLogo();
        }
        // The logo bobs +/- 2 px with a period of about 4.5 s.
        int bob = (int) Math.round(2 * Math.sin(t * 1.4));
        g.drawImage(logoLayer, 0, logoTop + bob, null);

        // shine sweeping across the word for 0.9 s every 6 s
        double phase = t % 6.0 / 0.9;
        // phase = (t mod 6) / 0.9 is below 1 only during the first 0.9 s of every 6 s. Example t =
        // 6.45 gives 0.5, so the sweep is mid-word.
        if (phase < 1) {
            Rectangle2D b = wordShape.getBounds2D();
            // The sweep centre travels from 40 px left of the word to 40 px right of it.
            double cx = b.getX() - 40 + (b.getWidth() + 80) * phase;
            Shape clip = g.getClip();
            // The bob is applied before clipping, so wordShape lines up with the blitted layer;
            // logoTop and the layer's -top translation cancel out.
            g.translate(0, bob);
            g.clip(wordShape);
            g.setPaint(new GradientPaint((float) (cx - 26), 0, new Color(255, 255, 255, 0),
                    (float) cx, 0, new Color(255, 255, 230, 150), true));
            AffineTransform at = g.getTransform();
            // The shear maps x to x - 0.35y, so adding 0.35 * top to the rectangle's x makes its
            // top edge start at cx - 26 and lean left going down.
            g.shear(-0.35, 0);
            g.fill(new Rectangle2D.Double(cx - 26 + b.getY() * 0.35, b.getY(), 52, b.getHeight()));
            g.setTransform(at);
            g.setClip(clip);
            g.translate(0, -bob);
        }

        // The mascot bobs +/- 3 px, 0.9 rad out of phase with the word.
        int mbob = (int) Math.round(3 * Math.sin(t * 1.4 + 0.9));
        // Two independent timers (0.13 s every 4.3 s, and 0.11 s every 9.7 s offset by 1.1) make
        // the blinks irregular.
        boolean blink = t % 4.3 < 0.13 || (t + 1.1) % 9.7 < 0.11;
        // The -4 offsets undo the inset inside the mascot image, so the body starts at mascotX,
        // mascotY.
        g.drawImage(blink ? mascotBlink : mascotOpen, mascotX - 4, mascotY - 4 + mbob, null);
        if (CHRISTMAS) {
            scarf(g, mascotX - 4, mascotY - 4 + mbob);
        }
    }

    /**
     * Unscaled silhouette from about x 5 to 115 and y 30 to 98, shared by the mascot frames and
     * the logo glow.
     */
    private static GeneralPath mascotBody() {
        GeneralPath p = new GeneralPath();
        p.moveTo(20, 98);
        p.curveTo(6, 98, 5, 82, 16, 77);
        p.curveTo(18, 48, 37, 30, 60, 30);
        p.curveTo(83, 30, 102, 48, 104, 77);
        p.curveTo(115, 82, 114, 98, 100, 98);
        p.closePath();
        return p;
    }

    private static BufferedImage mascotImage(boolean blink) {
        // The image is about 122 x 119 px: the scaled body plus 4 px of inset on each side.
        int size = (int) Math.ceil(120 * MASCOT_SCALE) + 8;      // +4 drawn inset
        BufferedImage img = argb(size,
                (int) Math.ceil(116 * MASCOT_SCALE) + 8);
        Graphics2D g = img.createGraphics();
        hints(g);
        // drawn at a +4,+4 inset so the outline strokes never meet the raster edge
        g.translate(4, 4);
        g.scale(0.95, 0.95);
        BasicStroke ink = new BasicStroke(2.6f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);

        // ground shadow
        g.setColor(new Color(0, 0, 0, 90));
        // A dark ellipse under the body at y 96..106 grounds the blob.
        g.fill(new Ellipse2D.Double(14, 96, 92, 10));

        // body: blob plus three drips, lit from the upper left
        Area body = new Area(mascotBody());
        // Three drips at x 38, 58 and 80 with stem lengths 10, 6 and 8 are unioned into the body
        // so one fill and one outline cover all of them.
        for (double[] d : new double[][]{{38, 10}, {58, 6}, {80, 8}}) {
            body.add(new Area(new RoundRectangle2D.Double(d[0] - 4, 92, 8, d[1] + 6, 8, 8)));
            body.add(new Area(
                    new Ellipse2D.Double(d[0] - 5, 92 + d[1], 10, 10)));
        }
        // The light centre at (46, 50) shades the body from the upper left.
        g.setPaint(new RadialGradientPaint(46f, 50f, 72f, new float[]{0f, 0.45f, 1f},
                new Color[]{GOOP_LIGHT, new Color(0x86D146), new Color(0x2F7A1C)}));
        g.fill(body);
        g.setColor(GOOP_OUTLINE);
        g.setStroke(ink);
        g.draw(body);

        // shine
        AffineTransform at = g.getTransform();
        // The highlight ellipse is rotated -32 degrees about (40, 50); the transform is restored
        // before the small round glint is drawn.
        g.rotate(Math.toRadians(-32), 40, 50);
        g.setColor(new Color(255, 255, 255, 140));
        g.fill(new Ellipse2D.Double(31, 45, 18, 9));
        g.setTransform(at);
        g.setColor(new Color(255, 255, 255, 150));
        g.fill(new Ellipse2D.Double(51, 39, 4, 4));

        // eyes
        if (blink) {
            // Closed eyes are two downward-curving arcs in the outline colour, replacing the
            // whites and pupils.
            g.setColor(GOOP_OUTLINE);
            g.setStroke(new BasicStroke(2.6f, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND));
            GeneralPath l = new GeneralPath();
            l.moveTo(41, 63);
            l.quadTo(48, 68, 55, 63);
            GeneralPath r = new GeneralPath();
            r.moveTo(65, 63);
            r.quadTo(72, 68, 79, 63);
            g.draw(l);
            g.draw(r);
        } else {
            // Side 0 is the left eye (centre x 48) and side 1 the right (x 72).
            for (int side = 0; side < 2; side++) {
                double ex = side == 0 ? 48 : 72;
                g.setColor(Color.WHITE);
                g.fill(new Ellipse2D.Double(ex - 7, 53, 14, 17));
                g.setColor(GOOP_OUTLINE);
                g.setStroke(new BasicStroke(1.8f));
                g.draw(new Ellipse2D.Double(ex - 7, 53, 14, 17));
                double px = ex + (side == 0 ? 1.8 : -1.8);          // pupils look inward
                g.setColor(GOOP_INK);
                g.fill(new Ellipse2D.Double(px - 3.8, 59, 7.6, 7.6));
                g.setColor(Color.WHITE);
                g.fill(new Ellipse2D.Double(px - 0.6, 59.8, 2.6, 2.6));
            }
        }

        // eyebrows
        g.setColor(GOOP_OUTLINE);
        g.setStroke(new BasicStroke(2.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath bl = new GeneralPath();
        bl.moveTo(39, 48);
        bl.quadTo(46, 46, 55, 52);
        GeneralPath br = new GeneralPath();
        br.moveTo(81, 48);
        br.quadTo(74, 46, 65, 52);
        g.draw(bl);
        g.draw(br);

        // grin + two little fangs
        GeneralPath grin = new GeneralPath();
        grin.moveTo(45, 76);
        grin.quadTo(60, 92, 75, 76);
        grin.quadTo(60, 82, 45, 76);
        grin.closePath();
        g.setColor(new Color(0x1A0D0D));
        g.fill(grin);
        g.setColor(GOOP_OUTLINE);
        g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(grin);
        g.setColor(Color.WHITE);
        GeneralPath fangs = new GeneralPath();
        fangs.moveTo(51, 79.5);
        fangs.lineTo(53.5, 85);
        fangs.lineTo(56, 80.6);
        fangs.closePath();
        fangs.moveTo(64, 80.6);
        fangs.lineTo(66.5, 85);
        fangs.lineTo(69, 79.5);
        fangs.closePath();
        g.fill(fangs);

        // --- the crown: three points on a band with a center gem, tilted.
        // Drawn last so it sits over everything.
        g.rotate(Math.toRadians(-11), 60, 26);
        // The -11 degree rotation about (60, 26) applies to the crown, band, tip balls, gem and
        // studs. It is never undone, because the Graphics is disposed right after.
        GeneralPath crown = new GeneralPath();
        crown.moveTo(44, 33);
        crown.lineTo(45.5, 14);        // outer-left point
        crown.lineTo(53, 23);
        crown.lineTo(60, 8);           // center point
        crown.lineTo(67, 23);
        crown.lineTo(74.5, 14);        // outer-right point
        crown.lineTo(76, 33);
        crown.closePath();
        // One gradient (y 8..36) is shared by the crown and its band so their shading matches.
        LinearGradientPaint gold = new LinearGradientPaint(0, 8, 0, 36,
                new float[]{0f, 0.5f, 1f},
                new Color[]{GOLD_PALE, GOLD_BRIGHT, GOLD_DEEP});
        g.setPaint(gold);
        g.fill(crown);
        g.setColor(GOLD_INK);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(crown);
        RoundRectangle2D band = new RoundRectangle2D.Double(43, 28, 34, 7, 3, 3);
        g.setPaint(gold);
        g.fill(band);
        g.setColor(GOLD_INK);
        g.draw(band);
        // pale gold balls on the point tips
        for (double[] tip : new double[][]{{45.5, 14}, {60, 8}, {74.5, 14}}) {
            // Balls are centred on the three point tips listed in the loop header.
            g.setColor(GOLD_PALE);
            g.fill(new Ellipse2D.Double(tip[0] - 2.2, tip[1] - 2.2, 4.4, 4.4));
        }
        // center gem: red teardrop sitting on the band
        GeneralPath gem = new GeneralPath();
        // A teardrop from its tip at y 17 down to about y 29, sitting over the band.
        gem.moveTo(60, 17);
        gem.quadTo(55.5, 23, 56, 25.5);
        gem.quadTo(60, 29.5, 64, 25.5);
        gem.quadTo(64.5, 23, 60, 17);
        gem.closePath();
        g.setPaint(new GradientPaint(0, 17, new Color(0xFF5A52), 0, 28, new Color(0x8E0F18)));
        g.fill(gem);
        g.setColor(new Color(0x4A0006));
        g.setStroke(new BasicStroke(1.1f));
        g.draw(gem);
        // two small green studs on the band
        g.setColor(GOOP);
        g.fill(new Ellipse2D.Double(47, 29.5, 4, 4));
        g.fill(new Ellipse2D.Double(69, 29.5, 4, 4));

        // Disposed here; the rotation applied above is discarded with it.
        g.dispose();
        return img;
    }

    // -----------------------------------------------------------------------
    // The glassy card: drop shadow, panel, rim, corner brackets and goo drips are
    // composited once into cardLayer; each frame blits it and draws the screen's
    // text and controls on top.
    // -----------------------------------------------------------------------

    // Panel geometry (artwork coords) - shared by the fields, the status pill and the
    // notice screen.
    private static final int CX = 205, CY = 172, CW = 355, CH = 199, CR = 16;
    /**
     * The inner padding gives FX = 222 and FW = 321, which the fields, status pill, wait pill and
     * fit widths all use. FX equals LOGIN_BUTTON's left edge.
     */
    private static final int PAD = 17;
    private static final int FX = CX + PAD, FW = CW - PAD * 2;
    // Margin around the panel in cardLayer, room for the blurred drop shadow.
    private static final int SHADOW = 18;
    /**
     * Built once, on first use; render, renderLoading and renderNotice all blit it at (CX -
     * SHADOW, CY - SHADOW).
     */
    private static BufferedImage cardLayer;   // shadow + panel + rim + brackets + drips

    private static void buildCard() {
        // The layer is 391 x 235 px. card() blits it 18 px up and left, so the panel's local (0,
        // 0) lands at artwork (205, 172).
        BufferedImage img = argb(CW + 36, CH + 36);     // +18 px slack per side
        Graphics2D g = img.createGraphics();
        hints(g);

        // drop shadow: the panel silhouette shifted 6 px down, blurred once
        BufferedImage sh = argb(CW + 36, CH + 36);
        Graphics2D sg = sh.createGraphics();
        hints(sg);
        sg.setColor(new Color(0, 0, 0, 200));
        // The shadow is the panel shifted 6 px down inside the 18 px margin, blurred with radius 6
        // so it spreads beyond the panel edge.
        sg.fill(new RoundRectangle2D.Double(SHADOW, SHADOW + 6, CW, CH, CR, CR));
        sg.dispose();
        g.drawImage(blur(sh, 6), 0, 0, null);

        g.translate(SHADOW, SHADOW);      // panel local origin

        // rim halo hugging the silhouette: a wide low-alpha stroke approximates a
        // diffused rim light
        g.setStroke(new BasicStroke(3f));
        g.setColor(new Color(143, 209, 79, 40));
        // A 3 px translucent green stroke just outside the panel edge.
        g.draw(new RoundRectangle2D.Double(-1.5, -1.5, CW + 3, CH + 3, CR + 3, CR + 3));

        RoundRectangle2D shape = new RoundRectangle2D.Double(0, 0, CW, CH, CR, CR);

        // glass fill: deep forest gradient
        g.setPaint(new GradientPaint(0, 0, new Color(20, 32, 25, 236),
                0, CH, new Color(8, 13, 10, 242)));
        g.fill(shape);

        // top highlight band
        g.setPaint(new GradientPaint(0, 0, new Color(143, 209, 79, 26),
                0, 60, new Color(143, 209, 79, 0)));
        // The top 60 px get a faint green wash that fades downward.
        g.fill(new RoundRectangle2D.Double(1, 1, CW - 2, 60, CR, CR));

        // gold rim fading toward the bottom
        g.setStroke(new BasicStroke(1.3f));
        g.setPaint(new GradientPaint(0, 0, GOLD_LIGHT, 0, CH, alpha(GOLD_DEEP, 150)));
        // Half-pixel offsets centre the 1.3 px stroke on pixel rows; the gold fades toward the
        // bottom.
        g.draw(new RoundRectangle2D.Double(.5, .5, CW - 1, CH - 1, CR, CR));
        // faint inner ring
        g.setColor(new Color(255, 255, 255, 18));
        g.draw(new RoundRectangle2D.Double(2.5, 2.5, CW - 5, CH - 5, CR - 3, CR - 3));

        // gold corner brackets
        g.setColor(GOLD_LIGHT);
        g.setStroke(
                new BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // k is the bracket arm length. The loop walks the corners TL, TR, BL, BR, flipping the
        // signs sx and sy. Example c = 3: from (350, 181) up to (350, 190), a rounded corner to
        // (346, 194), then left to (337, 194).
        int k = 13;
        for (int c = 0; c < 4; c++) {
            int x = c % 2 == 0 ? 5 : CW - 5, y = c < 2 ? 5 : CH - 5;
            int sx = c % 2 == 0 ? 1 : -1, sy = c < 2 ? 1 : -1;
            GeneralPath p = new GeneralPath();
            p.moveTo(x, y + sy * k);
            p.lineTo(x, y + sy * 4);
            p.quadTo(x, y, x + sx * 4, y);
            p.lineTo(x + sx * k, y);
            g.draw(p);
        }

        // goo drips along the top edge
        g.setPaint(new GradientPaint(0, -2, GOOP, 0, 12, GOOP_DARK));
        // The goo strip spans x 36..CW-36 and straddles the panel's top edge (y -2.5..2.5).
        Area goop = new Area(
                new RoundRectangle2D.Double(36, -2.5, CW - 72, 5, 5, 5));
        double[][] d = {{.12, 7}, {.27, 4}, {.46, 9}, {.63, 5}, {.81, 8}, {.93, 3}};
        double span = CW - 80.0;
        for (double[] dd : d) {
            // Drips sit at fractions of the 275 px span starting at x 40. Example .46: x = 166.5,
            // with an 11 px stem and a bead from y 6.5.
            double x = 40 + span * dd[0];
            goop.add(new Area(new RoundRectangle2D.Double(x - 3, 0, 6, dd[1] + 2,
                    6, 6)));
            goop.add(new Area(
                    new Ellipse2D.Double(x - 3.6, dd[1] - 2.5, 7.2, 7.2)));
        }
        g.fill(goop);
        g.setColor(new Color(220, 255, 170, 120));
        g.setStroke(new BasicStroke(1f));
        // A 1 px pale line just above the panel's top edge along the goo.
        g.drawLine(40, -1, CW - 40, -1);

        g.dispose();
        cardLayer = img;
    }

    private static boolean in(int[] r, int mx, int my) {
        // Inclusive on all four sides; r must hold {left, right, top, bottom} in the same space as
        // mx and my.
        return mx >= r[0] && mx <= r[1] && my >= r[2] && my <= r[3];
    }

    private static void card(Graphics2D g, State s, double t, int mx, int my) {
        if (cardLayer == null) {
            buildCard();
        }
        // The glass layer goes first; every screen branch draws its text and controls on top of
        // it.
        g.drawImage(cardLayer, CX - SHADOW, CY - SHADOW, null);

        if (s.screen == 0) {
            welcome(g, s, t, mx, my);
        } else if (s.screen == 1) {
            // Discord screen: title, up to two message lines and a spinner
            centered(g, titleFont, DISCORD, "Discord", 216);
            // The first message line goes at y 246. If it is empty, the second line takes y 246
            // instead of 264.
            int y = 246;
            if (notEmpty(s.message1)) {
                centered(g, uiFont, TEXT, s.message1, y);
                y += 18;
            }
            if (notEmpty(s.message2)) {
                centered(g, smallFont, MUTED, s.message2, y);
            }
            // 382.5 is WIDTH / 2, the artwork's horizontal centre.
            spinner(g, 382.5, 322, 14, t, DISCORD);
        } else {
            login(g, s, t, mx, my);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static void welcome(Graphics2D g, State s, double t, int mx, int my) {
        g.setFont(titleFont);
        String a = "Welcome to ", b = "Goopy's RSPS";
        // Both halves are measured together and centred as one string; the second half starts
        // where the first ends.
        FontMetrics fm = g.getFontMetrics();
        int tw = fm.stringWidth(a) + fm.stringWidth(b);
        int x = (WIDTH - tw) / 2, y = 212;
        shadowText(g, a, x, y, TEXT);
        shadowText(g, b, x + fm.stringWidth(a), y, GOOP_LIGHT);

        centered(g, smallFont, MUTED, "Log in with your Goopy's RSPS account.", 232);

        // pills
        String[] chips = {"PvP & Wilderness", "Custom bosses", "Player market"};
        g.setFont(tinyBold);
        fm = g.getFontMetrics();
        // Each chip is its text width plus 18 (9 px padding per side) with 6 px between chips, so
        // the row can be centred as a whole.
        int gap = 6, cw = 0;
        for (String c : chips) {
            cw += fm.stringWidth(c) + 18;
        }
        cw += gap * (chips.length - 1);
        int cx = (WIDTH - cw) / 2, cy = 244;
        for (int i = 0; i < chips.length; i++) {
            int w = fm.stringWidth(chips[i]) + 18;
            // The middle chip has a gold edge, the last a purple one and the first green.
            Color edge = i == 1 ? alpha(GOLD, 170) : i == 2 ? alpha(PURPLE, 190)
                    : alpha(GOOP, 170);
            g.setColor(new Color(255, 255, 255, 10));
            g.fill(new RoundRectangle2D.Double(cx, cy, w, 18, 18, 18));
            g.setColor(edge);
            g.setStroke(new BasicStroke(1f));
            g.draw(new RoundRectangle2D.Double(cx + .5, cy + .5, w - 1, 17, 17, 17));
            g.setColor(TEXT);
            g.drawString(chips[i], cx + 9, cy + 13);
            cx += w + gap;
        }

        // play button
        int[] r = WELCOME_LOGIN;
        // The button face starts 1 px below the hit box top and is one pixel shorter: 135 x 31 at
        // (315, 276).
        primaryButton(g, r[0], r[2] + 1, r[1] - r[0], r[3] - r[2] - 1, "PLAY NOW",
                in(r, mx, my), t);

        centered(g, smallFont, MUTED,
                "New? Log in with a new name to make an account.", 332);

        // type commands tip
        g.setFont(smallFont);
        // The tip is split into three segments so "::commands" can be gold; it is centred the same
        // way as the title.
        String c1 = "Type ", c2 = "::commands", c3 = " in game to see everything you can do.";
        fm = g.getFontMetrics();
        int w = fm.stringWidth(c1) + fm.stringWidth(c2) + fm.stringWidth(c3);
        int lx = (WIDTH - w) / 2, ly = 350;
        shadowText(g, c1, lx, ly, DIM);
        shadowText(g, c2, lx + fm.stringWidth(c1), ly, GOLD_LIGHT);
        shadowText(g, c3, lx + fm.stringWidth(c1) + fm.stringWidth(c2), ly, DIM);
    }

    /**
     * Classifies the status text: empty, the default prompt or "Opening ..." is info;
     * connecting/authenticating/waiting/transfer messages are busy; anything else is
     * an error.
     */
    static int messageKind(String m1, String m2) {
        // Both lines are joined with a space and trimmed, so null or empty lines do not affect the
        // result. Example: ("", "Connecting to server") becomes "Connecting to server", which is
        // busy. Info tests run before busy tests, and anything unmatched is an error.
        String all = ((m1 == null ? "" : m1) + " " + (m2 == null ? "" : m2)).trim();
        if (all.isEmpty() || all.equals("Enter your username & password.")
                || all.startsWith("Opening ")) {
            return KIND_INFO;
        }
        if (all.startsWith("Connecting") || all.startsWith("Authenticating")
                || all.startsWith("Waiting") || all.contains("transferred in")) {
            return KIND_BUSY;
        }
        return KIND_ERROR;
    }

    /**
     * Plain tags compared by statusPill to choose colours and the icon.
     */
    private static final int KIND_INFO = 0, KIND_BUSY = 1, KIND_ERROR = 2;

    private static void login(Graphics2D g, State s, double t, int mx, int my) {
        // status pill
        statusPill(g, s, t);

        // fields
        boolean userHover = my >= USER_ROW_TOP && my < USER_ROW_BOTTOM
                && mx >= FX && mx <= FX + FW;
        // Field hover uses the artwork mouse with the half-open row bands and an inclusive x range
        // of 222..543.
        boolean passHover = my >= PASS_ROW_TOP && my < PASS_ROW_BOTTOM
                && mx >= FX && mx <= FX + FW;
        // The rows are drawn at y 230 and 253 (20 px tall) inside their hover bands. A cursor
        // value other than 0 or 1 leaves both fields inactive.
        field(g, 230, s.username, false, "Username", s.cursor == 0, userHover, t);
        field(g, 253, s.password, true, "Password", s.cursor == 1, passHover, t);

        // checkboxes
        checkbox(g, REMEMBER_USER, s.rememberUser, s.rememberUserHover, "Remember me");
        checkbox(g, REMEMBER_PASS, s.rememberPass, s.rememberPassHover, "Save password");

        // buttons (hidden while waiting on the server - a wait message appears instead)
        if (!s.hideButtons) {
            int[] l = LOGIN_BUTTON, c = CANCEL_BUTTON;
            // Both buttons are 31 px tall from top + 1; hover comes from in() on their boxes.
            primaryButton(g, l[0], l[2] + 1, l[1] - l[0], 31, "LOG IN", in(l, mx, my), t);
            secondaryButton(g, c[0], c[2] + 1, c[1] - c[0], 31, "Cancel",
                    in(c, mx, my));
        } else {
            // disabled variant spanning both buttons: a quiet outline with a spinner
            // and "Please wait..."
            int x = LOGIN_BUTTON[0], y = LOGIN_BUTTON[2] + 1;
            // The wait pill is 321 px wide, the same as FW, and covers both button slots.
            int w = CANCEL_BUTTON[1] - LOGIN_BUTTON[0];
            g.setColor(new Color(255, 255, 255, 12));
            g.fill(new RoundRectangle2D.Double(x, y, w, 31, 10, 10));
            g.setColor(alpha(GOOP, 120));
            g.setStroke(new BasicStroke(1f));
            g.draw(new RoundRectangle2D.Double(x + .5, y + .5, w - 1, 30, 10, 10));
            g.setFont(uiFont);
            FontMetrics fm = g.getFontMetrics();
            String txt = "Please wait...";
            // The text is shifted 10 px right so the spinner, placed 16 px left of it, and the
            // text are centred together.
            int tw = fm.stringWidth(txt), tx = x + (w - tw) / 2 + 10;
            spinner(g, tx - 16, y + 15.5, 6.5, t, GOOP);
            shadowText(g, txt, tx, y + 20, TEXT);
        }

        // forgot password
        g.setFont(smallFont);
        String forgot = "Forgot your password?";
        FontMetrics fm = g.getFontMetrics();
        // "Forgot your password?" is centred at baseline 356 and underlined only while
        // State.forgotHover is set.
        int fw = fm.stringWidth(forgot), fx = (WIDTH - fw) / 2, fy = 356;
        shadowText(g, forgot, fx, fy, s.forgotHover ? GOOP_LIGHT : MUTED);
        if (s.forgotHover) {
            g.setColor(alpha(GOOP_LIGHT, 180));
            g.fillRect(fx, fy + 2, fw, 1);
        }
    }

    private static void statusPill(Graphics2D g, State s, double t) {
        // tiered look: info = green, busy = gold spinner, error = red "!"
        int kind = messageKind(s.message1, s.message2);
        // The pill spans the field width at y 184..222, above the username row at 230.
        int x = FX, y = 184, w = FW, h = 38;
        // Red for errors, gold for busy, green for info; the fill uses a matching dark tint at low
        // alpha.
        Color accent = kind == KIND_ERROR ? ERROR : kind == KIND_BUSY ? GOLD_LIGHT : GOOP;
        Color fill = kind == KIND_ERROR ? new Color(120, 24, 20, 90)
                : kind == KIND_BUSY ? new Color(110, 85, 20, 70)
                : new Color(60, 120, 40, 55);
        g.setColor(fill);
        g.fill(new RoundRectangle2D.Double(x, y, w, h, 11, 11));
        g.setColor(alpha(accent, 110));
        g.setStroke(new BasicStroke(1f));
        g.draw(new RoundRectangle2D.Double(x + .5, y + .5, w - 1, h - 1, 11, 11));

        // tier icon: busy spinner / error "!" / info key - same 18px slot
        double icx = x + 20, icy = y + h / 2.0;
        // The icon sits in a slot centred 20 px from the pill's left edge, level with its middle.
        if (kind == KIND_BUSY) {
            spinner(g, icx, icy, 7, t, GOLD_LIGHT);
        } else {
            g.setColor(kind == KIND_ERROR ? ERROR_DEEP : GOOP_DARK);
            g.fill(new Ellipse2D.Double(icx - 9, icy - 9, 18, 18));
            g.setColor(alpha(Color.WHITE, 90));
            g.setStroke(new BasicStroke(1f));
            g.draw(new Ellipse2D.Double(icx - 8.5, icy - 8.5, 17, 17));
            g.setColor(Color.WHITE);
            // The error icon is a rounded bar with a dot below, forming an exclamation mark.
            if (kind == KIND_ERROR) {
                g.fill(new RoundRectangle2D.Double(icx - 1.5, icy - 5.5, 3, 7, 2, 2));
                g.fill(new Ellipse2D.Double(icx - 1.7, icy + 2.6, 3.4, 3.4));
            } else {
                g.setStroke(new BasicStroke(1.8f, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
                g.draw(new Ellipse2D.Double(icx - 5.5, icy - 3.5, 6, 6));
                g.drawLine((int) icx, (int) icy, (int) icx + 5, (int) icy);
                g.drawLine((int) icx + 3, (int) icy, (int) icx + 3, (int) icy + 3);
                g.drawLine((int) icx + 5, (int) icy, (int) icx + 5, (int) icy + 2);
            }
        }

        // text column
        int textX = x + 38, textW = w - 38 - 10;
        // Null lines are treated as empty here as well, matching messageKind.
        String m1 = s.message1 == null ? "" : s.message1;
        String m2 = s.message2 == null ? "" : s.message2;
        Color main = kind == KIND_ERROR ? new Color(0xFFD4CF) : TEXT;
        // With two lines, each is fitted independently (4 candidate fonts for the first, 11 or 10
        // pt for the second) and placed on fixed baselines 16 and 31 px down.
        if (!m1.isEmpty() && !m2.isEmpty()) {
            Font f1 = fit(g, m1, textW, uiFont, uiPlain, smallBold, smallFont);
            Font f2 = fit(g, m2, textW, smallFont, smallFont.deriveFont(10f));
            g.setFont(f1);
            shadowText(g, m1, textX, y + 16, main);
            g.setFont(f2);
            shadowText(g, m2, textX, y + 31,
                    kind == KIND_ERROR ? new Color(0xFF9D93) : MUTED);
        } else {
            String m = m1.isEmpty() ? m2 : m1;
            if (m.isEmpty()) {
                // When both lines are empty the default prompt is shown, which messageKind also
                // classifies as info.
                m = "Enter your username & password.";
            }
            Font f = fit(g, m, textW, uiFont, uiPlain, smallBold, smallFont);
            g.setFont(f);
            FontMetrics fm = g.getFontMetrics();
            // A single line is centred vertically with (h + ascent - descent) / 2. Example: ascent
            // 13 and descent 3 give y + 24.
            shadowText(g, m, textX, y + (h + fm.getAscent() - fm.getDescent()) / 2, main);
        }
    }

    /**
     * Picks the first (largest) font that fits the text in the width.
     */
    private static Font fit(Graphics2D g, String text, int maxWidth, Font... fonts) {
        // Each candidate is measured without changing g's current font. If none fits, the last
        // (smallest) one is returned anyway; an empty list would fail on fonts[-1].
        for (Font f : fonts) {
            if (g.getFontMetrics(f).stringWidth(text) <= maxWidth) {
                return f;
            }
        }
        return fonts[fonts.length - 1];
    }

    private static void field(Graphics2D g, int rowTop, String value, boolean password,
            String placeholder, boolean active, boolean hover, double t) {
        int x = FX, y = rowTop, w = FW, h = 20;
        if (active) {
            // The active field gets a soft 4 px green ring drawn just outside its border.
            g.setColor(new Color(143, 209, 79, 40));
            g.setStroke(new BasicStroke(4f));
            g.draw(new RoundRectangle2D.Double(x - 1, y - 1, w + 2, h + 2, 9, 9));
        }
        g.setPaint(new GradientPaint(0, y, active ? new Color(0x0D1711) : WELL, 0, y + h,
                active ? new Color(0x111E15) : new Color(0x0D120F)));
        g.fill(new RoundRectangle2D.Double(x, y, w, h, 7, 7));
        g.setColor(active ? GOOP : hover ? new Color(0x4A5F50) : WELL_EDGE);
        g.setStroke(new BasicStroke(active ? 1.4f : 1f));
        g.draw(new RoundRectangle2D.Double(x + .5, y + .5, w - 1, h - 1, 7, 7));

        // icon: user silhouette or padlock
        Color ic = active ? GOOP : new Color(0x6F7F72);
        g.setColor(ic);
        // The icon is centred 13 px in from the field's left edge; a divider at x + 26 separates
        // it from the text.
        double icx = x + 13, icy = y + h / 2.0;
        if (password) {
            g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The padlock shackle is an open path stroked above the filled body.
            g.draw(shackle(icx - 3.2, icy - 6.5, 6.4, 7));
            g.fill(new RoundRectangle2D.Double(icx - 5, icy - 2, 10, 7.5, 2.5, 2.5));
        } else {
            g.fill(new Ellipse2D.Double(icx - 3, icy - 6.5, 6, 6));
            GeneralPath torso = new GeneralPath();
            torso.moveTo(icx - 6, icy + 6.5);
            torso.curveTo(icx - 6, icy - .5, icx + 6, icy - .5, icx + 6, icy + 6.5);
            torso.closePath();
            g.fill(torso);
        }
        g.setColor(alpha(ic, 90));
        g.fillRect(x + 26, y + 4, 1, h - 8);

        int tx = x + 34;
        g.setFont(uiFont);
        FontMetrics fm = g.getFontMetrics();
        // The baseline centres uiFont's ascent-minus-descent in the 20 px row.
        int baseline = y + (h + fm.getAscent() - fm.getDescent()) / 2;
        int caretX;
        // An empty value shows the placeholder, nudged 4 px right when active, and the caret sits
        // at the text start.
        if (value.isEmpty()) {
            g.setFont(uiPlain);
            g.setColor(new Color(0x56645A));
            g.drawString(placeholder, tx + (active ? 4 : 0), baseline);
            caretX = tx;
        } else if (password) {
            g.setColor(TEXT);
            for (int i = 0; i < value.length(); i++) {
                // Passwords show one 6 px dot per character on a 10 px pitch. Example: 3
                // characters put the caret at tx + 31.
                g.fill(new Ellipse2D.Double(tx + i * 10, y + h / 2.0 - 3, 6, 6));
            }
            caretX = tx + value.length() * 10 + 1;
        } else {
            shadowText(g, value, tx, baseline, TEXT);
            // The caret sits 2 px after the measured text width.
            caretX = tx + fm.stringWidth(value) + 2;
        }
        // The caret is visible when floor(t * 1.7) is even, toggling about every 0.59 s, and only
        // in the active field.
        if (active && (long) (t * 1.7) % 2 == 0) {
            g.setColor(GOOP_LIGHT);
            g.fillRect(caretX, y + 4, 2, h - 8);
        }
    }

    private static Shape shackle(double x, double y, double w, double h) {
        // An open inverted U (two legs joined by a rounded top) meant to be stroked, not filled.
        GeneralPath p = new GeneralPath();
        p.moveTo(x, y + h);
        p.lineTo(x, y + w / 2.0);
        p.quadTo(x, y, x + w / 2.0, y);
        p.quadTo(x + w, y, x + w, y + w / 2.0);
        p.lineTo(x + w, y + h);
        return p;
    }

    private static void checkbox(Graphics2D g, int[] r, boolean on, boolean hover,
            String label) {
        // Only the top-left corner of the box is used; the box is a 14 px rounded square.
        int x = r[0], y = r[2];
        g.setColor(on ? new Color(0x1D3A2B) : WELL);
        g.fill(new RoundRectangle2D.Double(x, y, 14, 14, 4, 4));
        // The border is green when the box is checked or hovered, grey otherwise.
        g.setColor(!on && !hover ? new Color(0x4A5C4D) : GOOP);
        g.setStroke(new BasicStroke(1.2f));
        g.draw(new RoundRectangle2D.Double(x + .5, y + .5, 13, 13, 4, 4));
        if (on) {
            g.setColor(GOOP_LIGHT);
            g.setStroke(
                    new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            GeneralPath tick = new GeneralPath();
            tick.moveTo(x + 3.2, y + 7.2);
            tick.lineTo(x + 6, y + 10.3);
            tick.lineTo(x + 11, y + 3.8);
            g.draw(tick);
        }
        g.setFont(smallFont);
        // The label starts 20 px right of the box and brightens while hovered.
        shadowText(g, label, x + 20, y + 11, hover ? TEXT : MUTED);
    }

    /**
     * Primary "go" button: glossy goopy gradient with a top highlight; on hover, glow
     * rings and a shine sweeping across about every 1.1 s, clipped to the rounded
     * shape.
     */
    private static void primaryButton(Graphics2D g, int x, int y, int w, int h, String label,
            boolean over, double t) {
        // glow rings when hovering
        if (over) {
            // Three rings of the same translucent green, widest first (7.5, 5, 2.5 px), overlap so
            // the glow is strongest near the edge.
            for (int i = 3; i >= 1; i--) {
                g.setColor(new Color(143, 209, 79, 22));
                g.setStroke(new BasicStroke(i * 2.5f));
                g.draw(new RoundRectangle2D.Double(x, y, w, h, 12, 12));
            }
        }
        RoundRectangle2D shape = new RoundRectangle2D.Double(x, y, w, h, 12, 12);
        g.setPaint(new LinearGradientPaint(0, y, 0, y + h, new float[]{0, 0.5f, 1},
                over ? new Color[]{GOOP_PALE, new Color(0x9EE05A), GOOP_MID
                } : new Color[]{new Color(0xB8EC7C), GOOP, GOOP_DARK}));
        g.fill(shape);
        // top highlight half
        g.setPaint(new GradientPaint(0, y, new Color(255, 255, 255, 110),
                0, y + h * .5f, new Color(255, 255, 255, 10)));
        // The white highlight covers the top 48% and fades to nearly transparent by mid-height.
        g.fill(new RoundRectangle2D.Double(x + 2, y + 1.5, w - 4, h * .48, 10, 10));
        // sweep
        if (over) {
            // One pass takes 1 / 0.9, about 1.1 s, moving from 30 px left of the button to 30 px
            // right of it.
            double p = (t * .9) % 1.0;
            Shape clip = g.getClip();
            g.clip(shape);
            double sx = x - 30 + (w + 60) * p;
            // A cyclic gradient reflects, so the 36 px band ramps up to full brightness at sx and
            // back down, and is clipped to the rounded shape.
            g.setPaint(new GradientPaint((float) (sx - 18), 0, new Color(255, 255, 255, 0),
                    (float) sx, 0, new Color(255, 255, 255, 90), true));
            g.fill(new Rectangle2D.Double(sx - 18, y, 36, h));
            g.setClip(clip);
        }

        g.setColor(GOOP_INK);
        g.setStroke(new BasicStroke(1.3f));
        // The ink outline is drawn after the sweep so the highlight never covers the edge.
        g.draw(new RoundRectangle2D.Double(x + .5, y + .5, w - 1, h - 1, 12, 12));

        g.setFont(uiFont);
        // The label is letter-spaced by 2 px and centred, with a pale copy 1 px lower for an
        // embossed look.
        int sp = 2, tw = spacedWidth(g, label, sp);
        FontMetrics fm = g.getFontMetrics();
        int tx = x + (w - tw) / 2, ty = y + (h + fm.getAscent() - fm.getDescent()) / 2;
        g.setColor(new Color(255, 255, 255, 120));
        drawSpaced(g, label, tx, ty + 1, sp);
        g.setColor(GOOP_INK);
        drawSpaced(g, label, tx, ty, sp);
    }

    private static void secondaryButton(Graphics2D g, int x, int y, int w, int h,
            String label, boolean over) {
        RoundRectangle2D shape = new RoundRectangle2D.Double(x, y, w, h, 12, 12);
        g.setPaint(new GradientPaint(0, y, over ? new Color(0x2B3A31) : new Color(0x1D2822),
                0, y + h, over ? new Color(0x18221C) : new Color(0x101612)));
        g.fill(shape);
        // gold edge
        g.setColor(over ? GOLD_LIGHT : alpha(GOLD, 150));
        g.setStroke(new BasicStroke(1.1f));
        g.draw(new RoundRectangle2D.Double(x + .5, y + .5, w - 1, h - 1, 12, 12));
        g.setFont(uiFont);
        FontMetrics fm = g.getFontMetrics();
        // The secondary label is centred without letter spacing and turns gold on hover.
        int tx = x + (w - fm.stringWidth(label)) / 2,
                ty = y + (h + fm.getAscent() - fm.getDescent()) / 2;
        shadowText(g, label, tx, ty, over ? GOLD_LIGHT : TEXT);
    }

    /**
     * Rotating ring of 8 dots with a fading trail.
     */
    private static void spinner(Graphics2D g, double cx, double cy, double r, double t, Color c) {
        // The head advances 10 positions per second around 8 dots starting at the top. Each dot's
        // alpha is 255 - age * 28. Example step 3: dot 3 is 255, dot 2 is 227, dot 4 (age 7) is
        // 59.
        int step = (int) (t * 10) % 8;
        // The dot size is 42% of the radius, at least 2.4 px. Example r 14 gives 5.88 px and r 6.5
        // gives 2.73 px.
        double dot = Math.max(2.4, r * .42);
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4 - Math.PI / 2;
            int age = (step - i + 8) % 8;
            g.setColor(alpha(c, 255 - age * 28));
            g.fill(new Ellipse2D.Double(cx + r * Math.cos(a) - dot / 2, cy + r * Math.sin(a) - dot / 2,
                    dot, dot));
        }
    }

    // -----------------------------------------------------------------------
    // Footer: world badge, website link, music toggle
    // -----------------------------------------------------------------------

    private static void footer(Graphics2D g, State s, int w, int h, double t) {
        // world badge (bottom-left)
        int bx = 12, by = h - 50, bw = 128, bh = 38;
        // The footer is laid out in canvas pixels, with the badge anchored 12 px from the left and
        // 50 px from the bottom.
        g.setColor(new Color(10, 16, 12, 215));
        g.fill(new RoundRectangle2D.Double(bx, by, bw, bh, 12, 12));
        g.setColor(alpha(GOLD, 140));
        g.setStroke(new BasicStroke(1f));
        g.draw(new RoundRectangle2D.Double(bx + .5, by + .5, bw - 1, bh - 1, 12, 12));
        // pulse runs 0..1 with a period of about 2.1 s. The halo grows from 12 to 18 px while
        // staying centred at (bx + 15, by + 19), the same centre as the solid dot.
        double pulse = .5 + .5 * Math.sin(t * 3);
        g.setColor(alpha(GOOP, (int) (50 + 70 * pulse)));
        g.fill(new Ellipse2D.Double(bx + 9 - 3 * pulse, by + 13 - 3 * pulse, 12 + 6 * pulse,
                12 + 6 * pulse));
        g.setColor(GOOP_LIGHT);
        g.fill(new Ellipse2D.Double(bx + 11, by + 15, 8, 8));
        g.setFont(uiFont);
        shadowText(g, "World 1", bx + 28, by + 17, TEXT);
        g.setFont(smallFont);
        shadowText(g, "Main world", bx + 28, by + 31, MUTED);

        // website link (bottom-center)
        if (s.showWebsite) {
            // The link is tested against the untranslated mouse because websiteLink returns canvas
            // coordinates.
            int[] r = websiteLink(w, h);
            boolean over = in(r, s.mouseX, s.mouseY);
            g.setFont(smallBold);
            String site = "greenhollow.example";
            FontMetrics fm = g.getFontMetrics();
            // The text shifts 7 px right so the globe, drawn 10 px left of it, and the text are
            // centred together; the baseline is 6 px above the link's bottom.
            int tw = fm.stringWidth(site), tx = (r[0] + r[1]) / 2 - tw / 2 + 7, ty = r[3] - 6;
            Color c = over ? GOOP_LIGHT : new Color(0xB7C4AD);
            // globe glyph
            double gx = tx - 10, gy = ty - 4;
            // The globe is an outer circle, a narrow meridian ellipse and an equator line.
            g.setColor(c);
            g.setStroke(new BasicStroke(1.1f));
            g.draw(new Ellipse2D.Double(gx - 5, gy - 5, 10, 10));
            g.draw(new Ellipse2D.Double(gx - 2.2, gy - 5, 4.4, 10));
            g.drawLine((int) (gx - 5), (int) gy, (int) (gx + 5), (int) gy);
            shadowText(g, site, tx, ty, c);
            if (over) {
                g.setColor(alpha(GOOP_LIGHT, 180));
                g.fillRect(tx, ty + 2, tw, 1);
            }
        }

        // music toggle (bottom-right)
        int[] m = musicButton(w, h);
        // Hover is tested in canvas coordinates, like the website link.
        boolean over = in(m, s.mouseX, s.mouseY);
        int mx = m[0], my = m[2], mw = m[1] - m[0], mh = m[3] - m[2];
        g.setColor(new Color(10, 16, 12, 215));
        g.fill(new RoundRectangle2D.Double(mx, my, mw, mh, 10, 10));
        g.setColor(over ? GOLD_LIGHT : alpha(GOLD, 140));
        g.setStroke(new BasicStroke(1f));
        g.draw(new RoundRectangle2D.Double(mx + .5, my + .5, mw - 1, mh - 1, 10, 10));
        // The two-note glyph is bright when music is on and grey when off; off also adds a red
        // diagonal slash across the button.
        Color nc = s.music ? GOOP_LIGHT : new Color(0x5A6B5D);
        g.setColor(nc);
        g.fill(new Ellipse2D.Double(mx + 8, my + 19, 8, 7));
        g.fill(new Ellipse2D.Double(mx + 18, my + 16, 8, 7));
        g.setStroke(new BasicStroke(2f));
        g.drawLine(mx + 15, my + 22, mx + 15, my + 8);
        g.drawLine(mx + 25, my + 19, mx + 25, my + 6);
        g.drawLine(mx + 15, my + 8, mx + 25, my + 6);
        if (!s.music) {
            g.setColor(ERROR);
            g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawLine(mx + 6, my + 6, mx + mw - 6, my + mh - 6);
        }
    }

    // -----------------------------------------------------------------------
    // Loading screen: same background, logo and card as render(), with a
    // progress bar and the current task.
    // -----------------------------------------------------------------------

    /**
     * The loading state's own back buffer (rebuilt only when the canvas changes).
     */
    private static BufferedImage loadingFrame;

    /**
     * Renders the loading card for the given canvas size, progress (0..100) and
     * current-task text.
     */
    public static BufferedImage renderLoading(int canvasWidth, int canvasHeight, int percent,
            String text, boolean lite) {
        // Uses the same hour-wrapped clock as render(State).
        return renderLoading(canvasWidth, canvasHeight, percent, text, lite,
                System.currentTimeMillis() % 3_600_000 / 1000.0);
    }

    /**
     * Renders one loading frame on a daemon background thread so the background,
     * logo and card caches are built ahead of time; any failure is ignored.
     */
    public static Thread prewarmAsync(int canvasWidth, int canvasHeight, boolean lite) {
        // Runs one full loading frame at t = 0. Because renderLoading is synchronized, a render on
        // another thread waits for it. It warms the background for this size and lite flag, plus
        // the logo, card, hill and sprite caches. The thread is returned so the caller can join
        // it.
        Thread t = new Thread(() -> {
            try {
                renderLoading(canvasWidth, canvasHeight, 0, "Starting up", lite, 0);
            } catch (Throwable ignored) {
            }
        }, "goopy-loading-prewarm");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Shares the background, logo and card caches with render() but draws into its own buffer, so
     * it never overwrites the image render() returned. No footer is drawn.
     */
    public static synchronized BufferedImage renderLoading(int canvasWidth, int canvasHeight,
            int percent, String text, boolean lite, double t) {
        fonts();
        int w = canvasSize(canvasWidth, WIDTH), h = canvasSize(canvasHeight, HEIGHT);
        if (loadingFrame == null || loadingFrame.getWidth() != w
                || loadingFrame.getHeight() != h) {
            loadingFrame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = loadingFrame.createGraphics();
        hints(g);

        background(g, w, h, t, lite);
        int ox = originX(w), oy = originY(h);
        g.translate(ox, oy);
        logo(g, t);
        // The card may not exist yet if render() has never been called.
        if (cardLayer == null) {
            buildCard();
        }
        g.drawImage(cardLayer, CX - SHADOW, CY - SHADOW, null);
        // Percent is clamped to 0..100 and a null task becomes "", so loadingCard draws no spinner
        // for it.
        loadingCard(g, Math.max(0, Math.min(100, percent)), text == null ? "" : text, t);
        g.dispose();

        return loadingFrame;
    }

    /**
     * Drops the loading canvas once the game has taken the screen.
     */
    public static synchronized void loadingDone() {
        // Only this reference is cleared; the next renderLoading or renderNotice allocates a new
        // buffer, while the background, logo and card caches stay.
        loadingFrame = null;
    }

    private static void loadingCard(Graphics2D g, int percent, String text, double t) {
        g.setFont(titleFont);
        String a = "Loading ", b = "Goopy's RSPS";
        FontMetrics fm = g.getFontMetrics();
        int tw = fm.stringWidth(a) + fm.stringWidth(b);
        int x = (WIDTH - tw) / 2, y = 214;
        shadowText(g, a, x, y, TEXT);
        shadowText(g, b, x + fm.stringWidth(a), y, GOOP_LIGHT);

        centered(g, smallFont, MUTED, "Please wait - the game is getting ready.", 234);

        // progress bar with a rounded fill and a glossy highlight
        int bx = 230, by = 256, bw = 305, bh = 26;
        // A fully rounded well (arc equal to its height).
        RoundRectangle2D well = new RoundRectangle2D.Double(bx, by, bw, bh, bh, bh);
        g.setColor(WELL);
        g.fill(well);
        g.setColor(WELL_EDGE);
        g.setStroke(new BasicStroke(1f));
        g.draw(new RoundRectangle2D.Double(bx + .5, by + .5, bw - 1, bh - 1, bh, bh));
        // The fill scales the 301 px inner width. Example 50%: round(150.5) = 151 px. At 5%,
        // round(15.05) = 15 is raised to 22 on the next line.
        int fill = (int) Math.round((bw - 4) * percent / 100.0);
        if (fill > 0) {
            int fw = Math.max(bh - 4, fill);            // keep the round cap whole
            RoundRectangle2D bar = new RoundRectangle2D.Double(bx + 2, by + 2, fw, bh - 4,
                    bh - 4, bh - 4);
            g.setPaint(new LinearGradientPaint(0, by + 2, 0, by + bh - 2,
                    new float[]{0, 0.5f, 1}, new Color[]{new Color(0xB8EC7C),
                    GOOP, GOOP_DARK}));
            g.fill(bar);
            // top gloss
            g.setPaint(new GradientPaint(0, by + 2, new Color(255, 255, 255, 110),
                    0, by + bh * .55f, new Color(255, 255, 255, 0)));
            g.fill(new RoundRectangle2D.Double(bx + 4, by + 3, Math.max(0, fw - 4),
                    (bh - 4) * .45, bh - 8, bh - 8));
            g.setColor(GOOP_INK);
            g.setStroke(new BasicStroke(1f));
            g.draw(new RoundRectangle2D.Double(bx + 2.5, by + 2.5, fw - 1, bh - 5, bh - 5,
                    bh - 5));
        }
        g.setFont(uiFont);
        fm = g.getFontMetrics();
        // The percentage is centred over the whole bar with a 1 px dark shadow.
        String pct = percent + "%";
        int px = bx + (bw - fm.stringWidth(pct)) / 2,
                py = by + (bh + fm.getAscent() - fm.getDescent()) / 2;
        g.setColor(new Color(0, 0, 0, 150));
        g.drawString(pct, px + 1, py + 1);
        g.setColor(Color.WHITE);
        g.drawString(pct, px, py);

        // current task + spinner
        Font f = fit(g, text, FW - 40, uiFont, uiPlain, smallBold, smallFont);
        g.setFont(f);
        fm = g.getFontMetrics();
        // The text shifts 10 px right so the spinner and text are centred together; the spinner is
        // centred on the middle of the text's ascent.
        int sw = fm.stringWidth(text), sx = (WIDTH - sw) / 2 + 10, sy = 308;
        // An empty task draws neither the spinner nor text.
        if (!text.isEmpty()) {
            spinner(g, sx - 16, sy - fm.getAscent() / 2.0 + 1, 6.5, t, GOLD_LIGHT);
            shadowText(g, text, sx, sy, TEXT);
        }

        centered(g, smallFont, DIM,
                "The first start can take a little longer.", 348);
    }

    /**
     * Renders the notice variant of the card: a red title plus up to 7 centred body
     * lines (lines starting with two spaces are muted; over-long lines get a middle
     * ellipsis).
     */
    public static synchronized BufferedImage renderNotice(int canvasWidth, int canvasHeight,
            String title, String[] lines, boolean lite) {
        // Reuses loadingFrame, so a notice and a loading frame share one buffer and each
        // overwrites the other. The time comes from its own clock call.
        fonts();
        int w = canvasSize(canvasWidth, WIDTH), h = canvasSize(canvasHeight, HEIGHT);
        if (loadingFrame == null || loadingFrame.getWidth() != w
                || loadingFrame.getHeight() != h) {
            loadingFrame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        double t = System.currentTimeMillis() % 3_600_000 / 1000.0;
        Graphics2D g = loadingFrame.createGraphics();
        hints(g);

        background(g, w, h, t, lite);
        int ox = originX(w), oy = originY(h);
        g.translate(ox, oy);
        logo(g, t);
        if (cardLayer == null) {
            buildCard();
        }
        g.drawImage(cardLayer, CX - SHADOW, CY - SHADOW, null);

        // The title is fitted to FW - 10 between two fonts and drawn in red.
        Font tf = fit(g, title, FW - 10, titleFont, uiFont);
        centered(g, tf, ERROR, title, 210);

        int y = 236;
        for (String line : lines) {
            // Lines start at y 236 on a 19 px pitch and stop once y passes 361: 236, 255, ..., 350
            // gives at most 7 lines. The array and its entries must be non-null.
            if (y > 361) {
                break;
            }
            // The font is fitted to the raw line, but the trimmed text is drawn. The muted colour
            // is chosen from the raw line's two leading spaces.
            Font lf = fit(g, line, FW - 6, uiPlain, smallFont, smallFont.deriveFont(10f));
            String shown = line.trim();
            FontMetrics lm = g.getFontMetrics(lf);
            if (lm.stringWidth(shown) > FW - 6) {
                // middle ellipsis keeps BOTH ends of a path visible
                String full = shown;
                // Removes one more middle character per attempt, keeping the left half and the
                // slightly longer right half. Example: 40 characters with cut 1 give 19 + "..." +
                // 20. If nothing fits before cut reaches length - 8, the full trimmed line is
                // drawn.
                for (int cut = 1; cut < full.length() - 8; cut++) {
                    int left = (full.length() - cut) / 2, right = full.length() - cut - left;
                    String cand = full.substring(0, left) + "..."
                            + full.substring(full.length() - right);
                    if (lm.stringWidth(cand) <= FW - 6) {
                        shown = cand;
                        break;
                    }
                }
            }
            centered(g, lf, line.startsWith("  ") ? MUTED : TEXT, shown, y);
            y += 19;
        }
        g.dispose();
        return loadingFrame;
    }

    // -----------------------------------------------------------------------
    // Primitive helpers
    // -----------------------------------------------------------------------

    /**
     * Drop shadow text (offset 1px down-right), used for all on-card copy.
     */
    private static void shadowText(Graphics2D g, String text, int x, int y, Color c) {
        g.setColor(new Color(0, 0, 0, 170));
        // The shadow is drawn first; g's colour is left as c afterwards.
        g.drawString(text, x + 1, y + 1);
        g.setColor(c);
        g.drawString(text, x, y);
    }

    private static void centered(Graphics2D g, Font f, Color c, String text, int y) {
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        // Centres on WIDTH in artwork coordinates, so it only lines up after the origin
        // translation; g's font is left as f.
        shadowText(g, text, (WIDTH - fm.stringWidth(text)) / 2, y, c);
    }

    private static int spacedWidth(Graphics2D g, String text, int spacing) {
        FontMetrics fm = g.getFontMetrics();
        // Spacing is added between letters only, not after the last. Example "RSPS" at spacing 9:
        // its string width plus 27.
        return fm.stringWidth(text) + spacing * Math.max(0, text.length() - 1);
    }

    private static void drawSpaced(Graphics2D g, String text, int x, int y, int spacing) {
        FontMetrics fm = g.getFontMetrics();
        // Each character advances by its own width plus the spacing, the same stepping
        // spacedOutline uses.
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            g.drawString(ch, x, y);
            x += fm.stringWidth(ch) + spacing;
        }
    }

    private static Shape spacedOutline(Graphics2D g, String text, int x, int y, int spacing) {
        FontMetrics fm = g.getFontMetrics();
        FontRenderContext frc = g.getFontRenderContext();
        Area a = new Area();
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            // Glyph outlines are built with g's current font and render context and unioned into
            // one Area, so callers can stroke and gradient-fill the spaced text.
            a.add(new Area(new TextLayout(ch, g.getFont(), frc).getOutline(
                    AffineTransform.getTranslateInstance(x, y))));
            x += fm.stringWidth(ch) + spacing;
        }
        return a;
    }

    private static void diamond(Graphics2D g, double cx, double cy, double r, Color c) {
        // Four points at distance r above, right, below and left of the centre; g's colour is left
        // as c.
        GeneralPath p = new GeneralPath();
        p.moveTo(cx, cy - r);
        p.lineTo(cx + r, cy);
        p.lineTo(cx, cy + r);
        p.lineTo(cx - r, cy);
        p.closePath();
        g.setColor(c);
        g.fill(p);
    }
}
