package com.bribevex.goopy;

import com.bribevex.entity.model.Model;

/**
 * The Goopy Quest's heart recolours: the Heart of the Goop (8545), The Goop Heart (8541) and the
 * Baby Goop Heart pet (8543, and its item) turn goop green, keeping each colour's lightness; greys
 * stay as they are.
 */
public final class GoopyQuestBands {
	private GoopyQuestBands() {
	}

	public static final int HEART_OF_THE_GOOP = 8545, GOOP_HEART = 8541, BABY_GOOP_HEART = 8543;

	private static final GoopObjects.Band[] HEART = {
		GoopObjects.hue(0, 63, 2, GoopObjects.GREEN, 6, 100, 0),
	};

	public static void remap(Model model, int npcId) {
		if (npcId == HEART_OF_THE_GOOP || npcId == GOOP_HEART || npcId == BABY_GOOP_HEART) {
			GoopObjects.remap(model, HEART);
		}
	}

	/** One heart colour (packed HSL) as it is recoloured. */
	public static int heartColour(int colour) {
		return GoopObjects.recolour(colour, HEART);
	}
}
