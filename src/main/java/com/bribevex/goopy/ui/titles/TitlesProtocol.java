package com.bribevex.goopy.ui.titles;

/**
 * Wire constants for the titles service: capability token, message and flag
 * values, bounds and action names.
 */
public final class TitlesProtocol {
    private TitlesProtocol() {}

    /** Capability token the server advertises for the titles service. */
    public static final String TI_CAPS_TOKEN = "goopyti1";

    public static final int TI_STATE = 1;

    /**
     * These values are distinct bits, so a field with both set reads 3.
     */
    public static final int TI_FLAG_OPEN = 1;
    public static final int TI_FLAG_OTHER_TITLE = 2;

    /**
     * Also distinct bits: an owned row that is also worn reads 3.
     */
    public static final int TI_ROW_OWNED = 1;
    public static final int TI_ROW_WORN = 2;

    // Wire bounds: caps on the number of groups and rows.
    public static final int TI_MAX_GROUPS = 12;
    public static final int TI_MAX_ROWS = 250;

    // Text length bounds.
    public static final int TI_GROUP_MAX = 24;
    public static final int TI_HOW_MAX = 90;
    public static final int TI_TEXT_MAX = 32;
    public static final int TI_NOTE_MAX = 90;
    public static final int TI_NOTICE_MAX = 120;

    // Action names.
    public static final String TI_ACTION_OPEN = "open";
    public static final String TI_ACTION_WEAR = "wear";
    public static final String TI_ACTION_REMOVE = "remove";
    public static final String TI_ACTION_REFRESH = "refresh";
    public static final String TI_ACTION_CLOSE = "close";
}
