package com.bribevex.cache.def;

/**
 * Bosses 8340-8346 (recoloured by {@code BossBandsD}).
 * Their ids and names are known (from their recolour bands in {@code goopy}), but
 * not their templates, stats or sizes: {@link #template} names none and the rest keep their
 * defaults.
 */
final class BossNpcsD {
	private BossNpcsD() {
	}

	private static final int[] IDS = {8340, 8341, 8342, 8343, 8344, 8345, 8346};
	private static final String[] NAMES = {
		"Slimetongue", "Revenant overlord", "Crimson executioner", "Revenant dragon",
		"Cinder prophet", "Revenant thrall", "Ether wisp"
	};

	/** -1: no template is known for these ids. */
	static int template(int id) {
		return -1;
	}

	static boolean apply(NpcDefinition d, int id) {
		return BossNpcsA.named(d, id, IDS, NAMES);
	}
}
