package com.bribevex.cache.def;

/** Runtime definitions for the quest NPCs. */
final class GoopyQuestNpcs {

	private GoopyQuestNpcs() {}

	/** True for every NPC id that has a quest template. */
	static boolean isQuestNpc(int id) { return template(id) != -1; }

	/** The template NPC each quest ID is built from, or -1. */
	static int template(int id) {
		// Several quest ids share one template and differ only in what apply() sets.
		switch (id) {
			case 8530: return 2561;
			case 8534: return 2561;
			case 8531: return 437;
			case 8538: return 437;
			case 8532: return 7397;
			case 8537: return 7397;
			case 8535: return 6600;
			case 8536: return 4344;
			case 8541: return 5890;
			case 8543: return 5890;
			case 8545: return 5890;
			case 8540: return 7400;
			// Falls through to the 8539 case, so 8542 also uses template 7400.
			case 8542: 
			case 8539: return 7400;
			default: return -1;
		}
	}

	// King Goopy recolours
	private static final int[] KING_FROM = { 6841, 17304, 43472, 43480, 48051, 55207 };
	/**
	 * Pairs by index with KING_FROM; the two arrays must keep equal length and order.
	 */
	private static final int[] KING_TO = { 19385, 19352, 19408, 19416, 19379, 19367 };
	// Mother Mire recolours, also used by her echo.
	private static final int[] MIRE_FROM = { 431, 437, 441, 445, 448, 450, 452, 456, 63801, 63805, 63810, 63814 };
	/**
	 * Shared by Old Mother Mire (8532) and her echo (8537).
	 */
	private static final int[] MIRE_TO = { 11662, 11668, 11672, 11676, 11679, 11681, 11683, 11687, 7451, 7455, 7460, 7464 };
	// Jelly recolours for Bubbles and the black gooplings.
	private static final int[] JELLY_FROM = { 21557, 21565, 21570, 21574, 21578 };
	/**
	 * Bubbles and the black gooplings recolour the same JELLY_FROM colours, each to its own
	 * targets.
	 */
	private static final int[] BUBBLES_TO = { 11957, 11965, 11970, 11974, 11978 };
	private static final int[] GOOPLING_TO = { 22796, 22804, 22809, 22813, 22834 };
	// Professor Glorp recolours
	private static final int[] GNOME_FROM = { 22426, 22414, 21784, 6430, 8598, 22294 };
	/**
	 * Both 6430 and 8598 map to 11426.
	 */
	private static final int[] GLORP_TO = { 22451, 21650, 7346, 11426, 11426, 22426 };

	/**
	 * Seven action slots. set() clones these arrays, so an edit to one definition cannot reach the
	 * shared array.
	 */
	private static final String[] ATTACK = { null, "Attack", null, null, null, null, null };
	private static final String[] TALK = { "Talk-to", null, null, null, null, null, null };

	/**
	 * Returns false for any id without a case. The Heart and Baby Goop Heart cases leave the
	 * recolour fields as they already are on d.
	 */
	static boolean apply(NpcDefinition d, int id) {
		switch (id) {
			case 8545: // Heart of the Goop
				set(d, "Heart of the Goop", 400, 6, 128, ATTACK);
				return true;
			case 8541: // The Goop Heart
				set(d, "The Goop Heart", 500, 6, 128, ATTACK);
				return true;
			case 8534: // crystallised professor
				set(d, "Crystallised professor", 0, 1, 128, new String[] { "Free", null, null, null, null, null, null });
				// Clears the recolour so no colours are swapped. Idle and walk animations are set
				// to -1.
				d.recolourOriginal = null;
				d.recolourTarget = null;
				d.standAnim = -1;
				d.walkAnim = -1;
				return true;
			case 8535: // echo of the Gloopstone Golem
				set(d, "Echo of the Gloopstone Golem", 110, 1, 112, ATTACK);
				d.recolourOriginal = null;
				d.recolourTarget = null;
				return true;
			case 8536: // echo of Sir Goopalot
				set(d, "Echo of Sir Goopalot", 130, 1, 140, ATTACK);
				d.recolourOriginal = null;
				d.recolourTarget = null;
				return true;
			case 8537: // echo of Old Mother Mire
				set(d, "Echo of Old Mother Mire", 170, 3, 128, ATTACK);
				d.recolourOriginal = MIRE_FROM;
				d.recolourTarget = MIRE_TO;
				return true;
			case 8538: // black gooplings
				set(d, "Black goopling", 40, 1, 75, ATTACK);
				d.recolourOriginal = JELLY_FROM;
				d.recolourTarget = GOOPLING_TO;
				return true;
			case 8531: // Bubbles
				set(d, "Bubbles", 0, 1, 60, TALK);
				d.recolourOriginal = JELLY_FROM;
				d.recolourTarget = BUBBLES_TO;
				d.drawMinimapDot = true;
				return true;
			case 8530: // Professor Glorp
				set(d, "Professor Glorp", 0, 1, 128, TALK);
				d.recolourOriginal = GNOME_FROM;
				d.recolourTarget = GLORP_TO;
				return true;
			case 8532: // Old Mother Mire
				set(d, "Old Mother Mire", 160, 3, 128, ATTACK);
				d.recolourOriginal = MIRE_FROM;
				d.recolourTarget = MIRE_TO;
				return true;
			case 8539: // King Goopy
				set(d, "King Goopy", 240, 3, 140, ATTACK);
				d.recolourOriginal = KING_FROM;
				d.recolourTarget = KING_TO;
				return true;
			case 8540: // engorged King Goopy
				set(d, "King Goopy (engorged)", 320, 5, 240, ATTACK);
				d.recolourOriginal = KING_FROM;
				d.recolourTarget = KING_TO;
				return true;
			case 8542: // King Goopy without any actions
				set(d, "King Goopy", 0, 3, 110, new String[] { null, null, null, null, null, null, null });
				d.recolourOriginal = KING_FROM;
				d.recolourTarget = KING_TO;
				return true;
			case 8543: 
				set(d, "Baby Goop Heart", 0, 1, 22, new String[] { "Talk-to", null, "Pick-up", null, null, null, null });
				d.drawMinimapDot = true;
				return true;
			default:
				return false;
		}
	}

	/**
	 * One scale is used for both XZ and Y, so the model resizes evenly. The actions array is
	 * cloned, but the recolour arrays assigned in apply() are shared.
	 */
	private static void set(NpcDefinition d, String name, int combat, int size, int scale, String[] actions) {
		d.name = name;
		d.combatLevel = combat;
		d.size = size;
		d.scaleXZ = scale;
		d.scaleY = scale;
		d.actions = actions.clone();
		d.headIcon = -1;
		d.clickable = true;
	}
}
