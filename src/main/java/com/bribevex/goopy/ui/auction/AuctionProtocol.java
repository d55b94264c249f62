/*
 * Holds the constants that the goopyah1 auction code agrees on: message codes, flag bits, enum
 * ids, verbs, size bounds and action names. AuctionData decodes frames against the flag bits and
 * bounds here.
 */
package com.bribevex.goopy.ui.auction;

/**
 * Constants of the goopyah1 auction house protocol: the capability token,
 * message codes, flags, enums, verbs, bounds and action names.
 */
public final class AuctionProtocol {

    private AuctionProtocol() {
    }

    public static final String AH_CAPS_TOKEN = "goopyah1";

    // ---- message codes ----

    public static final int AH_STATE = 1;
    /**
     * AuctionData decodes the state, page and detail bodies; no reader for the result code appears
     * there.
     */
    public static final int AH_PAGE = 2;
    public static final int AH_DETAIL = 3;
    public static final int AH_RESULT = 4;

    /**
     * Bits of State.flags, tested by State.open and State.closed; they are separate bits, so a
     * frame can set either one, both or neither.
     */
    public static final int AH_FLAG_OPEN = 0x01;
    public static final int AH_FLAG_CLOSED = 0x02;

    // ---- enums ----

    public static final int AH_TAB_BROWSE = 0;
    /**
     * Tab ids run 0 to 3, and AH_TABS is their count, one past the last id.
     */
    public static final int AH_TAB_SELL = 1;
    public static final int AH_TAB_MINE = 2;
    public static final int AH_TAB_COLLECT = 3;
    public static final int AH_TABS = 4;

    public static final int AH_CAT_ALL = 0;
    /**
     * AH_CATEGORIES is also the cap on the category count in readState.
     */
    public static final int AH_CATEGORIES = 8;

    public static final int AH_SORT_ENDING = 0;
    /**
     * Sort ids run 0 to 4, with AH_SORTS as their count.
     */
    public static final int AH_SORT_NEWEST = 1;
    public static final int AH_SORT_PRICE_LOW = 2;
    public static final int AH_SORT_PRICE_HIGH = 3;
    public static final int AH_SORT_BIDS = 4;
    public static final int AH_SORTS = 5;

    /**
     * Distinct powers of two, so several can be set at once and each is read by its own Row
     * accessor.
     */
    public static final int AH_ROW_MINE = 0x01;
    public static final int AH_ROW_WINNING = 0x02;
    public static final int AH_ROW_OUTBID = 0x04;
    public static final int AH_ROW_STACKABLE = 0x08;

    /**
     * These reuse the low bits because each is tested against a different field: Detail.flags or
     * Inv.flags.
     */
    public static final int AH_DETAIL_SAME_CONNECTION = 0x01;
    public static final int AH_INV_LISTABLE = 0x01;
    public static final int AH_INV_NOTED = 0x02;

    // ---- verbs ----

    public static final int AH_ACT_LIST = 1;
    public static final int AH_ACT_BID = 2;
    public static final int AH_ACT_CANCEL = 3;
    public static final int AH_ACT_COLLECT = 4;
    public static final int AH_ACT_VIEW = 5;

    // ---- bounds ----

    public static final int AH_PAGE_SIZE = 30;
    /**
     * Section caps passed to count8 while decoding; the string maxima are passed to str.
     */
    public static final int AH_MAX_MINE = 32;
    public static final int AH_MAX_BIDS = 40;
    public static final int AH_MAX_COLLECT = 40;
    public static final int AH_INV_SLOTS = 28;
    public static final int AH_MAX_HISTORY = 20;
    public static final int AH_MAX_DURATIONS = 3;
    public static final int AH_NAME_MAX = 40;
    public static final int AH_PLAYER_MAX = 12;
    public static final int AH_EXAMINE_MAX = 120;
    public static final int AH_CAT_NAME_MAX = 16;
    public static final int AH_TEXT_MAX = 160;
    /**
     * Also caps cleanQuery, so encodeQuery yields at most four ints.
     */
    public static final int AH_QUERY_MAX = 12;
    public static final int AH_MAX_PAGE = 5000;

    // ---- identity split ----

    public static final int AH_SPLIT = 1000000;
    public static final int AH_SLOT_SPLIT = 10000;

    // ---- action names ----

    public static final String AH_ACTION_OPEN = "open";
    public static final String AH_ACTION_FIND = "find";
    public static final String AH_ACTION_BROWSE = "browse";
    public static final String AH_ACTION_VIEW = "view";
    public static final String AH_ACTION_BID = "bid";
    public static final String AH_ACTION_LIST = "list";
    public static final String AH_ACTION_CANCEL = "cancel";
    public static final String AH_ACTION_COLLECT = "collect";
    public static final String AH_ACTION_REFRESH = "refresh";
    public static final String AH_ACTION_CLOSE = "close";
}
