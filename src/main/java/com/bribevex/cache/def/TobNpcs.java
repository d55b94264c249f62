/*
 * Gives the Theatre-of-Blood NPC ids their base-cache templates and turns a decoded template into
 * each boss. template(id) picks the base NPC to decode, then apply(d, id) overwrites its name,
 * combat level, size, scale and actions. Every id from 8460 to 8467 is handled; others get -1 or
 * false and d is left unchanged. The three Nylocas ids share one template and the same stats.
 */
package com.bribevex.cache.def;

/**
 * Theatre-of-Blood NPCs, each built on a base-cache NPC template with its
 * own name, combat level, size and scale.
 */
final class TobNpcs {
	static final int MAIDEN = 8460;
	static final int BLOAT = 8461;
	static final int NYLO_MELEE = 8462;
	static final int NYLO_RANGED = 8463;
	static final int NYLO_MAGIC = 8464;
	static final int VERZIK = 8465;
	static final int VERZIK_SPIDER = 8466;
	static final int MATOMENOS = 8467;

	private TobNpcs() {
	}

	static int template(int id) {
		switch (id) {
			case MAIDEN:
				return 4056;
			case BLOAT:
				return 5889;
			case NYLO_MELEE:
			case NYLO_RANGED:
			case NYLO_MAGIC:
				return 2477;
			case VERZIK:
			    	return 3740;
			case VERZIK_SPIDER:
				return 134;
			case MATOMENOS:
				return 2478;
			default:
				return -1;
		}
	}

	static boolean apply(NpcDefinition d, int id) {
		switch (id) {
			case MAIDEN:
				set(d, "The Maiden of Sugadinti", 350, 3, 330);
				return true;
			case BLOAT:
				set(d, "Pestilent Bloat", 340, 5, 108);
				return true;
			case NYLO_MELEE:
			case NYLO_RANGED:
			case NYLO_MAGIC:
				set(d, "Nylocas Vasilias", 360, 3, 470);
				return true;
			case VERZIK:
			    	set(d, "Verzik Vitur", 420, 3, 330);
			    	return true;
			// The spider form keeps Verzik's name and level but is drawn at 190 rather than 330.
			case VERZIK_SPIDER:
			    	set(d, "Verzik Vitur", 420, 3, 190);
			    	return true;
			case MATOMENOS:
			    	set(d, "Nylocas matomenos", 80, 1, 330);
			    	return true;
			default:
			    	return false;
		}
	}

	/**
	 * The same scale goes to both scaleXZ and scaleY, so the template's proportions are kept and
	 * only its overall size changes.
	 */
	private static void set(NpcDefinition d, String name, int combat, int size, int scale) {
		d.name = name;
		d.combatLevel = combat;
		d.size = size;
		d.scaleXZ = scale;
		d.scaleY = scale;
		d.actions = CustomBossNpcs.attackOptions();
	}
}
