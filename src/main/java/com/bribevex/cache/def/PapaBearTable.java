/*
 * Holds a fixed lookup from item id to an Entry for one custom item: the item to copy from, a
 * display name, one action, optional recolour pairs, and male and female ids. The static block
 * fills the map once when the class loads, and get only reads it after that. Head and feet carry
 * no recolours, while chest and legs reuse one shared pair of colour arrays. Feet and claws set
 * both male and female to -1.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class PapaBearTable {

    public static final int BODY_MALE = 70100;
    public static final int BODY_FEMALE = 70101;
    public static final int LEGS_MALE = 70102;
    public static final int LEGS_FEMALE = 70103;
    public static final int HEAD_MALE = 70104;
    public static final int HEAD_FEMALE = 70105;

    public static final class Entry {
        public final int template;
        public final String name;
        public final String action;
        /**
         * from and to are parallel, so the colour at from[i] pairs with to[i] and both must keep
         * the same length; both are null for entries with no recolour.
         */
        public final int[] from;
        public final int[] to;
        public final int male;
        public final int female;

        Entry(int template, String name, String action,
              int[] from, int[] to, int male, int female) {
            this.template = template;
            this.name = name;
            this.action = action;
            this.from = from;
            this.to = to;
            this.male = male;
            this.female = female;
        }
    }

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    private PapaBearTable() {}

    /**
     * Returns null for any id not registered in the static block.
     */
    public static Entry get(int item) {
        return ENTRIES.get(item);
    }

    private static void put(int item, int template, String name, String action,
                            int[] from, int[] to, int male, int female) {
        ENTRIES.put(item, new Entry(template, name, action, from, to, male, female));
    }

    static final int FUR = 0x15A7;
    static final int FUR_LIGHT = 0x15AF;
    static final int FUR_DARK = 0x1621;
    static final int FUR_DEEP = 0x1610;
    static final int TAN = 0x19B5;
    static final int CLAW_GREY = 0x2856;

    static {
        // These two arrays are passed by reference into both the chest and legs entries, so a
        // change to either array shows up in both.
        int[] from = {0x0D29, 0x0D2D, 0x0DA1, 0x1D5C, 0x1DD4, 0x212D, 0x2131};
        int[] to = {FUR, FUR_LIGHT, FUR_DARK, TAN, FUR_LIGHT, FUR_DEEP, FUR_DARK};

        put(31940, 4502, "Papa Bear's head", "Wear", null, null, HEAD_MALE, HEAD_FEMALE);
        put(31941, 10049, "Papa Bear's chest", "Wear", from, to, BODY_MALE, BODY_FEMALE);
        put(31942, 10047, "Papa Bear's legs", "Wear", from, to, LEGS_MALE, LEGS_FEMALE);
        put(31943, 23291, "Papa Bear's feet", "Wear", null, null, -1, -1);

        put(31944, 13652, "Bear Claws", "Wield",
                new int[]{0x0392, 0x0396, 0x039A, 0x03A1},
                new int[]{0x1610, 0x1621, FUR, CLAW_GREY}, -1, -1);
    }
}
