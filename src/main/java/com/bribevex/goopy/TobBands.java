/*
 * Holds fixed recolour band tables for a set of NPC ids and picks one per id through a switch in
 * forNpc, giving null for any other id. Each table is a static array built once through the
 * private band helper.
 */
package com.bribevex.goopy;

/**
 * Recolour bands for Theatre of Blood NPCs, looked up by npc id through {@link #forNpc}.
 */
final class TobBands {

	private TobBands() {
	}

	/**
	 * Passes its ten arguments to the Band constructor unchanged and in order: the hMin..hMax,
	 * sMin..sMax and lMin..lMax ranges, then toH, toS, lMul and lAdd.
	 */
	private static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax, int toH, int toS,
	        int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	static final GoopObjects.Band[] MAIDEN = { band(0, 0, 0, 0, 15, 62, 0, 7, 80, 2),
	        band(42, 42, 0, 1, 0, 127, 0, 5, 50, 0), band(0, 0, 7, 7, 0, 127, 0, 7, 70, 0),
	        band(4, 4, 3, 3, 0, 127, 4, 1, 110, 0) };

	static final GoopObjects.Band[] BLOAT = { band(0, 0, 7, 7, 0, 127, 12, 3, 150, 6),
	        band(0, 0, 4, 4, 0, 127, 10, 5, 100, 0), band(7, 12, 0, 7, 0, 127, 0, 6, 80, 0),
	        band(49, 49, 0, 7, 0, 127, 12, 4, 60, 0), band(18, 18, 0, 7, 0, 127, 13, 7, 100, 10) };

	// Nylocas: same first band, the body recoloured per combat style.
	static final GoopObjects.Band[] NYLO_MELEE = {
	        band(2, 2, 7, 7, 55, 80, 0, 7, 90, 0),
	        band(0, 4, 0, 7, 0, 127, 0, 0, 260, 12) };
	/**
	 * Shares the melee table's first band; the second band differs only in toH 22 (magic uses 40),
	 * toS 6, lMul 230 and lAdd 8.
	 */
	static final GoopObjects.Band[] NYLO_RANGED = { band(2, 2, 7, 7, 55, 80, 0, 7, 90, 0),
	        band(0, 4, 0, 7, 0, 127, 22, 6, 230, 8) };
	static final GoopObjects.Band[] NYLO_MAGIC = { band(2, 2, 7, 7, 55, 80, 0, 7, 90, 0),
	        band(0, 4, 0, 7, 0, 127, 40, 6, 230, 8) };

	static final GoopObjects.Band[] VERZIK = { band(53, 53, 0, 7, 0, 127, 0, 7, 300, 8),
	        band(49, 49, 0, 7, 0, 127, 0, 6, 100, 0), band(42, 42, 0, 7, 0, 127, 0, 3, 100, 0),
	        band(0, 0, 7, 7, 0, 127, 0, 7, 160, 0),
	        band(4, 4, 3, 3, 0, 127, 4, 1, 115, 0), band(10, 10, 1, 1, 0, 127, 0, 4, 60, 0) };
	static final GoopObjects.Band[] VERZIK_SPIDER = {
	        band(0, 4, 4, 7, 0, 127, 0, 7, 110, 2),
	        band(0, 0, 0, 0, 0, 30, 0, 3, 100, 0) };

	static final GoopObjects.Band[] MATOMENOS = { band(10, 10, 0, 7, 0, 127, 0, 7, 130, 4) };

	/**
	 * Returns the shared static array itself, so a caller that changes it changes every later
	 * lookup.
	 */
	static GoopObjects.Band[] forNpc(int id) {
		return switch (id) {
			case 8460 -> MAIDEN;
			case 8461 -> BLOAT;
			case 8462 -> NYLO_MELEE;
			case 8463 -> NYLO_RANGED;
			case 8464 -> NYLO_MAGIC;
			case 8465 -> VERZIK;
			case 8466 -> VERZIK_SPIDER;
			case 8467 -> MATOMENOS;
			default -> null;
		};
	}
}
