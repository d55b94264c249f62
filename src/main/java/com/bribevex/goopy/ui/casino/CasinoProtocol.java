/*
 * Defines, as static finals in a class that cannot be instantiated, the values the casino panel
 * and server must agree on. These are record ids, single-bit masks that can share one flag byte,
 * small enumerations for game kind, phase, seat and outcome, sentinel numbers, size limits and the
 * lowercase verbs sent as query actions. Nothing here holds state or logic. StakeField reads
 * CS_NAME_MAX from it to cap typed input.
 */
package com.bribevex.goopy.ui.casino;

/**
 * Wire constants shared between the casino panel and the server: record ids,
 * flag bits, sentinels, size limits and query action verbs.
 */
public final class CasinoProtocol {
    private CasinoProtocol() {}

    // Capability tokens.
    public static final String CS_CAPS_TOKEN = "goopycz1";
    public static final String CS_CAPS_TOKEN_ITEMS = "goopycz2";
    public static final String CS_CAPS_TOKEN_SPLIT = "goopycz3";

    // Record ids.
    public static final int CS_LOBBY     = 1;
    /**
     * Record ids run from 1 to 9 with no gaps, and zero is not used as an id.
     */
    public static final int CS_GAME      = 2;
    public static final int CS_HISTORY   = 3;
    public static final int CS_STAKE     = 4;
    public static final int CS_ITEMS     = 5;
    public static final int CS_HISTORY2  = 6;
    public static final int CS_ITEM_STATS = 7;
    // The blackjack hand.
    public static final int CS_BJ = 8;
    // The blackjack table cover.
    public static final int CS_COVERS = 9;

    // Lobby caps bits (the "lobby" byte).
    public static final int CS_L_OPEN      = 0x1;
    /**
     * Lobby bits are the eight powers of two from 0x1 to 0x80, so together they fill exactly one
     * unsigned byte; for example, open, verified and in-casino combine to 0x1|0x10|0x80 = 0x91.
     */
    public static final int CS_L_CASINO_OPEN = 0x2;
    public static final int CS_L_DICE_BAG  = 0x4;
    public static final int CS_L_HOSTING   = 0x8;
    public static final int CS_L_VERIFIED  = 0x10;
    public static final int CS_L_IN_GAME   = 0x20;
    public static final int CS_L_POPUP     = 0x40;
    public static final int CS_L_IN_CASINO = 0x80;

    // Games sub-view selector.
    public static final int CS_VIEW_GAMES   = 0;
    /**
     * View selectors are contiguous indices 0 to 4, and CS_VIEW_COUNT = 5 is one past the last, so
     * it can serve as an array length or a bound when cycling views.
     */
    public static final int CS_VIEW_RULES   = 1;
    public static final int CS_VIEW_STATS   = 2;
    public static final int CS_VIEW_HISTORY = 3;
    public static final int CS_VIEW_SETUP   = 4;
    public static final int CS_VIEW_COUNT   = 5;

    // Seat-table state (the "state" byte).
    public static final int CS_P_NEARBY  = 0x1;
    /**
     * Seat state uses six bits, 0x1 to 0x20, which leaves the top two bits of the byte unused.
     */
    public static final int CS_P_HOSTING = 0x2;
    public static final int CS_P_DICE_BAG = 0x4;
    public static final int CS_P_VERIFIED = 0x8;
    public static final int CS_P_BUSY     = 0x10;
    public static final int CS_P_ITEMS    = 0x20;

    /**
     * Host values are not bits: 3 equals 1|2, so they must be compared as whole values rather than
     * masked.
     */
    public static final int CS_HOST_NONE_NEEDED = 0;
    public static final int CS_HOST_YOU         = 1;
    public static final int CS_HOST_THEM        = 2;
    public static final int CS_HOST_MISSING     = 3;

    // Game session flags.
    public static final int CS_G_OPEN        = 0x1;
    /**
     * Session flags take the low four bits, 0x1 to 0x8.
     */
    public static final int CS_G_FINISHED    = 0x2;
    public static final int CS_G_YOUR_TURN   = 0x4;
    public static final int CS_G_HOST_LEFT   = 0x8;

    // Game kinds.
    public static final int CS_GAME_NONE         = 0;
    public static final int CS_GAME_FIFTY_FIVE   = 1;
    public static final int CS_GAME_BLACKJACK    = 2;
    public static final int CS_GAME_FLOWER_POKER = 3;
    public static final int CS_GAME_DICE         = 4;
    public static final int CS_GAME_OTHER        = 5;

    /**
     * Seat values give the viewer's role as player A, player B, or onlooker.
     */
    public static final int CS_YOU_A    = 0;
    public static final int CS_YOU_B    = 1;
    public static final int CS_YOU_WATCH = 2;

    /**
     * Phases are numbered 0 to 6, with the finished phase last.
     */
    public static final int CS_PH_STARTING = 0;
    public static final int CS_PH_PLAYING  = 1;
    public static final int CS_PH_ROLLING  = 2;
    public static final int CS_PH_PLANTING = 3;
    public static final int CS_PH_REPLANT  = 4;
    public static final int CS_PH_DEALER   = 5;
    public static final int CS_PH_DONE     = 6;

    public static final int CS_OUT_NONE   = 0;
    public static final int CS_OUT_A      = 1;
    public static final int CS_OUT_B      = 2;
    public static final int CS_OUT_PUSH   = 3;
    public static final int CS_OUT_CANCELLED = 4;

    // History flags.
    public static final int CS_H_LOADING = 0x1;
    public static final int CS_H_SINCE_RESTART = 0x2;

