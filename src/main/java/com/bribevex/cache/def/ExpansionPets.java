/*
 * Builds client definitions for ten pet NPCs and ten pet items. Index i ties together NPC
 * FIRST_NPC + i, item FIRST_ITEM + i, boss 8720 + i and the i-th entry of every per-pet array.
 * template prefers the boss's template from BossNpcsExpansion and falls back to the pet's own.
 * apply fills a definition, copying the boss's model and colours under the same condition. The
 * palettes and items are built once in static initialisers, which run in textual order, so FROM
 * and TO exist before palette writes into them.
 */
package com.bribevex.cache.def;

/// Client half of the expansion pets: ten pet NPCs (8760-8769) and their
/// pet items (31705-31714). Each pet copies its boss's model and colours
/// (boss 8720 + i) when the boss is defined, otherwise it falls back to
/// its own template and palette.
public final class ExpansionPets {

    /**
     * The pet NPC ids are 8760 to 8769 and the item ids are 31705 to 31714. COUNT sizes BOSSES,
     * FROM, TO and ITEMS, and each literal per-pet array also holds ten entries.
     */
    public static final int FIRST_NPC = 8760;
    public static final int FIRST_ITEM = 31705;
    public static final int FIRST_MODEL = 71490;
    public static final int COUNT = 10;

    static final String[] NAMES = {
            "Gorecalf", "Hatchling Ssithra", "Tick", "Little Pale",
            "Shadowling", "Lost Prince", "Sparkling", "Eclipseling",
            "Nullmite", "Mini Annihilator"
    };

    static final int[] BOSSES = new int[COUNT];
    static {
        // For example, pet NPC 8763 has index 3 and so takes boss 8723.
        for (int i = 0; i < COUNT; i++) BOSSES[i] = 8720 + i;
    }

    // Fallback template NPC per pet when its boss has no template.
    static final int[] TEMPLATES = {
            2481, 7594, 5129, 5567, 4568, 1539, 2836, 5977, 319, 7700
    };

    /**
     * The same value feeds both scaleXZ and scaleY, so each pet is scaled evenly in all
     * directions.
     */
    static final int[] SCALES = {55, 22, 17, 52, 54, 60, 52, 44, 42, 20};

    static final int[] ICON_YAW = {1900, 1700, 1900, 1900, 1900, 1900, 1900, 1900, 1792, 1900};
    static final int[] ICON_ZOOM = {3900, 4600, 3900, 3900, 3900, 3900, 3900, 3900, 4200, 4000};

    static final int[][] FROM = new int[COUNT][];
    static final int[][] TO = new int[COUNT][];

    /**
     * Unlike the Donator Isle packer, this one does no clamping. The highest lightness used in
     * this file is 105, which fits the seven low bits. For example, hsl(7, 4, 50) = 7168 + 512 +
     * 50 = 7730.
     */
    private static int hsl(int h, int s, int l) {
        return (h << 10) | (s << 7) | l;
    }

    private static void palette(int i, int[] from, int[] to) {
        // A length mismatch throws while the class initialises, so the class fails to load instead
        // of pairing colours wrongly.
        if (from.length != to.length) throw new IllegalStateException("pet " + i + " palette");
        FROM[i] = from;
        TO[i] = to;
    }

    static {
        // Gorecalf
        palette(0,
                new int[]{6798, 6554, 6430, 6435, 6439, 922, 10320, 10324, 10328, 10332, 10337},
                new int[]{hsl(2, 6, 14), hsl(2, 6, 20), hsl(3, 5, 26), hsl(3, 5, 32), hsl(3, 5, 38), hsl(8, 7, 64),
                        hsl(7, 4, 50), hsl(7, 4, 56), hsl(7, 4, 62), hsl(7, 4, 68), hsl(7, 4, 74)});
        // Hatchling Ssithra
        palette(1,
                new int[]{17562, 17571, 17579, 17682, 43026, 3895, 7741, 7861, 3776, 3912, 798},
                new int[]{hsl(21, 6, 22), hsl(21, 6, 30), hsl(21, 6, 38), hsl(21, 2, 8), hsl(20, 4, 12), hsl(11, 7, 50),
                        hsl(0, 0, 10), hsl(0, 0, 14), hsl(19, 7, 55), hsl(19, 7, 62), hsl(0, 0, 8)});
        // Tick
        palette(2,
                new int[]{6319, 6327, 6430, 6439, 6930, 7054, 2952, 5002, 6028},
                new int[]{hsl(7, 4, 40), hsl(7, 4, 48), hsl(31, 4, 24), hsl(31, 4, 32), hsl(7, 5, 22), hsl(7, 6, 16),
                        hsl(30, 7, 50), hsl(30, 7, 60), hsl(30, 7, 70)});
        // Little Pale
        palette(3,
                new int[]{8741, 10004, 25238, 4550, 908, 7073},
                new int[]{hsl(42, 1, 100), hsl(8, 1, 92), hsl(42, 2, 80), hsl(8, 2, 105), hsl(35, 7, 90), hsl(42, 1, 70)});
        // Shadowling
        palette(4,
                new int[]{43026, 43146, 43150, 43270, 10004, 61, 4550, 6430, 6550, 908},
                new int[]{hsl(50, 2, 10), hsl(50, 5, 20), hsl(50, 6, 30), hsl(50, 7, 40), hsl(0, 0, 6), hsl(50, 7, 55),
                        hsl(50, 1, 40), hsl(0, 0, 14), hsl(0, 0, 18), hsl(52, 7, 60)});
        // Lost Prince
        palette(5,
                new int[]{4550, 960, 920, 39145, 11200, 955, 61, 904, 916, 926, 6550, 10299},
                new int[]{hsl(8, 2, 90), hsl(9, 6, 60), hsl(42, 6, 36), hsl(42, 6, 50), hsl(9, 5, 55), hsl(9, 6, 45),
                        hsl(9, 4, 40), hsl(42, 5, 14), hsl(42, 5, 20), hsl(42, 5, 26), hsl(8, 3, 30), hsl(9, 5, 65)});
        // Sparkling
        palette(6,
                new int[]{5413, 4521, 4391, 6435, 8481, 61},
                new int[]{hsl(38, 1, 38), hsl(38, 1, 46), hsl(38, 1, 30), hsl(38, 1, 24), hsl(38, 1, 54), hsl(36, 7, 70)});
        // Eclipseling
        palette(7,
                new int[]{46379, 47390, 47395, 41932, 6602, 6709, 6736},
                new int[]{hsl(48, 3, 20), hsl(48, 3, 28), hsl(48, 3, 34), hsl(9, 7, 70), hsl(8, 6, 70), hsl(8, 7, 50), hsl(9, 7, 80)});
        // Nullmite
        palette(8,
                new int[]{6340, 5281, 2332, 6315, 6336, 6323, 103},
                new int[]{hsl(50, 4, 22), hsl(50, 3, 12), hsl(52, 6, 30), hsl(50, 4, 16), hsl(50, 4, 20), hsl(50, 4, 18), hsl(54, 7, 80)});
        // Mini Annihilator
        palette(9,
                new int[]{8, 12, 16, 20, 26, 937, 949, 962, 274, 406, 662, 790},
                new int[]{hsl(21, 6, 10), hsl(21, 6, 14), hsl(21, 6, 18), hsl(21, 6, 22), hsl(21, 6, 28),
                        hsl(9, 7, 45), hsl(9, 7, 58), hsl(9, 7, 72), hsl(21, 4, 16), hsl(21, 4, 20),
                        hsl(21, 7, 24), hsl(21, 7, 30)});
    }

