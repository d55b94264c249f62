package com.bribevex.goopy.ui.worldboss;

/**
 * Wire protocol for the world-boss HUD.
 */
public final class WorldBossProtocol {
    private WorldBossProtocol() {}

    /** Caps token. */
    public static final String WB_CAPS_TOKEN = "goopywb1";

    // Server -> client
    public static final int WB_STATE = 1;   // boss state
    public static final int WB_HIDE = 2;    // no live boss: clear the panel

    /** Per-player state flags. */
    // shows the Carapace badge
    public static final int WB_FLAG_CARAPACE = 1 << 0;
    // player qualifies for the reward
    public static final int WB_FLAG_ELIGIBLE = 1 << 1;
    /** Eligible player whose IP is shared; shown as "(IP shared)". */
    public static final int WB_FLAG_IP_SHARED = 1 << 2;

    /**
     * Bounds the reader applies: at most five board rows, 32 characters for the boss name, 24 for
     * the phase label and 12 for each player name.
     */
    public static final int WB_MAX_TOP = 5;
    public static final int WB_NAME_MAX = 32;
    public static final int WB_PHASE_MAX = 24;
    public static final int WB_PLAYER_MAX = 12;
}
