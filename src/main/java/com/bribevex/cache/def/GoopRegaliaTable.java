/*
 * Keeps a public lookup from item id to Entry, where each Entry gives a template item id, a
 * display name, an inventory action and two colour arrays. The static initializer fills the map
 * through put once, at class initialization, and get only reads it afterwards. Unlike the weapon
 * blocks, put has no id range. The ids used run 31900 to 31911, 31930 to 31932 and 31430 to 31431,
 * and the HashMap stores these separate runs with no slots reserved for the gaps.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Recoloured item entries keyed by item id, each with a template item, a name
 * and its inventory action.
 */
public final class GoopRegaliaTable {

	/**
	 * final fixes which objects are held, but the from and to arrays are stored as passed, not
	 * copied. Their contents can therefore still be changed through any code holding the entry or
	 * the original arrays.
	 */
	public static final class Entry {

		public final int template;
		public final String name;
		/** Inventory action: "Wear" or "Wield". */
		public final String action;
		public final int[] from;
		public final int[] to;

		Entry(int template, String name, String action, int[] from, int[] to) {
			this.template = template;
			this.name = name;
			this.action = action;
			this.from = from;
			this.to = to;
		}
	}

	private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

	private GoopRegaliaTable() {
	}

	/**
	 * Returns null for ids without an entry, for example 31433 or 31920, which fall outside or
	 * between the listed runs.
	 */
	public static Entry get(int id) {
		return ENTRIES.get(id);
	}

	/**
	 * No range check and no duplicate check: a second put with the same id would silently replace
	 * the earlier Entry.
	 */
	private static void put(int id, int template, String name, String action, int[] from, int[] to) {
		ENTRIES.put(id, new Entry(template, name, action, from, to));
	}

