/*
 * Holds the entries for weapon ids 31650 to 31669 in a map that is filled once during class
 * initialisation. get returns null for any id not stored. ExpansionWeapons.get uses that null to
 * go on to the B and C tables. put is private and called only from the static block, so the map
 * does not change after loading.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/** The 31650-31669 slice of {@link ExpansionWeapons}. */
final class ExpansionWeaponsA {

    /**
     * These are inclusive bounds, checked by put before storing.
     */
    static final int FIRST = 31650;
    static final int LAST = 31669;

    private static final Map<Integer, ExpansionWeapons.Entry> ENTRIES = new HashMap<>();

    static {
        // In every entry here the from and to arrays have the same length, and colours pair by
        // index. ExpansionWeapons.apply stores the from array as modified_model_colors and the to
        // array as original_model_colors.
        put(31650, 1277, "Recruit's Hornblade",
                new int[]{61, 5010, 11200}, new int[]{8548, 794, 7618});
        put(31651, 806, "Crabclaw Darts",
                new int[]{82, 926, 5012}, new int[]{7132, 5052, 5036});
        put(31652, 6908, "Driftwood Wand",
                new int[]{664, 4626, 4760, 11028, 11160, 14100},
                new int[]{6324, 7374, 7362, 30509, 30650, 31528});
        put(31653, 6818, "Recruit's Bow-blade",
                new int[]{61, 6430, 6550, 7467}, new int[]{21704, 6590, 6578, 22445});
        put(31654, 1420, "Hornmaster's Cudgel",
                new int[]{61, 8722}, new int[]{8810, 10175});
        put(31655, 7807, "Gorehorn Cleaver",
                new int[]{78, 0, 920}, new int[]{931, 5920, 4886});
        put(31656, 800, "Labyrinth Throwing Axes",
                new int[]{61, 7073}, new int[]{934, 5660});
        put(31657, 6910, "Bull's-eye Staff",
                new int[]{10646, 10768, 11041, 11047, 13716, 13985, 14100, 14106, 14222, 14224, 15002},
                new int[]{5928, 5918, 6962, 6970, 5654, 938, 5658, 944, 5648, 5650, 932});
        put(31658, 7808, "Spark-horn Mace",
                new int[]{103, 78, 0, 920}, new int[]{932, 10172, 4623, 9000});
        put(31659, 7809, "Warlord's Fury",
                new int[]{920, 0, 103, 78}, new int[]{926, 8800, 8807, 8792});
        put(31660, 8872, "Fangsplitter Dirk",
                new int[]{10475, 10351}, new int[]{20392, 21772});
        put(31661, 8880, "Viperstring Crossbow",
                new int[]{10475, 10471, 49}, new int[]{21146, 22312, 8});
        put(31662, 6912, "Serpent's Eye Wand",
                new int[]{3614, 4634, 5652, 7050, 8070, 8877, 8881, 9009, 9015},
                new int[]{16, 12, 10, 21896, 21894, 20392, 20398, 20402, 20410});
        put(31663, 1249, "Scaleguard Spear",
                new int[]{924, 37, 22457}, new int[]{25264, 21772, 25414});
        put(31664, 2961, "Ssithra's Molted Fang",
                new int[]{49, 33, 24}, new int[]{23374, 23359, 22170});
        put(31665, 11902, "Tickblade",
                new int[]{51, 53, 66, 68, 72, 74, 101, 105, 115, 119, 293, 295},
                new int[]{5800, 5804, 31282, 31284, 31286, 31288, 31184, 31188, 8794, 8799, 5788, 5792});
        put(31666, 10156, "Pendulum Crossbow",
                new int[]{5404, 5409, 6449, 7390, 8530}, new int[]{5926, 5932, 31405, 31302, 9030});
        put(31667, 9013, "Hourglass Sceptre",
                new int[]{103, 86, 66, 0, 78, 82, 90}, new int[]{8902, 32567, 32552, 5775, 8762, 8766, 8770});
        put(31668, 22731, "Gearwork Glaive",
                new int[]{817, 916, 924, 935, 37, 22451, 22459},
                new int[]{5943, 5922, 5928, 5936, 31398, 10172, 10180});
        // This entry uses the last id in this slice.
        put(31669, 24144, "The Rewinder",
                new int[]{4387, 4502, 6445, 22170, 22402, 22418, 28570, 28616, 29640},
                new int[]{9146, 9134, 9156, 31659, 31500, 31650, 32693, 32615, 32620});
    }

    private ExpansionWeaponsA() {}

    static ExpansionWeapons.Entry get(int id) {
        // The int is boxed for the HashMap lookup, and an absent key yields null.
        return ENTRIES.get(id);
    }

    // Ignores ids outside this slice.
    private static void put(int id, int template, String name, int[] from, int[] to) {
        // An id outside the slice is dropped silently, so a later get for it returns null and the
        // lookup moves on to the next table.
        if (id >= FIRST && id <= LAST) {
            // The four-argument constructor leaves the action at "Wield". The arrays are stored by
            // reference, not copied.
            ENTRIES.put(id, new ExpansionWeapons.Entry(template, name, from, to));
        }
    }
}
