package com.bribevex.cache.def;

/**
 * Bosses 8317-8321 and 8325-8329 (recoloured by {@code GoopObjects.remapBossesB}).
 * Their ids and names are known (from their recolour bands in {@code goopy}), but
 * not their templates, stats or sizes: {@link #template} names none and the rest keep their
 * defaults.
 */
final class BossNpcsB {
	private BossNpcsB() {
	}

	private static final int[] IDS = {8317, 8318, 8319, 8320, 8321, 8325, 8326, 8327, 8328, 8329};
	private static final String[] NAMES = {
		"Gravecaller", "Vexmother", "Deepmaw", "Velzhar", "Progenitor", "Restless bones",
		"Hive drone", "Deepmaw", "Emerald imp", "Goop spawn"
	};

	/** -1: no template is known for these ids. */
	static int template(int id) {
		return -1;
	}

	static boolean apply(NpcDefinition d, int id) {
		return BossNpcsA.named(d, id, IDS, NAMES);
	}
}
