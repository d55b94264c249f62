/*
 * Keeps constant colour-band tables built from ten-integer rows and returns one by integer id from
 * forNpc, or null when the id is not listed. Rows pass straight to the GoopObjects.Band
 * constructor in the order of band's parameters.
 */
package com.bribevex.goopy;

final class BossBandsD {
	private BossBandsD() {
	}

	private static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax,
	                                     int toH, int toS, int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	static final GoopObjects.Band[] SLIMETONGUE = new GoopObjects.Band[] {
		band(10, 10, 0, 7, 0, 127, 21, 4, 88, 0), band(7, 7, 0, 7, 0, 127, 17, 3, 115, 0),
		band(52, 52, 0, 7, 0, 127, 49, 6, 105, 0),
	};

	static final GoopObjects.Band[] REVENANT_OVERLORD = new GoopObjects.Band[] {
		band(42, 42, 0, 0, 0, 127, 24, 4, 100, 6), band(0, 0, 0, 0, 15, 50, 49, 2, 75, 0),
		band(0, 4, 2, 4, 0, 127, 9, 6, 140, 10),
	};

	/**
	 * Same as REVENANT_OVERLORD's first two bands except lAdd 0 instead of 6 and an upper
	 * lightness of 40 instead of 50.
	 */
	static final GoopObjects.Band[] REVENANT_THRALL = new GoopObjects.Band[] {
		band(42, 42, 0, 0, 0, 127, 24, 4, 100, 0), band(0, 0, 0, 0, 15, 40, 49, 2, 75, 0),
	};

	/**
	 * All three bands target hue 0, differing in saturation and lightness scaling.
	 */
	static final GoopObjects.Band[] CRIMSON_EXECUTIONER = new GoopObjects.Band[] {
		band(35, 35, 0, 7, 0, 127, 0, 6, 80, 0), band(0, 1, 6, 7, 0, 127, 0, 7, 110, 4),
		band(4, 7, 3, 7, 0, 127, 0, 3, 70, 0),
	};

	static final GoopObjects.Band[] REVENANT_DRAGON = new GoopObjects.Band[] {
		band(42, 42, 0, 0, 0, 127, 29, 4, 92, 0), band(37, 37, 0, 7, 0, 127, 29, 5, 95, 0),
		band(5, 5, 0, 0, 90, 127, 24, 2, 100, 0),
	};

	static final GoopObjects.Band[] ETHER_WISP = new GoopObjects.Band[] {
		band(42, 42, 0, 0, 0, 127, 30, 6, 105, 10),
	};

	static final GoopObjects.Band[] CINDER_PROPHET = new GoopObjects.Band[] {
		band(0, 0, 6, 7, 0, 127, 20, 7, 105, 4), band(0, 0, 1, 4, 0, 127, 0, 0, 90, 0),
	};

	/**
	 * Covers the seven ids 8340–8346; the array handed back is shared, so changes to it persist.
	 */
	static GoopObjects.Band[] forNpc(int id) {
		switch (id) {
			case 8340: return SLIMETONGUE;
			case 8341: return REVENANT_OVERLORD;
			case 8342: return CRIMSON_EXECUTIONER;
			case 8343: return REVENANT_DRAGON;
			case 8344: return CINDER_PROPHET;
			case 8345: return REVENANT_THRALL;
			case 8346: return ETHER_WISP;
			default: return null;
		}
	}
}
