package com.bribevex.goopy.ui.welcometour;

/**
 * Wire constants for the Welcome-Tour panel: capability tokens, server opcodes, Gloria
 * banner values, state flags, size caps and client action tokens.
 *
 * <p>Opcodes:
 * <ul>
 *   <li>{@link #WT_STATE}, the whole panel state:
 *       {@code u8 flags, u8 stop, u8 total, str chapter, str title,
 *       u8 nLines, nLines*(str line), str inspect}.</li>
 *   <li>{@link #WT_CLOSE}, no payload; the client clears the panel.</li>
 *   <li>{@link #WT_GLORIA}, the Gloria banner message, handed to {@code GloriaGag}.</li>
 * </ul>
 *
 * <p>Outbound: the {@code WT_ACTION_*} token together with the current stop index.
 */
public final class WelcomeTourProtocol
{
    /**
     * Holds constants only and is never instantiated.
     */
    private WelcomeTourProtocol() {}

    /** Capability token for the tour panel. */
    public static final String WT_CAPS_TOKEN = "goopywt1";
    /** Capability token for the Gloria gag. */
    public static final String WT_GAG_CAPS_TOKEN = "goopygg1";

    /** The whole panel state, one message. */
    public static final int WT_STATE = 1;
    /** The tour is over and the client should clear its reference. */
    public static final int WT_CLOSE = 2;
    /** The Gloria banner message. */
    public static final int WT_GLORIA = 3;

    /** Sentinel for "no Gloria stage". */
    public static final int WT_GLORIA_NONE = 0xFFFF;
    /** Number of Gloria stages. */
    public static final int WT_GLORIA_STAGES = 9;

    /** {@code WT_GLORIA.flags} bit: strip. */
    public static final int WT_GLORIA_FLAG_STRIP = 0x01;
    /** {@code WT_GLORIA.flags} bit: custom. */
    public static final int WT_GLORIA_FLAG_CUSTOM = 0x02;

    /** Gloria line length limit. */
    public static final int WT_GLORIA_LINE_MAX = 48;

    /** Sentinel for "no Gloria effect". */
    public static final int WT_GLORIA_FX_NONE = 0xFFFF;
    /** Upper bound for a Gloria effect height. */
    public static final int WT_GLORIA_FX_HEIGHT_MAX = 400;

    // {@code WT_STATE.flags} bits.
    /** This stop is the last; the primary button reads "Finish". */
    public static final int WT_FLAG_LAST    = 0x01;
    /** Replay run: shows the Replay badge and the leave button. */
    public static final int WT_FLAG_REPLAY  = 0x02;
    /** The inspect button is shown, labelled with {@code str inspect}. */
    public static final int WT_FLAG_INSPECT = 0x04;

    /** Stop count and string caps. */
    public static final int WT_MAX_STOPS     = 64;
    /**
     * State.read rejects a total above WT_MAX_STOPS and passes the other caps to count8 and str as
     * read limits. WT_MAX_STOPS (64) fits the u8 total field.
     */
    public static final int WT_MAX_LINES     = 4;
    public static final int WT_CHAPTER_MAX   = 32;
    public static final int WT_TITLE_MAX     = 48;
    public static final int WT_LINE_MAX      = 100;
    public static final int WT_INSPECT_MAX   = 32;

    // ---- client action tokens -------------------------------------------------------
    public static final String WT_ACTION_CONTINUE  = "continue";
    /**
     * Each token goes out with the current stop index through WelcomeTourScreen.act.
     */
    public static final String WT_ACTION_REPLAY    = "replay";
    public static final String WT_ACTION_INSPECT   = "inspect";
    public static final String WT_ACTION_HELP      = "help";
    public static final String WT_ACTION_LEAVE     = "leave";
}
