/*
 * Holds the event panel's wire constants as static finals in a class that cannot be instantiated.
 * They cover two record ids, theme values, two sets of single-bit flags, 16-bit sentinels, text
 * and list size limits, and the query action verbs. It carries no state or logic.
 */
package com.bribevex.goopy.ui.christmas;

/**
 * Wire constants shared between the event panel and the server: record ids,
 * flag bits, sentinels, size limits and query action verbs.
 */
public final class ChristmasProtocol {
    private ChristmasProtocol() {}

    public static final String XS_CAPS_TOKEN = "goopyxs1";

    // record ids
    public static final int XS_STATE = 1;
    public static final int XS_THEME = 2;
    // theme values
    public static final int XS_THEME_NONE = 0;
    public static final int XS_THEME_WINTER = 1;

    // status bits
    public static final int XS_FLAG_OPEN = 0x1;
    public static final int XS_FLAG_LIVE = 0x2;
    public static final int XS_FLAG_SHOP = 0x4;
    public static final int XS_FLAG_QUEST_DONE = 0x8;
    public static final int XS_FLAG_BOSS_UP = 0x10;
    public static final int XS_FLAG_BOSS_ON = 0x20;
    public static final int XS_FLAG_XMAS_DAY = 0x40;
    public static final int XS_FLAG_CAN_TELE = 0x80;

    // goal bits
    public static final int XS_GOAL_OPEN = 0x1;
    public static final int XS_GOAL_MET = 0x2;
    public static final int XS_GOAL_CLAIMED = 0x4;
    public static final int XS_GOAL_CAN_CLAIM = 0x8;

    // sentinels
    public static final int XS_UNKNOWN = 0xFFFF;
    public static final int XS_NO_ID = 0xFFFF;

    public static final int XS_STATUS_MAX = 120;
    public static final int XS_LABEL_MAX = 34;
    public static final int XS_TASK_MAX = 48;
    public static final int XS_TIME_MAX = 24;
    public static final int XS_MAX_MILESTONES = 12;
    public static final int XS_MAX_GOALS = 6;

    // query actions
    public static final String XS_ACTION_OPEN = "open";
    public static final String XS_ACTION_REFRESH = "refresh";
    public static final String XS_ACTION_CLOSE = "close";
    public static final String XS_ACTION_TELE = "tele";
    public static final String XS_ACTION_SHOP = "shop";
    public static final String XS_ACTION_DOOR = "door";
    public static final String XS_ACTION_CLAIM = "claim";
}
