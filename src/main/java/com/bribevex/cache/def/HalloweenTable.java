/*
 * Defines event items and NPCs as recolours of stock template definitions. itemTemplate and
 * npcTemplate give the stock id each custom id is copied from, and applyItem and applyNpc then
 * overwrite name, actions, colours and some models on a definition that is expected to already
 * hold that template's data, since the Goopgoyle scale is derived from it. Unknown ids give -1,
 * null or false and leave the definition untouched. hsl packs colours, and tone keeps a stock
 * colour's lightness while replacing its hue and saturation.
 */
package com.bribevex.cache.def;

/**
 * Halloween item and NPC definitions, built as recolours of stock templates
 * (see {@link ItemDefinition} / {@link NpcDefinition}).
 * <p>
 * ids arrive already normalized.
 */
final class HalloweenTable {

	// item ids (already normalized)
	static final int TOKEN = 32733;
	/** Harvest pitchfork tiers T1-T5. */
	static final int FORK_T1 = 32734;
	static final int FORK_T5 = 32738;
	static final int PET = 32739;

	// harvest set
	static final int MASK = 32750;
	static final int TOP = 32751;
	static final int LEGS = 32752;
	static final int CAPE = 32753;
	static final int WHIP = 32754;
	static final int MAUL = 32755;
	static final int BOW = 32756;
	static final int STAFF = 32757;
	static final int TREAT_BAG = 32758;
	static final int FORK_WORN = 495;  // worn model used by every pitchfork tier
	static final int FARMERS_FORK = 1411;

	private HalloweenTable() {
	}

	/** Packs hue/saturation/lightness into an HSL colour, clamping lightness to 2-126. */
	static int hsl(int hue, int sat, int lum) {
		// Hue goes to bits 10 and up, saturation to bits 7-9 and lightness to bits 0-6; saturation
		// is not masked, so values above 7 would spill into the hue bits. Example: hsl(22, 7, 70)
		// = 22528 + 896 + 70 = 23494, while a lightness of 140 is clamped to 126.
		return (hue << 10) | (sat << 7) | Math.max(2, Math.min(126, lum));
	}

	/** Re-tint a stock colour at the given hue/sat, shifting its lightness by {@code dl}
	 *  (keeps stock shading depth). */
	static int tone(int stockHsl, int hue, int sat, int dl) {
		// The 0x7f mask reads the stock lightness bits, e.g. tone(6464, 5, 7, -2) reads lightness
		// 64, shifts it to 62 and returns hsl(5, 7, 62) = 6078; hsl clamps the sum, so large
		// shifts flatten against 2 or 126.
		return hsl(hue, sat, (stockHsl & 0x7f) + dl);
	}

	/**
	 * One item row: template is the stock item it copies, and from[i] is the stock colour that
	 * to[i] replaces, so both arrays must have the same length.
	 */
	static final class Item {
		final int template;
		final String name;
		final int[] from;
		final int[] to;
		final String[] actions;
		final boolean stackable;
		final int worn; // -1: keep stock equipped slots

		Item(int template, String name, int[] from, int[] to, String[] actions, boolean stackable, int worn) {
			this.template = template;
			this.name = name;
			this.from = from;
			this.to = to;
			this.actions = actions;
			this.stackable = stackable;
			this.worn = worn;
		}
	}

	/**
	 * Five action slots. These arrays are assigned by reference into every definition that uses
	 * them, so they must not be modified.
	 */
	private static final String[] WEAR = {null, "Wear", null, null, "Destroy"};
	private static final String[] WIELD_DESTROY = {null, "Wield", null, null, "Destroy"};
	private static final String[] WIELD_DROP = {null, "Wield", null, null, "Drop"};

