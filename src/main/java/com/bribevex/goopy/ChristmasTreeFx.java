package com.bribevex.goopy;

import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

/**
 * The Christmas tree object (goopy object 32744), its lights, baubles and
 * star twinkling.
 *
 * <p>Each colour slot of the tree model has its own source colour; every step
 * of the wall-clock phase recolours those slots to the current values.
 */
public final class ChristmasTreeFx {

	/** The goopy object that carries the tree. */
	public static final int OBJECT = 32744;

	/** The server-side model template this mirrors. */
	public static final int TEMPLATE = 1276;

	/** Cache model id of the tree model. */
	public static final int MODEL = 71340;

	// Slot partition: [LIGHT, LIGHT+LIGHTS) lights, then baubles, then star.
	public static final int LIGHT = 0;
	public static final int LIGHTS = 12;
	public static final int BAUBLE = LIGHT + LIGHTS;
	public static final int BAUBLES = 4;
	public static final int STAR = BAUBLE + BAUBLES;
	public static final int STAR_GLOW = STAR + 1;
	/**
	 * 12 lights, 4 baubles, the star and its glow make 18 slots.
	 */
	public static final int SLOTS = STAR_GLOW + 1;

	/** One twinkle step, in milliseconds. */
	public static final int STEP_MS = 160;

	/** Full cycle length, in steps. */
	public static final int PHASES = 24;

	/** The reference packed colour of each slot. */
	private static final int[] SOURCES = new int[SLOTS];

	/** Light-string hues, cycled across the lights. */
	private static final int[] HUES;

	/** Test/manual override of the phase; -1 = follow the clock. */
	public static int forcedPhase;

	static {
		// Hue 61 with luminance 2..19 gives each slot a distinct source. For example, slot 0 packs
		// to 61<<10 | 1<<7 | 2 = 62594. No colour from colours() uses hue 61, so a recoloured slot
		// is never matched again by a later slot's source.
		for (int i = 0; i < SLOTS; i++)
			SOURCES[i] = hsl(61, 1, 2 + i);
		HUES = new int[] { 0, 9, 22, 38 };
		forcedPhase = -1;
	}

	private ChristmasTreeFx() {
	}

	public static boolean isTree(int objectId) {
		return objectId == OBJECT;
	}

	/** Packs hue (6 bits), saturation (3 bits) and clamped luminance (7 bits). */
	static int hsl(int hue, int sat, int lum) {
		// Luminance is clamped to 1..126. Hue and saturation are masked instead, so out-of-range
		// values wrap rather than clamp.
		return ((hue & 0x3F) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 127);
	}

	/** The model's packed colour at each slot. */
	public static int[] sources() {
		// Returns a copy, so callers cannot alter the sources that recolour() matches on.
		return SOURCES.clone();
	}

	/** Current step of the shared clock (or the forced phase). */
	public static int phase() {
		// phase() always yields 0..PHASES-1.
		if (forcedPhase >= 0)
			return forcedPhase % PHASES;
		// 160 ms times 24 steps gives a 3840 ms cycle.
		return (int) ((System.currentTimeMillis() / STEP_MS) % PHASES);
	}

	/** Slot colours for the given phase. */
	public static int[] colours(int phase) {
		int[] out = new int[SLOTS];
		// Lights: hues rotate every three steps; each light is dark one step in three.
		for (int i = 0; i < LIGHTS; i++) {
			int hue = HUES[(i + phase / 3) % HUES.length];
			boolean bright = (i + phase) % 3 != 0; // 2 of every 3 steps lit
			// Hue 9 lights burn brighter (104 against 88) and use saturation 6. Unlit lights sit
			// at 48.
			int lum = bright ? (hue == 9 ? 104 : 88) : 48;
			out[LIGHT + i] = hsl(hue, hue == 9 ? 6 : 7, lum);
		}
		// Baubles: luminance swells on a sine, offset per bauble.
		int[] baubleHue = { 0, 9, 50, 38 };
		for (int g = 0; g < BAUBLES; g++) {
			double t = Math.sin(2 * Math.PI * phase / (double) PHASES + g * 1.6);
			// Bauble luminance swings between 42 and 78.
			out[BAUBLE + g] = hsl(baubleHue[g], 7, 60 + (int) Math.round(18 * t));
		}
		// Star: pulses twice per cycle.
		double s = 0.5 + 0.5 * Math.sin(2 * Math.PI * phase / (double) PHASES * 2);
		// s runs from 0 to 1, so the star spans luminance 92..122 and the glow spans 110..124.
		out[STAR] = hsl(9, 6, 92 + (int) Math.round(30 * s));
		out[STAR_GLOW] = hsl(10, 4, 110 + (int) Math.round(14 * s));
		return out;
	}

	/**
	 * Points the object definition at the tree model and resets its
	 * presentation. Idempotent.
	 */
	public static void apply(ObjectDefinition def) {
		def.modelIds = new int[] { MODEL };
		def.modelTypes = null;
		def.ambientLighting = 28;
		def.lightDiffusion = 0;
		def.contouredGround = false;
		def.delayShading = false;
		def.scaleZ = 128;
		def.scaleY = 128;
		def.scaleX = 128;
		def.translateZ = 0;
		def.translateY = 0;
		def.translateX = 0;
		def.animation = -1;
		def.childrenIDs = null;
		def.varbit = -1;
		def.varp = -1;
		def.isInteractive = true;
	}

	/**
	 * Key for the resolved-model cache, with the phase folded in above bit 40
	 * so each step resolves to its own cached model.
	 */
	public static long modelKey(long packed) {
		// Adding 1 makes phase 0 set a bit too, so every phase tag (1..24, bits 40-44) differs
		// from an untagged key. This relies on packed leaving those bits clear.
		return packed | ((long) (phase() + 1) << 40);
	}

	/** Recolours every slot of the resolved tree model to the current twinkle. */
	public static void recolour(Model model) {
		if (model == null)
			return;
		int[] to = colours(phase());
		for (int s = 0; s < SLOTS; s++)
			model.recolor(SOURCES[s], to[s]);
	}

}
