package com.bribevex.cache.def;

/**
 * Items and NPCs added in update 114, each built by recolouring an existing
 * base-cache item or NPC.
 */
final class Update114Table {
	static final int ESSENCE = 32320;
	static final int SHARD = 32321;
	static final int WILDSOUL = 32322;
	static final int FRAGMENT = 32323;
	// the Goopy Collector as an item
	static final int COLLECTOR_ITEM = 32324;

	// the three slayer helmet variants (enchanted/superior/elite)
	static final int HELM_ENCHANTED = 32325;
	static final int HELM_SUPERIOR = 32326;
	static final int HELM_ELITE = 32327;
	// colours of the base slayer helmet (11865) that get recoloured
	static final int[] HELM_FROM = {24, 49, 78, 103, 37925, 49230, 50227, 50244, 54311};

	// inventory model of the Collector item
	static final int COLLECTOR_MODEL = 32917;

	static final int COLLECTOR = 8650;
	static final int MASTER = 8651;

	// Collector recolour, shared by the item and the NPC
	static final int[] JELLY_FROM = {6841, 17304, 43472, 43480, 48051, 55207};
	/**
	 * Pairs by index with JELLY_FROM, so both arrays must keep six entries. Built by hsl() during
	 * class initialisation.
	 */
	static final int[] COLLECTOR_TO = {
			hsl(30, 6, 57), hsl(9, 7, 26), hsl(10, 3, 84),
			hsl(10, 3, 94), hsl(8, 6, 52), hsl(8, 7, 39)};
	// target lightness for each HELM_FROM slot
	static final int[] HELM_L = {24, 49, 78, 103, 37, 78, 51, 68, 39};

	private Update114Table() {
	}

	static int hsl(int h, int s, int l) {
		return (h << 10) | (s << 7) | Math.max(2, Math.min(126, l));
	}

	/** Recolour targets for HELM_FROM at the given hue and saturation. */
	private static int[] helm(int hue, int sat) {
		int[] to = new int[HELM_FROM.length];
		for (int i = 0; i < to.length; i++) {
			// Example: the elite helm's first slot is hsl(8, 5, 24) = 8192 + 640 + 24 = 8856.
			to[i] = hsl(hue, sat, HELM_L[i]);
		}
		return to;
	}

	/**
	 * Base-cache item id whose mesh/icon this item borrows, or -1.
	 */
	static int itemTemplate(int id) {
		switch (id) {
			case ESSENCE:
				return 22372;
			case SHARD:
				return 23962;
			case WILDSOUL:
				return 24777;
			case FRAGMENT:
				return 25547;
			case COLLECTOR_ITEM:
				return 30006;
			case HELM_ENCHANTED:
			case HELM_SUPERIOR:
			case HELM_ELITE:
				// base slayer helmet; the variants differ only by recolour
				return 11865;
			default:
				return -1;
		}
	}

	static boolean applyItem(ItemDefinition d, int id) {
		switch (id) {
			case ESSENCE:
				d.name = "Pet essence";
				d.modified_model_colors = new int[]{
						722, 3794, 5842, 18332, 18341, 18355, 64051, 64059, 64175};
				d.original_model_colors = new int[]{
						hsl(50, 5, 82), hsl(50, 5, 82), hsl(51, 5, 82),
						hsl(21, 7, 28), hsl(21, 7, 37), hsl(21, 7, 51),
						hsl(32, 4, 51), hsl(32, 4, 59), hsl(32, 5, 47)};
				material(d);
				return true;
			case SHARD:
				d.name = "Enchanted goop shard";
				d.modified_model_colors = new int[]{32995};
				d.original_model_colors = new int[]{hsl(21, 6, 90)};
				material(d);
				return true;
			case WILDSOUL:
				d.name = "Wildsoul fragment";
				d.modified_model_colors = new int[]{926, 966};
				d.original_model_colors = new int[]{hsl(53, 6, 22), hsl(50, 7, 60)};
				material(d);
				return true;
			case FRAGMENT:
				d.name = "Collector fragment";
				d.modified_model_colors = new int[]{
						28826, 28946, 29070, 37035, 49420, 49424, 49432};
				d.original_model_colors = new int[]{
						hsl(8, 6, 40), hsl(8, 7, 32), hsl(9, 7, 26),
						hsl(9, 6, 62), hsl(30, 5, 30), hsl(30, 5, 36),
						hsl(30, 5, 44)};
				material(d);
				return true;
			case COLLECTOR_ITEM:
				d.name = "Goopy Collector";
				d.inventory_model = COLLECTOR_MODEL;
				// icon zoom and angle
				d.modelZoom = 9000;
				d.rotation_x = 160;
				d.rotation_y = 200;
				// Clones so that this definition gets its own arrays, and changes to them cannot
				// reach the shared constants or the NPC that uses them.
				d.modified_model_colors = JELLY_FROM.clone();
				d.original_model_colors = COLLECTOR_TO.clone();
				d.actions = new String[]{null, null, null, null, "Drop"};
				d.stackable = false;
				d.stack_variant_id = null;
				d.stack_variant_size = null;
				return true;
			case HELM_ENCHANTED:
			case HELM_SUPERIOR:
			case HELM_ELITE:
				// All three variants share the same template and HELM_FROM, so the hue and
				// saturation chosen below are what set them apart.
				d.name = id == HELM_ENCHANTED ? "Enchanted slayer helmet"
						: id == HELM_SUPERIOR ? "Superior slayer helmet"
						: "Elite slayer helmet";
				d.modified_model_colors = HELM_FROM.clone();
				// Hue and saturation per variant: enchanted 32/4, superior 50/4, elite 8/5.
				d.original_model_colors = id == HELM_ENCHANTED ? helm(32, 4)
						: id == HELM_SUPERIOR ? helm(50, 4) : helm(8, 5);
				d.actions = new String[]{null, "Wear", "Check", null, "Drop"};
				d.stackable = false;
				return true;
			default:
				return false;
		}
	}

	private static void material(ItemDefinition d) {
		// stackable material with a Destroy option
		d.actions = new String[]{null, null, null, null, "Destroy"};
		d.stackable = true;
		// drop any variant rendering decoded from the base item
		d.stack_variant_id = null;
		d.stack_variant_size = null;
	}

	/** Base-cache NPC id this NPC is built on, or -1. */
	static int npcTemplate(int id) {
		// Returns -1 for any id other than these two NPCs.
		return id == COLLECTOR ? 7400 : id == MASTER ? 5810 : -1;
	}

	/**
	 * MASTER keeps the template's size, scale and colours. Only COLLECTOR overrides them.
	 */
	static boolean applyNpc(NpcDefinition d, int id) {
		switch (id) {
			case COLLECTOR:
				d.name = "Goopy Collector";
				d.combatLevel = 0;
				d.size = 1;
				// Scale 36 on both axes keeps the Collector's proportions.
				d.scaleXZ = 36;
				d.scaleY = 36;
				d.recolourOriginal = JELLY_FROM.clone();
				d.recolourTarget = COLLECTOR_TO.clone();
				d.actions = new String[]{"Talk-to", null, "Pick-up", null, null, null, null};
				d.drawMinimapDot = true;
				d.clickable = true;
				d.headIcon = -1;
				return true;
			case MASTER:
				d.name = "Goopy Skilling Master";
				d.combatLevel = 0;
				d.actions = new String[]{"Talk-to", "Tasks", "Points shop", null, null};
				d.drawMinimapDot = true;
				d.clickable = true;
				d.headIcon = -1;
				return true;
			default:
				return false;
		}
	}
}
