package com.bribevex.goopy.ui.market;

/**
 * Message ids, flags, limits and action names for the market panel.
 */
public final class MarketProtocol {
    /**
     * Constants only; never instantiated.
     */
    private MarketProtocol() {}

    public static final String MK_CAPS_TOKEN = "goopymk1";

    /**
     * Message ids for server frames; MK_RESULT is the only one without a decoder in MarketData.
     */
    public static final int MK_STATE = 1;
    public static final int MK_PAGE = 2;
    public static final int MK_ITEM = 3;
    public static final int MK_RESULT = 4;

    // state flags

    public static final int MK_FLAG_OPEN = 1 << 0;
    public static final int MK_FLAG_CLOSED = 1 << 1;
    public static final int MK_FLAG_SEED_PAUSED = 1 << 2;

    // tabs (u8)

    public static final int MK_TAB_BROWSE = 0;
    public static final int MK_TAB_SELL = 1;
    public static final int MK_TAB_OFFERS = 2;

    // categories (u8)

    public static final int MK_CAT_ALL = 0;
    public static final int MK_CAT_WEAPONS = 1;
    public static final int MK_CAT_ARMOUR = 2;
    public static final int MK_CAT_RUNES_AMMO = 3;
    public static final int MK_CAT_FOOD_POTIONS = 4;
    public static final int MK_CAT_RESOURCES = 5;
    public static final int MK_CAT_SKILLING = 6;
    public static final int MK_CAT_OTHER = 7;

    /** One past the last category id. */
    public static final int MK_CATEGORIES = MK_CAT_OTHER + 1;

    // sorts (u8)

    public static final int MK_SORT_DEFAULT = 0;
    public static final int MK_SORT_PRICE_LOW = 1;
    public static final int MK_SORT_PRICE_HIGH = 2;
    public static final int MK_SORT_NAME = 3;
    /**
     * One past the last sort id.
     */
    public static final int MK_SORTS = 4;

    // page row flags (u8)

    public static final int MK_ROW_SEED = 1 << 0;
    public static final int MK_ROW_MINE = 1 << 1;
    public static final int MK_ROW_PLAYERS = 1 << 2;
    public static final int MK_ROW_NONE = 1 << 3;

    // listing flags (u8)

    public static final int MK_LIST_SEED = 1 << 0;
    public static final int MK_LIST_MINE = 1 << 1;
    public static final int MK_LIST_CAPPED = 1 << 2;

    // offer-book flags (u8)

    public static final int MK_OFFER_BUY = 1 << 0;
    public static final int MK_OFFER_COMPLETE = 1 << 1;

    // inventory row flags (u8)

    public static final int MK_INV_MARKETABLE = 1 << 0;
    public static final int MK_INV_NOTED = 1 << 1;

    // item-sheet flags (u8)

    public static final int MK_ITEM_STACKABLE = 1 << 0;
    public static final int MK_ITEM_NONE_FOR_SALE = 1 << 1;

    // actions (u8)

    public static final int MK_ACT_BUY = 1;
    public static final int MK_ACT_BID = 2;
    public static final int MK_ACT_SELL = 3;
    public static final int MK_ACT_CANCEL = 4;
    public static final int MK_ACT_COLLECT = 5;

    // limits

    /** Rows per browse page. */
    public static final int MK_PAGE_SIZE = 40;
    public static final int MK_MAX_LISTINGS = 30;
    public static final int MK_MAX_TRADES = 20;
    public static final int MK_MAX_OFFERS = 8;
    public static final int MK_MAX_COLLECT = 28;
    public static final int MK_INV_SLOTS = 28;
    public static final int MK_SEARCH_EXTRA = 12;

    public static final int MK_NAME_MAX = 40;
    public static final int MK_SELLER_MAX = 14;
    public static final int MK_EXAMINE_MAX = 120;
    public static final int MK_CAT_NAME_MAX = 16;
    public static final int MK_TEXT_MAX = 160;

    /** Longest search query, in characters. */
    public static final int MK_QUERY_MAX = 12;
    /**
     * ago() shows any age at or above this value as "long ago".
     */
    public static final int MK_MINUTES_MAX = 0xFFFF;
    /**
     * split() returns a remainder below this value.
     */
    public static final int MK_SPLIT = 1_000_000;
    public static final int MK_SLOT_SPLIT = 10_000;
    public static final int MK_MAX_BID_QTY = 999_999;
    /** {@code u16} high half that marks an unlimited cap. */
    public static final int MK_UNLIMITED_HI = 0xFFFF;

    // actions

    /** Open the panel. */
    public static final String MK_ACTION_OPEN = "open";
    public static final String MK_ACTION_FIND = "find";
    /** A fresh page, answered with {@link #MK_PAGE}. */
    public static final String MK_ACTION_BROWSE = "browse";
    /** Open an item sheet. */
    public static final String MK_ACTION_ITEM = "item";
    public static final String MK_ACTION_BUY = "buy";
    public static final String MK_ACTION_BID = "bid";
    public static final String MK_ACTION_SELL = "sell";
    /** Withdraw a live offer. */
    public static final String MK_ACTION_CANCEL = "cancel";
    public static final String MK_ACTION_COLLECT = "collect";
    /** Ask for a fresh state frame. */
    public static final String MK_ACTION_REFRESH = "refresh";
    /** Dismiss the panel. */
    public static final String MK_ACTION_CLOSE = "close";
}
