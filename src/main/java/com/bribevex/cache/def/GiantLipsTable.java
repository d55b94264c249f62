package com.bribevex.cache.def;

/** Giant Lips: the {@link #BOSS} NPC and its {@link #SCROLL} item, each derived from a template
 * definition ({@link #ZYGOMITE} for the NPC, {@link #SCROLL_TEMPLATE} for the item). */
final class GiantLipsTable {
	private GiantLipsTable() {
	}

	/** the Big Smooch scroll item */
	static final int SCROLL = 31783;
	/** the Giant Lips NPC */
	static final int BOSS = 8771;
	/** NPC template the boss derives from */
	static final int ZYGOMITE = 473;
	/** the boss model */
	static final int MODEL = 71520;
	/** item template the scroll derives from */
	static final int SCROLL_TEMPLATE = 2677;

	// template colours recoloured as parchment and seal
	private static final int[] PARCHMENT = {6464, 6583, 6587, 6604, 6608, 6740};
	private static final int[] SEAL = {22034, 22305, 22422};

	static int hsl(int h, int s, int l) {
		// Hue sits from bit 10 up, saturation in bits 7 to 9, and lightness is clamped to 2..126
		// in the low 7 bits. An s above 7 would spill into the hue bits.
		return h << 10 | s << 7 | Math.max(2, Math.min(126, l));
	}

	static int itemTemplate(int id) {
		return id == SCROLL ? SCROLL_TEMPLATE : -1;
	}

	static boolean applyItem(ItemDefinition definition, int id) {
		if (id != SCROLL) {
			return false;
		}
		// from and to are parallel arrays: from[i] is replaced by to[i]. Parchment entries come
		// first, then seal.
		final int[] from = new int[PARCHMENT.length + SEAL.length];
		final int[] to   = new int[from.length];
		for (int i = 0; i < PARCHMENT.length; i++) {
			from[i] = PARCHMENT[i];
			// Keeps each template lightness. For example, 6464 & 127 = 64, so the tone becomes
			// hsl(61, 5, 74).
			to[i]   = hsl(61, 5, (PARCHMENT[i] & 127) + 10); // lighter parchment tone
		}
		for (int i = 0; i < SEAL.length; i++) {
			from[PARCHMENT.length + i] = SEAL[i];
			// For example, 22034 & 127 = 18, giving hsl(0, 7, 14). Results under 2 are raised to
			// 2.
			to[PARCHMENT.length + i]   = hsl(0, 7, (SEAL[i] & 127) - 4); // darker red seal
		}
		definition.name = "Big Smooch scroll";
		definition.modified_model_colors = from;
		definition.original_model_colors = to;
		definition.actions = new String[] { "Read", null, null, null, "Drop" };
		definition.stackable = false;
		// Stack variants are cleared because the scroll never stacks.
		definition.stack_variant_id = null;
		definition.stack_variant_size = null;
		return true;
	}

	static int npcTemplate(int id) {
		return id == BOSS ? ZYGOMITE : -1;
	}

	static boolean applyNpc(NpcDefinition definition, int id) {
		if (id != BOSS) {
			return false;
		}
		definition.name = "Giant Lips";
		definition.combatLevel = 1175;
		definition.modelId = new int[] { MODEL };
		definition.additionalModels = null;
		definition.recolourOriginal = null;
		definition.recolourTarget = null;
		definition.scaleXZ = 360;
		definition.scaleY = 360;
		definition.size = 4;
		definition.actions = new String[] { null, "Attack", null, null, null };
		return true;
	}
}
