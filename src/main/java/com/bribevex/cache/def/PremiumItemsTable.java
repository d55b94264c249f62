package com.bribevex.cache.def;

/** Premium items: the fixed keys {@link #COMPANION}, {@link #LAIR_SCROLL} and {@link #FOUNDER_LISTING},
 * plus the founder's goopplate pieces (helm, body and legs, {@link #SETS} serials each, starting at
 * {@link #FOUNDER_HELM}). {@link #apply} renders every key over its base definition. */
final class PremiumItemsTable {
	private PremiumItemsTable() {
	}

	/** the goop companion */
	static final int COMPANION = 31750;

	/** the guild lair scroll */
	static final int LAIR_SCROLL = 31751;

	/** the founder's goopplate set */
	static final int FOUNDER_LISTING = 31752;

	/** founder's goopplate helm — body +10, legs +20 */
	static final int FOUNDER_HELM = 31753;
	/**
	 * Body and legs must stay 10 and 20 after FOUNDER_HELM, because piece() and serial() find
	 * position from the offset alone.
	 */
	static final int FOUNDER_BODY = 31763;
	static final int FOUNDER_LEGS = 31773;

	/** number of founder's goopplate serials per piece */
	static final int SETS = 10;

	/** base item of the companion */
	static final int LIL_GOOP_ITEM = 30006;

	/** base item of the lair scroll */
	static final int PET_BOOST_SCROLL = 31600;

	/** base items of the founder's pieces; the body is also the base of the set */
	static final int ASCENDANT_HELM = 32127;
	static final int ASCENDANT_BODY = 32128;
	static final int ASCENDANT_LEGS = 32129;

	/**
	 * Order must match the helm, body and legs key blocks.
	 */
	private static final String[] PIECE = {"helm", "body", "legs"};

	/** founder key → {0 helm, 1 body, 2 legs}; negative if not a founder piece */
	static int piece(int id) {
		// Keys 31753..31782 are grouped by tens. For example, 31775 gives 22 / 10 = piece 2, the
		// legs.
		return id >= FOUNDER_HELM && id < FOUNDER_HELM + PIECE.length * SETS ? (id - FOUNDER_HELM) / 10 : -1;
	}

	/** founder key → serial within its piece (1..SETS); 0 if not a founder piece */
	static int serial(int id) {
		// Same offset: 22 % 10 + 1 = serial 3, named "Founder's goopplate legs #3".
		return piece(id) < 0 ? 0 : (id - FOUNDER_HELM) % 10 + 1;
	}

	/** premium key → the base item id its definition derives from; -1 if not ours */
	static int base(int id) {
		switch (id) {
			case COMPANION: return LIL_GOOP_ITEM;
			case LAIR_SCROLL: return PET_BOOST_SCROLL;
			case FOUNDER_LISTING: return ASCENDANT_BODY;
			default:
		}
		final int piece = piece(id);
		// Relies on the helm, body and legs bases being consecutive, in PIECE order.
		return piece < 0 ? -1 : ASCENDANT_HELM + piece;
	}

	/** display name: fixed names on the premium keys, 'Founder's goopplate piece #serial' on the founder pieces; null if not ours */
	static String name(int id) {
		switch (id) {
			case COMPANION: return "Goop companion";
			case LAIR_SCROLL: return "Guild lair scroll";
			case FOUNDER_LISTING: return "Founder's goopplate set";
			default:
		}
		final int piece = piece(id);
		return piece < 0 ? null : ("Founder's goopplate " + PIECE[piece] + " #" + serial(id));
	}

	static int hsl(int h, int s, int l) {
		return h << 10 | s << 7 | Math.max(2, Math.min(126, l));
	}

	/** hue of the companion tint */
	static final int PURPLE = 50;

	/** hue of the lair scroll tint */
	static final int GOOP = 22;

	private static int[] tinted(int[] colours, int hue, int sat, int dl) {
		if (colours == null) {
			return null;
		}
		// Cloned so the incoming array is not changed in place. Only hue and saturation are
		// replaced; lightness shifts by dl.
		final int[] out = colours.clone();
		for (int i = 0; i < out.length; i++) {
			out[i] = hsl(hue, sat, (out[i] & 127) + dl);
		}
		return out;
	}

	/** render a premium/founder key onto the base definition in place */
	static void apply(ItemDefinition definition, int id) {
		// Runs for any id. A non-premium key ends with a null name and the Wear actions, so
		// callers should check base(id) >= 0 first.
		definition.id = id;
		definition.name = name(id);
		definition.noted_item_id = -1;
		definition.unnoted_item_id = -1;
		definition.stack_variant_id = null;
		definition.stack_variant_size = null;
		// Derived keys never stack or note, whatever the base allowed.
		definition.stackable = false;
		switch (id) {
			case COMPANION: {
				definition.original_model_colors = tinted(definition.original_model_colors, PURPLE, 6, 0);
				definition.actions = new String[] { null, null, null, null, "Drop" };
				break;
			}
			case LAIR_SCROLL: {
				definition.original_model_colors = tinted(definition.original_model_colors, GOOP, 6, 6);
				definition.actions = new String[] { "Read", null, null, null, "Destroy" };
				break;
			}
			case FOUNDER_LISTING: {
				definition.actions = new String[] { null, null, null, null, "Destroy" };
				break;
			}
			default:
				definition.actions = new String[] { null, "Wear", null, null, "Drop" };
		}
	}
}
