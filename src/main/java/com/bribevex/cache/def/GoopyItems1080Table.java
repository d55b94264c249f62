/*
 * Holds a fixed lookup from item id to an Entry for the fourteen ids 32517 through 32530. The
 * static initializer fills a private HashMap through put when the class loads, and get is the only
 * read path after that. Callers pass an id to get and receive the shared Entry, or null when that
 * id was never put.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class GoopyItems1080Table {

    /**
     * The fields are final, but from and to are the arrays passed to put, so anyone holding the
     * Entry can still write their elements. In every entry here from and to have the same length
     * and pair by index: for 32529, from[1]=4626 sits with to[1]=21914.
     */
    public static final class Entry {
        public final int template;
        public final String name;
        public final String action;
        /**
         * True only for the two off-hand scimitar entries, 32517 and 32518; every other entry in
         * this table passes false.
         */
        public final boolean offhandModels;
        public final int[] from;
        public final int[] to;

        Entry(int template, String name, String action, boolean offhandModels, int[] from, int[] to) {
            this.template = template;
            this.name = name;
            this.action = action;
            this.offhandModels = offhandModels;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Only put writes to this map, and only during static initialization, so get always reads a
     * complete table that no shown code changes afterwards.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        // Entries with the same template also list the same from values and differ in name and to
        // values, as with the six 25574 tomes or the three 20714 tomes. Each call still builds its
        // own array instances.
        put(32517, 4587, "Royal Goopy off-hand scimitar", "Wear", true,
                new int[]{37, 933, 935},
                new int[]{23339, 9019, 9021});
        put(32518, 4587, "King Goopy's off-hand scimitar", "Wear", true,
                new int[]{37, 933, 935},
                new int[]{9009, 24495, 24497});
        put(32519, 25574, "Goopy steam tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{35978, 7364, 7384, 36047, 36066, 22412, 22424, 22441});
        put(32520, 25574, "Royal Goopy steam tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{35978, 7364, 7384, 36177, 36196, 8978, 8990, 9007});
        put(32521, 25574, "King Goopy's steam tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{35978, 8896, 8914, 36307, 36326, 24472, 24484, 24501});
        put(32522, 20714, "Goopy toxic mist tome", "Wear", false,
                new int[]{666, 677, 687, 788, 4027, 5056, 7104, 32786, 32798, 32906},
                new int[]{22426, 22437, 22447, 22420, 51751, 51754, 51754, 7318, 7330, 51338});
        put(32523, 20714, "Royal Goopy toxic mist tome", "Wear", false,
                new int[]{666, 677, 687, 788, 4027, 5056, 7104, 32786, 32798, 32906},
                new int[]{8992, 9003, 9013, 8986, 51881, 51884, 51884, 7318, 7330, 51338});
        put(32524, 20714, "King Goopy's toxic mist tome", "Wear", false,
                new int[]{666, 677, 687, 788, 4027, 5056, 7104, 32786, 32798, 32906},
                new int[]{24486, 24497, 24507, 24480, 52011, 52014, 52014, 8854, 8865, 51338});
        put(32525, 25574, "Goopy frost tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{31882, 7364, 7384, 32323, 32342, 22412, 22424, 22441});
        put(32526, 25574, "Royal Goopy frost tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{31882, 7364, 7384, 32453, 32472, 8978, 8990, 9007});
        put(32527, 25574, "King Goopy's frost tome", "Wear", false,
                new int[]{32906, 32960, 32980, 38445, 38464, 43276, 43544, 43945},
                new int[]{31882, 8896, 8914, 32583, 32602, 24472, 24484, 24501});
        put(32528, 10150, "Goopy sling", "Wield", false,
                new int[]{4407, 4527, 4649, 4769, 6457, 6577, 6697},
                new int[]{21936, 21930, 21925, 21918, 20291, 20283, 20275});
        put(32529, 6908, "Goopy sprout wand", "Wield", false,
                new int[]{664, 4626, 4760, 11028, 11160, 14100},
                new int[]{19382, 21914, 21920, 19378, 19382, 19378});
        put(32530, 5018, "Goopy club", "Wield", false,
                new int[]{10475},
                new int[]{22338});
    }

    private GoopyItems1080Table() {
    }

    /**
     * Plain HashMap lookup with the int boxed to Integer. An id that was never put, such as 32531,
     * gives null, so callers must check the result.
     */
    public static Entry get(int id) {
        return ENTRIES.get(id);
    }

    /**
     * Wraps the arguments in a new Entry keyed by id. Putting the same id twice would keep only
     * the later Entry.
     */
    private static void put(int id, int template, String name, String action,
                            boolean offhandModels, int[] from, int[] to) {
        ENTRIES.put(id, new Entry(template, name, action, offhandModels, from, to));
    }
}
