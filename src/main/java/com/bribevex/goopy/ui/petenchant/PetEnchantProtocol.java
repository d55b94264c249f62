/*
 * Constants for the pet-enchant dialog's wire format: a capability token, one server-to-client
 * opcode, bit flags, tab and rarity numbers, size limits, and the string actions the client sends.
 * Flags and pet status values are single bits, so several can be OR-ed into one int and tested
 * with a mask. Tab and rarity values are plain numbers that are compared directly.
 */
package com.bribevex.goopy.ui.petenchant;

/**
 * Wire vocabulary of the pet-enchant dialog.
 */
public final class PetEnchantProtocol {

    /** Capability token of the pet-enchant dialog. */
    public static final String PE_CAPS_TOKEN = "goopy114";

    // ---- server -> client opcodes ----
    public static final int PE_STATE = 1;

    // ---- flags ----
    public static final int PE_FLAG_OPEN = 1 << 0;
    /**
     * Each flag is its own bit, so a flags value of 5 (binary 101) means open and PvP together,
     * with the other two flags clear.
     */
    public static final int PE_FLAG_AT_TABLE = 1 << 1;
    public static final int PE_FLAG_PVP = 1 << 2;
    public static final int PE_FLAG_DISABLED = 1 << 3;

    // ---- tabs ----
    public static final int PE_TAB_ENCHANT = 0;
    public static final int PE_TAB_PACK = 1;

    // ---- pet row status bits ----
    public static final int PE_PET_FOLLOWING = 1 << 0;
    /**
     * A pet row can carry both status bits at once, for example 3 when following and in inventory.
     */
    public static final int PE_PET_IN_INVENTORY = 1 << 1;

    // ---- rarity tiers ----
    public static final int PE_RARITY_COSMETIC = 0;
    /**
     * Rarity numbers run from cosmetic at 0 up to mythic at 5 in steps of one.
     */
    public static final int PE_RARITY_COMMON = 1;
    public static final int PE_RARITY_UNCOMMON = 2;
    public static final int PE_RARITY_RARE = 3;
    public static final int PE_RARITY_VERY_RARE = 4;
    public static final int PE_RARITY_MYTHIC = 5;

    public static final int PE_MAX_TIERS = 5;
    public static final int PE_MAX_COSTS = 5;
    public static final int PE_MAX_PETS = 40;

    public static final int PE_PACK_SLOTS = 10;
    public static final int PE_INVENTORY_SLOTS = 28;
    public static final int PE_NAME_MAX = 32;
    public static final int PE_TEXT_MAX = 120;

    // ---- client -> server actions ----
    public static final String PE_ACTION_OPEN = "open";
    /**
     * Actions travel as lower-case string keys, not as numeric opcodes.
     */
    public static final String PE_ACTION_REFRESH = "refresh";
    public static final String PE_ACTION_CLOSE = "close";
    public static final String PE_ACTION_TAB = "tab";
    public static final String PE_ACTION_ENCHANT = "enchant";
    public static final String PE_ACTION_DISSOLVE = "dissolve";
    public static final String PE_ACTION_COMBINE = "combine";
    public static final String PE_ACTION_TOGGLE = "toggle";
    public static final String PE_ACTION_DEPOSIT = "deposit";
    public static final String PE_ACTION_WITHDRAW = "withdraw";
    public static final String PE_ACTION_ESCAPE = "escape";

    /**
     * The private constructor keeps the class from being instantiated, so it only holds constants.
     */
    private PetEnchantProtocol() {
    }
}
