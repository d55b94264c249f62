/*
 * Holds the constants both ends use for the achievements screen: the state message type, bit flags
 * for the state and for each row, caps on counts and string lengths, and the action strings sent
 * as commands.
 */
package com.bribevex.goopy.ui.achievements;

/**
 * Wire constants for the achievements screen.
 */
public final class AchievementsProtocol {

    public static final String AC_CAPS_TOKEN = "goopyac1";

    /** Server -> client: {@code AchievementsState}. */
    public static final int AC_STATE = 1;

    // AchievementsState flags
    public static final int AC_FLAG_OPEN = 1;
    /**
     * Bit values that can be combined in one flags byte; they are tested with a bitwise AND, so
     * both can be set at once.
     */
    public static final int AC_FLAG_OFF  = 2;

    // achievement flags
    public static final int AC_ROW_DONE    = 1;
    /**
     * Row flag bits, tested against Row.flags; a row is claimable only when DONE is set and
     * CLAIMED is not.
     */
    public static final int AC_ROW_CLAIMED = 2;
    public static final int AC_ROW_TITLE   = 4;
    public static final int AC_ROW_ITEMS   = 8;

    // caps
    public static final int AC_MAX_TIERS      = 8;
    /**
     * State.read passes the tier and category caps to count8 and the row cap to count16; each
     * *_MAX length bounds one string read.
     */
    public static final int AC_MAX_CATEGORIES = 12;
    public static final int AC_MAX_ROWS       = 240;
    public static final int AC_TIER_MAX       = 12;
    public static final int AC_CATEGORY_MAX   = 16;
    public static final int AC_NAME_MAX       = 40;
    public static final int AC_DESC_MAX       = 120;
    public static final int AC_REWARD_MAX     = 64;
    public static final int AC_TITLE_MAX      = 32;
    public static final int AC_NOTICE_MAX     = 120;

    // actions
    public static final String AC_ACTION_OPEN      = "open";
    public static final String AC_ACTION_CLAIM     = "claim";
    public static final String AC_ACTION_CLAIM_ALL = "claimall";
    public static final String AC_ACTION_REFRESH   = "refresh";
    public static final String AC_ACTION_CLOSE     = "close";

    private AchievementsProtocol() {
    }
}
