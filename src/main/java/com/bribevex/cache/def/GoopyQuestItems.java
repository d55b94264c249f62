/*
 * Defines five quest items as edits to a template item definition: has() tests an id range,
 * template() names the item each id is copied from, and apply() then overwrites name, recolour
 * arrays, actions and stacking on that definition. The recolour arrays are built once in static
 * blocks, the cape's by bit arithmetic on its source colours and the pet's by a GoopyQuestBands
 * call, and every definition for the same id shares those array instances.
 */
package com.bribevex.cache.def;

import com.bribevex.goopy.GoopyQuestBands;

/** Runtime definitions for the quest item IDs. */
public final class GoopyQuestItems {

	/**
	 * The five ids must stay consecutive from CAPE to PET, because has() tests only that inclusive
	 * range.
	 */
	public static final int CAPE       = 32740;
	public static final int SAMPLE     = 32741;
	public static final int TONIC      = 32742;
	public static final int JOURNAL    = 32743;
	public static final int PET        = 32744;

	// Goopy cape recolour table
	private static final int[] CAPE_REDS = { 522, 668, 673, 675, 784, 815, 902, 945, 972 };
	private static final int[] CAPE_GOLDS = { 4300, 4316, 4820, 5437, 5458, 5683, 5706, 5708, 5714 };
	static final int[] CAPE_FROM;
	static final int[] CAPE_TO;
	static {
		CAPE_FROM = new int[CAPE_REDS.length + CAPE_GOLDS.length];
		CAPE_TO = new int[CAPE_FROM.length];
		int i = 0;
		for (int c : CAPE_REDS) {
			// Keeps bits 7 to 9 as hue and the low 7 bits as lum; the result puts hue under the
			// fixed bits 0x5800 and raises lum by 6, capped at 126. For 522: hue 4, lum 10, giving
			// 0x5800 | 512 | 16 = 23056.
			int hue = (c >> 7) & 7;
			int lum = c & 127;
			CAPE_FROM[i] = c;
			CAPE_TO[i++] = 0x5800 | (hue << 7) | Math.min(126, lum + 6);
		}
		for (int c : CAPE_GOLDS) {
			// Gold entries keep only their low 7 bits, raised by 4 and capped at 126, under the
			// fixed bits 0x4700; 4300 has lum 76 and maps to 18256.
			int lum = c & 127;
			CAPE_FROM[i] = c;
			CAPE_TO[i++] = 0x4700 | Math.min(126, lum + 4);
		}
	}

	// Baby Goop Heart model colours, recoloured through GoopyQuestBands.
	private static final int[] HEART_COLOURS = {
			0, 4, 8, 12, 16, 20, 569, 904, 906, 908, 910, 912, 914, 916, 918, 920,
			7362, 7376, 7380, 7384, 8375, 8381, 8390, 8394, 10801, 10805, 10809, 10813,
			10818, 10921, 10925, 10929, 11026, 11038, 11043, 11045, 11150, 11154, 11156, 11158,
			11160, 11162, 11164, 11166, 11169, 11173, 13248, 19404, 51119
	};
	static final int[] PET_TO;
	static {
		// Same length and order as HEART_COLOURS, so entry i of one pairs with entry i of the
		// other.
		PET_TO = new int[HEART_COLOURS.length];
		for (int i = 0; i < HEART_COLOURS.length; i++)
			PET_TO[i] = GoopyQuestBands.heartColour(HEART_COLOURS[i]);
	}

	private GoopyQuestItems() {}

	public static boolean has(int id) { return id >= CAPE && id <= PET; }

	/** The template item each quest item is built from, or -1. */
	static int template(int id) {
		switch (id) {
			case CAPE: return 13280;
			case SAMPLE: return 227;
			case TONIC: return 2440;
			case JOURNAL: return 6074;
			case PET: return 12646;
			default: return -1;
		}
	}

	/**
	 * Returns false and leaves d untouched for any id outside the five cases; otherwise overwrites
	 * the fields for that item and clears its stacking fields.
	 */
	static boolean apply(ItemDefinition d, int id) {
		switch (id) {
			case CAPE:
				d.name = "Heart of the Goop cape";
				d.modified_model_colors = CAPE_FROM;
				d.original_model_colors = CAPE_TO;
				d.actions = new String[] { null, "Wear", null, null, "Drop" };
				break;
			case SAMPLE:
				d.name = "Squirming goop sample";
				d.modified_model_colors = new int[] { 61 };
				d.original_model_colors = new int[] { 22798 };
				d.actions = new String[] { "Inspect", null, null, null, "Drop" };
				break;
			case TONIC:
				d.name = "Goop tonic";
				d.modified_model_colors = new int[] { 61 };
				d.original_model_colors = new int[] { 23484 };
				d.actions = new String[] { "Inspect", null, null, null, "Drop" };
				break;
			case JOURNAL:
				d.name = "Glorp's journal";
				d.modified_model_colors = new int[] { 7516 };
				d.original_model_colors = new int[] { 21958 };
				d.actions = new String[] { "Read", null, null, null, "Drop" };
				break;
			case PET:
				d.name = "Baby Goop Heart";
				d.inventory_model = 29477;
				d.modified_model_colors = HEART_COLOURS;
				d.original_model_colors = PET_TO;
				d.modelZoom = 13000;
				d.rotation_y = 120;
				d.rotation_x = 1800;
				d.rotation_z = 0;
				d.translate_x = 0;
				d.translate_yz = 0;
				d.actions = new String[] { null, null, null, null, "Drop" };
				break;
			default: return false;
		}
		d.stackable = false;
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		return true;
	}
}
