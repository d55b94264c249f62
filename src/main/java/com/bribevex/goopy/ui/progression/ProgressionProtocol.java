/*
 * Holds the constants shared with ProgressionData for the progression guide's wire format. These
 * are capability tokens, flag bits, state codes, count limits, string length limits and action
 * names. The bit masks are tested by the accessor methods in ProgressionData, and the length
 * limits are passed to each string read.
 */
package com.bribevex.goopy.ui.progression;

/**
 * Wire protocol constants for the progression guide.
 */
public final class ProgressionProtocol {
    public static final String WP_CAPS_TOKEN = "goopywp1";
    public static final String WP_CAPS_TOKEN_V2 = "goopywp2";
    public static final int WP_STATE = 1;
    public static final int WP_FLAG_OPEN = 1 << 0;
    /**
     * Doubles as "unassigned source index" and "no current tier"; the same value as WP_SPECIAL,
     * but used in different fields.
     */
    public static final int WP_NONE = 255;
    public static final int WP_SPECIAL = 255;
    public static final int WP_TIER_MILESTONE = 1 << 0;
    public static final int WP_TIER_SPECIAL = 1 << 1;
    public static final int WP_TIER_UPGRADE = 1 << 2;
    public static final int WP_RATE_APPROVED = 0, WP_RATE_PROPOSAL = 1, WP_RATE_EXISTING = 2;
    /**
     * State.read turns any item state above WP_ITEM_OWNED into WP_ITEM_MISSING.
     */
    public static final int WP_ITEM_MISSING = 0, WP_ITEM_OBTAINED = 1, WP_ITEM_OWNED = 2;

    public static final int WP_SRC_TELEPORT = 1 << 0;
    public static final int WP_SRC_CONFIRM = 1 << 1;
    public static final int WP_SRC_UNAVAILABLE = 1 << 2;
    public static final int WP_SRC_MULTI = 1 << 3;

    /**
     * State.read uses these limits, not the smaller _V1 ones, for tier, item and source counts.
     */
    public static final int WP_MAX_TIERS = 16;
    public static final int WP_MAX_ITEMS = 64;
    public static final int WP_MAX_SOURCES = 8;
    public static final int WP_MAX_ITEMS_V1 = 40;
    public static final int WP_MAX_SOURCES_V1 = 6;
    /**
     * Limits on individual strings, passed to the reader for the matching field.
     */
    public static final int WP_LABEL_MAX = 6;
    public static final int WP_NAME_MAX = 32;
    public static final int WP_RATE_MAX = 48;
    public static final int WP_TEXT_MAX = 200;
    public static final int WP_ITEM_NAME_MAX = 40;
    public static final int WP_STATS_MAX = 40;
    public static final int WP_REQ_MAX = 20;
    public static final int WP_SOURCE_NAME_MAX = 32;
    public static final int WP_LOCATION_MAX = 64;

    public static final String WP_ACTION_TELEPORT = "tp";
    public static final String WP_ACTION_BATTLE_PASS = "bp";
    public static final String WP_ACTION_REFRESH = "refresh";

    private ProgressionProtocol() {}
}
