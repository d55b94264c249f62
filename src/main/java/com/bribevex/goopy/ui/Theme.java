package com.bribevex.goopy.ui;

/**
 * The UI palette and layout metrics. The surface and accent colours are mutable and swap
 * between three seasonal palettes (normal, Halloween, winter) through {@link #setSeason};
 * screens read these fields each frame so the swap applies everywhere.
 */
public final class Theme {

    private Theme() {
    }

    // ---- season selector ----
    public static final int SEASON_GOOPY = 0;
    /**
     * setSeason treats any value other than these two as SEASON_GOOPY.
     */
    public static final int SEASON_HALLOWEEN = 1;
    public static final int SEASON_WINTER = 2;

    /** Active season 0..2. */
    private static volatile int season = SEASON_GOOPY;

    /** Bumped each time {@link #setSeason} swaps the palette, so cached surfaces can tell
        when to rebuild. */
    public static volatile int version;

    /** Current season in {@code 0..2}. */
    public static int season() {
        return season;
    }

    /**
     * Swap the season-dependent colours. Unknown values fall back to normal; a no-op when
     * already set. Synchronized so the colour fields and {@link #version} change together.
     */
    public static synchronized void setSeason(int s) {
        if (s != SEASON_HALLOWEEN && s != SEASON_WINTER) s = SEASON_GOOPY;
        // Returning early on the same season keeps version from bumping, so caches are not rebuilt
        // needlessly.
        if (s == season) return;
        season = s;
        boolean h = s == SEASON_HALLOWEEN;
        if (s == SEASON_WINTER) {
            BG_TOP = 0x15202E;
            BG_BOTTOM = 0x090E16;
            TITLE_TOP = 0x1D2C40;
            TITLE_BOTTOM = 0x101824;
            WELL_EDGE = 0x1C2A3A;
            CARD = 0x142030;
            CARD_TOP = 0x1A283C;
            CARD_HOVER = 0x22344C;
            CARD_SELECTED = 0x1D3A5A;
            CARD_EDGE_LIGHT = 0x2A3E56;
            // re-cast accents onto ice blue.
            EMERALD = 0x5CC8FF;
            EMERALD_LIGHT = 0xB8ECFF;
            EMERALD_DARK = 0x1C5A86;
            // Winter bumps version and returns here, before the shared assignments below.
            version++;
            return;
        }
        // Halloween surfaces, or back to the normal ones
        BG_TOP   = h ? 0x1D1622 : 0x18201C;
        BG_BOTTOM = h ? 0x0D0A10 : 0x0B0E0D;
        TITLE_TOP = h ? 0x2B2030 : 0x232D27;
        TITLE_BOTTOM = h ? 0x18121B : 0x141A17;
        WELL_EDGE = h ? 0x2A1E2C : 0x1E2621;
        CARD     = h ? 0x1D1621 : 0x18211C;
        CARD_TOP  = h ? 0x241B28 : 0x1D2822;
        CARD_HOVER = h ? 0x2E2232 : 0x22302A;
        CARD_SELECTED = h ? 0x40250F : 0x1D3A2B;
        CARD_EDGE_LIGHT = h ? 0x3A2C3E : 0x2C3A32;
        // Halloween re-casts the accents onto orange.
        EMERALD        = h ? 0xFF8A1F : 0x2FBF71;
        EMERALD_LIGHT  = h ? 0xFFC078 : 0x7BEAA9;
        EMERALD_DARK   = h ? 0x8A3D0B : 0x16613B;
        // GOLD and DANGER colours are the same in every season.
        version++;
    }

    // ---- background ----
    public static int BG_TOP = 0x18201C;   // main backplate top
    public static int BG_BOTTOM = 0x0B0E0D;   // main backplate bottom
    public static final int BG_NOISE = 5;
    public static int TITLE_TOP = 0x232D27;       // title strip top
    public static int TITLE_BOTTOM = 0x141A17;    // title strip bottom

    // ---- pane well ----
    public static final int WELL = 0x090C0B;
    /**
     * WELL is final, but its edge follows the season.
     */
    public static int WELL_EDGE = 0x1E2621;
    // Card system (menu buttons / sub-panel tiles)
    public static int CARD = 0x18211C;
    public static int CARD_TOP = 0x1D2822;
    public static int CARD_HOVER = 0x22302A;
    public static int CARD_SELECTED = 0x1D3A2B;
    public static int CARD_EDGE_LIGHT = 0x2C3A32;
    public static final int CARD_EDGE_DARK = 0x070908;

    /* dimming scrim colour and alphas */
    public static final int DIM = 0;
    public static final int DIM_ALPHA_VIEWPORT = 96;
    public static final int DIM_ALPHA_POPUP = 150;

    // ---- accents ----
    public static final int GOLD = 0xC8A24A;
    public static final int GOLD_LIGHT = 0xF2D98E;
    public static final int GOLD_DARK = 0x7D6127;
    public static final int GOLD_DEEP = 0x3E3013;
    public static int EMERALD = 0x2FBF71;
    public static int EMERALD_LIGHT = 0x7BEAA9;
    public static int EMERALD_DARK = 0x16613B;

    // ---- outline and text ----
    public static final int OUTLINE = 0x040505;
    public static final int TEXT = 0xECE4CF;
    public static final int TEXT_MUTED = 0xA39D88;
    public static final int TEXT_DIM = 0x6E6B5D;
    public static final int TEXT_TITLE = 0xF2D98E;
    public static final int TEXT_ON_GOLD = 0x221A08;
    public static final int TEXT_SHADOW = 0;

    // ---- status colours ----
    public static final int SAFE = 0x2FBF71;
    public static final int DANGER_LOW = 0xE9C646;
    public static final int DANGER_MID = 0xEC8A2C;
    public static final int DANGER_HIGH = 0xE2443A;
    public static final int INFO = 0x6FA8DC;

    // ---- layout metrics (px) ----
    public static final int TITLE_HEIGHT = 34;
    public static final int FRAME = 6;
    public static final int PAD = 8;
    public static final int GAP = 6;
    public static final int RADIUS = 3;
    public static final int TAB_HEIGHT = 26;
    public static final int ROW_HEIGHT = 42;
    public static final int ROW_GAP = 3;
    public static final int SEARCH_HEIGHT = 24;
    public static final int BUTTON_HEIGHT = 24;
    public static final int BUTTON_HEIGHT_LARGE = 30;
    /**
     * Sets the scrollbar track width and feeds gutter().
     */
    public static final int SCROLLBAR = 6;
    public static final int SLOT = 38;
    public static final int ICON = 32;

    // ---- timings (ms) ----
    public static final int HOVER_FADE_MS = 120;
    public static final int PULSE_PERIOD_MS = 1600;
    public static final int TOAST_MS = 3200;
    public static final int TOOLTIP_DELAY_MS = 350;
    public static final int DOUBLE_CLICK_MS = 400;

    /** Colour for a wilderness level: safe at 0 or below, then rising danger up to 10, 30 and beyond. */
    public static int dangerColor(int wildLevel) {
        if (wildLevel <= 0) {
            // SAFE is final, so it keeps its green when the season re-casts EMERALD. The bands
            // are: 0 or less safe, 1..10 low, 11..30 mid, 31 and up high.
            return SAFE;
        }
        if (wildLevel <= 10) {
            return DANGER_LOW;
        }
        if (wildLevel <= 30) {
            return DANGER_MID;
        }
        return DANGER_HIGH;
    }
}