	/** Item row for the already-normalized id, or {@code null}. */
	static Item item(int id) {
		// Builds a new Item on each call; only the shared action and palette arrays are reused
		// between calls.
		switch (id) {
			case TOKEN:
				return new Item(4278, "Goopy Halloween token",
					new int[]{6464, 25129},
					new int[]{tone(6464, 5, 7, -2), tone(25129, 50, 6, -4)},
					new String[]{null, null, null, null, "Destroy"}, true, -1);
			case FORK_T1:
			case 32735:
			case 32736:
			case 32737:
			case FORK_T5: {
				// The tier is the offset into the contiguous 32734-32738 block, e.g. 32736 gives
				// tier 3, colour row to[2] and the name "Harvest pitchfork (T3)".
				int tier = id - FORK_T1 + 1;
				int[][] to = {
					{hsl(0, 0, 45), hsl(6, 3, 26)},  // T1
					{hsl(0, 0, 74), hsl(5, 7, 44)},  // T2
					{hsl(8, 7, 78), hsl(50, 4, 24)}, // T3
					{hsl(42, 2, 90), hsl(50, 6, 34)},// T4
					{hsl(22, 7, 72), hsl(5, 7, 50)}, // T5
				};
				return new Item(FARMERS_FORK, "Harvest pitchfork (T" + tier + ")",
					new int[]{61, 7073}, to[tier - 1],
					WIELD_DESTROY, false, FORK_WORN);
			}
			// The palette arrays used here are declared further down but are static fields filled
			// during class initialisation, so they exist whenever this method runs.
			case PET:
				return new Item(9920, "Lil' Lantern", LANTERN_FROM, BOSS_LANTERN_TO,
					new String[]{null, null, null, null, "Drop"}, false, -1);
			case MASK:
				return new Item(9920, "Harvest lantern mask", LANTERN_FROM, MASK_TO, WEAR, false, -1);
			case TOP:
				return new Item(7592, "Harvest scarecrow top",
					new int[]{12, 7331, 14228},
					new int[]{hsl(5, 6, 38), hsl(50, 5, 28), tone(14228, 9, 5, 30)},
					WEAR, false, -1);
			case LEGS:
				return new Item(7593, "Harvest scarecrow trousers",
					new int[]{12, 7331, 14228},
					new int[]{hsl(50, 5, 26), hsl(0, 0, 12), hsl(5, 7, 44)},
					WEAR, false, -1);
			case CAPE:
				return new Item(1019, "Harvest moon cape",
					new int[]{7700, 926, 11200, 6032},
					new int[]{hsl(5, 7, 46), hsl(5, 7, 38), hsl(50, 6, 26), hsl(50, 5, 18)},
					WEAR, false, -1);
			case MAUL:
				return new Item(4153, "Gourdsplitter maul",
					new int[]{10287, 10295, 8361, 8481},
					new int[]{hsl(5, 7, 44), hsl(6, 7, 52), hsl(50, 4, 28), hsl(50, 4, 22)},
					WIELD_DROP, false, -1);
			case BOW:
				return new Item(861, "Moonlit shortbow",
					new int[]{6674, 61},
					new int[]{hsl(50, 5, 30), hsl(8, 7, 70)},
					WIELD_DROP, false, -1);
			case STAFF:
				return new Item(4675, "Wailing staff",
					new int[]{55180, 28},
					new int[]{hsl(5, 7, 30), hsl(50, 6, 44)},
					WIELD_DROP, false, -1);
			case TREAT_BAG:
				return new Item(22521, "Goop-o'-Lantern treat bag",
					new int[]{6430, 7223, 7467, 6798},
					new int[]{hsl(5, 7, 40), hsl(50, 6, 40), hsl(50, 6, 30), hsl(0, 0, 12)},
					new String[]{"Open", null, null, null, "Destroy"}, true, -1);
			case WHIP:
			default:
				// WHIP shares the default branch, and this check separates the whip from every
				// unknown id, which gets null.
				if (id != WHIP) return null;
				return new Item(4151, "Hexed whip",
					new int[]{528, 16},
					new int[]{hsl(5, 7, 36), hsl(50, 5, 20)},
					WIELD_DROP, false, -1);
		}
	}

	/** Template for the already-normalized item id, or {@code -1}. */
	static int itemTemplate(int id) {
		// Builds the whole row just to read its template, so it returns -1 exactly where applyItem
		// returns false.
		Item i = item(id);
		return i == null ? -1 : i.template;
	}

	static boolean applyItem(ItemDefinition d, int id) {
		Item it = item(id);
		// Unknown ids return here before any field of d is written.
		if (it == null) return false;
		d.name = it.name;
		// The from array goes into modified_model_colors and the to array into
		// original_model_colors, keeping their index pairing.
		d.modified_model_colors = it.from;
		d.original_model_colors = it.to;
		d.actions = it.actions;
		d.stackable = it.stackable;
		// Nulling both stack variant arrays means none of the template's stack variants carry
		// over.
		d.stack_variant_id = null;
		d.stack_variant_size = null;
		// Only the pitchfork rows set worn. They use model 495 as the single worn model for both
		// sexes and drop any secondary worn model, while every other row keeps the template's worn
		// models.
		if (it.worn != -1) {
			d.equipped_model_male_1 = it.worn;
			d.equipped_model_female_1 = it.worn;
			d.equipped_model_male_2 = -1;
			d.equipped_model_female_2 = -1;
		}
		return true;
	}

