package com.bribevex.goopy;

import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-area recolouring for the sanctuary: floors, plain objects and NPCs are remapped through
 * hue/saturation/lightness bands.
 */
public final class SanctuaryTheme {

	private SanctuaryTheme() {
	}

	public static final String CAPS_TOKEN = "goopycs1";

	// Target hues used by the bands below.
	static final int GOLD = 9;
	static final int EMERALD = 22;
	static final int JADE = 28;
	static final int ICE = 33;
	static final int ROYAL = 42;
	static final int INDIGO = 45;
	static final int LILAC = 48;
	static final int VIOLET = 50;
	static final int MAGENTA = 54;

	/**
	 * Bounds are inclusive on every side, so 37 * 64 to 38 * 64 + 63 spans x 2368 to 2495, which
	 * is 128 columns.
	 */
	static final class Area {

		final String name;
		final int x1;
		final int y1;
		final int x2;
		final int y2;
		final GoopObjects.Band[] bands;
		final boolean paintTextures;

		Area(String name, int x1, int y1, int x2, int y2, boolean paintTextures, GoopObjects.Band... bands) {
			this.name = name;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.paintTextures = paintTextures;
			this.bands = bands;
		}

		boolean contains(int x, int y) {
			return x >= this.x1 && x <= this.x2 && y >= this.y1 && y <= this.y2;
		}
	}

	/**
	 * Arguments follow the Band constructor order: hue, saturation and lightness ranges, then
	 * target hue, target saturation and the two lightness values.
	 */
	static GoopObjects.Band band(int hMin, int hMax, int sMin, int sMax, int lMin, int lMax, int toH, int toS,
			int lMul, int lAdd) {
		return new GoopObjects.Band(hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd);
	}

	// Per-area recolour bands.
	static final GoopObjects.Band[] COURTYARD = {
			band(0, 63, 0, 1, 70, 127, 48, 1, 100, 0),
			band(60, 63, 4, 7, 0, 127, 33, 6, 110, 8),
			band(0, 2, 4, 7, 0, 127, 33, 6, 110, 8),
			band(3, 10, 2, 7, 0, 127, 9, 5, 112, 4),
			band(11, 40, 1, 7, 0, 127, 44, 3, 80, 0),
			band(41, 47, 1, 7, 0, 127, 43, 4, 88, 0) };
	static final GoopObjects.Band[] EMERALD_WING = {
			band(7, 26, 1, 7, 0, 127, 22, 6, 92, 0),
			band(27, 46, 1, 7, 0, 127, 28, 5, 110, 4),
			band(2, 6, 3, 7, 60, 127, 19, 4, 100, 0) };
	static final GoopObjects.Band[] CRYSTAL_WING = {
			band(44, 58, 0, 7, 70, 127, 54, 7, 105, 6),
			band(44, 58, 0, 7, 0, 69, 50, 6, 80, 0),
			band(26, 43, 1, 7, 0, 127, 33, 6, 115, 4),
			band(0, 63, 0, 1, 0, 127, 50, 1, 75, 0) };
	/**
	 * A hue range that wraps past 63 is split into two bands with the same target, here 60-63 and
	 * 0-2. COURTYARD does the same.
	 */
	static final GoopObjects.Band[] GOLDEN_WING = {
			band(0, 63, 0, 1, 90, 127, 8, 1, 104, 10),
			band(0, 63, 0, 1, 0, 89, 8, 2, 118, 22),
			band(60, 63, 3, 7, 0, 127, 42, 6, 140, 6),
			band(0, 2, 3, 7, 0, 127, 42, 6, 140, 6),
			band(28, 40, 2, 7, 0, 127, 36, 4, 110, 4),
			band(3, 8, 1, 7, 0, 127, 7, 7, 120, 8) };
	/** The themed areas, as inclusive world-coordinate rectangles on the ground floor. */
	static final Area[] AREAS = {
			new Area("Grand Courtyard", 37 * 64, 68 * 64, 38 * 64 + 63, 69 * 64 + 63, false, COURTYARD),
			new Area("Emerald Wing", 35 * 64, 49 * 64, 35 * 64 + 63, 50 * 64 + 63, false, EMERALD_WING),
			new Area("Crystal Wing", 25 * 64, 156 * 64, 26 * 64 + 63, 157 * 64 + 63, false, CRYSTAL_WING),
			new Area("Golden Wing", 44 * 64, 159 * 64, 45 * 64 + 63, 159 * 64 + 63, true, GOLDEN_WING) };

