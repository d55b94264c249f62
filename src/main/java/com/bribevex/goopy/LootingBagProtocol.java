/*
 * Holds fixed values for the looting bag interface: a capability token string, child component ids
 * taken as offsets from one base interface id, and the grid size of its item container.
 */
package com.bribevex.goopy;

/**
 * Capability token and interface IDs for the looting bag interface.
 */
public final class LootingBagProtocol {

    private LootingBagProtocol() {}

    public static final String CAPS_TOKEN = "goopylb1";

    public static final int INTERFACE_ID = 48400;
    /**
     * Each child id is an offset from INTERFACE_ID, so changing the base moves all of them
     * together.
     */
    public static final int TITLE_ID = INTERFACE_ID + 4;
    public static final int CLOSE_BUTTON_ID = INTERFACE_ID + 5;
    public static final int SUMMARY_ID = INTERFACE_ID + 7;
    public static final int CONTAINER_ID = INTERFACE_ID + 8;
    public static final int HELP_1_ID = INTERFACE_ID + 9;
    public static final int HELP_2_ID = INTERFACE_ID + 10;

    /**
     * SLOTS matches COLUMNS times ROWS (7 × 4 = 28), so these three values must change together.
     */
    public static final int SLOTS = 28;
    public static final int COLUMNS = 7;
    public static final int ROWS = 4;
}
