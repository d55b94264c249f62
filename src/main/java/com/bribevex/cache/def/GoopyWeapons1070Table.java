/*
 * Holds a fixed map from weapon item id to an Entry naming the template item to copy, the display
 * name, one action string and two colour arrays paired by index. The map is filled once by the
 * static block through put(), and get() is the only read path, returning null for an id with no
 * entry. Entries hold the arrays by reference, so every caller sees the same instances.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Weapon recolour table keyed by item id: template item, name, action and colour swaps.
 */
public final class GoopyWeapons1070Table {

	/**
	 * Equal to the id of the off-hand scimitar entry below, the one entry whose action is Wear
	 * rather than Wield.
	 */
	public static final int OFFHAND_SCIMITAR = 32_513;
	public static final int OFFHAND_MALE = 70_901;
	public static final int OFFHAND_FEMALE = 70_902;

	/**
	 * Fields are final, but the arrays they reference are stored as passed, not copied; in every
	 * entry built here from and to have equal length, with from[i] paired to to[i].
	 */
	public static final class Entry {
		public final int template;
		public final String name;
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

	/**
	 * Keyed by boxed item id; a repeated id in put() would silently replace the earlier entry,
	 * though the ids below, 32_500 to 32_516, are all distinct.
	 */
	private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
	static {
		put(32_500, 11_230, "Goopy darts", "Wield", new int[] { 914, 918, 920, 922, 924, 929, 5409, 10293, 10452 }, new int[] { 9000, 9004, 9006, 9008, 9010, 9015, 23465, 23353, 23379 });
		put(32_501, 22_804, "Goopy knives", "Wield", new int[] { 33, 37, 41, 924, 935, 22451, 22459 }, new int[] { 21932, 21935, 21939, 22436, 22447, 20285, 20293 });
		put(32_502, 20_849, "Goopy throwing axes", "Wield", new int[] { 24, 37, 924, 931 }, new int[] { 21924, 21935, 22436, 22443 });
		put(32_503, 22_634, "Royal Goopy throwing axes", "Wield", new int[] { 5272, 5276, 5281, 10291, 10295, 10299, 10304 }, new int[] { 9006, 9010, 9015, 23351, 23355, 23358, 23362 });
		put(32_504, 22_634, "King Goopy's throwing axes", "Wield", new int[] { 5272, 5276, 5281, 10291, 10295, 10299, 10304 }, new int[] { 24482, 24486, 24491, 9022, 9026, 9029, 9034 });
		put(32_505, 20_997, "Goopy twisted bow", "Wield", new int[] { 0, 8, 16, 24, 33, 41, 10318, 10334, 13223, 14236 }, new int[] { 21902, 21909, 21916, 21924, 21932, 21939, 21972, 21987, 22447, 22436 });
		// The three hasta tiers share one template and identical from arrays, differing only in
		// their to colours; the lance and the Royal and King's throwing-axe tiers follow the same
		// pattern.
		put(32_506, 11_889, "Goopy hasta", "Wield", new int[] { 78, 86, 3379, 3491 }, new int[] { 21972, 21979, 22459, 22443 });
		put(32_507, 11_889, "Royal Goopy hasta", "Wield", new int[] { 78, 86, 3379, 3491 }, new int[] { 23374, 23381, 9033, 9017 });
		put(32_508, 11_889, "King Goopy's hasta", "Wield", new int[] { 78, 86, 3379, 3491 }, new int[] { 9046, 9053, 24509, 24493 });
		put(32_509, 22_978, "Goopy lance", "Wield", new int[] { 0, 12, 16, 20, 24, 28, 33, 37, 41, 12475, 12484, 13493, 29601, 29609, 30643 }, new int[] { 21902, 21913, 21916, 21920, 21924, 21927, 21932, 21935, 21939, 21955, 21963, 21950, 22441, 22449, 22459 });
		put(32_510, 22_978, "Royal Goopy lance", "Wield", new int[] { 0, 12, 16, 20, 24, 28, 33, 37, 41, 12475, 12484, 13493, 29601, 29609, 30643 }, new int[] { 23308, 23318, 23322, 23325, 23328, 23332, 23336, 23339, 23343, 23358, 23366, 23353, 9015, 9023, 9033 });
		put(32_511, 22_978, "King Goopy's lance", "Wield", new int[] { 0, 12, 16, 20, 24, 28, 33, 37, 41, 12475, 12484, 13493, 29601, 29609, 30643 }, new int[] { 8976, 8987, 8990, 8994, 8998, 9001, 9006, 9009, 9013, 9029, 9037, 9024, 24491, 24499, 24509 });
		put(32_512, 22_324, "Goopy rapier", "Wield", new int[] { 43_030, 43_034, 43_047, 43_059, 43_090, 43_113, 43_150, 64_414 }, new int[] { 21_922, 21_925, 21_937, 21_948, 21_976, 21_993, 21_915, 22_438 });
		put(32_513, 4_587, "Goopy off-hand scimitar", "Wear", new int[] { 37, 933, 935 }, new int[] { 21935, 22445, 22447 });
		put(32_514, 6_562, "Goopy sludge staff", "Wield", new int[] { 652, 5772, 6020, 8844, 10892, 11140, 14858 }, new int[] { 23332, 23332, 23324, 21154, 23332, 23324, 23330 });
		put(32_515, 12_904, "Goopy toxic staff", "Wield", new int[] { 24, 127, 10448, 10462, 10475, 16309, 16578, 49694, 54573, 54585, 54715, 54942, 55207, 55219, 55225 }, new int[] { 21788, 21872, 21838, 21851, 21867, 22457, 21825, 52004, 52019, 52031, 52033, 52004, 52013, 52025, 52031 });
		put(32_516, 24_422, "Goopy nightmare staff", "Wield", new int[] { 0, 16, 18, 20, 28, 35, 39, 7326, 7333, 7442, 61598, 61718, 61838, 61962 }, new int[] { 49542, 49558, 49560, 49562, 49570, 49577, 49581, 49572, 49579, 8864, 49572, 22448, 22440, 22436 });
	}

	private GoopyWeapons1070Table() {}

	/**
	 * Plain HashMap lookup: null for an unknown id, so callers must check the result before
	 * reading its fields.
	 */
	public static Entry get(int id) { return ENTRIES.get(id); }

	private static void put(int id, int template, String name, String action, int[] from, int[] to) {
		ENTRIES.put(id, new Entry(template, name, action, from, to));
	}
}
