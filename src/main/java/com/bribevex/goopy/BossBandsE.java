/*
 * Supplies constant colour-band tables, each an array of GoopObjects.Band built from ten integers,
 * and selects one by integer id in forNpc. Several rows use lMul values of 200–300, well above
 * those in the other band tables.
 */
package com.bribevex.goopy;

final class BossBandsE {
	/**
	 * These hue numbers also appear as literal toH values in the rows below, so editing a constant
	 * leaves every table unchanged.
	 */
	static final int SAND = 7;
	static final int GOLD = 9;
	static final int TURQ = 31;

	private BossBandsE() {
	}

	private static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax,
	                                     int toH, int toS, int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	/**
	 * The first two bands split hue 0, saturation 0 at lightness 30/31 and stop at 60; lightness
	 * 61–127 there matches neither.
	 */
	static final GoopObjects.Band[] BA_BA = new GoopObjects.Band[] {
		band(0, 0, 0, 0, 0, 30, 7, 5, 230, 8), band(0, 0, 0, 0, 31, 60, 6, 3, 100, 0),
		band(7, 7, 1, 1, 0, 127, 31, 4, 70, 0),
	};

	static final GoopObjects.Band[] KEPHRI = new GoopObjects.Band[] {
		band(0, 0, 0, 2, 0, 20, 8, 6, 280, 24), band(0, 0, 7, 7, 0, 127, 31, 6, 200, 30),
		band(42, 42, 0, 7, 0, 127, 31, 5, 250, 18), band(37, 39, 0, 7, 0, 127, 7, 2, 100, 0),
		band(5, 8, 0, 7, 0, 127, 9, 6, 115, 6),
	};

	static final GoopObjects.Band[] SOLDIER_SCARAB = new GoopObjects.Band[] {
		band(13, 21, 0, 7, 0, 127, 8, 5, 130, 4), band(0, 0, 7, 7, 0, 127, 31, 6, 300, 20),
	};

	static final GoopObjects.Band[] ARCANE_SCARAB = new GoopObjects.Band[] {
		band(16, 21, 0, 7, 0, 127, 31, 5, 140, 6), band(13, 14, 0, 7, 0, 127, 9, 6, 160, 6),
		band(0, 0, 7, 7, 0, 127, 9, 7, 300, 20),
	};

	static final GoopObjects.Band[] SPITTING_SCARAB = new GoopObjects.Band[] {
		band(16, 21, 0, 7, 0, 127, 5, 6, 140, 6), band(13, 14, 0, 7, 0, 127, 7, 3, 120, 0),
		band(0, 0, 7, 7, 0, 127, 31, 6, 300, 20),
	};

	static final GoopObjects.Band[] AKKHA = new GoopObjects.Band[] {
		band(41, 47, 0, 7, 0, 127, 31, 6, 110, 4), band(6, 6, 3, 5, 0, 127, 5, 3, 85, 0),
		band(8, 8, 6, 7, 0, 127, 9, 7, 110, 6),
	};

	static final GoopObjects.Band[] WARDEN = new GoopObjects.Band[] {
		band(3, 3, 0, 7, 0, 127, 7, 3, 95, 0), band(5, 5, 0, 7, 0, 127, 31, 6, 120, 10),
		band(28, 28, 0, 7, 0, 127, 31, 7, 120, 20),
	};

	/**
	 * Same hue and saturation ranges as WARDEN, with different targets and scaling.
	 */
	static final GoopObjects.Band[] WARDEN_EMPOWERED = new GoopObjects.Band[] {
		band(3, 3, 0, 7, 0, 127, 31, 4, 75, 0), band(5, 5, 0, 7, 0, 127, 9, 7, 160, 20),
		band(28, 28, 0, 7, 0, 127, 9, 7, 140, 30),
	};

	/**
	 * Ids 8480–8487 map to the eight tables, with 8487 returning SPITTING_SCARAB; others give
	 * null.
	 */
	static GoopObjects.Band[] forNpc(int id) {
		switch (id) {
			case 8480: return BA_BA;
			case 8481: return KEPHRI;
			case 8482: return SOLDIER_SCARAB;
			case 8483: return ARCANE_SCARAB;
			case 8484: return AKKHA;
			case 8485: return WARDEN;
			case 8486: return WARDEN_EMPOWERED;
			case 8487: return SPITTING_SCARAB;
			default: return null;
		}
	}
}
