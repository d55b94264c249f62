/*
 * Claims eight NPC ids and, for each, gives a template id and fills a definition through
 * BossNpcsExpansion.set with a name, three numbers, a flag and a pair of equal-length int arrays.
 * owns gates both template and apply, so an id outside its two ranges gets -1 or false and its
 * definition is left untouched. Id 8725 also gets a models call before set. Ids 8724 and 8732
 * receive identical arguments and the same template id, 4568.
 */
package com.bribevex.cache.def;

/**
 * <p>
 * Boss definitions for ids 8723-8725 and 8731-8735, including the oath-knight
 * set.
 * </p>
 */
final class BossNpcsExpansionB {
    private BossNpcsExpansionB() {
    }

    /**
     * Two inclusive ranges hold eight ids. Of the ids between them, 8726..8729 are claimed by
     * BossNpcsExpansionC and BossNpcsExpansionD instead.
     */
    static boolean owns(int id) {
        return (id >= 8723 && id <= 8725) || (id >= 8731 && id <= 8735);
    }

    static int template(int id) {
        // Every owned id has its own case below, so the default is not reached once this check
        // passes.
        if (!owns(id))
            return -1;
        switch (id) {
            case 8723:
                return 5567;
            case 8724:
                return 4568;
            case 8725:
                return 1539;
            case 8731:
                return 10;
            case 8732:
                return 4568;
            case 8733:
                return 1798;
            case 8734:
                return 3517;
            case 8735:
                return 2213;
            default:
                return -1;
        }
    }

    /**
     * Each FROM array travels with the TO array of the same prefix. Every pair has equal length
     * (8, 8, 25, 13, 6, 9 and 8 entries), so the two can be read in step by index.
     */
    private static final int[] REAPER_FROM = { 8741, 25238, 908, 0, 10004, 4550, 7073, 61 };
    private static final int[] REAPER_TO = { 39128, 39110, 39100, 39085, 5231, 5353, 7632, 39022 };
    /**
     * Unlike the other pairs, the assassin arrays are package-private rather than private. apply
     * hands these same two instances to both 8724 and 8732 without copying them.
     */
    static final int[] ASSASSIN_FROM = { 43026, 43150, 43270, 43146, 10004, 6430, 6550, 61 };
    static final int[] ASSASSIN_TO = { 53514, 53790, 53384, 54080, 54071, 53384, 53384, 53574 };
    private static final int[] KING_FROM = { 786, 790, 796, 803, 36021, 36137, 36252, 5648, 5772, 6024, 7587, 5002,
            7054, 9412, 9523, 43051, 43059, 20, 28, 9026, 32893, 926, 8396, 8400, 8404 };
    private static final int[] KING_TO = { 44816, 44822, 44828, 44834, 9004, 8996, 8988, 44426, 44430, 44424, 9138,
            44298, 44302, 9142, 9130, 31918, 31928, 32698, 32706, 10174, 32712, 928, 8390, 8394, 8398 };
    private static final int[] WISP_FROM = { 0, 8, 138, 898, 900, 908, 910, 912, 918, 1938, 5353, 8741, 25238 };
    private static final int[] WISP_TO = { 37358, 37112, 37390, 37466, 37466, 37466, 37466, 37466, 37466, 37466, 37112,
            37358, 37348 };
    private static final int[] STEEL_FROM = { 61, 41, 5400, 5648, 57, 43311 };
    private static final int[] STEEL_TO = { 41166, 41150, 5214, 5206, 7269, 44835 };
    private static final int[] ARROW_FROM = { 38040, 38156, 38160, 43030, 43034, 43038, 43043, 43047, 43051 };
    private static final int[] ARROW_TO = { 23060, 23070, 23075, 23080, 23084, 23088, 23093, 23097, 23101 };
    private static final int[] RUNE_FROM = { 922, 43053, 43057, 43061, 43072, 43074, 43080, 43086 };
    private static final int[] RUNE_TO = { 49837, 49837, 49841, 49845, 49856, 49858, 49864, 49870 };

    static boolean apply(NpcDefinition d, int id) {
        if (!owns(id))
            return false;
        switch (id) {
            case 8723:
                BossNpcsExpansion.set(d, "The Pale Reaper", 130, 2, 170, true, REAPER_FROM, REAPER_TO);
                return true;
            case 8724:
                BossNpcsExpansion.set(d, "Shadowborne Assassin", 165, 1, 140, true, ASSASSIN_FROM, ASSASSIN_TO);
                return true;
            case 8725:
                // Only 8725 in this class calls models, with seven ids, and it does so before set.
                BossNpcsExpansion.models(d, 26631, 26636, 26641, 23932, 26624, 11788, 1808);
                BossNpcsExpansion.set(d, "The Forgotten King", 200, 3, 330, true, KING_FROM, KING_TO);
                return true;
            case 8731:
                BossNpcsExpansion.set(d, "Pale wisp", 42, 1, 96, true, WISP_FROM, WISP_TO);
                return true;
            case 8732:
                BossNpcsExpansion.set(d, "Shadowborne Assassin", 165, 1, 140, true, ASSASSIN_FROM, ASSASSIN_TO);
                return true;
            case 8733:
                BossNpcsExpansion.set(d, "Oath knight of Steel", 72, 1, 128, true, STEEL_FROM, STEEL_TO);
                return true;
            case 8734:
                BossNpcsExpansion.set(d, "Oath knight of Arrow", 72, 1, 128, true, ARROW_FROM, ARROW_TO);
                return true;
            case 8735:
                BossNpcsExpansion.set(d, "Oath knight of Rune", 72, 1, 128, true, RUNE_FROM, RUNE_TO);
                return true;
            // Not reached after the owns guard, but the switch needs a return on every path for
            // the method to compile.
            default:
                return false;
        }
    }
}
