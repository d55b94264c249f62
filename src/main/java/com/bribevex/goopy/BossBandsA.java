/*
 * Holds constant tables of colour bands, one array per entry, and maps an integer id to its table
 * through forNpc. Each band is ten integers handed unchanged to the GoopObjects.Band constructor:
 * min/max pairs named for h, s and l, then four more values. The range bounds stay within hue
 * 0–63, saturation 0–7 and lightness 0–127, the widths CapeFx packs into HSL16.
 */
package com.bribevex.goopy;

final class BossBandsA {
	private BossBandsA() {
	}

	/**
	 * Passes its arguments on in the same order, so each table row stays one short call.
	 */
	private static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax,
	                                     int toH, int toS, int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	static final GoopObjects.Band[] ROTROOT = new GoopObjects.Band[] {
		band(42, 42, 0, 7, 0, 127, 22, 6, 100, 22), band(14, 14, 0, 7, 0, 127, 21, 7, 110, 6),
		band(6, 7, 0, 2, 0, 127, 7, 0, 45, 4), band(9, 9, 0, 7, 0, 127, 22, 5, 100, 0),
		band(0, 2, 4, 7, 0, 127, 22, 7, 150, 10),
	};

	static final GoopObjects.Band[] RIMECLAW = new GoopObjects.Band[] {
		band(32, 32, 0, 7, 0, 127, 25, 3, 100, 0), band(48, 50, 0, 7, 0, 127, 23, 5, 90, 0),
	};

	static final GoopObjects.Band[] FEN_MATRON = new GoopObjects.Band[] {
		band(0, 7, 0, 0, 40, 90, 19, 3, 95, 0), band(7, 7, 1, 3, 0, 127, 18, 4, 90, 0),
		band(0, 0, 6, 7, 0, 127, 22, 7, 100, 20), band(11, 11, 5, 7, 0, 127, 22, 7, 110, 0),
	};

	static final GoopObjects.Band[] BOG_GHAST = new GoopObjects.Band[] {
		band(0, 7, 0, 0, 40, 90, 20, 2, 70, 0), band(7, 7, 1, 3, 0, 127, 20, 3, 75, 0),
		band(0, 0, 6, 7, 0, 127, 22, 6, 100, 10), band(11, 11, 5, 7, 0, 127, 22, 7, 100, 0),
	};

	/**
	 * The third and fourth bands split hue 37–42 at lightness 60/61, covering 0–127 with no
	 * overlap; SCARABLING repeats this split.
	 */
	static final GoopObjects.Band[] SANDMAW = new GoopObjects.Band[] {
		band(0, 0, 6, 7, 0, 127, 22, 7, 100, 30), band(0, 0, 0, 2, 0, 40, 22, 6, 100, 8),
		band(37, 42, 0, 7, 0, 60, 22, 5, 100, 6), band(37, 42, 0, 7, 61, 127, 24, 3, 100, 0),
		band(5, 8, 2, 7, 0, 127, 9, 7, 115, 6),
	};

	static final GoopObjects.Band[] SCARABLING = new GoopObjects.Band[] {
		band(0, 0, 6, 7, 0, 127, 22, 7, 100, 30), band(0, 0, 0, 2, 0, 40, 21, 7, 100, 22),
		band(37, 42, 0, 7, 0, 60, 21, 6, 100, 18), band(37, 42, 0, 7, 61, 127, 24, 3, 100, 0),
		band(5, 8, 2, 7, 0, 127, 9, 7, 115, 6),
	};

	static final GoopObjects.Band[] SLAGTHRONE = new GoopObjects.Band[] {
		band(6, 6, 5, 7, 0, 127, 22, 7, 160, 6), band(6, 6, 4, 4, 0, 127, 6, 1, 90, 0),
		band(6, 6, 0, 3, 0, 127, 6, 0, 95, 0),
	};

	static final GoopObjects.Band[] GOOP_SAPLING = new GoopObjects.Band[] {
		band(21, 21, 0, 2, 0, 127, 21, 7, 75, 0),
	};

	/**
	 * Returns the shared array, not a copy, so a write into it changes the table for every later
	 * caller; ids 8317–8321 and any other unlisted id give null.
	 */
	static GoopObjects.Band[] forNpc(int id) {
		switch (id) {
			case 8312: return ROTROOT;
			case 8313: return RIMECLAW;
			case 8314: return FEN_MATRON;
			case 8315: return SANDMAW;
			case 8316: return SLAGTHRONE;
			case 8322: return GOOP_SAPLING;
			case 8323: return BOG_GHAST;
			case 8324: return SCARABLING;
			default: return null;
		}
	}
}
