/*
 * Collects the codes the battle-pass readers and UI share: sub-op numbers, bit masks for flag
 * bytes, enumerations for categories, rarities, tabs, tracks, periods and slots, size limits for
 * lists and strings, and action words for requests sent from client to server. Bit-mask groups use
 * distinct powers of two, so several can be set in one flags byte and tested with &. Enumerations
 * run consecutively from 0, with a *_COUNT where a bound is needed.
 */
package com.bribevex.goopy.ui.battlepass;

/**
 * Constants for the goopyui battle-pass channel.
 */
public final class BattlePassProtocol {
    /**
     * Private constructor; the class only holds constants.
     */
    private BattlePassProtocol() {}

    /** Presence token. */
    public static final String BP_CAPS_TOKEN = "goopybp1";

    /** Tracker presence token. */
    public static final String BP_TRACK_CAPS_TOKEN = "goopybt1";

    // ---- sub-ops ------------------------------------------------------------

    public static final int BP_TABLE = 1;
    /**
     * Sub-op numbers run consecutively from BP_TABLE = 1 to BP_TRACK_IDS = 9.
     */
    public static final int BP_STATE = 2;
    public static final int BP_CHALLENGES = 3;
    public static final int BP_WARDROBE = 4;
    public static final int BP_CLAIMED = 5;
    public static final int BP_LEVEL_UP = 6;
    public static final int BP_UPGRADE = 7;
    public static final int BP_TRACKER = 8;
    /** Row ids + tracked flags for the challenge rows. */
    public static final int BP_TRACK_IDS = 9;

    // ---- behaviour ----------------------------------------------------------

    public static final int BP_LEVEL_MILESTONE = 1;
    /**
     * BP_LEVEL_MILESTONE and BP_LEVEL_FINAL are bits 0 and 1 of Level.flags, tested by milestone()
     * and last().
     */
    public static final int BP_LEVEL_FINAL = 1 << 1;

    // ---- reward -------------------------------------------------------------

    public static final int BP_KIND_ITEM = 0;
    /**
     * Reward.read accepts only these two kind values and throws on any other.
     */
    public static final int BP_KIND_UNLOCK = 1;

    public static final int BP_CAT_ITEM = 0;
    public static final int BP_CAT_COINS = 1;
    public static final int BP_CAT_ARMOUR = 2;
    public static final int BP_CAT_WEAPON = 3;
    public static final int BP_CAT_CAPE = 4;
    public static final int BP_CAT_PET = 5;
    public static final int BP_CAT_AURA = 6;
    public static final int BP_CAT_TITLE = 7;
    public static final int BP_CAT_EMOTE = 8;
    public static final int BP_CAT_TELEPORT = 9;
    public static final int BP_CAT_BADGE = 10;
    /**
     * Eleven categories, 0 through 10, with BP_CAT_COUNT one past the last.
     */
    public static final int BP_CAT_COUNT = 11;

    public static final int BP_RARITY_COMMON = 0;
    public static final int BP_RARITY_UNCOMMON = 1;
    public static final int BP_RARITY_RARE = 2;
    public static final int BP_RARITY_EPIC = 3;
    /**
     * Reward.read clamps larger rarity bytes down to this value.
     */
    public static final int BP_RARITY_LEGENDARY = 4;

    /**
     * Bit tested by Reward.model(), which also requires item().
     */
    public static final int BP_REWARD_MODEL = 1;

    // ---- state --------------------------------------------------------------

    public static final int BP_STATE_OPEN = 1;
    /**
     * The open, premium, enabled, loaded and claims flags occupy bits 0 through 4 of State.flags.
     */
    public static final int BP_STATE_PREMIUM = 1 << 1;
    public static final int BP_STATE_ENABLED = 1 << 2;
    public static final int BP_STATE_LOADED = 1 << 3;
    public static final int BP_STATE_CLAIMS = 1 << 4;

    public static final int BP_SEASON_DISABLED = 0;
    public static final int BP_SEASON_UPCOMING = 1;
    public static final int BP_SEASON_ACTIVE = 2;
    public static final int BP_SEASON_GRACE = 3;
    public static final int BP_SEASON_ENDED = 4;

    /**
     * Bits of the per-level byte in State.bits: one reached bit, plus one claimed and one
     * claimable bit for each track.
     */
    public static final int BP_LV_REACHED = 1;
    public static final int BP_LV_FREE_CLAIMED = 1 << 1;
    public static final int BP_LV_PREMIUM_CLAIMED = 1 << 2;
    public static final int BP_LV_FREE_CLAIMABLE = 1 << 3;
    public static final int BP_LV_PREMIUM_CLAIMABLE = 1 << 4;

