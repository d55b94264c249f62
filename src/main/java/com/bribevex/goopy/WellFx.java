package com.bribevex.goopy;

import com.bribevex.Client;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

public final class WellFx {

	/**
	 * look() returns bit index + 1, so BIT_XP selects look 1, BIT_DROP look 2, BIT_SLAYER look 3.
	 */
	public static final int OBJECT = 32700, TEMPLATE = 3485, MODEL = 70800, VARP = 1160, BIT_XP = 1, BIT_DROP = 2, BIT_SLAYER = 4;

	public static final int WATER = 0, WATER_RINGS = 6, BEAM = 6, BEAM_ROWS = 4, RUNE = 10, RUNE_GROUPS = 4, GEM = 14, GEM_EDGE = 15,
			GLINT_A = 16, GLINT_B = 17, GLINT_C = 18, SPARK = 19, SLOTS = 20;

	// one phase every STEP_MS, PHASES phases per loop, TURN_PHASES phases per look
	public static final int STEP_MS = 110, PHASES = 24, TURN_PHASES = 24;

	/** the placeholder colours in the model, one per slot. */
	private static final int[] SOURCES = new int[20];

	/** colour scheme for one look. */
	private static final class Look {

		final int hue, sat, lo, hi; // the water's luminance swings between lo and hi
		final int runeHue, runeSat, glint, beamHue;

		Look(int hue, int sat, int lo, int hi, int runeHue, int runeSat, int glint, int beamHue) {
			this.hue = hue;
			this.sat = sat;
			this.lo = lo;
			this.hi = hi;
			this.runeHue = runeHue;
			this.runeSat = runeSat;
			this.glint = glint;
			this.beamHue = beamHue;
		}
	}

	private static final Look[] LOOKS = {
			new Look(19, 6, 30, 80, 51, 6, hsl(11, 2, 124), 20),
			new Look(10, 7, 50, 106, 8, 7, hsl(10, 1, 126), 10),
			new Look(24, 7, 46, 104, 15, 7, hsl(18, 1, 126), 24),
			new Look(0, 7, 30, 80, 63, 7, hsl(3, 2, 122), 1),
	};

	private WellFx() {}

	public static boolean isWell(int objectId) {
		return objectId == OBJECT;
	}

	/** packed HSL: hue 6 bits, saturation 3 bits, luminance 7 bits; luminance clamped to 1..126. */
	static int hsl(int hue, int sat, int lum) {
		// Hue wraps with &63; e.g. hsl(62, 1, 2) = 63488 + 128 + 2 = 63618.
		return ((hue & 63) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 127);
	}

	public static int[] sources() {
		return SOURCES.clone();
	}

	/** a forced phase wins; else the wall clock. */
	public static int phase() {
		// A forced phase wraps, e.g. 30 gives 6.
		if (forcedPhase >= 0) return forcedPhase % PHASES;
		// 110 ms x 24 phases = 2640 ms per loop.
		return (int) ((System.currentTimeMillis() / STEP_MS) % PHASES);
	}

	/** the enabled-look bitmask from varp 1160, or 0 while settings aren't ready. */
	public static int mask() {
		if (forcedMask >= 0) return forcedMask & 7;
		Client c = Client.instance;
		// Reports no looks until the client and its settings exist.
		if (c == null || c.settings == null || VARP >= c.settings.length) return 0;
		return c.settings[VARP] & 7;
	}

	/** the look currently on screen, cycling through the enabled ones once per loop. */
	public static int look() {
		return look(mask(), (forcedPhase >= 0 ? forcedPhase / PHASES : (System.currentTimeMillis() / STEP_MS) / PHASES));
	}

	/**
	 * E.g. mask 5 (bits 0 and 2), turn 3: n = 2, pick = 1, skips bit 0 and returns 3. Mask 0 gives
	 * look 0.
	 */
	static int look(int mask, long turn) {
		int n = Integer.bitCount(mask & 7);
		if (n == 0) return 0;
		int pick = (int) (Math.abs(turn) % n);
		for (int bit = 0; bit < 3; bit++) {
			if ((mask & (1 << bit)) != 0 && pick-- == 0) return bit + 1;
		}
		return 0;
	}

