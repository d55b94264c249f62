/*
 * Holds recolour entries for ids 31715 to 31724 in a static map read through get, in the same way
 * as the other weapon blocks. The difference is that each target colour is written with hsl, which
 * packs hue, saturation and lightness into one int during class initialization. The from arrays
 * stay as plain ints, and each of the ten ids in the block has one put call.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Recoloured weapon entries for item ids {@link #FIRST} to {@link #LAST},
 * with target colours given as HSL components.
 */
final class ExpansionWeaponsD {

	// Contiguous ID block handled by this class (31715-31724).
	static final int FIRST = 31715;
	/**
	 * Inclusive bound. Ids 31705 to 31714 fall between ExpansionWeaponsC's LAST and this FIRST, so
	 * neither of those two tables stores them.
	 */
	static final int LAST = 31724;
	private static final Map<Integer, ExpansionWeapons.Entry> ENTRIES = new HashMap<>();

	private ExpansionWeaponsD() {
	}

	static ExpansionWeapons.Entry get(int id) {
		return ENTRIES.get(id);
	}

	/**
	 * Ids below 31715 or above 31724 return early, so nothing outside the block reaches the map.
	 */
	private static void put(int id, int template, String name, int[] from, int[] to) {
		if (id < FIRST || id > LAST) {
			return;
		}
		ENTRIES.put(id, new ExpansionWeapons.Entry(template, name, from, to));
	}

	// Packs hue (0-63), saturation (0-7) and lightness (0-127) into a 16-bit HSL colour.
	private static int hsl(int h, int s, int l) {
		// Hue goes in bits 10-15, saturation in bits 7-9 and lightness in bits 0-6. For example,
		// hsl(48, 3, 16) is 49152 + 384 + 16 = 49552. The inputs are not masked, so a value beyond
		// its range, such as lightness 128, spills into the saturation bits.
		return (h << 10) | (s << 7) | l;
	}

	static {
		put(31715, 3101, "Etherclaws",
			new int[]{24, 33, 41, 49},
			new int[]{hsl(48, 3, 16), hsl(29, 7, 60), hsl(29, 7, 76), hsl(27, 7, 98)});

		put(31716, 25918, "Ghostlight Crossbow",
			new int[]{0, 4, 12, 20, 28, 33, 37, 957, 5206},
			new int[]{hsl(48, 3, 8), hsl(48, 3, 14), hsl(48, 2, 22), hsl(29, 5, 36), hsl(29, 6, 50),
				hsl(29, 6, 58), hsl(28, 5, 66), hsl(27, 7, 72), hsl(28, 3, 92)});

		put(31717, 12422, "Wraithlight Wand",
			new int[]{0, 32809, 32836, 32924},
			new int[]{hsl(48, 3, 10), hsl(29, 6, 50), hsl(28, 6, 80), hsl(8, 6, 48)});

		put(31718, 13265, "Soulrender Dagger",
			new int[]{0, 4, 8, 522, 528, 898, 902, 904, 906, 908, 910, 912, 922, 924, 935},
			new int[]{hsl(48, 3, 8), hsl(48, 3, 12), hsl(48, 2, 20), hsl(29, 5, 30), hsl(29, 5, 40),
				hsl(29, 7, 20), hsl(29, 7, 30), hsl(29, 7, 38), hsl(29, 7, 46), hsl(29, 7, 54),
				hsl(29, 7, 62), hsl(28, 7, 70), hsl(28, 6, 80), hsl(28, 6, 86), hsl(27, 5, 96)});

		put(31719, 21649, "The Overlord's Lament",
			new int[]{39, 51, 68, 7322, 7331, 7442},
			new int[]{hsl(48, 5, 26), hsl(29, 7, 63), hsl(28, 7, 93), hsl(48, 3, 14), hsl(48, 5, 30), hsl(8, 7, 56)});

		put(31720, 20727, "Crimson Headsman's Axe",
			new int[]{5404, 21559, 21572},
			new int[]{hsl(0, 4, 12), hsl(0, 7, 32), hsl(1, 7, 46)});

		put(31721, 22814, "Slimespit Knives",
			new int[]{33, 37, 41, 924, 935, 22451, 22459},
			new int[]{hsl(50, 7, 36), hsl(50, 7, 42), hsl(50, 7, 48), hsl(20, 7, 44), hsl(20, 7, 58),
				hsl(13, 7, 64), hsl(13, 7, 78)});

		put(31722, 11791, "Cinderbrand Staff",
			new int[]{61, 7073, 16578, 16582, 17467, 43117},
			new int[]{hsl(0, 0, 30), hsl(0, 1, 26), hsl(20, 7, 50), hsl(20, 7, 62), hsl(0, 0, 16), hsl(19, 6, 88)});

		put(31723, 10129, "Fanatic's Harpoon",
			new int[]{5413, 5532, 5537, 5652, 5656, 10343},
			new int[]{hsl(60, 3, 20), hsl(60, 4, 16), hsl(60, 4, 22), hsl(0, 5, 14), hsl(0, 5, 18), hsl(62, 6, 48)});

		put(31724, 20000, "The Cinder Prophecy",
			new int[]{37, 933, 935, 7114},
			new int[]{hsl(0, 0, 34), hsl(20, 7, 60), hsl(20, 7, 72), hsl(0, 0, 16)});
	}
}