	static {
		put(31900, 26382, "Crown of the Goop King", "Wear",
			new int[]{12, 16, 18, 20, 22, 24, 26, 28, 30, 33, 35, 37, 39, 41, 43, 47, 49, 53, 55, 61, 68, 74, 76, 78, 86, 88},
			new int[]{22286, 22289, 22291, 22293, 22294, 22296, 22298, 22299, 22301, 22304, 22305, 22307, 22309, 22310, 22312, 22315, 22317, 22321, 22322, 22327, 22333, 22338, 22340, 22342, 9050, 9051});
		put(31901, 26384, "Goop King's Carapace", "Wear",
			new int[]{0, 4, 8, 12, 16, 20, 22, 24, 26, 30, 33, 35, 37, 39, 41, 43, 45, 47, 49, 51, 57, 59, 61, 66, 68, 70, 72, 74, 76, 78, 80, 84, 86, 97, 101, 545, 547, 549, 553, 555, 32790, 48670, 48679, 48681, 48685, 48687, 48720, 48722},
			new int[]{22276, 22279, 22282, 22286, 22289, 22293, 22294, 22296, 22298, 22301, 22304, 22305, 22307, 22309, 22310, 22312, 22314, 22315, 22317, 22319, 22324, 22326, 22327, 22332, 22333, 22335, 22337, 22338, 22340, 22342, 9046, 9048, 9050, 9057, 9060, 9013, 9014, 9015, 9018, 9020, 22294, 9011, 9017, 9018, 9021, 9022, 9046, 9047});
		// Two from values can pair with one target: the last two, 49420 and 49424, both line up
		// with 9006 in to.
		put(31902, 26386, "Goop King's Greaves", "Wear",
			new int[]{4, 20, 22, 24, 33, 45, 49, 51, 55, 57, 66, 68, 70, 72, 76, 78, 80, 82, 84, 86, 49420, 49424},
			new int[]{22279, 22293, 22294, 22296, 22304, 22314, 22317, 22319, 22322, 22324, 22332, 22333, 22335, 22337, 22340, 22342, 9046, 9047, 9048, 9050, 9006, 9006});
		put(31903, 13342, "Mantle of the Eternal Ooze", "Wear",
			new int[]{522, 668, 673, 675, 784, 815, 902, 945, 972, 4300, 4316, 4820, 5437, 5458, 5683, 5706, 5708, 5714},
			new int[]{22292, 22306, 22310, 22312, 22296, 22321, 22288, 22323, 22344, 9043, 9054, 9048, 9032, 9047, 9025, 9041, 9043, 9047});
		put(31904, 24780, "Heart of the First Slime", "Wear",
			new int[]{0, 943, 960, 43026, 43030, 43053, 43061, 43164},
			new int[]{9000, 22476, 22486, 9000, 9003, 9019, 9025, 9007});
		put(31905, 22981, "Goop King's Grasp", "Wear",
			new int[]{0, 8, 12, 16, 20, 24, 10394, 10411, 12484, 13493, 30643, 32906, 32910},
			new int[]{22276, 22282, 22286, 22289, 22293, 22296, 22298, 22312, 22333, 22321, 9025, 22284, 22287});
		put(31906, 13239, "Treads of the Endless Puddle", "Wear",
			new int[]{127, 280, 520, 538, 920, 924, 43156, 43166},
			new int[]{9060, 22462, 22452, 22463, 22462, 22464, 9002, 9009});
		put(31907, 19550, "Signet of the Goop King", "Wear",
			new int[]{3008, 5056, 43045, 43053},
			new int[]{22486, 22486, 9013, 9019});

		// From here on most entries are weapons with the Wield action, but the Bulwark below, at
		// 31911, is stored with Wear.
		put(31908, 22325, "The Primordial Reaper", "Wield",
			new int[]{16, 20, 24, 28, 33, 37, 41, 49, 61, 78, 536, 784, 790, 796},
			new int[]{22289, 22293, 22296, 22299, 22304, 22307, 22310, 22317, 22327, 22342, 9006, 9006, 9006, 9009});

		put(31909, 22323, "Sceptre of the Ooze Throne", "Wield",
			new int[]{16, 20, 24, 28, 33, 37, 41, 49, 57, 142, 156, 284, 836, 3127, 3140},
			new int[]{22289, 22293, 22296, 22299, 22304, 22307, 22310, 22317, 22324, 22287, 22299, 9009, 9037, 22322, 22333});

		put(31910, 20997, "The Goopstring", "Wield",
			new int[]{0, 8, 16, 24, 33, 41, 10318, 10334, 13223, 14236},
			new int[]{22276, 22282, 22289, 22296, 22304, 22310, 22342, 9055, 9017, 9009});

		put(31911, 12817, "Bulwark of the Goop King", "Wear",
			new int[]{0, 105, 127, 36411, 36420, 36426, 36517, 36820, 43926},
			new int[]{9000, 9060, 9060, 22483, 22488, 22492, 22470, 22498, 22461});

		// Ids jump from 31911 to 31930 here, and nothing is stored for 31912 to 31929.
		put(31930, 13652, "Goopy claws", "Wield",
			new int[]{914, 918, 922, 929},
			new int[]{9006, 9006, 22304, 22310});

		put(31931, 11802, "Goopy armadyl godsword", "Wield",
			new int[]{41257, 41265, 43059, 43072, 43092, 43096, 43113, 43117, 43121, 43328},
			new int[]{9018, 9024, 22324, 22335, 22351, 22354, 22368, 22371, 22374, 22335});

		put(31932, 19481, "Goopy ballista", "Wield",
			new int[]{16, 20, 24, 28, 33, 37, 41, 1556, 1560, 1808, 1932, 3594, 5285, 5289, 5400, 5404, 5409, 5524, 5772, 10266, 10275, 10283},
			new int[]{22296, 22300, 22303, 22306, 22310, 22313, 22316, 9006, 9006, 9006, 9006, 9006, 9015, 9018, 9006, 9009, 9013, 9006, 9006, 9008, 9014, 9020});

		// These two entries use ids below the rest, and the order of insertion does not affect
		// lookup. This one reuses template 6914 and the same from colours as ExpansionWeaponsB's
		// Shadowveil Wand; only the name and the to colours differ.
		put(31430, 6914, "Stormcrown Sovereign Wand", "Wield",
			new int[]{3614, 4634, 5652, 7050, 8070, 8877, 8881, 9009, 9015, 9024, 43123},
			new int[]{45862, 45858, 45854, 45846, 45842, 45874, 45877, 45877, 45882, 9153, 9194});
		put(31431, 4755, "Void Devourer Flail", "Wield",
			new int[]{8481, 10291, 10304, 10514},
			new int[]{57232, 57243, 9150, 57227});
	}
}
