package com.bribevex.cache.def;

/**
 * World boss reward items: the Emberglade armour set and the mantle, each
 * built on a base-cache item with a recoloured palette.
 */
public final class WorldBossItems {

	public static final int HELM = 32607;
	public static final int BODY = 32608;
	public static final int LEGS = 32609;
	public static final int MANTLE = 32610;

	// recolour shared by the helm, platebody and platelegs
	private static final int[] SET_FROM = {10388, 10394, 10291, 8656, 8664, 7731, 7510, 6554,
			4762, 4626, 4550};
	private static final int[] SET_TO = {393, 397, 6330, 5054, 5062, 926, 5968, 658,
			790, 654, 790};

	// recolour of the mantle
	private static final int[] MANTLE_FROM = {41666, 41783, 43102, 43115, 43119, 127, 40012, 41154};
	private static final int[] MANTLE_TO = {922, 916, 7100, 7110, 7114, 5072, 6322, 148};

	private WorldBossItems() {
	}

	/**
	 * This check relies on HELM through MANTLE being consecutive ids. An id added outside
	 * 32607..32610 is not reported.
	 */
	public static boolean has(int id) {
		return id >= HELM && id <= MANTLE;
	}

	/** Base-cache item whose mesh this world-boss piece reuses, or -1. */
	static int template(int id) {
		switch (id) {
			case HELM: return 4716;
			case BODY: return 4720;
			case LEGS: return 4722;
			case MANTLE: return 21791;
			default: return -1;
		}
	}

	/** Customise a decoded template into the world-boss piece, or false if not ours. */
	static boolean apply(ItemDefinition d, int id) {
		switch (id) {
			case HELM: d.name = "Emberglade helm";       break;
			case BODY: d.name = "Emberglade platebody";  break;
			case LEGS: d.name = "Emberglade platelegs";  break;
			case MANTLE: d.name = "Mantle of the Lost Home";      break;
			default: return false;
		}
		// the mantle has its own palette; the armour pieces share the set's
		if (id == MANTLE) {
			// These arrays are assigned without copying, so every piece built here shares them.
			// They must not be written through a definition.
			d.modified_model_colors = MANTLE_FROM;
			d.original_model_colors = MANTLE_TO;
		} else {
			d.modified_model_colors = SET_FROM;
			d.original_model_colors = SET_TO;
		}
		d.stackable = false;
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		d.actions = new String[]{null, "Wear", null, null, "Drop"};
		return true;
	}

}
