package com.bribevex.goopy.ui.welcome;

/**
 * Wire constants for the Welcome screen: the capability token, server opcodes, mode flags,
 * client action tokens and the size caps.
 */
public final class WelcomeProtocol
{
    /**
     * Holds constants only and is never instantiated.
     */
    private WelcomeProtocol() {}

    /** Capability token this module requires. */
    public static final String WS_CAPS_TOKEN = "goopyws1";

    // ---- server → client opcodes ----------------------------------------------------

    /** The intro screen. */
    public static final int WS_INTRO    = 1;
    /** The player is ready. */
    public static final int WS_READY    = 2;

    /** Mode flag bit: this mode is the recommended one. */
    public static final int WS_MODE_RECOMMENDED = 1;

    // ---- client action tokens -------------------------------------------------------
    /** Commit a mode. */
    public static final String WS_ACTION_MODE    = "mode";
    /** Decide later. */
    public static final String WS_ACTION_LATER   = "later";
    /** Vote. */
    public static final String WS_ACTION_VOTE    = "vote";
    /** Open Discord. */
    public static final String WS_ACTION_DISCORD = "discord";
    /** Start playing. */
    public static final String WS_ACTION_PLAY    = "play";

    /** Count and length caps. */
    public static final int WS_MAX_PILLARS  = 4;
    /**
     * These caps belong to the wire contract, so changing one changes what a peer may send or
     * expect.
     */
    public static final int WS_MAX_MODES    = 4;
    public static final int WS_MAX_REWARDS  = 10;
    public static final int WS_MAX_GOALS    = 8;
    public static final int WS_MAX_STEPS    = 4;
    public static final int WS_TITLE_MAX    = 48;
    public static final int WS_HEAD_MAX     = 32;
    public static final int WS_LINE_MAX     = 64;
    public static final int WS_TEXT_MAX     = 160;
    public static final int WS_AMOUNT_MAX   = 16;
    /** Sentinel for "no id". */
    public static final int WS_NO_ID        = 0xFFFF;
}
