package com.bribevex.cache.def;

/**
 * The world boss and its final phase. Both are built on the same base-cache
 * NPC ({@link #TEMPLATE}) and differ only in scale.
 */
final class WorldBossNpcs {
	static final int HOLLOWHEARTH = 8550;
	static final int FINAL_PLEA = 8551;

	// base-cache NPC both variants are built on
	static final int TEMPLATE = 319;

	private WorldBossNpcs() {
	}

	static int template(int id) {
		// Returns -1 for any id other than these two.
		return id == HOLLOWHEARTH || id == FINAL_PLEA ? TEMPLATE : -1;
	}

	/**
	 * Applies the boss name, combat level, size and scale. scaleXZ sets the
	 * horizontal scale, scaleY the height.
	 */
	static boolean apply(NpcDefinition d, int id) {
		if (id != HOLLOWHEARTH && id != FINAL_PLEA) {
			return false;
		}
		d.name = "Hollowhearth";
		d.combatLevel = 1450;
		d.size = 5;
		// the final phase is drawn slightly smaller than the regular boss
		d.scaleXZ = id == FINAL_PLEA ? 320 : 345;
		d.scaleY = id == FINAL_PLEA ? 305 : 345;
		d.actions = CustomBossNpcs.attackOptions();
		return true;
	}
}
