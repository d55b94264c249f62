/*
 * Maps item ids 31690 to 31704 to ExpansionWeapons.Entry objects, each holding a template id, a
 * name and from/to colour arrays. The static initializer fills the map through put, and get reads
 * it. Each of the fifteen ids in the block has exactly one put call, so get returns an entry for
 * every id from FIRST to LAST and null for anything else.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Recoloured weapon entries for item ids {@link #FIRST} to {@link #LAST}.
 */
final class ExpansionWeaponsC {

	// Contiguous ID block handled by this class (31690-31704).
	static final int FIRST = 31690;
	/**
	 * Inclusive: 31704 is accepted and 31705 is not. The block starts right after
	 * ExpansionWeaponsB's last id, 31689.
	 */
	static final int LAST = 31704;
	private static final Map<Integer, ExpansionWeapons.Entry> ENTRIES = new HashMap<>();

	private ExpansionWeaponsC() {
	}

	static ExpansionWeapons.Entry get(int id) {
		return ENTRIES.get(id);
	}

	/**
	 * Ids outside 31690..31704 return without storing anything, so a misplaced id such as 31689 is
	 * dropped here instead of being added to this table.
	 */
	private static void put(int id, int template, String name, int[] from, int[] to) {
		if (id < FIRST || id > LAST) {
			return;
		}
		ENTRIES.put(id, new ExpansionWeapons.Entry(template, name, from, to));
	}

	static {
		// The calls run in id order, though the HashMap does not keep that order.
		put(31690, 21646, "Verdict Blade",
			new int[]{6550, 6554, 7452, 7461, 7585, 8481, 10287, 10295},
			new int[]{43284, 43290, 43092, 43112, 43104, 43100, 9014, 9028});

		put(31691, 25865, "Eclipse Bow",
			new int[]{6323, 6439, 33001},
			new int[]{43112, 45454, 9022});

		put(31692, 23852, "Solstice Staff",
			new int[]{99, 280, 398, 6449},
			new int[]{43118, 43206, 9006, 9034});

		put(31693, 13092, "Twin-moon Glaive",
			new int[]{6449, 25886, 41075},
			new int[]{43096, 43414, 9030});

		// Target values here range from small numbers such as 8 up to 45328. Every int is stored
		// as given, with no check on its range.
		put(31694, 26233, "The Final Judgement",
			new int[]{42093, 43059, 43072, 43092, 43113, 43117, 52878, 54678, 54684, 55178},
			new int[]{10220, 9140, 9150, 9162, 10204, 10212, 8, 45324, 45328, 8118});

		put(31695, 23995, "Nullblade",
			new int[]{6315, 6430, 6435, 6439, 6554, 32995, 33001},
			new int[]{49438, 10, 14, 18, 49676, 49810, 45408});

		put(31696, 26374, "Singularity Crossbow",
			new int[]{53809, 53811, 54294, 54298, 54307, 54315, 54321},
			new int[]{52174, 52182, 49546, 49550, 49684, 51870, 53172});

		put(31697, 23820, "Devouring Staff",
			new int[]{148, 156, 34731, 64450},
			new int[]{49808, 49816, 54224, 52126});

		put(31698, 24699, "Riftcaller Flail",
			new int[]{24, 82, 90, 103, 119, 123, 127, 968, 32811, 37949, 37958, 37970, 38860, 39872, 43059},
			new int[]{49420, 49448, 49454, 49462, 49470, 49474, 49478, 54204, 51886, 49678, 49682, 49688, 54218, 54210, 49566});

		put(31699, 22545, "The Starving Maw",
			new int[]{16, 54290, 54294, 54298, 54302, 54817},
			new int[]{6, 47372, 47376, 41454, 41452, 54196});

		put(31700, 24417, "Annihilator's Breaker",
			new int[]{20, 22, 24, 28, 148, 152, 154, 156, 278, 412, 3346, 5400},
			new int[]{8866, 8872, 8878, 9012, 23326, 23332, 23336, 23342, 52136, 9030, 22, 30});
		put(31701, 22550, "Obliteration Bow",
			new int[]{3346, 6602, 6699, 6709, 6736, 7124, 43088, 43096, 43105, 43294, 43311, 59437, 59449},
			new int[]{18, 9026, 9000, 9010, 9034, 10192, 23336, 23342, 23350, 22, 34, 8872, 8884});

		put(31702, 23342, "Cataclysm Staff",
			new int[]{3350, 4382, 4387, 4391, 5421, 21669, 21677},
			new int[]{23316, 23324, 23330, 23336, 52146, 9014, 9026});
		put(31703, 7806, "Warforged Gunblade",
			new int[]{0, 103, 920},
			new int[]{26, 23350, 9006});

		put(31704, 11838, "Heart of the Annihilator",
			new int[]{43086, 43098, 43111, 8514, 8650, 8788},
			new int[]{23468, 23482, 22476, 52146, 9140, 10180});
	}
}
