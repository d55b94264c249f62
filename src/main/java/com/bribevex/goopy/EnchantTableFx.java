package com.bribevex.goopy;

import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

/**
 * The enchantment table object (goopy object 32702), its rune circle
 * chasing and its orb, beams, crystal and sparks pulsing.
 *
 * <p>Each colour slot of the table model has its own source colour; every
 * step of the wall-clock phase recolours those slots to the current values.
 */
public final class EnchantTableFx {

	/** The goopy object that carries the table. */
	public static final int OBJECT = 32702;

	/** The server-side model template this mirrors. */
	public static final int TEMPLATE = 6200;

	/** Cache model id of the table model. */
	public static final int MODEL = 71300;

	// Slot partition.
	public static final int RUNE = 0;
	public static final int RUNE_GROUPS = 6;
	public static final int ORB = RUNE + RUNE_GROUPS;
	public static final int ORB_EDGE = ORB + 1;
	public static final int BEAM = ORB_EDGE + 1;
	public static final int BEAM_ROWS = 4;
	public static final int CRYSTAL = BEAM + BEAM_ROWS;
	public static final int CRYSTAL_EDGE = CRYSTAL + 1;
	public static final int SPARK = CRYSTAL_EDGE + 1;
	public static final int GLINT_A = SPARK + 1;
	public static final int GLINT_B = GLINT_A + 1;
	public static final int GOOP = GLINT_B + 1;
	/**
	 * 6 rune groups, the orb and its edge, 4 beam rows, the crystal and its edge, the spark, two
	 * glints and the goop make 18 slots.
	 */
	public static final int SLOTS = GOOP + 1;

	/** One animation step, in milliseconds. */
	public static final int STEP_MS = 110;

	public static final int PHASES = 24;

	/** The reference packed colour of each slot. */
	private static final int[] SOURCES = new int[SLOTS];

	/** Test/manual override of the phase; -1 = follow the clock. */
	public static int forcedPhase;

	static {
		// This uses the same scheme as the tree: hue 61 with luminance 2..19. No colour below uses
		// hue 61, so recolours cannot chain from one slot to another.
		for (int i = 0; i < SLOTS; i++)
			SOURCES[i] = hsl(61, 1, 2 + i);
		forcedPhase = -1;
	}

	private EnchantTableFx() {
	}

	public static boolean isTable(int objectId) {
		return objectId == OBJECT;
	}

	/** Packs hue (6 bits), saturation (3 bits) and clamped luminance (7 bits). */
	static int hsl(int hue, int sat, int lum) {
		return ((hue & 0x3F) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 127);
	}

	public static int[] sources() {
		return SOURCES.clone();
	}

	/** Current step of the shared clock (or the forced phase). */
	public static int phase() {
		if (forcedPhase >= 0)
			return forcedPhase % PHASES;
		// 110 ms times 24 steps gives a 2640 ms cycle.
		return (int) ((System.currentTimeMillis() / STEP_MS) % PHASES);
	}

	/** Slot colours for the given phase. */
	public static int[] colours(int phase) {
		int[] out = new int[SLOTS];
		// t runs from 0 to 23/24. Below, t * 12 is phase / 2 before truncation, so the rune lead
		// moves about one group every two steps.
		double t = phase / (double) PHASES;

		// Rune circles: a luminance chase around the six groups, going
		// round twice per cycle, with a fading tail behind the lead.
		int lead = ((int) (t * RUNE_GROUPS * 2)) % RUNE_GROUPS;
		for (int g = 0; g < RUNE_GROUPS; g++) {
			// This counts how many groups g trails the lead, wrapped into 0..5. Groups three or
			// more behind all share the dimmest luminance, 44.
			int behind = (lead - g + RUNE_GROUPS) % RUNE_GROUPS;
			int lum = behind == 0 ? 108 : behind == 1 ? 84 : behind == 2 ? 62 : 44;
			out[RUNE + g] = hsl(behind == 0 ? 18 : 20, 7, lum);
		}

		// Centre orb: two pulses per cycle; the edge lags slightly.
		double pulse = 0.5 + 0.5 * Math.sin(2 * Math.PI * t * 2);
		double pulse2 = 0.5 + 0.5 * Math.sin(2 * Math.PI * t * 2 - 1.1);
		// The orb spans luminance 58..108, and its edge spans 46..86. The goop below follows the
		// edge's pulse and spans 60..90.
		out[ORB] = hsl(19, 6, 58 + (int) Math.round(50 * pulse));
		out[ORB_EDGE] = hsl(50, 5, 46 + (int) Math.round(40 * pulse2));

		// Beams: a brightness peak travelling row by row.
		for (int r = 0; r < BEAM_ROWS; r++) {
			// w peaks at 1 when t equals r / 4, so row r is brightest at phase 6r. Squaring w
			// narrows the peak. Beam luminance spans 46..104.
			double w = 0.5 + 0.5 * Math.cos(2 * Math.PI * (t - r / (double) BEAM_ROWS));
			out[BEAM + r] = hsl(20, 6, 46 + (int) Math.round(58 * w * w));
		}

		// Crystal: one slow pulse per cycle.
		double c = 0.5 + 0.5 * Math.sin(2 * Math.PI * t + 2.0);
		// The crystal spans luminance 44..88, and its edge spans 62..102.
		out[CRYSTAL] = hsl(51, 6, 44 + (int) Math.round(44 * c));
		out[CRYSTAL_EDGE] = hsl(53, 5, 62 + (int) Math.round(40 * c));

		// Spark: flips every two steps.
		out[SPARK] = phase % 4 < 2 ? hsl(18, 3, 120) : hsl(20, 7, 92);

		// Glints: white flashes two steps out of eight, half a period apart.
		int gold = hsl(9, 6, 88);
		// Glint A flashes on phases 0-1 and 8-9 and so on, and glint B flashes four steps later.
		// 126 is the highest luminance hsl allows.
		out[GLINT_A] = phase % 8 < 2 ? hsl(10, 1, 126) : gold;
		out[GLINT_B] = (phase + 4) % 8 < 2 ? hsl(10, 1, 126) : hsl(9, 6, 78);

		// Goop follows the orb edge's pulse.
		out[GOOP] = hsl(20, 7, 60 + (int) Math.round(30 * pulse2));
		return out;
	}

	/**
	 * Points the object definition at the table model and resets its
	 * presentation. Idempotent.
	 */
	public static void apply(ObjectDefinition def) {
		def.modelIds = new int[] { MODEL };
		def.modelTypes = null;
		def.ambientLighting = 24;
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

	/** See {@link ChristmasTreeFx#modelKey(long)}: each step is its own cached model. */
	public static long modelKey(long packed) {
		return packed | ((long) (phase() + 1) << 40);
	}

	/** Recolours every slot of the resolved table model to the current phase. */
	public static void recolour(Model model) {
		if (model == null)
			return;
		int[] to = colours(phase());
		// Sources and targets never share a hue, so the order in which slots are recoloured does
		// not matter.
		for (int s = 0; s < SLOTS; s++)
			model.recolor(SOURCES[s], to[s]);
	}

}
