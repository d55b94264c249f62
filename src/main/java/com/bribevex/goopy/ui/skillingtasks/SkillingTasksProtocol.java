/*
 * Holds the constants for the Skilling Tasks screen's wire format. They cover a capability token,
 * a state message code, flag bits, tab and payment codes, size limits and action names. The tab
 * and payment codes are small indexes starting at 0.
 */
package com.bribevex.goopy.ui.skillingtasks;

/**
 * Skilling Tasks wire protocol.
 */
public final class SkillingTasksProtocol {
    public static final String ST_CAPS_TOKEN = "goopy114";
    public static final int ST_STATE = 1;

    /**
     * Independent bits, so a state can be both open and disabled.
     */
    public static final int ST_FLAG_OPEN = 1 << 0;
    public static final int ST_FLAG_DISABLED = 1 << 1;

    /**
     * Tab codes are indexes, 0 for the task tab and 1 for the shop tab.
     */
    public static final int ST_TAB_TASK = 0;
    public static final int ST_TAB_SHOP = 1;

    /**
     * Count and length limits for difficulties, shop entries and text fields.
     */
    public static final int ST_DIFFICULTIES = 5;
    public static final int ST_MAX_SHOP = 40;
    public static final int ST_NAME_MAX = 40;
    public static final int ST_TEXT_MAX = 120;

    public static final String ST_ACTION_OPEN = "open";
    public static final String ST_ACTION_REFRESH = "refresh";
    public static final String ST_ACTION_CLOSE = "close";
    public static final String ST_ACTION_TAB = "tab";
    public static final String ST_ACTION_ASSIGN = "assign";
    public static final String ST_ACTION_REROLL = "reroll";
    public static final String ST_ACTION_CANCEL = "cancel";
    public static final String ST_ACTION_BUY = "buy";
    /** Selects the payment method: ST_PAY_POINTS or ST_PAY_COINS. */
    public static final String ST_ACTION_PAY = "pay";

    public static final int ST_PAY_POINTS = 0;
    public static final int ST_PAY_COINS = 1;

    private SkillingTasksProtocol() {
    }
}
