package com.bribevex.cache.def;

import com.bribevex.Client;

/**
 * Hand cannon and its shot. Uses the custom models once they are present in the cache,
 * otherwise falls back to stock models.
 */
final class HandCannonItems {

	static final int HAND_CANNON = 15241;
	static final int HAND_CANNON_SHOT = 15243;
	/** Custom models; used only once present in the cache. */
	static final int MODEL_CANNON = 48512;
	static final int MODEL_CANNON_WORN = 48465;
	static final int MODEL_SHOT = 48513;

	/** null until the cache has been checked. */
	private static Boolean modelsPacked;

	private HandCannonItems() {
	}

	/** True once the custom models are in the cache (checked once, then cached). */
	static boolean modelsPacked() {
		if (modelsPacked != null) return modelsPacked;
		try {
			if (Client.instance == null || Client.instance.indices == null
					|| Client.instance.indices[1] == null) return false; // cache not loaded yet, ask later
			modelsPacked = present(MODEL_CANNON) && present(MODEL_CANNON_WORN)
				&& present(MODEL_SHOT);
			// Printed at most once, because the result is cached after the first check.
			if (!modelsPacked) {
				System.out.println("Hand cannon models " + MODEL_CANNON + "/" + MODEL_CANNON_WORN
					+ "/" + MODEL_SHOT + " are not in the cache - using the Rune crossbow and "
					+ "Cannonball models for now.");
			}
		} catch (Exception e) {
			modelsPacked = false;
		}
		return modelsPacked;
	}

	private static boolean present(int id) {
		byte[] data = Client.instance.indices[1].decompress(id);
		return data != null && data.length > 0;
	}

	/**
	 * Overwrites the template's fields so nothing inherited leaks through. Any id other than
	 * HAND_CANNON gets the shot definition.
	 */
	static void apply(ItemDefinition d, int id) {
		boolean real = modelsPacked();
		d.noted_item_id = -1;
		d.unnoted_item_id = -1;
		d.modified_model_colors = null;
		d.original_model_colors = null;
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		d.groundActions = null;
		d.actions = new String[]{null, "Wield", null, null, "Drop"};
		if (id == HAND_CANNON) {
			d.name = "Hand cannon";
			d.stackable = false;
			d.value = 1_000_000;
			if (real) {
				d.inventory_model = MODEL_CANNON;
				d.equipped_model_male_1 = MODEL_CANNON_WORN;
				d.equipped_model_female_1 = MODEL_CANNON_WORN;
				d.modelZoom = 1340;
				d.rotation_y = 450;
				d.rotation_x = 260;
				d.rotation_z = 0;
				d.translate_x = 0;
				d.translate_yz = 0;
			} else {
				d.inventory_model = 16876;
				d.equipped_model_male_1 = 16846;
				d.equipped_model_female_1 = 42622;
				d.modelZoom = 926;
				d.rotation_y = 432;
				d.rotation_x = 258;
				d.rotation_z = 0;
				d.translate_x = 0;
				d.translate_yz = 3;
			}
			// Only the first worn model is used for the cannon.
			d.equipped_model_male_2 = -1;
			d.equipped_model_female_2 = -1;
		} else { // HAND_CANNON_SHOT
			d.name = "Hand cannon shot";
			d.stackable = true;
			d.value = 250;
			// The shot has no worn model.
			d.equipped_model_male_1 = -1;
			d.equipped_model_female_1 = -1;
			d.equipped_model_male_2 = -1;
			d.equipped_model_female_2 = -1;
			if (real) {
				d.inventory_model = MODEL_SHOT;
				d.modelZoom = 1400;
				d.rotation_y = 156;
				d.rotation_x = 1852;
				d.rotation_z = 0;
				d.translate_x = 1;
				d.translate_yz = 0;
			} else {
				d.inventory_model = 2413;
				d.modelZoom = 1400;
				d.rotation_y = 156;
				d.rotation_x = 1852;
				d.rotation_z = 0;
				d.translate_x = 1;
				d.translate_yz = 0;
			}
		}
	}
}
