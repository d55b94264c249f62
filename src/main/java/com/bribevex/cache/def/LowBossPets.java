package com.bribevex.cache.def;

import com.bribevex.entity.model.Model;
import com.bribevex.goopy.GoopyCastleNpcs;

/**
 * The seven low-boss pets: item block 32600+, NPC block 8500+, icon models 71100+.
 * ids arrive already normalized.
 */
public final class LowBossPets {
	/** id bases (normalized) */
	public static final int FIRST_NPC = 8500;
	public static final int FIRST_ITEM = 32600;
	public static final int FIRST_MODEL = 71100;
	public static final int COUNT = 7;

	/** per-row spec, indexed in boss-array order */
	static final String[] NAMES = {
		"Animated Armourling", "Gloopstone Golemling", "Mire Squire",
		"Goop Guard Cadet", "Sir Goopalittle", "Blood Jellyling", "Royal Hatchling"
	};
	static final int[] BOSSES = {8380, 8381, 8382, 8383, 8384, 8301, 8350};
	static final int[] TEMPLATES = {2455, 6600, 3328, 6588, 4344, 437, 239};
	static final int[] SCALES = {45, 36, 52, 46, 58, 79, 38};
	/** inventory icon yaw and zoom per row */
	static final int[] ICON_YAW = {1900, 1900, 1900, 1900, 1900, 1792, 1700};
	static final int[] ICON_ZOOM = {3900, 3900, 3900, 3900, 3900, 5600, 4000};

	private LowBossPets() {
	}

	public static boolean isPetNpc(int id) {
		return id >= FIRST_NPC && id < FIRST_NPC + COUNT;
	}

	public static boolean isPetItem(int id) {
		return id >= FIRST_ITEM && id < FIRST_ITEM + COUNT;
	}

	/** Template for an already-shifted pet npc id, or -1. */
	static int template(int id) {
		return isPetNpc(id) ? TEMPLATES[id - FIRST_NPC] : -1;
	}

	/** Item view for an already-shifted pet item id, or null. */
	private static final SeasonOneExtras.Item[] ITEMS = new SeasonOneExtras.Item[COUNT];
	static {
		// Runs at class init, so NAMES, ICON_ZOOM and ICON_YAW must stay declared above it or they
		// are still null here. Every item() call returns the same shared instance.
		for (int i = 0; i < COUNT; i++)
			ITEMS[i] = new SeasonOneExtras.Item(12646, NAMES[i], null, FIRST_MODEL + i, -1, -1,
				ICON_ZOOM[i], 120, ICON_YAW[i], 0, 0, 0);
	}

	static SeasonOneExtras.Item item(int id) {
		return isPetItem(id) ? ITEMS[id - FIRST_ITEM] : null;
	}

	/**
	 * Turns the template NPC into the pet: name, talk/pick-up actions, no combat level or head
	 * icon, per-boss recolours and a small uniform scale.
	 */
	static boolean apply(NpcDefinition d, int id) {
		if (!isPetNpc(id)) return false;
		int i = id - FIRST_NPC;
		d.name = NAMES[i];
		d.combatLevel = 0;
		// Seven action slots, where other tables use five.
		d.actions = new String[]{"Talk-to", null, "Pick-up", null, null, null, null};
		d.additionalModels = null;
		d.headIcon = -1;
		// Only these two rows recolour. The other pets keep the template's colours.
		if (BOSSES[i] == 8301) { // Blood Jellyling
			d.recolourOriginal = JELLY_FROM;
			d.recolourTarget = JELLY_TO;
		} else if (BOSSES[i] == 8350) { // Royal Hatchling
			d.recolourOriginal = QUEEN_FROM;
			d.recolourTarget = QUEEN_TO;
		}
		// The same uniform scale is used on both axes.
		d.scaleXZ = SCALES[i];
		d.scaleY = SCALES[i];
		d.size = 1;
		d.drawMinimapDot = true;
		d.clickable = true;
		return true;
	}

	/** Applies the parent boss's model remap to the pet model, if that boss has one. */
	public static void remap(Model freeModel, int id) {
		if (!isPetNpc(id)) return;
		int boss = BOSSES[id - FIRST_NPC];
		// Only bosses with a GoopyCastleNpcs template have a remap; for all others the model is
		// left unchanged.
		if (GoopyCastleNpcs.template(boss) != -1) GoopyCastleNpcs.remap(freeModel, boss);
	}

	// Royal Hatchling recolours
	private static final int[] QUEEN_FROM = {10378, 10502, 11138, 11140, 5198, 5206, 5214, 5219, 43906};
	/**
	 * Paired by index with QUEEN_FROM, 9 entries each.
	 */
	private static final int[] QUEEN_TO = {51734, 51854, 54034, 54042, 9020, 9028, 9036, 9041, 936};
	// Blood Jellyling recolours
	private static final int[] JELLY_FROM = {21557, 21565, 21570, 21574, 21578};
	/**
	 * Paired by index with JELLY_FROM, 5 entries each.
	 */
	private static final int[] JELLY_TO = {924, 931, 936, 940, 945};
}
