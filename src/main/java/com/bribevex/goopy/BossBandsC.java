/*
 * Defines fixed arrays of GoopObjects.Band, each row ten integers forwarded by band in constructor
 * order, and a switch that picks one array by integer id. Every row begins with min/max pairs
 * named for h, s and l, followed by toH, toS, lMul and lAdd.
 */
package com.bribevex.goopy;

final class BossBandsC {
	private BossBandsC() {
	}

	/**
	 * Argument order here must stay the same as the Band constructor's, since the call passes them
	 * positionally.
	 */
	private static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax,
	                                     int toH, int toS, int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	static final GoopObjects.Band[] GLOOMCAP = new GoopObjects.Band[] {
		band(2, 3, 3, 7, 0, 127, 49, 5, 85, 0), band(10, 10, 0, 0, 0, 127, 49, 4, 80, 0),
		band(10, 10, 1, 1, 0, 127, 22, 4, 85, 0), band(7, 7, 0, 1, 70, 127, 24, 2, 95, 0),
		band(6, 6, 1, 1, 0, 127, 22, 7, 80, 10), band(53, 53, 0, 7, 0, 127, 49, 4, 100, 0),
	};

	static final GoopObjects.Band[] SPORE_POD = new GoopObjects.Band[] {
		band(2, 2, 4, 7, 0, 127, 22, 7, 90, 6), band(7, 7, 0, 1, 70, 127, 24, 2, 95, 0),
	};

	static final GoopObjects.Band[] GRUNK = new GoopObjects.Band[] {
		band(6, 6, 2, 2, 60, 127, 20, 3, 85, 0), band(5, 5, 0, 1, 0, 127, 23, 3, 80, 0),
		band(37, 37, 0, 7, 0, 127, 49, 5, 110, 0), band(8, 8, 4, 7, 0, 127, 9, 6, 150, 8),
		band(62, 62, 0, 7, 0, 127, 22, 6, 110, 0),
	};

	/**
	 * The last two bands both take hue 32 but only saturation 0 or 4, so hue 32 at saturation 1–3
	 * or 5–7 matches neither.
	 */
	static final GoopObjects.Band[] GLOOPEYE = new GoopObjects.Band[] {
		band(4, 5, 3, 3, 0, 127, 19, 3, 95, 0), band(5, 5, 2, 2, 0, 127, 21, 4, 90, 0),
		band(6, 8, 2, 3, 0, 60, 0, 0, 70, 0), band(32, 32, 0, 0, 0, 127, 22, 7, 90, 10),
		band(32, 32, 4, 4, 0, 127, 23, 7, 120, 6),
	};

	static final GoopObjects.Band[] GOORILLA = new GoopObjects.Band[] {
		band(10, 10, 0, 2, 0, 127, 23, 4, 100, 0), band(19, 21, 5, 7, 0, 127, 21, 7, 110, 6),
		band(5, 5, 0, 1, 0, 127, 9, 6, 100, 0), band(7, 7, 0, 1, 0, 127, 24, 2, 95, 0),
		band(2, 3, 1, 1, 0, 127, 24, 2, 95, 0),
	};

	static final GoopObjects.Band[] OOZE_WYRM = new GoopObjects.Band[] {
		band(42, 42, 0, 0, 0, 127, 22, 6, 72, 0), band(39, 39, 0, 0, 0, 127, 21, 4, 90, 0),
		band(0, 0, 2, 3, 0, 127, 23, 5, 85, 0), band(8, 8, 7, 7, 0, 127, 21, 7, 120, 8),
		band(6, 6, 4, 4, 0, 127, 0, 0, 70, 0),
	};

	static final GoopObjects.Band[] VOLATILE_OOZE = new GoopObjects.Band[] {
		band(21, 21, 0, 0, 0, 127, 17, 7, 100, 10),
	};

	/**
	 * Ids 8332–8338 each map to one table; any other id returns null, and the array returned is
	 * the shared one.
	 */
	static GoopObjects.Band[] forNpc(int id) {
		switch (id) {
			case 8332: return GLOOMCAP;
			case 8333: return GRUNK;
			case 8334: return GLOOPEYE;
			case 8335: return GOORILLA;
			case 8336: return OOZE_WYRM;
			case 8337: return SPORE_POD;
			case 8338: return VOLATILE_OOZE;
			default: return null;
		}
	}
}
