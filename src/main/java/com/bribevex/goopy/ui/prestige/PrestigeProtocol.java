package com.bribevex.goopy.ui.prestige;

/**
 * Wire vocabulary of the prestige skill hub.
 */
public final class PrestigeProtocol {

    /** Capability token of the prestige skill hub. */
    public static final String PR_CAPS_TOKEN = "goopypr1";

    // ---- server -> client opcodes ----
    public static final int PR_STATE = 1;
    /** Per-skill counts. */
    public static final int PR_COUNTS = 2;
    /**
     * The only mode defined for this opcode is PR_EVENT_MAX.
     */
    public static final int PR_EVENT = 3;

    // ---- flags ----
    public static final int PR_FLAG_OPEN = 1 << 0;
    /**
     * Flags are distinct bits, so several can be set at once.
     */
    public static final int PR_FLAG_ENABLED = 1 << 1;
    public static final int PR_FLAG_PVP = 1 << 2;
    public static final int PR_FLAG_PLACE_OK = 1 << 3;

    // ---- skill kinds ----
    public static final int PR_KIND_SKILLING = 0;
    public static final int PR_KIND_XP_COMBAT = 1;
    public static final int PR_KIND_COMBAT = 2;

    // ---- skill row states ----
    public static final int PR_SKILL_READY = 1;
    /**
     * Row states start at 1; 0 is not a named state.
     */
    public static final int PR_SKILL_MAXED = 2;
    public static final int PR_SKILL_LEVEL = 3;
    public static final int PR_SKILL_EARN = 4;
    public static final int PR_SKILL_OFF = 5;

    // ---- PR_EVENT modes ----
    public static final int PR_EVENT_MAX = 1;

    /** On-wire skill id for "no focus". */
    public static final int PR_NONE = 255;
    /**
     * Must match the lengths of PrestigeData.NAMES, PrestigeMarks.BUTTONS and the count arrays,
     * since all of them share one skill index.
     */
    public static final int PR_SKILLS = 23;

    /**
     * Length caps passed to the string reader for bonus and hint text.
     */
    public static final int PR_BONUS_MAX = 48;
    public static final int PR_TEXT_MAX = 160;

    // ---- client -> server actions ----
    public static final String PR_ACTION_PRESTIGE = "prestige";
    public static final String PR_ACTION_OPEN = "open";
    public static final String PR_ACTION_REFRESH = "refresh";
    public static final String PR_ACTION_CLOSE = "close";

    private PrestigeProtocol() {
    }
}
