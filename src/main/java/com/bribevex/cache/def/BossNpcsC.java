package com.bribevex.cache.def;

/**
 * Bosses 8332-8338 (recoloured by {@code BossBandsC}).
 * Their ids and names are known (from their recolour bands in {@code goopy}), but
 * not their templates, stats or sizes: {@link #template} names none and the rest keep their
 * defaults.
 */
final class BossNpcsC {
	private BossNpcsC() {
	}

	private static final int[] IDS = {8332, 8333, 8334, 8335, 8336, 8337, 8338};
	private static final String[] NAMES = {
		"Gloomcap", "Grunk", "Gloopeye", "Goorilla", "Ooze wyrm", "Spore pod", "Volatile ooze"
	};

	/** -1: no template is known for these ids. */
	static int template(int id) {
		return -1;
	}

	static boolean apply(NpcDefinition d, int id) {
		return BossNpcsA.named(d, id, IDS, NAMES);
	}
}
