/*
 * Constants of the enchant-planner wire protocol: two capability tokens, one state opcode, action
 * verbs, single-bit flag sets for state and plan steps, and small codes for category and
 * ownership. Constants with a _V2 suffix sit beside their first-version counterparts, one token
 * and one line limit.
 */
package com.bribevex.goopy.ui.enchant;

/**
 * Constants of the enchant-planner wire protocol.
 */
public final class EnchantProtocol {

    private EnchantProtocol() {
    }

    /** Capability tokens. */
    public static final String EN_CAPS_TOKEN = "goopyen1";
    public static final String EN_CAPS_TOKEN_V2 = "goopyen2";

    public static final int EN_STATE = 1;

    /** Action verbs. */
    public static final String EN_ACTION_OPEN = "open";
    public static final String EN_ACTION_REFRESH = "refresh";
    public static final String EN_ACTION_ENCHANT = "enchant";
    public static final String EN_ACTION_ARMOUR = "armour";

    /** EN_STATE flags. */
    public static final int EN_FLAG_OPEN = 1;
    public static final int EN_FLAG_BLOCKED = 2;
    public static final int EN_FLAG_ARMOUR = 4;
    public static final int EN_FLAG_ARMOUR_READY = 8;
    public static final int EN_FLAG_AT_TABLE = 16;

    /** Categories. */
    public static final int EN_CAT_MELEE = 0;
    public static final int EN_CAT_RANGED = 1;
    public static final int EN_CAT_MAGIC = 2;
    public static final int EN_CAT_GEAR = 3;

    /** Where an item is owned. */
    public static final int EN_OWN_NONE = 0;
    public static final int EN_OWN_BANK = 1;
    public static final int EN_OWN_INVENTORY = 2;
    public static final int EN_OWN_EQUIPPED = 3;

    /** Step flags. */
    public static final int EN_STEP_STARTER = 1;
    public static final int EN_STEP_HAVE = 2;
    public static final int EN_STEP_IN_BANK = 4;
    public static final int EN_STEP_AFFORD = 8;
    public static final int EN_STEP_READY = 16;
    public static final int EN_STEP_LEVELS = 32;
    public static final int EN_STEP_COMBINE = 64;

    /** No value. */
    public static final int EN_NONE = 255;

    /** Wire size limits. */
    public static final int EN_MAX_LINES = 64;
    public static final int EN_MAX_LINES_V2 = 96;
    public static final int EN_MAX_TIERS = 6;
    public static final int EN_MAX_SOURCES = 32;
    public static final int EN_MAX_STEPS = 7;
    public static final int EN_LABEL_MAX = 24;
    public static final int EN_NAME_MAX = 40;
    public static final int EN_REQ_MAX = 60;
    public static final int EN_EXTRA_MAX = 80;
    public static final int EN_WHY_MAX = 80;
    public static final int EN_NOTE_MAX = 160;
}
