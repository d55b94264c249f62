/*
 * Maps item ids in two separate windows, 32680..32699 and 32728..32739, to Entry records with a
 * template, a name and index-paired from/to arrays. The static block fills a private HashMap once
 * through put. get admits an id only if it falls in one of the windows, then consults the map. The
 * second window is wider than its data: only 32728 to 32731 are put, so 32732..32739 pass the
 * window test but still return null.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class GoopyItems1087Table {

    /**
     * Inclusive bounds of the first window; each id from 32680 through 32699 has an entry.
     */
    public static final int FIRST = 32680;
    public static final int LAST = 32699;

    /**
     * Inclusive bounds of the second window. Ids between the windows, 32700 to 32727, fall in
     * neither and are rejected by get before any lookup.
     */
    public static final int FIRST_2 = 32728;
    public static final int LAST_2 = 32739;

    /**
     * The fields are final, but every caller of get shares the from and to arrays. Within each
     * entry the two arrays have equal length and pair by index.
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
     * Written only by put during class initialization and read by get afterwards.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        // Variants with the same base name can use different templates and from arrays. 32681 and
        // 32682 use template 12436 with one set of four from values, while 32680 and 32683 use
        // 6585 with a different four.
        put(32680, 6585, "Amulet of fury (i)",
                new int[]{43026, 43074, 43086, 43164},
                new int[]{41122, 41170, 41182, 33578});

        put(32681, 12436, "Amulet of fury (o)",
                new int[]{576, 594, 687, 43164},
                new int[]{9034, 9052, 9017, 1958});

        put(32682, 12436, "Amulet of fury (o)(i)",
                new int[]{576, 594, 687, 43164},
                new int[]{41170, 41188, 41153, 4014});

        put(32683, 6585, "Goopy's melee amulet",
                new int[]{43026, 43074, 43086, 43164},
                new int[]{8988, 9036, 9048, 22438});

        put(32684, 12002, "Occult necklace (i)",
                new int[]{908, 54162},
                new int[]{41116, 33584});
        put(32685, 19720, "Occult necklace (o)",
                new int[]{6998, 14734, 40107, 41137, 41143, 41149, 54162},
                new int[]{9056, 8984, 9013, 9019, 9025, 9031, 49964});
        put(32686, 19720, "Occult necklace (o)(i)",
                new int[]{6998, 14734, 40107, 41137, 41143, 41149, 54162},
                new int[]{41192, 41120, 41149, 41155, 41161, 41167, 54066});
        put(32687, 12002, "Goopy's magic amulet",
                new int[]{908, 54162},
                new int[]{8982, 22444});

        put(32688, 19547, "Necklace of anguish (i)",
                new int[]{3008, 5056, 43026, 43030, 43053},
                new int[]{33614, 33614, 41122, 41126, 41149});
        put(32689, 22249, "Necklace of anguish (o)",
                new int[]{3008, 5056, 43026, 43030, 43053},
                new int[]{25418, 25418, 8988, 8992, 9015});
        put(32690, 22249, "Necklace of anguish (o)(i)",
                new int[]{3008, 5056, 43026, 43030, 43053},
                new int[]{19280, 19280, 41124, 41128, 41151});
        put(32691, 19547, "Goopy's ranger amulet",
                new int[]{3008, 5056, 43026, 43030, 43053},
                new int[]{22474, 22474, 8988, 8992, 9015});

        put(32692, 19553, "Goopy's hybrid amulet",
                new int[]{3008, 5056, 43026, 43030, 43053, 43061, 43164},
                new int[]{56266, 56266, 10146, 10150, 10173, 10181, 56230});

        put(32693, 22284, "Reinforced dragonhide shield",
                new int[]{8846, 9098, 10413, 10518, 10524},
                new int[]{41136, 41132, 39355, 39332, 39338});
        put(32694, 22284, "Blessed dragonhide shield",
                new int[]{8846, 9098, 10413, 10518, 10524},
                new int[]{9006, 9002, 10453, 10430, 10436});

        put(32695, 21000, "Goopy's twisted buckler",
                new int[]{7322, 7331, 10306, 10318, 10334, 13219, 13223, 14110},
                new int[]{22436, 22445, 9036, 9048, 9064, 22445, 22449, 22440});

        put(32696, 6889, "Enchanted mage's book",
                new int[]{790, 960, 2970, 7853, 7857, 7859, 8887},
                new int[]{41756, 41798, 41760, 8885, 8889, 8891, 8895});
        put(32697, 12612, "Ancient mage's book",
                new int[]{5018, 11177},
                new int[]{51870, 9009});
        put(32698, 26551, "Arcane mage's grimoire",
                new int[]{29093, 29101, 29235, 29491, 43082, 43156, 43166},
                new int[]{930, 936, 941, 941, 9048, 8994, 9004});
        put(32699, 20714, "Goopy's arcane codex",
                new int[]{666, 677, 687, 788, 4027, 5056, 7104, 32786, 32798, 32906},
                new int[]{22436, 22447, 22457, 22430, 22469, 22474, 22474, 8988, 9000, 8980});

        // Start of the second window. The four defender entries share template 12954 and one
        // nine-value from array, differing only in name and to values.
        put(32728, 12954, "Veteran defender",
                new int[]{924, 933, 935, 947, 960, 43063, 43067, 63424, 63822},
                new int[]{39206, 39215, 39217, 39229, 39242, 41147, 41151, 39242, 41170});
        put(32729, 12954, "Champion defender",
                new int[]{924, 933, 935, 947, 960, 43063, 43067, 63424, 63822},
                new int[]{8994, 9003, 9005, 9017, 9030, 41159, 41163, 9030, 41182});
        put(32730, 12954, "Warlord defender",
                new int[]{924, 933, 935, 947, 960, 43063, 43067, 63424, 63822},
                new int[]{142, 146, 148, 154, 160, 961, 965, 160, 984});
        put(32731, 12954, "Goopy's defender",
                new int[]{924, 933, 935, 947, 960, 43063, 43067, 63424, 63822},
                new int[]{22438, 22447, 22449, 22461, 22474, 9025, 9029, 22474, 9048});
    }

    private GoopyItems1087Table() {
    }

    /**
     * Example: 32690 satisfies r1 and returns its entry. 32735 satisfies r2 but has no map entry,
     * so the map gives null. 32700 is in neither window and gets null from the early return.
     */
    public static Entry get(int id) {
        boolean r1 = id >= FIRST && id <= LAST;
        boolean r2 = id >= FIRST_2 && id <= LAST_2;
        if (!r1 && !r2) return null;
        return ENTRIES.get(id);
    }

    /**
     * Keyed by id, so a repeated id would replace the earlier Entry. put does not check the
     * windows, so an id put outside them is unreachable through get.
     */
    private static void put(int id, int template, String name, int[] from, int[] to) {
        ENTRIES.put(id, new Entry(template, name, from, to));
    }
}
