package com.bribevex.goopy;

import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

/**
 * The animated pet table object — its model's shade slots are re-painted every step so the parts
 * light up and cycle, at the same 24-phase stepping the pets use.
 */
public final class PetTableFx {

	public static final int OBJECT   = 32706;
	/**
	 * One step takes 110 ms, so the table's 24-step lap lasts 2640 ms and drifts against the pets'
	 * 2880 ms lap.
	 */
	public static final int TEMPLATE = 6200;
	public static final int MODEL    = 71320;

	/** The model's authored shade slots, grouped by the part that owns them. */
	public static final int BELT = 0, BELT_GROUPS = 4;
	public static final int BORE = 4, BORE_GROUPS = 6;
	/**
	 * The SCREEN slot is 11, which colours writes as BEAM + 1.
	 */
	public static final int BEAM = 10, SCREEN = 11, LIGHT = 12, LIGHTS = 5;
	public static final int CREST = 17;
	public static final int GLINT = 18;
	public static final int SLOTS = 19;

	public static final int STEP_MS = 110;
	public static final int PHASES  = 24;

	/** One grey shade per slot — the swap is exact, never a blend. */
	private static final int[] SOURCES = new int[SLOTS];
	static {
		// Sources use hue 60 and lightness 2-20. All table targets have lightness 30 or more, so a
		// swap's output never matches a later source.
		for (int i = 0; i < SLOTS; i++) SOURCES[i] = hsl(60, 1, 2 + i);
	}

	private PetTableFx() { }

	public static boolean isTable(int objectId) { return objectId == OBJECT; }

	/** Build an HSL colour from 6-bit hue + 3-bit saturation + 7-bit lightness. */
	static int hsl(int hue, int sat, int lum) {
		return ((hue & 0x3F) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 0x7F);
	}

	/** Repaint every part for the animation step — each part steps at a different rate. */
	public static int[] colours(int phase) {
		int[] out = new int[SLOTS];
		double t = phase / (double) PHASES;

		// THE BELT — one lit group stepping round the four, three laps per cycle.
		int belt = (int) (t * 4 * 3) % 4;
		for (int g = 0; g < BELT_GROUPS; g++) {
			out[BELT + g] = (g == belt) ? hsl(32, 6, 96) : hsl(50, 2, 38);
		}

		// THE BORE — a bright lead group with a fading trail behind it, two laps per cycle.
		int band = (int) (t * 6 * 2) % 6;
		for (int g = 0; g < BORE_GROUPS; g++) {
			int d = (band - g + 6) % 6;                 // how far this group trails the lead
			int l = d == 0 ? 116 : d == 1 ? 92 : d == 2 ? 70 : 52;
			out[BORE + g] = hsl(d == 0 ? 31 : 33, 7, l);
		}

		// THE BEAM — a pulsing brightness, with the screen flicking between two shades.
		double pulse = 0.5 + 0.5 * Math.sin(2 * Math.PI * 3 * t);
		// Three pulses per lap, with lightness between 70 and 120.
		out[BEAM]     = hsl(32, 6, 70 + (int) Math.round(50 * pulse));
		out[BEAM + 1] = (phase % 6 < 3) ? hsl(50, 6, 78) : hsl(51, 5, 66);

		// THE LIGHTS — filling up one by one, then blinking together.
		int lit = (int) (t * (LIGHTS + 1.99));
		for (int i = 0; i < LIGHTS; i++) {
			boolean on = lit > LIGHTS ? (phase % 2 == 0) : (i < lit);
			out[LIGHT + i] = on ? hsl(9, 6, 104) : hsl(50, 3, 30);
		}

		// THE CREST — riding up and down the brightness once per cycle; the glint flashes briefly.
		double c = 0.5 + 0.5 * Math.sin(2 * Math.PI * t + 1.4);
		out[CREST]     = hsl(51, 6, 60 + (int) Math.round(46 * c));
		out[GLINT]     = (phase % 8 < 2) ? hsl(10, 1, 126) : hsl(9, 6, 84);
		return out;
	}

	/** Points the definition at the table model and resets its lighting, transforms, animation and children. */
	public static void apply(ObjectDefinition def) {
		def.modelIds = new int[] { MODEL };
		def.modelTypes = null;
		def.ambientLighting = 24;
		def.lightDiffusion = 0;
		def.contouredGround = false;
		def.delayShading = false;
		def.scaleZ = 128; def.scaleY = 128; def.scaleX = 128;
		def.translateZ = 0; def.translateY = 0; def.translateX = 0;
		def.animation = -1;
		def.childrenIDs = null;
		def.varbit = -1;
		def.varp = -1;
		def.isInteractive = true;
	}

	public static long modelKey(long key) {
		// Bit 40 keeps the table's step apart from the pets' bit 32. The +1 keeps step 0 distinct
		// from the bare key.
		return key | ((long) (phase() + 1) << 40);
	}

	public static int phase() {
		if (forcedPhase >= 0) return forcedPhase % PHASES;
		return (int) ((System.currentTimeMillis() / STEP_MS) % PHASES);
	}

	public static void recolour(Model model) {
		if (model == null) return;
		int[] to = colours(phase());
		for (int i = 0; i < SLOTS; i++) model.recolor(SOURCES[i], to[i]);
	}

	public static int forcedPhase = -1;
	public static int[] sources() { return SOURCES.clone(); }
}