	// lantern colours shared by the mask, the pet and the lantern-carrying NPCs
	static final int[] LANTERN_FROM = {2700, 4550, 6959, 6963, 7081, 7083, 10266, 21539};
	/**
	 * Eight targets, one for each LANTERN_FROM entry in the same order; the tone entries keep the
	 * lightness of the stock colour they replace.
	 */
	static final int[] MASK_TO = {hsl(22, 7, 30), hsl(22, 7, 70), tone(6959, 5, 7, 0), tone(6963, 5, 7, 2),
		tone(7081, 4, 7, 0), tone(7083, 4, 7, 0), hsl(22, 7, 60), hsl(50, 5, 30)};

	// brighter lantern palette for the boss and its pet
	static final int[] BOSS_LANTERN_TO = {hsl(22, 7, 40), hsl(22, 7, 78), tone(6959, 5, 7, 4), tone(6963, 6, 7, 6),
		tone(7081, 5, 7, 2), tone(7083, 5, 7, 2), hsl(22, 7, 70), hsl(22, 6, 30)};

	/** Template per (already-normalized) NPC id, or {@code -1}. */
	static int npcTemplate(int id) {
		// Several ids share a template: 8612, 8615 and 8617 all start from 2514, and 8616 and 8618
		// from 437.
		switch (id) {
			case 8610:
			case 8611:
				return 3086;
			case 8612:
			case 8615:
			case 8617:
				return 2514;
			case 8613:
				return 6594;
			case 8614:
				return 412;
			case 8616:
			case 8618:
				return 437;
			default:
				return -1;
		}
	}

