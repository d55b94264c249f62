/*
 * Maps item ids 31670 to 31689 to recolour entries, each holding a template item id, a display
 * name and two colour arrays. The static initializer builds the entries through put, and get reads
 * them back. The map is filled once during class initialization, which completes before any call
 * to get can run, and nothing in this code changes it afterwards. put silently drops ids outside
 * FIRST..LAST, so every stored key lies inside this block.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Recoloured weapon entries for item ids {@link #FIRST} to {@link #LAST}.
 */
final class ExpansionWeaponsB {

	// Contiguous ID block handled by this class (31670-31689).
	static final int FIRST = 31670;
	/**
	 * Inclusive upper bound: put accepts 31689 but rejects 31690.
	 */
	static final int LAST = 31689;
	private static final Map<Integer, ExpansionWeapons.Entry> ENTRIES = new HashMap<>();

	private ExpansionWeaponsB() {
	}

	/**
	 * Returns null for any id with no entry, such as 31690, which lies outside this block; the
	 * returned Entry is the stored object itself.
	 */
	static ExpansionWeapons.Entry get(int id) {
		return ENTRIES.get(id);
	}

	/**
	 * The range check is the only filter. Within range, a second put for the same id would replace
	 * the first entry, because HashMap.put overwrites. The arrays are handed to Entry exactly as
	 * given.
	 */
	private static void put(int id, int template, String name, int[] from, int[] to) {
		if (id < FIRST || id > LAST) {
			return;
		}
		ENTRIES.put(id, new ExpansionWeapons.Entry(template, name, from, to));
	}

	static {
		// Each call gives a from array and a to array of the same length. For example, Gravecutter
		// Sickle has six of each, with 7408 appearing three times in its to array.
		put(31670, 24697, "Gravecutter Sickle",
			new int[]{90, 103, 119, 127, 968, 43059},
			new int[]{7404, 7408, 7408, 7408, 35408, 49});

		put(31671, 12424, "Wispbow",
			new int[]{41, 66, 74, 127, 10283, 10299, 26772, 26776, 26780},
			new int[]{37062, 37077, 37081, 37104, 37063, 37072, 35400, 35404, 35408});

		put(31672, 4170, "Mourning Bell Staff",
			new int[]{5404, 6439},
			new int[]{37062, 7396});

		put(31673, 22398, "Lantern Flail",
			new int[]{24, 33, 49, 19408, 32811, 37949, 37958, 37970, 38860, 39872},
			new int[]{37051, 37057, 37066, 35676, 37063, 37074, 37079, 37086, 35672, 35664});
		put(31674, 1419, "The Pale Scythe",
			new int[]{61, 7073},
			new int[]{39404, 7771});

		put(31675, 24219, "Umbral Swiftblade",
			new int[]{18, 262, 4382, 4502, 7616, 7731},
			new int[]{49290, 49286, 49560, 49555, 51000, 49301});
		put(31676, 20779, "Smokebomb Knives",
			new int[]{16, 66, 82, 99, 115, 937, 955},
			new int[]{49290, 50088, 50088, 50102, 50108, 51133, 51151});

		put(31677, 6914, "Shadowveil Wand",
			new int[]{3614, 4634, 5652, 7050, 8070, 8877, 8881, 9009, 9015, 9024, 43123},
			new int[]{49294, 49293, 49291, 49288, 49286, 50993, 50995, 50995, 50999, 51004, 50656});
		put(31678, 20849, "Twinshadow Chakram",
			new int[]{24, 37, 924, 931},
			new int[]{50854, 50867, 49298, 49302});

		put(31679, 747, "Assassin's Mark",
			new int[]{36114, 36118, 43038, 43117, 43146},
			new int[]{49290, 49292, 50986, 51036, 49288});

		put(31680, 12426, "Oathkeeper",
			new int[]{12, 16, 20, 57, 74, 86, 21766, 42896, 43146, 43150, 43910, 43920, 43922, 43928},
			new int[]{8855, 8858, 8861, 8889, 7395, 7401, 8726, 43928, 43924, 43926, 43922, 43928, 43929, 43932});
		put(31681, 21902, "Kingsguard Crossbow",
			new int[]{910, 914, 922, 7479, 8481, 8483, 8602, 43119},
			new int[]{43926, 43929, 43934, 8887, 8871, 8872, 8866, 7396});

		put(31682, 9044, "Sceptre of the Forgotten",
			new int[]{571, 929, 6057, 7095, 7855, 9019, 10060},
			new int[]{43952, 43941, 8877, 8887, 8881, 8890, 7392});

		put(31683, 21742, "Crown-knight's Hammer",
			new int[]{49, 7452, 10287, 10295, 32794},
			new int[]{8611, 8738, 9019, 43818, 43669});

		put(31684, 21009, "The Sundered Crown",
			new int[]{24, 33, 37, 922, 933},
			new int[]{8996, 9005, 9009, 9144, 43958});

		put(31685, 7142, "Thunderforge Rapier",
			new int[]{49, 90, 4641, 11175},
			new int[]{39223, 39135, 41370, 12230});

		put(31686, 23855, "Galvanic Longbow",
			new int[]{148, 64450},
			new int[]{39204, 37832});
		put(31687, 22370, "Tempest Rod",
			new int[]{6430, 6435, 6447, 6554, 6674, 8844, 9096, 13869, 14876, 15017, 17172, 18355},
			new int[]{39208, 39212, 39221, 39206, 39200, 41366, 41362, 12230, 12223, 12228, 12220, 12232});

		put(31688, 23849, "Voltaic Glaive",
			new int[]{111, 127, 274, 6449},
			new int[]{39256, 39140, 12226, 39329});

		put(31689, 24727, "Heartspark Maul",
			new int[]{16, 24, 8105, 8386, 8410, 9030, 9042, 40765, 40865, 40881},
			new int[]{41506, 41514, 12232, 39374, 39398, 12254, 12268, 37839, 37811, 37827});
	}
}
