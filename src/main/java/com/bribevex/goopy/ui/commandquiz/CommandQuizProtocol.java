package com.bribevex.goopy.ui.commandquiz;

/**
 * The Goopy Command Quiz feature - wire protocol constants.
 *
 * <p><b>Tags:</b> 13 client-to-server, {@link #CQ_STATE} server-to-client.
 *
 * <p>The client never sends gameplay actions, only an {@code open} request or
 * {@code optout}.
 */
public final class CommandQuizProtocol {

    /**
     * Holds constants only and is never instantiated.
     */
    private CommandQuizProtocol() {
    }

    /** Capability token for this feature. */
    public static final String CQ_CAPS_TOKEN = "goopycq1";

    // ---- Server-to-client message ----

    public static final int CQ_STATE = 1;

    // ---- State flags (bitfield) ----

    /** The quiz is open; show the window. */
    public static final int CQ_FLAG_OPEN = 1;
    /** Every step is done. */
    public static final int CQ_FLAG_FINISHED = 2;
    /** The player opted out; reference-only, no reward. */
    public static final int CQ_FLAG_OPTED_OUT = 4;
    /** Progress is recorded, but no reward is given. */
    public static final int CQ_FLAG_NO_REWARD = 8;
    /** The reward has been paid out. */
    public static final int CQ_FLAG_REWARDED = 16;
    /** The quiz was completed; shows the HUD completion strip. */
    public static final int CQ_FLAG_COMPLETED = 32;

    /** {@code ticked} value when no step was ticked. */
    public static final int CQ_NONE = 0xFF;

    // ---- Size caps ----

    /** Steps per quiz. */
    public static final int CQ_MAX_STEPS = 16;
    /**
     * Maximum lengths passed to the reader for each CQ_STATE string field. Changing one here
     * changes what the client accepts, so it has to stay in step with what the server writes.
     */
    public static final int CQ_COMMAND_MAX = 24;
    public static final int CQ_DESCRIPTION_MAX = 96;
    public static final int CQ_REWARD_MAX = 48;
    public static final int CQ_NOTE_MAX = 160;

    // ---- Client-to-server actions ----

    /** Asks the server to open the quiz window. */
    public static final String CQ_ACTION_OPEN = "open";

    /**
     * Leave the quiz for good. Reward-free: {@code ::quiz} still shows the list.
     */
    public static final String CQ_ACTION_OPTOUT = "optout";
}
