/*
 * Maps a tiered pet item id back to its base pet id and its tier. Ids from START run in blocks of
 * TIERS, one block per BASES entry, so base picks BASES[offset / TIERS] and tier adds one to
 * offset % TIERS. For item 30507 the offset 7 gives BASES[1], which is 13177, at tier 3.
 */
package com.bribevex.cache.def;

public final class PetTierTable {

    public static final int START = 30500;
    public static final int TIERS = 5;

    static final int[] BASES = {
            12816, 13177, 13178, 13247, 11995, 12921, 13179, 13181,
            13262, 13225, 12643, 12644, 12645, 12649, 12650, 12651,
            12652, 12646, 12653, 12654, 12648, 12655, 12703, 30006,
            30030, 30031, 30032, 30033, 30034, 30035, 30036, 30037,
            20851, 21273, 32300, 32301, 32302, 32303, 32304, 32305,
            32306, 32307, 32308, 32309, 32310, 32311, 32312, 32313,
            32314, 32315, 32316, 32317, 32318, 32319, 32600, 32601,
            32602, 32603, 32604, 32605, 32606, 32744, 30025, 30026,
            32739, 32761, 32324, 13320, 13322, 13324, 13323, 13325,
            13321, 20659, 20665, 20667, 20669, 20671, 20673, 20675,
            20677, 20679, 20681, 20683, 20685, 20687, 20689, 20691,
            31540, 31705, 31706, 31707, 31708, 31709, 31710, 31711,
            31712, 31713, 31714
    };

    private PetTierTable() {}

    // Tiered pet items are laid out in consecutive blocks of TIERS ids per base pet, starting at START.
    public static int base(int item) {
        int off = item - START;
        // Ids below START or past the last block return -1, which tier turns into 0.
        if (off < 0 || off >= BASES.length * TIERS) return -1;
        return BASES[off / TIERS];
    }

    public static int tier(int item) {
        return base(item) == -1 ? 0 : (item - START) % TIERS + 1;
    }
}
