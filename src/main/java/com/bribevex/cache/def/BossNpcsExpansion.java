package com.bribevex.cache.def;

/**
 * The expansion bosses, ids 8723-8741: their definitions stand in the parts
 * {@link BossNpcsExpansionB}, {@link BossNpcsExpansionC} and {@link BossNpcsExpansionD}, asked
 * in that order; this class joins them and holds the helpers they share.
 */
final class BossNpcsExpansion {
    private BossNpcsExpansion() {
    }

    /** The id the definition is built from, or -1 when no part owns the id. */
    static int template(int id) {
        int t = BossNpcsExpansionB.template(id);
        if (t == -1) t = BossNpcsExpansionC.template(id);
        if (t == -1) t = BossNpcsExpansionD.template(id);
        return t;
    }

    static boolean apply(NpcDefinition d, int id) {
        return BossNpcsExpansionB.apply(d, id) || BossNpcsExpansionC.apply(d, id)
                || BossNpcsExpansionD.apply(d, id);
    }

    /**
     * Name, stats and recolours; an attackable boss gets the Attack option, any other none. The
     * arrays are kept as they are handed in.
     */
    static void set(NpcDefinition d, String name, int combat, int size, int scale, boolean attackable,
            int[] from, int[] to) {
        d.name = name;
        d.combatLevel = combat;
        d.size = size;
        d.scaleXZ = scale;
        d.scaleY = scale;
        d.actions = attackable ? CustomBossNpcs.attackOptions() : new String[7];
        d.recolourOriginal = from;
        d.recolourTarget = to;
    }

    /** Replaces the model list. */
    static void models(NpcDefinition d, int... ids) {
        d.modelId = ids;
    }
}