	/**
	* the 20 slot colours for one look at one phase. Pure: no clock, no varp.
	*/
	public static int[] colours(int look, int phase) {
		// Out-of-range looks are clamped to 0..3.
		Look k = LOOKS[Math.max(0, Math.min(LOOKS.length - 1, look))];
		int[] out = new int[SLOTS];
		// the water rings brighten and dim in a wave
		double t = phase / (double) PHASES;
		int span = k.hi - k.lo;
		for (int r = 0; r < WATER_RINGS; r++) {
			// 2*t gives two waves per loop; each ring lags the previous one by a sixth.
			double w = 0.5 + 0.5 * Math.cos(Math.PI * 2 * (2 * t - r / (double) WATER_RINGS));
			// Luminance runs from lo + span/4 up to hi; look 0 swings 43..80.
			int l = k.lo + (int) Math.round(span * (0.25 + 0.75 * w * w));
			// + binds tighter than &, so this is (hue + 1) & 63.
			int hue = k.hue + (w > 0.8 ? 1 : 0) & 63; // the crest shifts the hue by one
			out[WATER + r] = hsl(hue, k.sat, l);
		}
		for (int r = 0; r < BEAM_ROWS; r++) {
			double w = 0.5 + 0.5 * Math.cos(Math.PI * 2 * (t - r / (double) BEAM_ROWS));
			out[BEAM + r] = hsl(k.beamHue, k.sat, k.lo + 16 + (int) Math.round((span - 4) * w * w));
		}
		// the rune groups take turns being brightest, the others dimming behind it
		int lead = (int) (t * RUNE_GROUPS * 2) % RUNE_GROUPS;
		for (int g = 0; g < RUNE_GROUPS; g++) {
			int behind = (lead - g + RUNE_GROUPS) % RUNE_GROUPS;
			int l = behind == 0 ? 104 : behind == 1 ? 76 : 46;
			out[RUNE + g] = hsl(k.runeHue, k.runeSat, l);
		}
		// the gem and its edge pulse slightly out of step
		double pulse = 0.5 + 0.5 * Math.sin(2 * Math.PI * 2 * t), pulse2 = 0.5 + 0.5 * Math.sin(2 * Math.PI * 2 * t - 1.2);
		out[GEM] = hsl(k.hue, k.sat, k.lo + 18 + (int) Math.round((span + 8) * pulse));
		out[GEM_EDGE] = hsl(k.hue, Math.max(2, k.sat - 1), k.lo + 30 + (int) Math.round(span * 0.8 * pulse2));
		// each glint flashes for 2 of every 8 phases, staggered so they don't flash together
		int gold = hsl(9, 6, 88);
		// A flashes on phases 0-1, B on 5-6 and C on 2-3 of every 8.
		out[GLINT_A] = (phase % 8) < 2 ? k.glint : gold;
		out[GLINT_B] = ((phase + 3) % 8) < 2 ? k.glint : gold;
		out[GLINT_C] = ((phase + 6) % 8) < 2 ? k.glint : hsl(9, 6, 78);
		out[SPARK] = (phase % 4) < 2 ? hsl(k.hue, Math.max(2, k.sat - 2), 118) : hsl(k.hue, k.sat, k.hi);
		return out;
	}

	/** Points the definition at the well model and resets its lighting, scale, offsets, animation and morphs. */
	public static void apply(ObjectDefinition def) {
		def.modelIds = new int[] {MODEL};
		def.modelTypes = null;
		def.ambientLighting = 20;
		def.lightDiffusion = 0;
		def.contouredGround = false;
		def.delayShading = false;
		def.scaleX = def.scaleY = def.scaleZ = 128;
		def.translateX = def.translateY = def.translateZ = 0;
		def.animation = -1;
		def.childrenIDs = null;
		def.varbit = -1;
		def.varp = -1;
	}

	/** Mixes the current look and phase into a model cache key from bit 40 up; the +1 keeps look 0 phase 0 apart from the plain key. */
	public static long modelKey(long key) {
		// The added value is 1..96; e.g. look 1 phase 5 adds 30 << 40.
		return key | ((long) (look() * PHASES + phase() + 1) << 40);
	}

	/** Recolours a model to this frame's look and phase. */
	public static void recolour(Model model) {
		if (model == null) return;
		int[] to = colours(look(), phase());
		// Each slot's placeholder colour is replaced by its target for this frame.
		for (int s = 0; s < SLOTS; s++) model.recolor(SOURCES[s], to[s]);
	}

	/** custom model ids pass through; others keep their low 16 bits. */
	public static int file(int modelId) {
		// E.g. a non-custom 65537 becomes 1.
		return CustomModels.isCustom(modelId) ? modelId : (modelId & 65535);
	}

	// -1 = not forced
	public static int forcedPhase = -1;

	public static int forcedMask = -1;

	static {
		// Placeholders are hue 62, sat 1, luminance 2..21, so every slot has a distinct source
		// colour.
		for (int i = 0; i < SLOTS; i++) SOURCES[i] = hsl(62, 1, 2 + i);
	}
}
