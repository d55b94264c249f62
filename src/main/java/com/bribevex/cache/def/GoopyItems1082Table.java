/*
 * Maps the nine item ids 32630 through 32638 to Entry records. Each record carries a template, a
 * name, a male and a female worn value, and paired from/to arrays. The static block fills the
 * private map once at class load through put, and get only reads it.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class GoopyItems1082Table {

    /**
     * These six constants form male/female pairs, and each entry gets one pair by kind. The whip
     * entries use WHIP_*, the staff entries STAFF_* and the crossbow entries CROSSBOW_*, so three
     * entries share each pair.
     */
    public static final int WHIP_MALE = 70903;
    public static final int WHIP_FEMALE = 70904;
    public static final int STAFF_MALE = 70905;
    public static final int STAFF_FEMALE = 70906;
    public static final int CROSSBOW_MALE = 70907;
    public static final int CROSSBOW_FEMALE = 70908;

    /**
     * Holds the arrays handed to put directly, so every caller of get sees the same instances.
     * Within each entry the arrays are equal in length: 32633 pairs 28 with 21916 and 55180 with
     * 22426.
     */
    public static final class Entry {
        public final int template;
        public final String name;
        public final int wornMale;
        public final int wornFemale;
        public final int[] from;
        public final int[] to;

        Entry(int template, String name, int wornMale, int wornFemale, int[] from, int[] to) {
            this.template = template;
            this.name = name;
            this.wornMale = wornMale;
            this.wornFemale = wornFemale;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Written only during class initialization, which finishes before get can run.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        put(32630, 4151, "Goopy off-hand whip", WHIP_MALE, WHIP_FEMALE,
                new int[]{0, 16, 528},
                new int[]{21764, 22430, 21907});
        put(32631, 4151, "Royal Goopy off-hand whip", WHIP_MALE, WHIP_FEMALE,
                new int[]{0, 16, 528},
                new int[]{8710, 23322, 8998});
        put(32632, 4151, "King Goopy's off-hand whip", WHIP_MALE, WHIP_FEMALE,
                new int[]{0, 16, 528},
                new int[]{24198, 8990, 24474});
        put(32633, 4675, "Goopy off-hand staff", STAFF_MALE, STAFF_FEMALE,
                new int[]{28, 55180},
                new int[]{21916, 22426});
        put(32634, 4675, "Royal Goopy off-hand staff", STAFF_MALE, STAFF_FEMALE,
                new int[]{28, 55180},
                new int[]{9010, 23318});
        put(32635, 4675, "King Goopy's off-hand staff", STAFF_MALE, STAFF_FEMALE,
                new int[]{28, 55180},
                new int[]{24486, 8987});
        put(32636, 21902, "Goopy off-hand crossbow", CROSSBOW_MALE, CROSSBOW_FEMALE,
                new int[]{910, 914, 922, 7479, 8481, 8483, 8602, 43119},
                new int[]{22428, 22432, 22440, 21938, 21920, 21922, 21915, 7407});
        put(32637, 21902, "Royal Goopy off-hand crossbow", CROSSBOW_MALE, CROSSBOW_FEMALE,
                new int[]{910, 914, 922, 7479, 8481, 8483, 8602, 43119},
                new int[]{23320, 23323, 23330, 9037, 9015, 9017, 9008, 8563});
        put(32638, 21902, "King Goopy's off-hand crossbow", CROSSBOW_MALE, CROSSBOW_FEMALE,
                new int[]{910, 914, 922, 7479, 8481, 8483, 8602, 43119},
                new int[]{8989, 8992, 8999, 24513, 24491, 24493, 24484, 8695});
    }

    private GoopyItems1082Table() {
    }

    /**
     * Returns null for any id that was not put, including every id outside 32630..32638. No range
     * check comes first, so each call consults the map.
     */
    public static Entry get(int itemId) {
        return ENTRIES.get(itemId);
    }

    /**
     * Keyed by id, so a repeated id would replace the earlier Entry.
     */
    private static void put(int id, int template, String name, int wornMale, int wornFemale,
                            int[] from, int[] to) {
        ENTRIES.put(id, new Entry(template, name, wornMale, wornFemale, from, to));
    }
}
