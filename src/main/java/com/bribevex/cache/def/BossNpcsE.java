package com.bribevex.cache.def;

/**
 * Bosses 8480-8487 (recoloured by {@code BossBandsE}).
 * Their ids and names are known (from their recolour bands in {@code goopy}), but
 * not their templates, stats or sizes: {@link #template} names none and the rest keep their
 * defaults.
 */
final class BossNpcsE {
	private BossNpcsE() {
	}

	private static final int[] IDS = {8480, 8481, 8482, 8483, 8484, 8485, 8486, 8487};
	private static final String[] NAMES = {
		"Ba-Ba", "Kephri", "Soldier scarab", "Arcane scarab", "Akkha", "Warden",
		"Empowered warden", "Spitting scarab"
	};

	/** -1: no template is known for these ids. */
	static int template(int id) {
		return -1;
	}

	static boolean apply(NpcDefinition d, int id) {
		return BossNpcsA.named(d, id, IDS, NAMES);
	}
}
