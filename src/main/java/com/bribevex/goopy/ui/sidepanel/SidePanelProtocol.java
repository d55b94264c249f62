/*
 * Collects the constants for the side panel's wire format. They cover section codes 1 through 6,
 * link kinds, per-section count and string limits, flag bits, quest states, action names, and the
 * pacing for price and info requests. The class only holds values and cannot be instantiated.
 */
package com.bribevex.goopy.ui.sidepanel;

/**
 * Side-panel wire protocol: links, slayer, bosses, loot, prices and quest sections.
 */
public final class SidePanelProtocol {

    public static final String SP_CAPS_TOKEN = "goopysp1";

    public static final int SP_LINKS = 1, SP_SLAYER = 2, SP_BOSSES = 3, SP_LOOT = 4,
        SP_PRICES = 5, SP_QUEST = 6;

    public static final int SP_LINK_VOTE = 1, SP_LINK_STORE = 2, SP_LINK_DISCORD = 3,
        SP_LINK_WIKI = 4, SP_LINK_HISCORES = 5;
    public static final int SP_MAX_LINKS = 8, SP_LINK_LABEL_MAX = 16, SP_LINK_URL_MAX = 120;

    public static final int SP_SLAYER_HAS_TASK = 1 << 0, SP_SLAYER_BOSS_TASK = 1 << 1;
    public static final int SP_TASK_MAX = 40, SP_WHERE_MAX = 60, SP_TIER_MAX = 16;

    /**
     * SP_NO_TIMER is 0xFFFF (65535), the largest 16-bit value, marking a boss with no timer.
     */
    public static final int SP_MAX_BOSSES = 60, SP_BOSS_NAME_MAX = 32, SP_NO_TIMER = 0xFFFF;

    public static final int SP_NPC_NAME_MAX = 32;
    public static final int SP_MAX_LOOT_ITEMS = 40, SP_ITEM_NAME_MAX = 40;

    /**
     * Bit flag on a prices section; the result count is capped by SP_MAX_PRICE_RESULTS.
     */
    public static final int SP_PRICES_MORE = 1 << 0;
    public static final int SP_MAX_PRICE_RESULTS = 10;
    /**
     * Query lengths run from 2 to 12 characters inclusive.
     */
    public static final int SP_QUERY_MAX = 12, SP_QUERY_MIN = 2;

    /**
     * The three quest states use consecutive codes 0 to 2.
     */
    public static final int SP_QUEST_NOT_STARTED = 0, SP_QUEST_IN_PROGRESS = 1, SP_QUEST_COMPLETE = 2;
    public static final int SP_QUEST_TITLE_MAX = 40, SP_QUEST_TEXT_MAX = 200,
        SP_QUEST_TASK_MAX = 60, SP_QUEST_MAX_TASKS = 8;

    public static final String SP_ACTION_INFO = "info";

    public static final String SP_ACTION_PRICE = "price";

    /** Minimum gap between price requests, in milliseconds. */
    public static final int SP_PRICE_MIN_GAP_MS = 600;
    /** Per-minute cap on price requests. */
    public static final int SP_PRICE_PER_MINUTE = 40;

    /** Minimum gap between info requests, in milliseconds. */
    public static final int SP_INFO_MIN_GAP_MS = 2000;

    private SidePanelProtocol() {}
}
