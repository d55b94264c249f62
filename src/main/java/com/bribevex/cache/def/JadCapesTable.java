package com.bribevex.cache.def;

/**
 * Higher-tier Fire capes and recoloured Jad NPCs (see {@link ItemDefinition} / {@link NpcDefinition}).
 * <p>
 * Capes T2-T4 recolour the stock {@code 6570} cape and swap its lava texture.
 * ids arrive already normalized; Jad NPC rows sit at {@code 8600-8603}.
 */
final class JadCapesTable {

	static final int CAPE_TEMPLATE = 6570;
	static final int NPC_TEMPLATE = 3127;

	/** the stock lava texture on the cape */
	static final int LAVA_TEXTURE = 40;

	/** recolours plus a single texture swap of the stock lava texture */
	static final class Cape {
		final String name;
		final int[] from;
		final int[] to;
		final short[] textureFrom;
		final short[] textureTo;

		/**
		 * Every cape swaps only LAVA_TEXTURE, replacing it with the given texture id.
		 */
		Cape(String name, int[] from, int[] to, int texturePalette) {
			this.name = name;
			this.from = from;
			this.to = to;
			this.textureFrom = new short[]{(short) LAVA_TEXTURE};
			this.textureTo = new short[]{(short) texturePalette};
		}
	}

	private JadCapesTable() {
	}

	/**
	 * from and to are paired by index. Returns a new Cape on each call, or null for ids outside
	 * 32747-32749.
	 */
	static Cape cape(int id) {
		switch (id) {
			case 32747:
				return new Cape("Fire cape (T2)",
					new int[]{924, 6032}, new int[]{9132, 8092}, 56);
			case 32748:
				return new Cape("Fire cape (T3)",
					new int[]{924, 6032}, new int[]{918, 65420}, 54);
			case 32749:
				return new Cape("Fire cape (T4)",
					new int[]{924, 6032}, new int[]{16, 51596}, 59);
			default:
				return null;
		}
	}

	/** Template for the already-normalized NPC id, or {@code -1}. */
	static int npcTemplate(int id) {
		// The range 8600-8603 is inclusive and must match the cases in applyNpc.
		return id >= 8600 && id <= 8603 ? NPC_TEMPLATE : -1;
	}

	static boolean applyNpc(NpcDefinition d, int id) {
		switch (id) {
			case 8600:
				d.name = "Empowered Jad";
				d.combatLevel = 879;
				// Paired by index, 13 entries each. Rows 8602 and 8603 add 82 at the front, giving
				// 14.
				d.recolourOriginal = new int[]{900, 902, 929, 4011, 55170, 61962, 62342, 63368, 64394, 64396, 64398, 64400, 65426};
				d.recolourTarget = new int[]{6921, 6924, 10167, 10177, 6919, 6929, 6924, 6926, 6929, 6932, 6934, 6937, 6939};
				// Factor 100 keeps the template scale. The later rows grow it, so 104 turns 128
				// into 133.
				d.scaleXZ = d.scaleXZ * 100 / 100; d.scaleY = d.scaleY * 100 / 100; break;
			case 8601:
				d.name = "Infernal Jad";
				d.combatLevel = 1098;
				d.recolourOriginal = new int[]{900, 902, 929, 4011, 55170, 61962, 62342, 63368, 64394, 64396, 64398, 64400, 65426};
				d.recolourTarget = new int[]{907, 910, 4028, 4038, 904, 914, 910, 912, 914, 917, 920, 922, 924};
				d.scaleXZ = d.scaleXZ * 104 / 100; d.scaleY = d.scaleY * 104 / 100; break;
			case 8602:
				d.name = "Elder Jad";
				d.combatLevel = 1373;
				d.recolourOriginal = new int[]{82, 900, 902, 929, 4011, 55170, 61962, 62342, 63368, 64394, 64396, 64398, 64400, 65426};
				d.recolourTarget = new int[]{62, 6, 8, 49970, 49980, 4, 12, 8, 10, 12, 14, 16, 18, 20};
				d.scaleXZ = d.scaleXZ * 108 / 100; d.scaleY = d.scaleY * 108 / 100; break;
			case 8603:
				d.name = "Apex Jad";
				d.combatLevel = 1716;
				d.recolourOriginal = new int[]{82, 900, 902, 929, 4011, 55170, 61962, 62342, 63368, 64394, 64396, 64398, 64400, 65426};
				d.recolourTarget = new int[]{33114, 2, 4, 33252, 33262, 2, 6, 4, 5, 6, 7, 8, 10, 11};
				d.scaleXZ = d.scaleXZ * 112 / 100; d.scaleY = d.scaleY * 112 / 100; break;
			default:
				return false;
		}
		// Reached only by the four Jad rows. For other ids, default returns before d is touched.
		d.size = 5;
		return true;
	}
}
