package com.bribevex.cache.def;

/**
 * Store items. Each one reuses a base-cache item mesh and only swaps its
 * name, actions and recolour palette.
 */
final class StoreItemsTable {
	static final int PET_BOOST_SCROLL = 31600;
	static final int PET_MYSTERY_BOX = 31601;
	static final int BUNDLE_CHEST = 31610;

	// base-cache items whose meshes are reused
	static final int SCROLL_TEMPLATE = 2677;
	static final int BOX_TEMPLATE = 6199;
	static final int CHEST_TEMPLATE = 405;

	// hues passed to hsl()
	static final int GOLD = 8;
	static final int PURPLE = 50;
	static final int GOOP = 22;

	// scroll template colours: parchment and seal
	private static final int[] PARCHMENT = {6464, 6583, 6587, 6604, 6608, 6740};
	private static final int[] SEAL = {22034, 22305, 22422};

	private StoreItemsTable() {
	}

	/**
	 * Packs hue into bits 10 and up, saturation into bits 7-9 and lightness into bits 0-6, with
	 * lightness clamped to 2..126. Saturation must stay within 0..7 to fit its three bits.
	 * Example: hsl(8, 6, 66) = 8192 + 768 + 66 = 9026.
	 */
	static int hsl(int h, int s, int l) {
		return (h << 10) | (s << 7) | Math.max(2, Math.min(126, l));
	}

	/**
	 * Keeps c's lightness, offsets it by dl and swaps in a new hue and saturation. Example:
	 * tone(6464, GOLD, 6, 4): 6464 & 127 = 64, so the result is hsl(8, 6, 68) = 9028.
	 */
	static int tone(int c, int h, int s, int dl) {
		return hsl(h, s, (c & 127) + dl);
	}

	/**
	 * Base-cache item id whose mesh and icon this store item borrows, or -1.
	 */
	static int itemTemplate(int id) {
		switch (id) {
			case PET_BOOST_SCROLL:
				return SCROLL_TEMPLATE;
			case PET_MYSTERY_BOX:
				return BOX_TEMPLATE;
			case BUNDLE_CHEST:
				return CHEST_TEMPLATE;
			default:
				return -1;
		}
	}

	/**
	 * Customises @p d into the requested store item. The template's mesh
	 * stays untouched; only metadata and the recolour palette change. The
	 * palette replaces whatever the definition decoded with, so calling
	 * this after every fresh decode keeps the result stable.
	 *
	 * @return true if @p id was recognised (and @p d left unchanged
	 * otherwise).
	 */
	static boolean applyItem(ItemDefinition d, int id) {
		// The two arrays pair by index, so entry i of from is recoloured to entry i of to, and
		// both must have the same length.
		int[] from;
		int[] to;
		switch (id) {
			case PET_BOOST_SCROLL:
				// parchment keeps its lightness on a gold hue, the seal on purple
				from = new int[PARCHMENT.length + SEAL.length];
				to = new int[from.length];
				for (int i = 0; i < PARCHMENT.length; i++) {
					from[i] = PARCHMENT[i];
					to[i] = tone(PARCHMENT[i], GOLD, 6, 4);
				}
				for (int i = 0; i < SEAL.length; i++) {
					from[PARCHMENT.length + i] = SEAL[i];
					to[PARCHMENT.length + i] = tone(SEAL[i], PURPLE, 6, 12);
				}
				d.name = "Pet boost scroll";
				d.modified_model_colors = from;
				d.original_model_colors = to;
				d.actions = new String[]{"Read", null, null, null, "Destroy"};
				d.stackable = true;
				break;
			case PET_MYSTERY_BOX:
				d.name = "Pet mystery box";
				d.modified_model_colors = new int[]{2999, 22410};
				d.original_model_colors = new int[]{hsl(GOLD, 7, 66), hsl(PURPLE, 6, 40)};
				d.actions = new String[]{"Open", null, null, null, "Drop"};
				d.stackable = false;
				break;
			case BUNDLE_CHEST:
				d.name = "Goopy bundle chest";
				d.modified_model_colors = new int[]{7062, 13248, 43059};
				d.original_model_colors = new int[]{
						hsl(PURPLE, 5, 30), hsl(GOOP, 6, 56), hsl(GOLD, 7, 66)};
				d.actions = new String[]{"Open", null, null, null, "Destroy"};
				d.stackable = false;
				break;
			default:
				return false;
		}
		// Clears any stack-variant rendering decoded from the template so the borrowed mesh is
		// always the one drawn.
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		return true;
	}
}