    public static final int BP_TAB_REWARDS = 0;
    public static final int BP_TAB_DAILY = 1;
    public static final int BP_TAB_WEEKLY = 2;
    public static final int BP_TAB_WARDROBE = 3;
    /**
     * State.read clamps the tab byte to BP_TAB_COUNT - 1.
     */
    public static final int BP_TAB_COUNT = 4;

    public static final int BP_TRACK_FREE = 0;
    /**
     * Level.track and the State claim tests treat any value other than BP_TRACK_PREMIUM as free.
     */
    public static final int BP_TRACK_PREMIUM = 1;

    // ---- challenges ---------------------------------------------------------

    public static final int BP_CH_PVM = 0;
    public static final int BP_CH_PVP = 1;
    public static final int BP_CH_SKILLING = 2;
    public static final int BP_CH_MINIGAMES = 3;
    public static final int BP_CH_EXPLORATION = 4;
    public static final int BP_CH_OTHER = 5;

    // ---- wardrobe -----------------------------------------------------------

    public static final int BP_SLOT_HEAD = 0;
    public static final int BP_SLOT_CAPE = 1;
    public static final int BP_SLOT_BODY = 2;
    public static final int BP_SLOT_LEGS = 3;
    public static final int BP_SLOT_WEAPON = 4;
    /**
     * readWardrobe uses this both as the slot-list limit and as the exclusive upper bound of a
     * slot index.
     */
    public static final int BP_SLOT_COUNT = 5;

    // ---- upgrade ------------------------------------------------------------

    public static final int BP_UPGRADE_LINKS = 1;
    /**
     * Upgrade flag bits read by links() and notOnSale().
     */
    public static final int BP_UPGRADE_NOT_ON_SALE = 1 << 1;

    // ---- tracker ------------------------------------------------------------

    public static final int BP_PERIOD_DAILY = 0;
    /**
     * readTracker throws on any period other than these two; TrackedLine.weekly() tests for the
     * second.
     */
    public static final int BP_PERIOD_WEEKLY = 1;

    /**
     * Bit tested by TrackedLine.completed().
     */
    public static final int BP_TRK_COMPLETED = 1;

    /**
     * Limit passed to count8 for the tracker row count in readTracker.
     */
    public static final int BP_MAX_TRACKED = 3;

    public static final int BP_TRACK_PUSH_MS = 1500;

    // ---- sizes --------------------------------------------------------------

    public static final int BP_MAX_LEVELS = 60;
    /**
     * List limits passed to count8 by the readers: rewards per track, challenges per period, items
     * per wardrobe slot, badges and claimed cells.
     */
    public static final int BP_MAX_REWARDS = 4;
    public static final int BP_MAX_CHALLENGES = 8;
    public static final int BP_MAX_WARDROBE_ITEMS = 40;
    public static final int BP_MAX_BADGES = 8;
    public static final int BP_MAX_CLAIMED = 200;

    /**
     * Maximum-length arguments for str, one per kind of text field; BP_NAME_MAX also serves
     * reward, badge, wardrobe item and upgrade title strings.
     */
    public static final int BP_ID_MAX = 16;
    public static final int BP_SEASON_NAME_MAX = 40;
    public static final int BP_NAME_MAX = 40;
    public static final int BP_TYPE_MAX = 40;
    public static final int BP_SET_MAX = 24;
    public static final int BP_CH_NAME_MAX = 32;
    public static final int BP_CH_DESC_MAX = 160;
    public static final int BP_TOAST_MAX = 120;
    public static final int BP_BODY_MAX = 240;
    public static final int BP_URL_MAX = 80;

    // ---- client -> server ---------------------------------------------------

    public static final String BP_ACTION_CLAIM = "claim";
    public static final String BP_ACTION_CLAIM_ALL = "claimall";
    public static final String BP_ACTION_TAB = "tab";
    public static final String BP_ACTION_WEAR = "wear";
    public static final String BP_ACTION_REMOVE = "remove";
    public static final String BP_ACTION_UPGRADE = "upgrade";
    public static final String BP_ACTION_STORE = "store";
    public static final String BP_ACTION_REFRESH = "refresh";
    public static final String BP_ACTION_CLOSE = "close";
    public static final String BP_ACTION_TRACK = "track";
    public static final String BP_ACTION_UNTRACK = "untrack";
    public static final String BP_ACTION_OPEN = "open";
}
