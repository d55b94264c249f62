package com.bribevex.goopy;

/**
 * High-tier weapons that {@link RareFx} gives its glow, as {item id, 0xRRGGBB} rows. The rows are
 * not in this repository, so the table is empty.
 */
public final class HighTierWeapons {

	private HighTierWeapons() {
	}

	public static final int[][] WEAPONS = {};
}
