/*
 * Maps weapon item ids 32_700 to 32_727 to an Entry holding the template item id, the display name
 * and two index-paired colour arrays; unlike GoopyWeapons1070Table, no action string is stored.
 * The static block fills the map once through put(), get() reads it, and no other code here
 * changes it after class initialisation.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/** Weapon recolour table keyed by item id: template item, name and colour swaps. */
public final class GoopyWeapons1074Table {

	/**
	 * Fields are final but the arrays are stored as passed, not copied; in every entry built here
	 * from and to have the same length, so index i of one matches index i of the other.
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
	 * A second put() with the same id would replace the first without warning; the 28 ids used
	 * here are consecutive and distinct.
	 */
	private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
	static {
		// The knives, twisted bow and rapier tiers reuse the template and from arrays of their
		// base versions in GoopyWeapons1070Table, so only the to colours differ between tiers.
		put(32_700, 22_804, "Royal Goopy knives", new int[] { 33, 37, 41, 924, 935, 22451, 22459 }, new int[] { 23336, 23339, 23343, 9010, 9021, 23483, 23491 });
		put(32_701, 22_804, "King Goopy's knives", new int[] { 33, 37, 41, 924, 935, 22451, 22459 }, new int[] { 9006, 9009, 9013, 24486, 24497, 52035, 52043 });
		put(32_702, 20_997, "Royal Goopy twisted bow", new int[] { 0, 8, 16, 24, 33, 41, 10318, 10334, 13223, 14236 }, new int[] { 23308, 23315, 23322, 23328, 23336, 23343, 23374, 23388, 9021, 9010 });
		put(32_703, 20_997, "King Goopy's twisted bow", new int[] { 0, 8, 16, 24, 33, 41, 10318, 10334, 13223, 14236 }, new int[] { 8976, 8983, 8990, 8998, 9006, 9013, 9046, 9061, 24497, 24486 });
		put(32_704, 22_324, "Royal Goopy rapier", new int[] { 43_030, 43_034, 43_047, 43_059, 43_090, 43_113, 43_150, 64_414 }, new int[] { 23327, 23330, 23341, 23351, 23378, 23401, 23320, 9012 });
		put(32_705, 22_324, "King Goopy's rapier", new int[] { 43_030, 43_034, 43_047, 43_059, 43_090, 43_113, 43_150, 64_414 }, new int[] { 8996, 8999, 9011, 9022, 9050, 9065, 8989, 24488 });
		// The two nightmare staff tiers use different templates, 24_424 and 24_425, and different
		// from arrays, both 17 long, unlike the base Goopy nightmare staff's 24_422 with 14
		// colours.
		put(32_706, 24_424, "Royal Goopy nightmare staff", new int[] { 0, 16, 18, 20, 28, 35, 39, 7097, 7108, 7326, 7333, 7442, 8375, 61598, 61718, 61838, 61962 }, new int[] { 23308, 23322, 23323, 23325, 23332, 23338, 23341, 23489, 23500, 23334, 23339, 23450, 23355, 23334, 9004, 8996, 8992 });
		put(32_707, 24_425, "King Goopy's nightmare staff", new int[] { 0, 16, 18, 20, 28, 35, 39, 7326, 7333, 7442, 17583, 18118, 18229, 61598, 61718, 61838, 61962 }, new int[] { 8976, 8990, 8992, 8994, 9001, 9008, 9011, 9003, 9009, 52002, 9018, 52054, 52037, 9003, 24480, 24472, 24468 });
		// Both ballistas share template 19_481 and a 22-colour from array; only the names and to
		// colours differ.
		put(32_708, 19_481, "Goliath Siege Ballista", new int[] { 16, 20, 24, 28, 33, 37, 41, 1556, 1560, 1808, 1932, 3594, 5285, 5289, 5400, 5404, 5409, 5524, 5772, 10266, 10275, 10283 }, new int[] { 23322, 23325, 23328, 23332, 23336, 23339, 23343, 9002, 9006, 8998, 8994, 23442, 23339, 23343, 23456, 23460, 23465, 23452, 23444, 23330, 23338, 23345 });
		put(32_709, 19_481, "Seepstorm Ballista", new int[] { 16, 20, 24, 28, 33, 37, 41, 1556, 1560, 1808, 1932, 3594, 5285, 5289, 5400, 5404, 5409, 5524, 5772, 10266, 10275, 10283 }, new int[] { 8990, 8994, 8998, 9001, 9006, 9009, 9013, 24478, 24482, 24474, 24470, 51994, 9009, 9013, 52008, 52012, 52017, 52004, 51996, 8999, 9008, 9015 });
		// From here on each weapon comes in three tiers, base, Royal and King's, built from one
		// template and one from array, with only the to colours changing.
		put(32_710, 12_357, "Goopy katana", new int[] { 8644, 32836, 38792 }, new int[] { 22476, 21963, 20242 });
		put(32_711, 12_357, "Royal Goopy katana", new int[] { 8644, 32836, 38792 }, new int[] { 9050, 23366, 23440 });
		put(32_712, 12_357, "King Goopy's katana", new int[] { 8644, 32836, 38792 }, new int[] { 24526, 9037, 51992 });
		put(32_713, 11_838, "Goopy greatsword", new int[] { 8514, 8650, 8788, 43_086, 43_098, 43_111 }, new int[] { 22_474, 22_482, 22_492, 21_972, 21_983, 21_991 });
		put(32_714, 11_838, "Royal Goopy greatsword", new int[] { 8514, 8650, 8788, 43_086, 43_098, 43_111 }, new int[] { 9048, 9056, 9066, 23_374, 23_384, 23_399 });
		put(32_715, 11_838, "King Goopy's greatsword", new int[] { 8514, 8650, 8788, 43_086, 43_098, 43_111 }, new int[] { 24_524, 24_532, 24_542, 9046, 9057, 9063 });
		// The base bone crossbow maps 32_889 and 33_891 both to 7408, so two from entries share
		// one to value.
		put(32_716, 21_012, "Goopy bone crossbow", new int[] { 24, 33, 13_223, 14_236, 15_256, 32_844, 32_858, 32_875, 32_889, 33_891 }, new int[] { 7350, 7358, 811, 800, 796, 7395, 7406, 7403, 7408, 7408 });
		put(32_717, 21_012, "Royal Goopy bone crossbow", new int[] { 24, 33, 13_223, 14_236, 15_256, 32_844, 32_858, 32_875, 32_889, 33_891 }, new int[] { 23328, 23336, 9021, 9010, 9006, 23373, 23384, 23403, 23408, 23392 });
		put(32_718, 21_012, "King Goopy's bone crossbow", new int[] { 24, 33, 13_223, 14_236, 15_256, 32_844, 32_858, 32_875, 32_889, 33_891 }, new int[] { 8998, 9006, 24497, 24486, 24482, 9044, 9057, 9067, 9072, 9065 });
		// The base and tiered sceptres also repeat a value in to at indexes 7 and 8, matching 555
		// and 939 to the same colour.
		put(32_719, 22_555, "Goopy ether sceptre", new int[] { 12, 20, 28, 33, 53, 284, 417, 555, 939, 960 }, new int[] { 31005, 31012, 31019, 31024, 31042, 32560, 32565, 32575, 32575, 32596 });
		put(32_720, 22_555, "Royal Goopy ether sceptre", new int[] { 12, 20, 28, 33, 53, 284, 417, 555, 939, 960 }, new int[] { 23318, 23325, 23332, 23336, 23353, 9010, 9015, 9025, 9025, 9046 });
		put(32_721, 22_555, "King Goopy's ether sceptre", new int[] { 12, 20, 28, 33, 53, 284, 417, 555, 939, 960 }, new int[] { 8987, 8994, 9001, 9006, 9024, 24486, 24491, 24501, 24501, 24522 });
		put(32_722, 22_323, "Goopy tide staff", new int[] { 16, 20, 24, 28, 33, 37, 41, 49, 57, 142, 156, 284, 836, 3127, 3140 }, new int[] { 37150, 37154, 37158, 37161, 37166, 37169, 37173, 37180, 37187, 37149, 37161, 39722, 39762, 37186, 37197 });
		put(32_723, 22_323, "Royal Goopy tide staff", new int[] { 16, 20, 24, 28, 33, 37, 41, 49, 57, 142, 156, 284, 836, 3127, 3140 }, new int[] { 23322, 23325, 23328, 23332, 23336, 23339, 23343, 23350, 23356, 23320, 23332, 9010, 9050, 23355, 23366 });
		put(32_724, 22_323, "King Goopy's tide staff", new int[] { 16, 20, 24, 28, 33, 37, 41, 49, 57, 142, 156, 284, 836, 3127, 3140 }, new int[] { 8990, 8994, 8998, 9001, 9006, 9009, 9013, 9020, 9027, 8989, 9001, 24486, 24526, 9026, 9037 });
		put(32_725, 22_296, "Goopy runic staff", new int[] { 49, 57, 78, 94, 103, 4762, 6854, 6864, 38329 }, new int[] { 21946, 21953, 21972, 21987, 21991, 20260, 22478, 22488, 20291 });
		put(32_726, 22_296, "Royal Goopy runic staff", new int[] { 49, 57, 78, 94, 103, 4762, 6854, 6864, 38329 }, new int[] { 23350, 23356, 23374, 23388, 23399, 23458, 9052, 9062, 23489 });
		put(32_727, 22_296, "King Goopy's runic staff", new int[] { 49, 57, 78, 94, 103, 4762, 6854, 6864, 38329 }, new int[] { 9020, 9027, 9046, 9061, 9063, 52010, 24528, 24538, 52041 });
	}

	private GoopyWeapons1074Table() {}

	/**
	 * Returns null for any id outside the table, so callers must test the result before reading
	 * its fields.
	 */
	public static Entry get(int id) { return ENTRIES.get(id); }

	/**
	 * Each call builds a new Entry, and every call above passes fresh array literals, so no two
	 * entries share an array instance.
	 */
	private static void put(int id, int template, String name, int[] from, int[] to) {
		ENTRIES.put(id, new Entry(template, name, from, to));
	}
}
