/*
 * Marks follower-pet NPC ids in a boolean table built once when the class loads, so isPet answers
 * with a single index lookup and npcIds hands out a copy of the id list.
 */
package com.bribevex.goopy;

/**
 * IDs of the Goopy extensions' follower pets.
 */
public final class FollowerPets {
	private FollowerPets() { }

	/** Follower-pet NPC ids. */
	static final int[] NPC_IDS = {
			318, 495, 497, 964, 2055,
			2130, 2131, 2132, 5536, 5537, 5561, 5884, 5892,
			6628, 6629, 6630, 6631, 6632, 6633, 6634, 6635, 6636, 6637, 6638, 6639, 6640, 6642,
			8210, 8250, 8251, 8252, 8253, 8254, 8255, 8256, 8257,
			7520, 425,
			8291, 8292, 8293, 8294,
			8400, 8401, 8402, 8403, 8404, 8405, 8406, 8407, 8408,
			8409, 8410, 8411, 8412, 8413, 8414, 8415, 8416, 8417, 8418, 8419,
			8500, 8501, 8502, 8503, 8504, 8505, 8506,
			8543,
			8617, 8620, 8650,
			8668, 8669, 8710, 8711, 8712,
			8760, 8761, 8762,
			8763, 8764, 8765, 8766, 8767, 8768, 8769,
			6715, 6717, 6719, 6718, 6720,
			7439, 7334, 7335, 7336, 7337, 7338, 7339, 7340, 7341, 7342, 7343,
			7344, 7345, 7346, 7347, 7348, 7349, 7350};

	/** Context-menu option text for pets. */
	public static final String ESCAPE_OPTION = "Escape";

	/** Lookup table indexed by NPC id. */
	private static final boolean[] IS_PET;
	static {
		// The table is sized to the largest id plus one; here 8769 gives 8770 entries, and a
		// repeated id would just set the same slot again.
		int max = 0;
		for (int n : NPC_IDS) max = Math.max(max, n);
		IS_PET = new boolean[max + 1];
		for (int n : NPC_IDS) IS_PET[n] = true;
	}

	public static boolean isPet(int npcId) {
		// Negative ids and ids above the largest pet id return false instead of indexing outside
		// the table.
		return npcId >= 0 && npcId < IS_PET.length && IS_PET[npcId];
	}

	public static int[] npcIds() {
		// A clone is returned so callers cannot change the list the table was built from.
		return NPC_IDS.clone();
	}
}