    // History result values.
    public static final int CS_R_WIN  = 0;
    public static final int CS_R_LOSS = 1;
    public static final int CS_R_PUSH = 2;

    // Sentinels.
    public static final int CS_LONG_AGO = 65535;
    public static final int CS_HIDDEN   = 254;
    public static final int CS_NONE    = 255;
    public static final int CS_NO_HANDLE = 65535;

    // Size limits.
    public static final int CS_TEXT_MAX     = 120;
    /**
     * StakeField also uses this limit to stop accepting characters once its text reaches 12.
     */
    public static final int CS_NAME_MAX     = 12;
    public static final int CS_DETAILS_MAX  = 60;
    public static final int CS_MAX_PLAYERS  = 120;
    public static final int CS_MAX_CHALLENGES = 6;
    public static final int CS_MAX_TOP        = 5;
    public static final int CS_MAX_HISTORY    = 20;
    public static final int CS_MAX_CARDS      = 11;
    public static final int CS_MAX_FLOWERS    = 5;

    public static final int CS_STAKE_SPLIT = 1000000;

    // Stake status (the negotiation byte).
    public static final int CS_S_OPEN         = 0x1;
    /**
     * Stake negotiation status uses six bits, 0x1 to 0x20, and separate bits record each side's
     * acceptance.
     */
    public static final int CS_S_CONFIRM      = 0x2;
    public static final int CS_S_YOU_ACCEPTED = 0x4;
    public static final int CS_S_THEY_ACCEPTED = 0x8;
    public static final int CS_S_CLOSED       = 0x10;
    public static final int CS_S_YOU_HOST     = 0x20;

    // Item-wager flags.
    public static final int CS_I_BLOCKED = 0x1;
    public static final int CS_I_KEEP    = 0x2;
    /**
     * CS_IT_PRESENT reuses 0x1, the same value as CS_I_BLOCKED, so the two can only be told apart
     * by which field they are tested against.
     */
    public static final int CS_IT_PRESENT = 0x1;
    // Wager kind.
    public static final int CS_K_BLOOD_MONEY = 0;
    public static final int CS_K_ITEMS       = 1;
    public static final int CS_MAX_STAKE_ITEMS = 28;
    public static final int CS_INV_SLOTS       = 28;

    // Table cover tiers.
    public static final int CS_COVER_BASIC = 1;
    public static final int CS_COVER_2X    = 2;
    public static final int CS_COVER_4X    = 4;

    // Blackjack caps bits.
    public static final int CS_B_SPLIT_OK  = 0x1;
    /**
     * Blackjack caps take the low four bits of their byte.
     */
    public static final int CS_B_DOUBLE_OK = 0x2;
    public static final int CS_B_SPLIT     = 0x4;
    public static final int CS_B_ITEMS     = 0x8;

    // Blackjack hand status bits.
    public static final int CS_BH_DOUBLED     = 0x1;
    /**
     * Hand status bits run from 0x1 to 0x10; a hand can carry several at once, such as doubled and
     * done (0x3).
     */
    public static final int CS_BH_DONE        = 0x2;
    public static final int CS_BH_BUST        = 0x4;
    public static final int CS_BH_SPLIT_ACES  = 0x8;
    public static final int CS_BH_NATURAL     = 0x10;

    // Blackjack result values.
    public static final int CS_BR_NONE = 0;
    public static final int CS_BR_WIN  = 1;
    public static final int CS_BR_LOSS = 2;
    public static final int CS_BR_PUSH = 3;
    public static final int CS_MAX_HANDS = 2;

    // Query encoding and action verbs.
    public static final String CS_QUERY_CHARS =
            " abcdefghijklmnopqrstuvwxyz0123456789_-";
    /**
     * CS_QUERY_CHARS holds, in order, space, a to z, 0 to 9, underscore and hyphen; CS_QUERY_BASE
     * is the radix declared alongside it.
     */
    public static final int CS_QUERY_BASE = 40;
    public static final String CS_ACTION_OPEN    = "open";
    public static final String CS_ACTION_REFRESH = "refresh";
    public static final String CS_ACTION_CLOSE   = "close";
    public static final String CS_ACTION_HISTORY = "history";
    public static final String CS_ACTION_GAME    = "game";
    public static final String CS_ACTION_HOST    = "host";
    public static final String CS_ACTION_CHALLENGE = "chal";
    public static final String CS_ACTION_ACCEPT    = "accept";
    public static final String CS_ACTION_DECLINE   = "decline";
    public static final String CS_ACTION_CANCEL    = "cancel";
    public static final String CS_ACTION_HIT     = "hit";
    public static final String CS_ACTION_STAND   = "stand";
    public static final String CS_ACTION_FIND    = "find";
    // item-wager challenge and stake negotiation verbs
    public static final String CS_ACTION_ITEM_CHALLENGE = "ichal";
    public static final String CS_ACTION_ITEM_ACCEPT    = "iaccept";
    /**
     * Item and stake verbs add an i or s prefix to a base verb, as in chal/ichal and
     * accept/iaccept/saccept, so each variant is a distinct string.
     */
    public static final String CS_ACTION_OFFER          = "soffer";
    public static final String CS_ACTION_REMOVE         = "sremove";
    public static final String CS_ACTION_STAKE_ACCEPT   = "saccept";
    public static final String CS_ACTION_STAKE_CONFIRM  = "sconfirm";
    public static final String CS_ACTION_STAKE_DECLINE  = "sdecline";
    public static final String CS_ACTION_STAKE_VIEW     = "sview";
    // blackjack verbs
    public static final String CS_ACTION_SPLIT  = "split";
    public static final String CS_ACTION_DOUBLE = "double";
    public static final String CS_ACTION_COVER  = "cover";
}
