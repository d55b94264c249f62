package com.bribevex.cache.def;

/**
 * Bosses 8312-8316 and 8322-8324 (recoloured by {@code BossBandsA}).
 * Their ids and names are known (from their recolour bands in {@code goopy}), but
 * not their templates, stats or sizes: {@link #template} names none and the rest keep their
 * defaults.
 */
final class BossNpcsA {
	private BossNpcsA() {
	}

	private static final int[] IDS = {8312, 8313, 8314, 8315, 8316, 8322, 8323, 8324};
	private static final String[] NAMES = {
		"Rotroot", "Rimeclaw", "Fen matron", "Sandmaw", "Slagthrone", "Goop sapling", "Bog ghast",
		"Scarabling"
	};

	/** -1: no template is known for these ids. */
	static int template(int id) {
		return -1;
	}

	static boolean apply(NpcDefinition d, int id) {
		return named(d, id, IDS, NAMES);
	}

	/** Names an owned id and makes it attackable; an id not in {@code ids} leaves d untouched. */
	static boolean named(NpcDefinition d, int id, int[] ids, String[] names) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				d.name = names[i];
				d.actions = CustomBossNpcs.attackOptions();
				return true;
			}
		}
		return false;
	}
}
