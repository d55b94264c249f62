/*
 * Claims six NPC ids and, like the other expansion tables, maps each to a template id and fills a
 * definition through BossNpcsExpansion.set. Ids 8729, 8739 and 8740 share a name, their numbers,
 * template 7700 and the JAD array. They differ only in the second array: ASSAULT, SIEGE or
 * MELTDOWN. Arrays are passed without copying, so definitions that share one receive the same
 * array instance.
 */
package com.bribevex.cache.def;

/**
 * <p>
 * Boss definitions for ids 8728, 8729 and 8738-8741.
 * </p>
 */
final class BossNpcsExpansionD {
    private BossNpcsExpansionD() {
    }

    static boolean owns(int id) {
        // Claims 8728, 8729 and the inclusive range 8738..8741.
        return id == 8728 || id == 8729 || (id >= 8738 && id <= 8741);
    }

    static int template(int id) {
        if (!owns(id))
            return -1;
        switch (id) {
            case 8728:
                return 319;
            case 8729:
                return 7700;
            case 8738:
                return 2584;
            case 8739:
                return 7700;
            case 8740:
                return 7700;
            case 8741:
                return 7695;
            default:
                return -1;
        }
    }

    /**
     * Pairs are CORP with NULLMAW (8 entries), LEECH with VOID_LEECH (10), JAD with each of
     * ASSAULT, SIEGE and MELTDOWN (17), and XIL with TURRET (8). Lengths must stay equal within a
     * pair.
     */
    private static final int[] CORP = { 6340, 5281, 2332, 6315, 103, 6336, 6323, 43928 };
    private static final int[] NULLMAW = { 51612, 51468, 55082, 51602, 48496, 51608, 51604, 56256 };
    private static final int[] LEECH = { 1686, 1562, 8976, 1810, 1443, 262, 1438, 2454, 912, 7335 };
    private static final int[] VOID_LEECH = { 52890, 52766, 56094, 53014, 52647, 52490, 52642, 52634, 53140, 52395 };
    private static final int[] JAD = { 8, 16, 12, 20, 26, 0, 937, 662, 274, 406, 962, 790, 949, 404, 398, 272, 20416 };
    /**
     * The three 17-entry variants repeat one value at indices 7, 9 and 11: 23456 here, 9004 in
     * SIEGE and 6068 in MELTDOWN. JAD holds three different values at those positions.
     */
    private static final int[] ASSAULT = { 22926, 22934, 22930, 22938, 22944, 22918, 23475, 23456, 23452, 23456,
            23500, 23456, 23487, 23454, 23448, 23450, 23514 };
    private static final int[] SIEGE = { 7700, 7708, 7704, 7712, 7718, 7692, 9023, 9004, 9000, 9004, 9048, 9004, 9035,
            9002, 8996, 8998, 23494 };
    private static final int[] MELTDOWN = { 41114, 41122, 41118, 41126, 41132, 41106, 6087, 6068, 6064, 6068, 6112,
            6068, 6099, 6066, 6060, 6062, 5496 };
    private static final int[] XIL = { 20, 16, 24, 12, 8, 22, 28, 138 };
    private static final int[] TURRET = { 8610, 8606, 8614, 8602, 8598, 8612, 8618, 8600 };

    static boolean apply(NpcDefinition d, int id) {
        if (!owns(id))
            return false;
        switch (id) {
            case 8728:
                BossNpcsExpansion.set(d, "Nullmaw the Devourer", 700, 5, 300, true, CORP, NULLMAW);
                return true;
            case 8729:
                BossNpcsExpansion.set(d, "Goopy's Annihilator", 1250, 5, 115, true, JAD, ASSAULT);
                return true;
            case 8738:
                BossNpcsExpansion.set(d, "Void leech", 110, 1, 160, true, LEECH, VOID_LEECH);
                return true;
            case 8739:
                BossNpcsExpansion.set(d, "Goopy's Annihilator", 1250, 5, 115, true, JAD, SIEGE);
                return true;
            case 8740:
                BossNpcsExpansion.set(d, "Goopy's Annihilator", 1250, 5, 115, true, JAD, MELTDOWN);
                return true;
            case 8741:
                BossNpcsExpansion.set(d, "Goop turret", 180, 1, 170, true, XIL, TURRET);
                return true;
            default:
                return false;
        }
    }
}
