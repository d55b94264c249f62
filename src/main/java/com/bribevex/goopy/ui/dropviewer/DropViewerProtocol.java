/*
 * Constants of the drop-viewer wire protocol that DropViewerData reads and validates against:
 * opcodes, flag bits, category and tier codes, and size limits. Flag groups are single-bit powers
 * of two that combine in one field and are tested with bitwise AND.
 */
package com.bribevex.goopy.ui.dropviewer;

/**
 * Constants of the drop-viewer wire protocol.
 */
public final class DropViewerProtocol {

    private DropViewerProtocol() {
    }

    /** Capability token. */
    public static final String DV_CAPS_TOKEN = "goopydv1";

    /** Opcodes. */
    public static final int DV_INDEX = 1;
    public static final int DV_ENTRY = 2;

    /** DV_INDEX flags. */
    public static final int DV_INDEX_OPEN = 1;
    public static final int DV_INDEX_LAUNCH = 2;

    /** NPC categories. */
    public static final int DV_CAT_CUSTOM = 0;
    public static final int DV_CAT_WILDERNESS = 1;
    public static final int DV_CAT_SLAYER = 2;
    public static final int DV_CAT_PROGRESSION = 3;
    public static final int DV_CAT_OTHER = 4;
    /**
     * Count of categories 0..4. readIndex rejects a primary at or above it, and Entry.in tests
     * only bits 0..4 of groups.
     */
    public static final int DV_CATS = 5;

    /** Filters; values 1..DV_CATS select category (value - 1). */
    public static final int DV_FILTER_ALL = 0;
    /**
     * One past the category filters 1..5, which is why readIndex resets any filter above it to
     * ALL.
     */
    public static final int DV_FILTER_BOSSES = 6;

    /** Entry flags. */
    public static final int DV_E_BOSS = 1;
    public static final int DV_E_TELEPORT = 2;
    public static final int DV_E_LOCKED = 4;
    public static final int DV_E_KC = 8;
    public static final int DV_E_LUCK = 16;
    public static final int DV_E_PET = 32;

    /** Drop tiers. */
    public static final int DV_TIER_ALWAYS = 0;
    public static final int DV_TIER_COMMON = 1;
    public static final int DV_TIER_UNCOMMON = 2;
    public static final int DV_TIER_RARE = 3;
    public static final int DV_TIER_VERY_RARE = 4;
    public static final int DV_TIER_PET = 5;
    /**
     * Sizes Detail.tierCounts and bounds each row's tier in readDetail.
     */
    public static final int DV_TIERS = 6;

    //DV_R_* row flags
    public static final int DV_R_COLLECTED = 1;
    public static final int DV_R_LOGGED = 2;
    public static final int DV_R_LUCK = 4;
    public static final int DV_R_WILD_ONLY = 8;
    public static final int DV_R_BETA_ONLY = 16;
    public static final int DV_R_LAUNCH_CHANGED = 32;
    public static final int DV_R_UNIQUE = 64;
    /**
     * The row flags fill all eight bits of the one-byte flags field that readDetail reads into
     * Row.flags.
     */
    public static final int DV_R_RDT = 128;

    /** Wire size limits. */
    public static final int DV_MAX_ENTRIES = 400;
    public static final int DV_MAX_ROWS = 200;
    public static final int DV_NAME_MAX = 32;
    public static final int DV_QUERY_MAX = 24;
    public static final int DV_LOCATION_MAX = 60;
    public static final int DV_NOTE_MAX = 160;
    public static final int DV_ITEM_NAME_MAX = 40;
    public static final int DV_SOURCE_MAX = 28;

    /** Action verbs. */
    public static final String DV_ACTION_OPEN = "open";
    public static final String DV_ACTION_ENTRY = "entry";
    public static final String DV_ACTION_TELEPORT = "tp";
    public static final String DV_ACTION_CLOSE = "close";
}
