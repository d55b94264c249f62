/*
 * Fixes the wire vocabulary of the donator hub: the capability token, the state opcode, the action
 * strings, the flag bits, the tab indices, the size ceilings and the icon kind codes.
 * `DonatorHubData.State.read` uses the flags, tabs and ceilings to decode and bound the payload,
 * and `HubGlyphs` switches on the perk and facility kinds to pick icons.
 */
package com.bribevex.goopy.ui.donatorhub;

/**
 * The Donator Hub surface's wire constants: opcodes, flags, tabs, size
 * ceilings and icon kinds.
 */
public final class DonatorHubProtocol {

    /** Capability token. */
    public static final String DH_CAPS_TOKEN = "goopydh1";

    /** Server to client opcode. */
    public static final int DH_STATE = 0x01;

    /**
     * Single-bit masks, tested independently by `State.open`, `staff` and `granted`.
     */
    public static final int DH_FLAG_OPEN = 0x01;
    public static final int DH_FLAG_STAFF = 0x02;
    public static final int DH_FLAG_RANK_GRANTED = 0x04;

    /// Action strings.
    public static final String DH_ACTION_TELEPORT = "tp";
    public static final String DH_ACTION_BATTLE_PASS = "bp";
    public static final String DH_ACTION_WARDROBE = "wardrobe";
    public static final String DH_ACTION_STORE = "store";
    public static final String DH_ACTION_REFRESH = "refresh";

    // ---- tabs ---------------------------------------------------------------

    public static final int DH_TAB_BENEFITS = 0;
    /**
     * Tab indices run from 0 to `DH_TAB_COUNT - 1`; `State.read` replaces anything at or above the
     * count with `DH_TAB_BENEFITS`.
     */
    public static final int DH_TAB_ZONES = 1;
    public static final int DH_TAB_PRESTIGE = 2;
    /** Number of tabs. */
    public static final int DH_TAB_COUNT = 3;

    // ---- ceilings -----------------------------------------------------------

    public static final int DH_MAX_RANKS = 4;
    /**
     * The count ceilings (ranks, perks, zones, facilities) are passed to `count8` in `State.read`,
     * and the `*_MAX` lengths below are passed to `str`.
     */
    public static final int DH_MAX_PERKS = 12;
    public static final int DH_MAX_ZONES = 4;
    public static final int DH_MAX_FACILITIES = 8;
    /**
     * Valid rank tiers are 1 to this value; `HubGlyphs.rankColor` has a colour for each of them.
     */
    public static final int DH_MAX_TIER = 3;
    public static final int DH_PLAYER_MAX = 12;

    public static final int DH_NAME_MAX = 24;
    public static final int DH_TAG_MAX = 24;
    public static final int DH_PERK_MAX = 72;
    public static final int DH_ZONE_NAME_MAX = 32;
    public static final int DH_GROUNDS_MAX = 48;
    public static final int DH_BLURB_MAX = 120;
    public static final int DH_FACILITY_MAX = 28;

    // ---- perk icon kinds ----------------------------------------------------

    public static final int DH_PERK_NEW = 0x01;

    /**
     * Perk kinds are the switch labels in `HubGlyphs.perk`.
     */
    public static final int DH_PERK_TAG = 0;
    public static final int DH_PERK_YELL = 1;
    public static final int DH_PERK_LUCK = 2;
    public static final int DH_PERK_TRADING = 3;
    public static final int DH_PERK_ZONE = 4;
    public static final int DH_PERK_ARMOURY = 5;
    public static final int DH_PERK_SUPPLIES = 6;
    public static final int DH_PERK_BANK = 7;
    /**
     * One past the last perk kind.
     */
    public static final int DH_PERK_KINDS = 8;

    // ---- facility icon kinds ------------------------------------------------

    public static final int DH_FAC_BANK = 0;
    public static final int DH_FAC_POOL = 1;
    public static final int DH_FAC_SHOP = 2;
    public static final int DH_FAC_FORGE = 3;
    public static final int DH_FAC_MINING = 4;
    public static final int DH_FAC_BOSS = 5;
    public static final int DH_FAC_MONSTERS = 6;
    public static final int DH_FAC_WOODCUTTING = 7;
    public static final int DH_FAC_PORTAL = 8;
    public static final int DH_FAC_COOKING = 9;
    /**
     * One past the last facility kind; `HubGlyphs.facility` covers every value from 0 up to this
     * one.
     */
    public static final int DH_FAC_KINDS = 10;

    /**
     * Constants only; it cannot be instantiated.
     */
    private DonatorHubProtocol() {
    }
}
