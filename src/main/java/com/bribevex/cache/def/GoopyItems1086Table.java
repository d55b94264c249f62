/*
 * Maps item ids 32641 through 32679 to Entry records holding a template, a name and two
 * index-paired int arrays. A static block fills a private HashMap through put when the class
 * loads. get first rejects ids outside FIRST..LAST and only then reads the map. Every id in that
 * range has an entry, so an in-range id never gives null here.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class GoopyItems1086Table {

    /**
     * These are the inclusive bounds that get tests. They must be kept in step with the put calls,
     * because an entry put outside them could never be returned. Right now the 39 ids 32641..32679
     * fill the range with no gaps.
     */
    public static final int FIRST = 32641;
    public static final int LAST = 32679;

    /**
     * The fields are final, but from and to are the arrays built at the put call, and every caller
     * of get shares them. In each entry both arrays have equal length, and index i of from pairs
     * with index i of to.
     */
    public static final class Entry {
        public final int template;
        public final String name;
        public final int[] from;
        public final int[] to;

        Entry(int template, String name, int[] from, int[] to) {
            this.template = template;
            this.name = name;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Filled only during class initialization, which the JVM completes before get can run; no
     * shown code writes to it after that.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        // Entries with the same template often reuse the same from contents and vary only name and
        // to values: 32641 and 32643 both use template 6737 and the same 22 from values. Different
        // from values may share one to value, as 4395, 7467 and 7595 all pair with 8881 here.
        put(32641, 6737, "Berserker ring (o)",
                new int[]{920, 4395, 7467, 7595, 8900, 9164, 37962, 40167, 41187,
                        42209, 43047, 43080, 43119, 43127, 43189, 43200, 43239,
                        43241, 43313, 43321, 43325, 47417},
                new int[]{1952, 8881, 8881, 8881, 1996, 2004, 8912, 8941, 8937,
                        8935, 8877, 8910, 8949, 8957, 8891, 8902, 8941,
                        8943, 8887, 8895, 8899, 8895});
        // Template 11773 is shared with 32650 further down, which reuses these 13 from values with
        // its own to values.
        put(32642, 11773, "Berserker ring (o)(i)",
                new int[]{127, 7502, 9009, 9158, 11212, 11224, 40049, 42213,
                        43119, 43129, 43228, 43346, 44267},
                new int[]{41214, 41182, 4031, 4052, 4058, 4070, 41214, 41205,
                        41214, 41214, 41196, 41186, 41211});
        put(32643, 6737, "Goopy's melee ring",
                new int[]{920, 4395, 7467, 7595, 8900, 9164, 37962, 40167, 41187,
                        42209, 43047, 43080, 43119, 43127, 43189, 43200, 43239,
                        43241, 43313, 43321, 43325, 47417},
                new int[]{22434, 9013, 9013, 9013, 22478, 22486, 9044, 9073, 9069,
                        9067, 9009, 9042, 9081, 9086, 9023, 9034, 9073,
                        9075, 9019, 9027, 9031, 9027});
        put(32644, 6731, "Seers ring (o)",
                new int[]{127, 2613, 3639, 4661, 5698, 6845, 6850, 6854, 6862,
                        6984, 7104, 7516, 7869, 10471},
                new int[]{8958, 43963, 43965, 43963, 43976, 43971, 43976, 43980,
                        43988, 43982, 43974, 8930, 43971, 8941});
        put(32645, 11770, "Seers ring (o)(i)",
                new int[]{127, 8008, 8148, 8152, 9800, 9944, 10473, 11092, 11094, 11224},
                new int[]{41214, 50004, 50016, 50020, 50004, 50020, 41209, 50016, 50018, 50020});
        put(32646, 6731, "Goopy's magic ring",
                new int[]{127, 2613, 3639, 4661, 5698, 6845, 6850, 6854, 6862,
                        6984, 7104, 7516, 7869, 10471},
                new int[]{9086, 22463, 22465, 22463, 22476, 22471, 22476, 22480,
                        22488, 22482, 22474, 9062, 22471, 9073});
        put(32647, 6733, "Archers ring (o)",
                new int[]{1719, 2857, 3767, 4201, 4525, 4905, 5268, 5404, 6344, 6573,
                        6845, 6850, 6854, 6984, 8640, 8755, 8784, 8902, 9779, 10524},
                new int[]{25405, 25391, 25405, 8943, 8883, 25391, 8858, 8866, 8910,
                        8883, 25411, 25416, 25420, 25422, 8902, 25401, 25430, 25420,
                        25401, 8866});
        put(32648, 11771, "Archers ring (o)(i)",
                new int[]{3189, 6092, 6344, 6854, 6984, 8152, 8640, 8902, 11224, 13640, 13784, 21735},
                new int[]{41214, 19288, 41176, 19282, 19284, 19300, 41168, 19282,
                        19300, 41176, 41192, 41207});
        put(32649, 6733, "Goopy's ranger ring",
                new int[]{1719, 2857, 3767, 4201, 4525, 4905, 5268, 5404, 6344, 6573,
                        6845, 6850, 6854, 6984, 8640, 8755, 8784, 8902, 9779, 10524},
                new int[]{22465, 22451, 22465, 9075, 9015, 22451, 8990, 8998, 9042,
                        9015, 22471, 22476, 22480, 22482, 9034, 22461, 22490, 22480,
                        22461, 8998});
        put(32650, 11773, "Goopy's ultimate hybrid ring",
                new int[]{127, 7502, 9009, 9158, 11212, 11224, 40049, 42213,
                        43119, 43129, 43228, 43346, 44267},
                new int[]{10238, 10206, 56251, 56272, 56278, 56290,
                        10238, 10229, 10238, 10238, 10220, 10210, 10235});

        // The gloves come in blocks of five per template (7462, 11133, 2491). Each block shares
        // its from array and varies only name and to values.
        put(32651, 7462, "Warrior gloves",
                new int[]{8656, 10394},
                new int[]{6344, 6567});
        put(32652, 7462, "Champion gloves",
                new int[]{8656, 10394},
                new int[]{41174, 39218});
        put(32653, 7462, "Conqueror gloves",
                new int[]{8656, 10394},
                new int[]{8922, 51757});
        put(32654, 7462, "Warlord gloves",
                new int[]{8656, 10394},
                new int[]{9052, 809});
        put(32655, 7462, "Goopy's melee gloves",
                new int[]{8656, 10394},
                new int[]{9050, 22450});

        put(32656, 11133, "Apprentice gloves",
                new int[]{8119, 9152, 43072},
                new int[]{6580, 6589, 6330});
        put(32657, 11133, "Adept gloves",
                new int[]{8119, 9152, 43072},
                new int[]{39233, 39242, 41158});
        put(32658, 11133, "Mystic gloves (t3)",
                new int[]{8119, 9152, 43072},
                new int[]{51770, 51779, 8906});
        put(32659, 11133, "Arcane gloves",
                new int[]{8119, 9152, 43072},
                new int[]{822, 830, 9036});
        put(32660, 11133, "Goopy's magic gloves",
                new int[]{8119, 9152, 43072},
                new int[]{22465, 22474, 9034});

        put(32661, 2491, "Tracker gloves",
                new int[]{8472, 8720, 22416},
                new int[]{6569, 6561, 6286});
        put(32662, 2491, "Hunter gloves",
                new int[]{8472, 8720, 22416},
                new int[]{39220, 39212, 41110});
        put(32663, 2491, "Sharpshooter gloves",
                new int[]{8472, 8720, 22416},
                new int[]{51759, 51751, 8858});
        put(32664, 2491, "Deadeye gloves",
                new int[]{8472, 8720, 22416},
                new int[]{812, 804, 8988});
        put(32665, 2491, "Goopy's ranger gloves",
                new int[]{8472, 8720, 22416},
                new int[]{22452, 22444, 8986});

        // This is the only entry with template 22981. Its 13 from values match no other gloves
        // block's array, though 10394 also appears in the 7462 block.
        put(32666, 22981, "Goopy's hybrid gloves",
                new int[]{0, 8, 12, 16, 20, 24, 10394, 10411, 12484, 13493,
                        30643, 32906, 32910},
                new int[]{56078, 56086, 56090, 56094, 56098, 56102,
                        56104, 56121, 56146, 56131, 10179, 56088, 56092});

        // The boots come in groups of four per template (13239, 13235, 13237). 32679 at the end
        // also uses template 13239 and this same from array, even though it sits outside the id
        // order of its group.
        put(32667, 13239, "Primordial boots (i)",
                new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
                new int[]{41214, 41126, 33426, 33444, 33442, 33446, 41122, 41132});
        put(32668, 13239, "Primordial boots (o)",
                new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
                new int[]{8566, 8474, 8982, 9000, 8998, 9002, 8470, 8479});
        put(32669, 13239, "Primordial boots (o)(i)",
                new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
                new int[]{51838, 51746, 8980, 8998, 8996, 9000, 51742, 51752});
        put(32670, 13239, "Goopy's melee boots",
                new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
                new int[]{22398, 22308, 8980, 8998, 8996, 9000, 22304, 22314});

        put(32671, 13235, "Eternal boots (i)",
                new int[]{695, 9152, 41255, 43026, 43175, 43210, 43288, 43294, 54697},
                new int[]{33473, 33482, 41141, 41120, 41141, 41176, 41126, 41132, 41143});
        put(32672, 13235, "Eternal boots (o)",
                new int[]{695, 9152, 41255, 43026, 43175, 43210, 43288, 43294, 54697},
                new int[]{9029, 9038, 8487, 8468, 8487, 8519, 8474, 8479, 8489});
        put(32673, 13235, "Eternal boots (o)(i)",
                new int[]{695, 9152, 41255, 43026, 43175, 43210, 43288, 43294, 54697},
                new int[]{9027, 9036, 51761, 51740, 51761, 51796, 51746, 51752, 51763});
        put(32674, 13235, "Goopy's magic boots",
                new int[]{695, 9152, 41255, 43026, 43175, 43210, 43288, 43294, 54697},
                new int[]{9027, 9036, 22323, 22302, 22323, 22358, 22308, 22314, 22325});

        put(32675, 13237, "Pegasian boots (i)",
                new int[]{8481, 8493, 15252, 16549, 17294, 17746},
                new int[]{41135, 41147, 33438, 41139, 33432, 41184});
        put(32676, 13237, "Pegasian boots (o)",
                new int[]{8481, 8493, 15252, 16549, 17294, 17746},
                new int[]{8482, 8492, 8994, 8485, 8988, 8526});
        put(32677, 13237, "Pegasian boots (o)(i)",
                new int[]{8481, 8493, 15252, 16549, 17294, 17746},
                new int[]{51755, 51767, 8992, 51759, 8986, 51804});
        put(32678, 13237, "Goopy's ranger boots",
                new int[]{8481, 8493, 15252, 16549, 17294, 17746},
                new int[]{22317, 22329, 8992, 22321, 8986, 22366});
        // This is the last id, equal to LAST. A new entry after it also needs LAST raised, or get
        // returns null for that id before reaching the map.
        put(32679, 13239, "Goopy's hybrid boots",
                new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
                new int[]{56190, 56102, 10136, 10154, 10152, 10156, 56098, 56108});
    }

    private GoopyItems1086Table() {
    }

    /**
     * Short-circuits on the bounds. For 32640 the first test is true, so null comes back without a
     * map lookup. For 32679 both tests fail, and the map returns the hybrid boots entry.
     */
    public static Entry get(int id) {
        return id < FIRST || id > LAST ? null : ENTRIES.get(id);
    }

    /**
     * Keyed by id, so a repeated id would replace the earlier Entry. put itself does not check
     * that id lies within FIRST..LAST.
     */
    private static void put(int id, int template, String name, int[] from, int[] to) {
        ENTRIES.put(id, new Entry(template, name, from, to));
    }
}
