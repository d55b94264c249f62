package com.bribevex.cache.def;

/// Evolving armour. Three armour styles of three pieces each, ten tiers per
/// style. Item ids run style by style, tier by tier, piece by piece.
public final class EvolvingArmourTable {

    public static final int FIRST_ITEM = 32100;

    /**
     * 3 styles * 10 tiers * 3 pieces = 90 items, so 32100 + 90 - 1 = 32189.
     */
    public static final int LAST_ITEM = 32189;
    public static final int FIRST_MODEL = 70400;
    /**
     * The last item's model base is 70400 + 2*100 + 9*9 + 2*3 = 70687. Each piece spans three
     * model ids, so the range ends at 70689.
     */
    public static final int LAST_MODEL = 70689;

    private static final String[] PREFIX = {
            "Sprout", "Seep", "Slime", "Bog", "Venom",
            "Emerald", "Void", "Amethyst", "Royal", "Ascendant"
    };

    private static final String[][] PIECE = {
            {"goopplate helm", "goopplate body", "goopplate legs"},
            {"slimehide coif", "slimehide body", "slimehide chaps"},
            {"oozeweave hood", "oozeweave top", "oozeweave bottoms"}
    };

    // Template item per style and piece.
    private static final int[][] TEMPLATE = {
            {4745, 4749, 4751},
            {4732, 2503, 2497},
            {4708, 4712, 20520},
    };

    // Inventory zoom per item, one row of three pieces per tier.
    private static final int[] ZOOM = {
            // goopplate
            630, 1180, 1640,
            630, 1200, 1640,
            780, 1400, 1640,
            800, 1350, 1640,
            800, 1370, 1640,
            820, 1400, 1640,
            950, 1530, 1640,
            1060, 1590, 1640,
            1180, 1850, 1640,
            970, 2200, 1640,
            // slimehide
            840, 840, 1500,
            840, 840, 1500,
            860, 870, 1500,
            860, 1060, 1500,
            870, 1090, 1500,
            890, 1240, 1500,
            910, 1260, 1500,
            930, 1320, 1500,
            950, 1400, 1500,
            1180, 1470, 1500,
            // oozeweave
            710, 1180, 1910,
            710, 1180, 1910,
            710, 1200, 1910,
            710, 1200, 1910,
            720, 1200, 1910,
            740, 1200, 1910,
            760, 1210, 1910,
            1010, 1210, 1910,
            1030, 1210, 1910,
            1010, 1500, 1910,
    };

    private EvolvingArmourTable() {}

    /**
     * The other methods assume this holds. Ids outside the range give meaningless style, tier or
     * piece values, or array-index failures.
     */
    public static boolean has(int itemId) {
        return itemId >= FIRST_ITEM && itemId <= LAST_ITEM;
    }

    public static int style(int itemId) {
        // For example, 32145 has offset 45, giving style 45/30 = 1, tier 15/3 + 1 = 6 and piece 0.
        return (itemId - FIRST_ITEM) / 30;
    }

    public static int tier(int itemId) {
        // Tiers are 1-based (1..10), which is why name and model subtract 1.
        return (itemId - FIRST_ITEM) % 30 / 3 + 1;
    }

    public static int piece(int itemId) {
        return (itemId - FIRST_ITEM) % 3;
    }

    /// Template item the armour piece is based on.
    public static int template(int itemId) {
        return TEMPLATE[style(itemId)][piece(itemId)];
    }

    /// Display name of the item.
    public static String name(int itemId) {
        int style = style(itemId), piece = piece(itemId);
        return PREFIX[tier(itemId) - 1] + ' ' + PIECE[style][piece];
    }

    /// Model id for the item: a block of 100 per style, 9 per tier, 3 per piece.
    public static int model(int itemId) {
        // For example, 32145 maps to 70400 + 100 + 45 + 0 = 70545.
        return FIRST_MODEL + style(itemId) * 100 + (tier(itemId) - 1) * 9 + piece(itemId) * 3;
    }

    /**
     * Inventory zoom for an item.
     */
    public static int zoom(int itemId) {
        // Indexed by offset directly, so ZOOM's 90 entries must follow the exact item order.
        return ZOOM[itemId - FIRST_ITEM];
    }

    /**
     * Inventory pitch; only helms are tilted.
     */
    public static int rotationX(int itemId) {
        return piece(itemId) == 0 ? 1950 : 0;
    }

    /**
     * Inventory yaw per piece.
     */
    public static int rotationY(int itemId) {
        int piece = piece(itemId);
        return piece == 0 ? 60 : piece == 1 ? 80 : 90;
    }
}
