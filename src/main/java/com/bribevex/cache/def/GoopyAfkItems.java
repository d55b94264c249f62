package com.bribevex.cache.def;

/**
 * Two stackable custom items, each built from a template item with its own
 * name and recolours.
 */
public final class GoopyAfkItems {

	public static final int TICKET = 32745;

	public static final int HERB = 32746;

	private GoopyAfkItems() {
	}

	public static boolean has(int id) {
		return id == TICKET || id == HERB;
	}

	/** Donor shape template for a goopy item, or {@code -1}. */
	static int template(int id) {
		// TICKET and HERB are the only ids with a template; every other id gets -1.
		switch (id) {
			case TICKET:
				return 4067;
			case HERB:
				return 249;
			default:
				return -1;
		}
	}

	/**
	 * Stamps the item's name, recolours and empty actions onto the donor
	 * definition and makes it stackable; returns false for unknown ids.
	 */
	static boolean apply(ItemDefinition d, int id) {
		// An unknown id returns false before any field is written, so d stays unchanged.
		switch (id) {
			case TICKET:
				d.name = "AFK ticket";
				d.modified_model_colors =
					new int[]{7364, 7496, 7500, 65207, 65209};
				d.original_model_colors =
					new int[]{20932, 20936, 20940, 50871, 50873};
				// Five null actions clear any actions inherited from the template.
				d.actions = new String[]{null, null, null, null, null};
				break;
			case HERB:
				d.name = "Goopy herb";
				d.modified_model_colors = new int[]{22418, 22428};
				d.original_model_colors = new int[]{50861, 18368};
				d.actions = new String[]{null, null, null, null, null};
				break;
			default:
				return false;
		}
		d.stackable = true;
		// These are nulled so the template's stack variants are not carried over to the stacked
		// item.
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		return true;
	}
}
