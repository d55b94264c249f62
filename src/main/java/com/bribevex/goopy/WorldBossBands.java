/*
 * Keeps fixed colour-band tables for two NPC ids and applies them. remap looks the table up by id
 * and passes it with the model to GoopObjects.remap, and it does nothing for any other id. The b
 * helper passes its ten arguments to the Band constructor in the same order.
 */
package com.bribevex.goopy;

import com.bribevex.entity.model.Model;

/**
* Colour band remaps for the two world boss NPCs' models.
*/
public final class WorldBossBands {

	public static final int HOLLOWHEARTH = 8550, FINAL_PLEA = 8551;

	private WorldBossBands() {}

	private static GoopObjects.Band b(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax,
										int toH, int toS, int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	/**
	 * By b's parameter names, each row gives hue, saturation and luminance ranges to match, a
	 * target hue and saturation, and a luminance multiplier and addend.
	 */
	static final GoopObjects.Band[] HOLLOW = {
			b(6, 6, 1, 1, 0, 127, 0, 1, 30, 0),
			b(5, 5, 1, 1, 0, 127, 0, 7, 85, 0),
			b(2, 2, 2, 2, 0, 127, 21, 4, 62, 0),
			b(0, 0, 0, 0, 80, 127, 4, 7, 60, 0),
			b(42, 42, 7, 7, 0, 127, 8, 7, 300, 10),
	};

	static final GoopObjects.Band[] PLEA = {
			b(6, 6, 1, 1, 0, 127, 6, 0, 105, 6),
			b(5, 5, 1, 1, 0, 127, 0, 2, 150, 0),
			b(2, 2, 2, 2, 0, 127, 0, 7, 120, 0),
			b(0, 0, 0, 0, 80, 127, 6, 1, 100, 0),
			b(42, 42, 7, 7, 0, 127, 38, 5, 360, 10),
	};

	public static GoopObjects.Band[] forNpc(int id) {
		// Any id other than the two yields null, which remap treats as nothing to do.
		return id == HOLLOWHEARTH ? HOLLOW : id == FINAL_PLEA ? PLEA : null;
	}

	/** Remaps the model's colours in place if the NPC has bands. */
	public static void remap(Model model, int npcId) {
		GoopObjects.Band[] bands = forNpc(npcId);
		if (bands != null) GoopObjects.remap(model, bands);
	}
}
