package com.bribevex.goopy.ui.halloween;

/**
 * Message ids, flags, limits and action names for the Halloween panel.
 */
public final class HalloweenProtocol {
    /**
     * Constants only; never instantiated.
     */
    private HalloweenProtocol() {}

    // @formatter:off

    public static final String HW_CAPS_TOKEN = "goopyhw1";

    /** The whole panel state. */
    public static final int HW_STATE = 1;

    /** The event theme toggle. */
    public static final int HW_THEME = 2;

    public static final int HW_THEME_NONE = 0;
    public static final int HW_THEME_HALLOWEEN = 1;

    /** Flags on HW_STATE. */
    public static final int HW_FLAG_OPEN = 1 << 0;
    public static final int HW_FLAG_LIVE = 1 << 1;
    public static final int HW_FLAG_SHOP = 1 << 2;
    public static final int HW_FLAG_BOSS = 1 << 3;
    public static final int HW_FLAG_RISING = 1 << 4;
    public static final int HW_FLAG_CAN_CLAIM = 1 << 5;

    /** Flags on each piece row. */
    public static final int HW_PIECE_OWNED = 1 << 0;
    public static final int HW_PIECE_WORN = 1 << 1;

    /** Flags on each pool row. */
    public static final int HW_POOL_REMOVED = 1 << 0;
    public static final int HW_POOL_RARE = 1 << 1;

    /**
     * Both sentinels are 0xFFFF, the largest u16 value, so neither can also be a real u16 value.
     */
    public static final int HW_UNKNOWN = 0xFFFF;
    public static final int NO_ID = 0xFFFF;

    // limits

    public static final int HW_STATUS_MAX = 120;
    public static final int HW_NOTICE_MAX = 120;
    public static final int HW_LABEL_MAX = 34;
    public static final int HW_NAME_MAX = 24;
    public static final int HW_ZONE_MAX = 44;

    public static final int HW_MAX_FORKS = 8;
    public static final int HW_MAX_SET = 6;
    public static final int HW_MAX_POOL = 10;
    public static final int HW_MAX_TIERS = 6;

    // actions

    /** Open the panel. */
    public static final String HW_ACTION_OPEN = "open";
    /** Ask for a fresh state frame. */
    public static final String HW_ACTION_REFRESH = "refresh";
    /** Dismiss the panel. */
    public static final String HW_ACTION_CLOSE = "close";
    public static final String HW_ACTION_CLAIM = "claim";
    public static final String HW_ACTION_UPGRADE = "upgrade";
    public static final String HW_ACTION_ROLL = "roll";
    public static final String HW_ACTION_TELE = "tele";
    // @formatter:on
}