    /// Pet item definitions, one per pet, built on template item 12646.
    private static final SeasonOneExtras.Item[] ITEMS = new SeasonOneExtras.Item[COUNT];
    static {
        for (int i = 0; i < COUNT; i++) {
            // Item i uses model FIRST_MODEL + i and the pet's ICON_ZOOM and ICON_YAW entries. For
            // example, item 31708 has index 3, model 71493, zoom 3900 and yaw 1900.
            ITEMS[i] = new SeasonOneExtras.Item(12646, NAMES[i], null,
                    FIRST_MODEL + i, -1, -1,
                    ICON_ZOOM[i], 120, ICON_YAW[i], 0, 0, 0);
        }
    }

    private ExpansionPets() { }

    public static boolean isPetNpc(int npcId) {
        // The upper bound is exclusive, so 8769 is the last pet id.
        return npcId >= FIRST_NPC && npcId < FIRST_NPC + COUNT;
    }

    public static boolean isPetItem(int itemId) {
        return itemId >= FIRST_ITEM && itemId < FIRST_ITEM + COUNT;
    }

    /**
     * The boss definition, or null when the boss is not defined or its
     * definition fails to apply.
     */
    private static NpcDefinition bossEntry(int boss) {
        // Each call builds a fresh definition. Any RuntimeException from the boss table becomes
        // null, so apply still succeeds with the pet's own palette.
        try {
            NpcDefinition d = new NpcDefinition();
            return BossNpcsExpansion.apply(d, boss) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int template(int npcId) {
        if (!isPetNpc(npcId)) return -1;
        int i = npcId - FIRST_NPC;
        // A template of 0 or less from the boss table counts as absent and selects the pet's
        // fallback.
        int t = BossNpcsExpansion.template(BOSSES[i]);
        return t > 0 ? t : TEMPLATES[i];
    }

    static SeasonOneExtras.Item item(int itemId) {
        // Returns the shared ITEMS instance rather than a copy, or null for ids outside the pet
        // item range.
        return isPetItem(itemId) ? ITEMS[itemId - FIRST_ITEM] : null;
    }

    static boolean apply(NpcDefinition d, int npcId) {
        if (!isPetNpc(npcId)) return false;
        int i = npcId - FIRST_NPC;
        // A missing boss falls back to the pet's own palette and template model.
        NpcDefinition boss = bossEntry(BOSSES[i]);
        // Boss colours are used only when both recolour arrays exist and the boss has a positive
        // template. A boss that applies but has no template leaves the pet on its fallback
        // palette.
        boolean bossColours = boss != null
                && boss.recolourOriginal != null && boss.recolourTarget != null
                && BossNpcsExpansion.template(BOSSES[i]) > 0;
        d.name = NAMES[i];
        d.combatLevel = 0;
        // There are seven action slots, with Talk-to in slot 0 and Pick-up in slot 2.
        d.actions = new String[]{"Talk-to", null, "Pick-up", null, null, null, null};
        d.additionalModels = null;
        d.headIcon = -1;
        if (boss != null && boss.modelId != null && BossNpcsExpansion.template(BOSSES[i]) > 0) {
            // The model list is cloned so the pet does not share the boss's array. When this
            // branch is skipped, modelId keeps whatever the definition already held.
            d.modelId = boss.modelId.clone();
        }
        // These arrays are assigned without copying, so every definition built for this pet shares
        // FROM[i] and TO[i], or the boss's arrays.
        d.recolourOriginal = bossColours ? boss.recolourOriginal : FROM[i];
        d.recolourTarget = bossColours ? boss.recolourTarget : TO[i];
        d.scaleXZ = SCALES[i];
        d.scaleY = SCALES[i];
        d.size = 1;
        d.drawMinimapDot = true;
        // Every pet is clickable and has a minimap dot, with combat level 0 and no head icon.
        d.clickable = true;
        return true;
    }
}