	private static final int[] ANKOU_FROM = {20715, 27955, 22488, 29113, 6364};
	/**
	 * Builds the paired recolour arrays. Originals and targets are joined in the same order, so
	 * the boss's 5 + 8 + 1 = 14 originals line up with its 5 + 8 + 1 = 14 targets.
	 */
	private static int[] join(int[] a, int[] b) {
		int[] r = new int[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Ids without a case return false and leave d unchanged. Rows that set modelId replace the
	 * template's models, and the others keep them.
	 */
	static boolean applyNpc(NpcDefinition d, int id) {
		switch (id) {
			case 8615: {
				d.name = "Goop-o'-Lantern";
				d.combatLevel = 666;
				d.modelId = new int[]{16016, 16017, 19177, 495};
				d.recolourOriginal = join(join(ANKOU_FROM, LANTERN_FROM), new int[]{61});
				d.recolourTarget = join(join(new int[]{hsl(50, 3, 46), hsl(0, 0, 6), hsl(22, 7, 62),
					hsl(0, 0, 4), hsl(50, 5, 20)}, BOSS_LANTERN_TO), new int[]{hsl(22, 7, 70)});
				d.scaleXZ = 320; d.scaleY = 320; d.actions = ATTACK; d.size = 3;
				return true;
			}
			case 8610:
				d.name = "Old Hob";
				d.combatLevel = 0;
				d.recolourOriginal = new int[]{8741, 25238, 906, 908, 9096, 43072};
				d.recolourTarget = new int[]{hsl(5, 6, 38), hsl(50, 4, 26), hsl(50, 4, 22), hsl(50, 4, 24), hsl(50, 3, 30), hsl(0, 0, 20)};
				d.actions = new String[]{"Talk-to", null, "Harvest", null, null};
				d.size = 1;
				return true;
			case 8611:
				d.name = "Patch scarecrow";
				d.combatLevel = 32;
				d.modelId = new int[]{19177, 292, 151, 176, 274, 185, 495};
				d.recolourOriginal = join(new int[]{4550, 8741, 25238, 906, 908, 9096, 4626, 43072}, LANTERN_FROM);
				d.recolourTarget = join(new int[]{hsl(9, 5, 58), hsl(9, 4, 44), hsl(50, 5, 28), hsl(50, 5, 22), hsl(50, 5, 24), hsl(9, 5, 36), hsl(0, 0, 14), hsl(9, 5, 50)}, MASK_TO);
				d.actions = ATTACK;
				d.size = 1;
				return true;
			case 8612: {
				d.name = "Hollow wraith";
				d.combatLevel = 88;
				d.modelId = new int[]{16016, 16017, 19177};
				d.recolourOriginal = join(ANKOU_FROM, LANTERN_FROM);
				d.recolourTarget = join(new int[]{hsl(50, 2, 64), hsl(50, 6, 22), hsl(22, 7, 60), hsl(0, 0, 8), hsl(50, 4, 30)}, MASK_TO);
				d.actions = ATTACK;
				d.size = 1;
				return true;
			}
			case 8613:
				d.name = "Rotroot treant";
				d.combatLevel = 165;
				d.recolourOriginal = new int[]{16796, 16920, 7326, 7333, 7349, 6315, 6319, 6439, 14748, 2838, 2590, 9552, 9556};
				d.recolourTarget = new int[]{hsl(5, 7, 40), hsl(6, 7, 48),
					tone(7326, 50, 4, -4), tone(7333, 50, 4, -4), tone(7349, 50, 4, -4),
					tone(6315, 50, 3, -8), tone(6319, 50, 3, -8), tone(6439, 50, 3, -8),
					hsl(22, 6, 36), hsl(22, 7, 62), hsl(22, 7, 56)
					, tone(9552, 5, 6, 0), tone(9556, 5, 6, 0)};
				d.actions = ATTACK;
				d.size = 2;
				return true;
			case 8616:
				d.name = "Goop sprout";
				d.combatLevel = 15;
				d.modelId = new int[]{2591};
				d.recolourOriginal = new int[]{6075, 22428};
				d.recolourTarget = new int[]{hsl(22, 6, 34), hsl(50, 6, 40)};
				// Both animations are set to -1, so the sprout has no stand or walk animation;
				// 8618 does the same at scale 300.
				d.scaleXZ = 200; d.scaleY = 200; d.standAnim = -1; d.walkAnim = -1; d.actions = ATTACK; d.size = 1;
				return true;
			case 8617:
				// small copy of the boss, with no menu options
				d.name = "Lil' Lantern";
				d.combatLevel = 0;
				d.modelId = new int[]{16016, 16017, 19177, 495};
				d.recolourOriginal = join(join(ANKOU_FROM, LANTERN_FROM), new int[]{61});
				d.recolourTarget = join(join(new int[]{hsl(50, 3, 46), hsl(0, 0, 6), hsl(22, 7, 62), hsl(0, 0, 4),
					hsl(50, 5, 20)}, BOSS_LANTERN_TO), new int[]{hsl(22, 7, 70)});
				d.scaleXZ = 48; d.scaleY = 48; d.actions = new String[]{null, null, null, null, null}; d.size = 1;
				return true;
			case 8614: {
				d.name = "Goopgoyle";
				d.combatLevel = 260;
				d.recolourOriginal = new int[]{43047, 43059, 43072, 43111, 61, 960};
				d.recolourTarget = new int[]{tone(43047, 5, 6, 0), tone(43059, 5, 6, 2),
					tone(43072, 5, 6, 4), tone(43111, 6, 6, 6), hsl(22, 7, 70), hsl(22, 7, 74)};
				// Scales from the value d already holds, with integer division: a scale of 128
				// becomes 115, and applying this row twice would shrink it again.
				d.scaleXZ = d.scaleXZ * 90 / 100; d.scaleY = d.scaleY * 90 / 100;
				d.actions = ATTACK;
				d.size = 2;
				return true;
			}
			case 8618:
				d.name = "Ripe goop pumpkin";
				d.combatLevel = 0;
				d.modelId = new int[]{2591};
				d.recolourOriginal = new int[]{6075, 22428};
				d.recolourTarget = new int[]{hsl(5, 7, 54), hsl(50, 7, 38)};
				d.scaleXZ = 300; d.scaleY = 300; d.standAnim = -1; d.walkAnim = -1; d.actions = new String[]{"Smash", null, null, null, null};
				d.size = 1;
				return true;
			default:
				return false;
		}
	}

	/**
	 * Shared by every attacking NPC row and, like the item action arrays, assigned by reference.
	 */
	private static final String[] ATTACK = {null, "Attack", null, null, null};
}
