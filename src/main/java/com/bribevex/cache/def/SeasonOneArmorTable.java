/*
 * Keeps a fixed table from armour item id to an Entry with the item to copy from, a name, male,
 * female and inventory model ids, and the inventory view settings. put derives the three model ids
 * from the set slot and piece index, so no entry lists model ids directly. get reads the map and
 * returns null for ids not registered.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class SeasonOneArmorTable {

    public static final int FIRST_MODEL = 70200;
    public static final int LAST_MODEL = 70271;

    public static final class Entry {
        public final int template;
        public final String name;
        public final int male;
        public final int female;
        public final int inventory;
        public final int zoom;
        public final int rotationX;
        public final int rotationY;
        public final int translateX;
        public final int translateYZ;

        Entry(int template, String name, int male, int female, int inventory,
              int zoom, int rotationX, int rotationY, int translateX, int translateYZ) {
            this.template = template;
            this.name = name;
            this.male = male;
            this.female = female;
            this.inventory = inventory;
            this.zoom = zoom;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.translateX = translateX;
            this.translateYZ = translateYZ;
        }
    }

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    private SeasonOneArmorTable() {}

    public static Entry get(int item) {
        return ENTRIES.get(item);
    }

    // Each set occupies 20 model ids; each piece uses three (male, female, inventory).
    private static void put(int item, int slot, int piece, int template, String name,
                            int zoom, int rotationX, int rotationY, int translateX, int translateYZ) {
        // For the Goop King cape, slot 0 and piece 3 give base 70209, so its models are 70209,
        // 70210 and 70211; piece must stay at 5 or below for base + 2 to stay inside its slot's 20
        // ids.
        int base = FIRST_MODEL + slot * 20 + piece * 3;
        ENTRIES.put(item, new Entry(template, name, base, base + 1, base + 2,
                zoom, rotationX, rotationY, translateX, translateYZ));
    }

    static {
        // Sets take slots 0 to 3, and only the Goop King set has a fourth piece; the highest model
        // id produced is 70268, from slot 3 piece 2, which is below LAST_MODEL.
        put(32000, 0, 0, 22326, "Goop King crown", 1050, 0, 50, 0, 0);
        put(32001, 0, 1, 22327, "Goop King royal chestplate", 1600, 0, 90, 0, 0);
        put(32002, 0, 2, 22328, "Goop King royal greaves", 1650, 0, 90, 0, 0);
        put(32003, 0, 3, 12437, "Goop King cape", 1750, 0, 160, 0, 0);

        put(32010, 1, 0, 22625, "Emerald Warlord helm", 1150, 0, 50, 0, 0);
        put(32011, 1, 1, 22628, "Emerald Warlord body", 1700, 0, 90, 0, 0);
        put(32012, 1, 2, 22631, "Emerald Warlord legs", 1650, 0, 90, 0, 0);

        put(32020, 2, 0, 24419, "Shadow Knight helm", 1100, 0, 50, 0, 0);
        put(32021, 2, 1, 24420, "Shadow Knight body", 1600, 0, 90, 0, 0);
        put(32022, 2, 2, 24421, "Shadow Knight legs", 1750, 0, 90, 0, 0);

        put(32030, 3, 0, 21298, "Infernal Guardian helm", 1150, 0, 50, 0, 0);
        put(32031, 3, 1, 21301, "Infernal Guardian body", 1650, 0, 90, 0, 0);
        put(32032, 3, 2, 21304, "Infernal Guardian legs", 1650, 0, 90, 0, 0);
    }
}