	/** Object ids not drawn at all, by area index. */
	static final int[][] HIDDEN = {
			{ 15506, 15507, 15508 }, // Grand Courtyard
			{}, {}, {} };

	// -------------------- model shading variants --------------------

	/** First id handed out to per-area recoloured copies of plain objects. */
	public static final int VARIANT_BASE = 61000;

	/** Exclusive upper bound of the variant id range. */
	public static final int VARIANT_LIMIT = 65000;

	/** (area index << 20 | object id) to variant id. */
	private static final Map<Integer, Integer> VARIANT = new HashMap<>();

	/** variant id to {template, area index}. */
	private static final Map<Integer, int[]> TEMPLATE = new HashMap<>();

	/**
	 * The result is a position in AREAS and also indexes HIDDEN, so the two arrays must stay the
	 * same length and order. Where rectangles overlap, the first in the array wins.
	 */
	public static int areaAt(int x, int y, int z) {
		if (z != 0) {
			return -1; // areas are ground floor only
		}
		for (int i = 0; i < AREAS.length; i++) {
			if (AREAS[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean inArea(int x, int y, int z) {
		return areaAt(x, y, z) >= 0;
	}

	/** Whether the tile lies in an area that paints its low-saturation floors. */
	public static boolean paintsTextures(int x, int y, int z) {
		int area = areaAt(x, y, z);
		return area >= 0 && AREAS[area].paintTextures;
	}

	/** Recolours a floor HSL value through the area's bands; outside an area it is unchanged. */
	public static int floorColour(int x, int y, int z, int original) {
		int area = areaAt(x, y, z);
		if (area < 0 || original < 0) {
			return original;
		}
		// Bits 7-9 hold saturation and bits 0-6 hold lightness. Negative inputs were returned
		// unchanged above.
		int hsl = original & 0xffff;
		// Lightness 60 becomes 60 * 110 / 100 + 6 = 72. Lightness 120 would give 138 and is
		// clamped to 127.
		if (AREAS[area].paintTextures && ((hsl >> 7) & 7) <= 2) {
			// Low-saturation tiles get a flat gold with slightly brightened lightness.
			return 0x1e80 | Math.min(127, (hsl & 127) * 110 / 100 + 6);
		}
		return GoopObjects.recolour(hsl, AREAS[area].bands);
	}

	/** Like {@link #floorColour}, but low-saturation overlays in painting areas get the gold checker. */
	public static int overlayColour(int x, int y, int z, int original) {
		int area = areaAt(x, y, z);
		if (area >= 0 && original >= 0 && AREAS[area].paintTextures && ((original & 0xffff) >> 7 & 7) <= 2) {
			return goldChecker(x, y);
		}
		return floorColour(x, y, z, original);
	}

	/** Two gold shades alternating by tile parity. */
	public static int goldChecker(int x, int y) {
		// Tiles with an even x + y get lightness 78 and the others get 62.
		boolean light = ((x + y) & 1) == 0;
		return 0x1f00 | (light ? 78 : 62);
	}

	/**
	 * Object id to draw at a tile: -1 for hidden objects, a recoloured variant id for plain objects
	 * without menu options inside an area, otherwise the id unchanged.
	 */
	public static int object(int id, int x, int y, int z) {
		int area = areaAt(x, y, z);
		if (area < 0 || id < 0) {
			return id;
		}
		// Hidden ids are checked before anything else, so a hidden object is dropped even if it is
		// interactive.
		for (int h : HIDDEN[area]) {
			if (h == id) {
				return -1;
			}
		}

		// Without the variant check, a variant id would be wrapped again into a new variant.
		if (GoopObjects.isCustom(id) || isVariant(id)) {
			return id;
		}
		ObjectDefinition def = ObjectDefinition.lookup(id);
		if (def == null) {
			return id;
		}
		// A definition with no interactions array counts as plain and is recoloured.
		if (def.interactions != null && hasOption(def.interactions)) {
			return id; // interactive objects keep their own id
		}
		// The object id must fit in 20 bits, otherwise keys from different areas collide.
		int key = (area << 20) | id;
		Integer v = VARIANT.get(key);
		if (v == null) {
			// Ids are handed out in order and never released. After 4000 distinct (area, object)
			// pairs, new pairs keep their own id.
			int next = VARIANT_BASE + TEMPLATE.size();
			if (next >= VARIANT_LIMIT) {
				return id; // out of variant ids
			}
			v = next;
			VARIANT.put(key, v);
			TEMPLATE.put(v, new int[] { id, area });
		}
		return v;
	}

	/**
	 * Null, empty and "hidden" entries (in any letter case) do not count as options.
	 */
	private static boolean hasOption(String[] options) {
		for (String s : options) {
			if (s != null && !s.isEmpty() && !"hidden".equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isVariant(int id) {
		return id >= VARIANT_BASE && id < VARIANT_LIMIT && TEMPLATE.containsKey(id);
	}

	/**
	 * Returns -1 for any id that was never handed out as a variant.
	 */
	public static int template(int id) {
		int[] info = TEMPLATE.get(id);
		return info == null ? -1 : info[0];
	}

	/** Recolours a variant's model with its area's bands. */
	public static void remap(Model model, int variantId) {
		int[] info = TEMPLATE.get(variantId);
		if (info != null) {
			GoopObjects.remap(model, AREAS[info[1]].bands);
		}
	}

	/**
	 * Fills in empty colour arrays only when the modified colours are null, and leaves existing
	 * arrays untouched.
	 */
	public static void apply(ObjectDefinition def) {
		if (def.modifiedModelColors == null) {
			def.modifiedModelColors = new int[0];
			def.originalModelColors = new int[0];
		}
	}

	public static int variantCount() {
		return TEMPLATE.size();
	}

	public static void remapNpc(Model model, int npcId) {
		GoopObjects.Band[] bands = npcBands(npcId);
		if (bands != null) {
			GoopObjects.remap(model, bands);
		}
	}

	// NPC palettes, chosen by npc id in npcBands.
	static final GoopObjects.Band[] NPC_EMERALD = {
			band(0, 63, 0, 0, 0, 127, 0, 0, 100, 0), // greys untouched
			band(0, 63, 1, 7, 0, 127, 22, 6, 95, 0) };
	static final GoopObjects.Band[] NPC_EMERALD_DEEP = {
			band(0, 63, 0, 0, 0, 127, 0, 0, 100, 0),
			band(0, 63, 1, 7, 0, 127, 23, 5, 70, 0) };
	static final GoopObjects.Band[] NPC_CRYSTAL = {
			band(0, 63, 0, 7, 75, 127, 54, 6, 110, 6),
			band(0, 63, 0, 7, 0, 74, 50, 5, 85, 0) };
	static final GoopObjects.Band[] NPC_CRYSTAL_ICE = {
			band(0, 63, 0, 7, 80, 127, 33, 5, 110, 8),
			band(0, 63, 0, 7, 0, 79, 50, 6, 90, 0) };

	static final GoopObjects.Band[] NPC_GOLD = {
			band(0, 63, 0, 7, 85, 127, 8, 2, 105, 6),
			band(0, 63, 0, 7, 0, 84, 9, 6, 120, 6) };
	static final GoopObjects.Band[] NPC_SOVEREIGN = {
			band(0, 63, 0, 1, 70, 127, 8, 1, 105, 8),
			band(36, 46, 1, 7, 0, 127, 42, 6, 100, 0),
			band(0, 63, 0, 7, 0, 127, 9, 7, 125, 10) };

	static final GoopObjects.Band[] NPC_WARDEN = {
			band(0, 63, 0, 1, 0, 127, 0, 0, 100, 0),
			band(0, 63, 2, 7, 0, 127, 45, 5, 95, 0) };

	public static int npcColour(int npcId, int hsl) {
		GoopObjects.Band[] bands = npcBands(npcId);
		// Only the low 16 bits are recoloured. Ids with no palette return the value as given.
		return bands == null ? hsl : GoopObjects.recolour(hsl & 0xffff, bands);
	}

	/**
	 * Returns null when the id has no palette. 8668 shares NPC_CRYSTAL with 8656-8659.
	 */
	static GoopObjects.Band[] npcBands(int npcId) {
		switch (npcId) {
		case 8652, 8653 -> {
			return NPC_EMERALD;
		}
		case 8654 -> {
			return NPC_EMERALD_DEEP;
		}
		case 8656, 8657, 8658, 8659 -> {
			return NPC_CRYSTAL;
		}
		case 8655, 8660 -> {
			return NPC_CRYSTAL_ICE;
		}
		case 8661, 8662, 8663, 8664, 8666 -> {
			return NPC_GOLD;
		}
		case 8665, 8669 -> {
			return NPC_SOVEREIGN;
		}
		case 8667 -> {
			return NPC_WARDEN;
		}
		case 8668 -> {
			return NPC_CRYSTAL;
		}
		default -> {
			return null;
		}
		}
	}
}
